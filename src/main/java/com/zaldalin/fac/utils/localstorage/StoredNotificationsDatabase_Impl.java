package com.zaldalin.fac.utils.localstorage;

import androidx.room.g_2;
import androidx.room.l;
import androidx.room.t.f_2;

import c.q.a.c_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class StoredNotificationsDatabase_Impl extends StoredNotificationsDatabase {
  private volatile StoredNotificationDao _notificationDao;

  @Override
  protected c_2 f(androidx.room.a configuration) {
    // Open callback for schema version 1; the numbered methods are the create, drop, open and
    // validate hooks.
    final l _openCallback = new l(configuration, new l.a(1) {
      @Override
      public void a(c.q.a.b _db) {
        _db.q("CREATE TABLE IF NOT EXISTS `StoredNotifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `body` TEXT, `fullMessage` TEXT, `actionButtonTitle` TEXT, `timestamp` INTEGER NOT NULL, `messageId` TEXT, `messageType` INTEGER NOT NULL, `productId` INTEGER NOT NULL, `isRead` INTEGER NOT NULL)");
        _db.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash written here must match the one passed to the callback, or opening
        // fails the schema check.
        _db.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b5d8771a7ebb86f6042ab6b86254720b')");
      }

      @Override
      public void b(c.q.a.b _db) {
        // Dropping the table loses every stored notification; it runs only when the schema is
        // rebuilt destructively.
        _db.q("DROP TABLE IF EXISTS `StoredNotifications`");
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(c.q.a.b _db) {
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(c.q.a.b _db) {
        // The open database is stored before the listeners run, so they can already query it.
        a_4 = _db;
        o(_db);
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(c.q.a.b _db) {
      }

      @Override
      public void f(c.q.a.b _db) {
        androidx.room.t.c_2.a(_db);
      }

      @Override
      protected l.b g(c.q.a.b _db) {
        // Expected schema, ten columns; only id is the primary key, and timestamp, messageType,
        // productId and isRead are NOT NULL.
        final HashMap<String, f_2.a> _columnsStoredNotifications = new HashMap<String, f_2.a>(10);
        _columnsStoredNotifications.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsStoredNotifications.put("title", new f_2.a("title", "TEXT", false, 0, null, 1));
        _columnsStoredNotifications.put("body", new f_2.a("body", "TEXT", false, 0, null, 1));
        _columnsStoredNotifications.put("fullMessage", new f_2.a("fullMessage", "TEXT", false, 0, null, 1));
        _columnsStoredNotifications.put("actionButtonTitle", new f_2.a("actionButtonTitle", "TEXT", false, 0, null, 1));
        _columnsStoredNotifications.put("timestamp", new f_2.a("timestamp", "INTEGER", true, 0, null, 1));
        _columnsStoredNotifications.put("messageId", new f_2.a("messageId", "TEXT", false, 0, null, 1));
        _columnsStoredNotifications.put("messageType", new f_2.a("messageType", "INTEGER", true, 0, null, 1));
        _columnsStoredNotifications.put("productId", new f_2.a("productId", "INTEGER", true, 0, null, 1));
        _columnsStoredNotifications.put("isRead", new f_2.a("isRead", "INTEGER", true, 0, null, 1));
        final HashSet<f_2.b> _foreignKeysStoredNotifications = new HashSet<f_2.b>(0);
        final HashSet<f_2.d_2> _indicesStoredNotifications = new HashSet<f_2.d_2>(0);
        final f_2 _infoStoredNotifications = new f_2("StoredNotifications", _columnsStoredNotifications, _foreignKeysStoredNotifications, _indicesStoredNotifications);
        final f_2 _existingStoredNotifications = f_2.a(_db, "StoredNotifications");
        // Any difference from the table on disk, such as a changed column type or nullability,
        // fails validation with both schemas in the message.
        if (! _infoStoredNotifications.equals(_existingStoredNotifications)) {
          return new l.b(false, "StoredNotifications(com.zaldalin.fac.push.models.StoredNotification).\n"
                  + " Expected:\n" + _infoStoredNotifications + "\n"
                  + " Found:\n" + _existingStoredNotifications);
        }
        return new l.b(true, null);
      }
    }, "b5d8771a7ebb86f6042ab6b86254720b", "cc070e3250626e03bc43cfd961260cae");
    final c_2.b.a _sqliteConfigBuilder = c_2.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
    final c.q.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the table tracked for change notifications; observers of StoredNotifications depend on
    // it.
    return new g_2(this, _shadowTablesMap, _viewTables, "StoredNotifications");
  }

  @Override
  public StoredNotificationDao getNotificationDao() {
    // Lazy DAO creation; the volatile field lets the unlocked read see a fully built instance.
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new StoredNotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }
}
