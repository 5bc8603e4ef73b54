/*
 * Supplies the concrete database. When SQLite opens the file, it creates the StoredNotifications
 * table or checks its schema, starts change tracking on that table, and can empty it on request.
 * It also hands out a single, lazily created DAO. The open helper drives the delegate's hooks, and
 * onOpen stores the handle and starts invalidation tracking before any user callbacks run.
 */
package com.zaldalin.fac.utils.localstorage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class StoredNotificationsDatabase_Impl extends StoredNotificationsDatabase {
  /**
   * volatile, so the unlocked first check in getNotificationDao sees a fully built DAO published
   * under the lock.
   */
  private volatile StoredNotificationDao _notificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Open callback for schema version 1; the delegate methods are the create, drop, open and
    // validate hooks.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags must match onValidateSchema, or validation reports a
        // mismatch. AUTOINCREMENT on id is what lets the DAO's nullif(?, 0) get a new id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StoredNotifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `body` TEXT, `fullMessage` TEXT, `actionButtonTitle` TEXT, `timestamp` INTEGER NOT NULL, `messageId` TEXT, `messageType` INTEGER NOT NULL, `productId` INTEGER NOT NULL, `isRead` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in a fixed row so later opens can compare it with the
        // hashes passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b5d8771a7ebb86f6042ab6b86254720b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the data table, then tells user callbacks that a destructive migration
        // happened.
        _db.execSQL("DROP TABLE IF EXISTS `StoredNotifications`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open handle and sets up change tracking on it before user open callbacks run,
        // so observers such as the unread-count Flowable see the first writes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text sync triggers before a migration; this schema defines no full-text
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsStoredNotifications = new HashMap<String, TableInfo.Column>(10);
        // Each Column gives name, type, not-null flag, primary-key position (1 for id, 0
        // otherwise), default value and an origin flag; all ten must equal what TableInfo.read
        // finds.
        _columnsStoredNotifications.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStoredNotifications.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsStoredNotifications.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, 1));
        _columnsStoredNotifications.put("fullMessage", new TableInfo.Column("fullMessage", "TEXT", false, 0, null, 1));
        _columnsStoredNotifications.put("actionButtonTitle", new TableInfo.Column("actionButtonTitle", "TEXT", false, 0, null, 1));
        _columnsStoredNotifications.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsStoredNotifications.put("messageId", new TableInfo.Column("messageId", "TEXT", false, 0, null, 1));
        _columnsStoredNotifications.put("messageType", new TableInfo.Column("messageType", "INTEGER", true, 0, null, 1));
        _columnsStoredNotifications.put("productId", new TableInfo.Column("productId", "INTEGER", true, 0, null, 1));
        _columnsStoredNotifications.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoredNotifications = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoredNotifications = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoredNotifications = new TableInfo("StoredNotifications", _columnsStoredNotifications, _foreignKeysStoredNotifications, _indicesStoredNotifications);
        final TableInfo _existingStoredNotifications = TableInfo.read(_db, "StoredNotifications");
        // Any difference in columns, foreign keys or indexes returns a failure carrying both
        // descriptions instead of throwing here.
        if (! _infoStoredNotifications.equals(_existingStoredNotifications)) {
          return new RoomOpenHelper.ValidationResult(false, "StoredNotifications(com.zaldalin.fac.push.models.StoredNotification).\n"
                  + " Expected:\n" + _infoStoredNotifications + "\n"
                  + " Found:\n" + _existingStoredNotifications);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b5d8771a7ebb86f6042ab6b86254720b", "cc070e3250626e03bc43cfd961260cae");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory from the configuration picks the concrete SQLite helper; only the name and the
    // callback are set here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, only StoredNotifications is tracked, and writes to it notify
    // observers such as observeUnreadCount.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "StoredNotifications");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the delete, the checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `StoredNotifications`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction ends, the checkpoint writes pending log changes into the main file.
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StoredNotificationDao getNotificationDao() {
    // Once the DAO exists, the fast path returns it without locking; the lock ensures only one
    // instance is ever created.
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
