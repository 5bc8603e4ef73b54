package com.zaldalin.fac.utils.localstorage;

import android.database.Cursor;

import androidx.room.b;
import androidx.room.c_2;
import androidx.room.j_2;
import androidx.room.m;
import androidx.room.n;
import androidx.room.q;

import c.q.a.f_2;

import com.zaldalin.fac.push.models.StoredNotification;

import f.a.h_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class StoredNotificationDao_Impl implements StoredNotificationDao {
  private final j_2 database;

  private final c_2<StoredNotification> insertionAdapter;

  private final b<StoredNotification> deletionAdapter;

  private final q deleteAllQuery;

  public StoredNotificationDao_Impl(j_2 database) {
    this.database = database;
    this.insertionAdapter = new c_2<StoredNotification>(database) {
      @Override
      public String d() {
        // REPLACE overwrites a row with the same id; nullif turns id 0 into NULL so SQLite assigns
        // a new id.
        return "INSERT OR REPLACE INTO `StoredNotifications` (`id`,`title`,`body`,`fullMessage`,`actionButtonTitle`,`timestamp`,`messageId`,`messageType`,`productId`,`isRead`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 stmt, StoredNotification value) {
        // Bind indexes follow the column order of the INSERT above; reordering either breaks the
        // mapping.
        stmt.Y(1, value.getId());
        // Null strings must be bound explicitly as NULL; the text columns accept it.
        if (value.title == null) {
          stmt.E(2);
        } else {
          stmt.r(2, value.title);
        }
        if (value.body == null) {
          stmt.E(3);
        } else {
          stmt.r(3, value.body);
        }
        if (value.fullMessage == null) {
          stmt.E(4);
        } else {
          stmt.r(4, value.fullMessage);
        }
        if (value.actionButtonTitle == null) {
          stmt.E(5);
        } else {
          stmt.r(5, value.actionButtonTitle);
        }
        stmt.Y(6, value.timestamp);
        if (value.messageId == null) {
          stmt.E(7);
        } else {
          stmt.r(7, value.messageId);
        }
        stmt.Y(8, value.messageType);
        stmt.Y(9, value.productId);
        // isRead is stored as an integer; countUnread treats 0 as unread.
        stmt.Y(10, value.isRead);
      }
    };
    this.deletionAdapter = new b<StoredNotification>(database) {
      @Override
      public String d() {
        // Rows match on id only, so an item whose id was never set deletes nothing.
        return "DELETE FROM `StoredNotifications` WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, StoredNotification value) {
        stmt.Y(1, value.getId());
      }
    };
    this.deleteAllQuery = new q(database) {
      @Override
      public String d() {
        final String query = "DELETE FROM StoredNotifications";
        return query;
      }
    };
  }

  @Override
  public List<StoredNotification> getAll() {
    // Newest first; rows with the same timestamp come in no fixed order.
    final String _sql = "SELECT * FROM storedNotifications ORDER BY timestamp DESC";
    final m _statement = m.B(_sql, 0);
    database.b();
    Cursor _cursor = androidx.room.t.c_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.t.b.b(_cursor, "id");
      final int _cursorIndexOfTitle = androidx.room.t.b.b(_cursor, "title");
      final int _cursorIndexOfBody = androidx.room.t.b.b(_cursor, "body");
      final int _cursorIndexOfFullMessage = androidx.room.t.b.b(_cursor, "fullMessage");
      final int _cursorIndexOfActionButtonTitle = androidx.room.t.b.b(_cursor, "actionButtonTitle");
      final int _cursorIndexOfTimestamp = androidx.room.t.b.b(_cursor, "timestamp");
      final int _cursorIndexOfMessageId = androidx.room.t.b.b(_cursor, "messageId");
      final int _cursorIndexOfMessageType = androidx.room.t.b.b(_cursor, "messageType");
      final int _cursorIndexOfProductId = androidx.room.t.b.b(_cursor, "productId");
      final int _cursorIndexOfIsRead = androidx.room.t.b.b(_cursor, "isRead");
      // Column positions are looked up once by name, so SELECT * stays correct if column order
      // changes.
      final List<StoredNotification> _result = new ArrayList<StoredNotification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoredNotification _item;
        _item = new StoredNotification();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        _item.body = _tmpBody;
        final String _tmpFullMessage;
        _tmpFullMessage = _cursor.getString(_cursorIndexOfFullMessage);
        _item.fullMessage = _tmpFullMessage;
        final String _tmpActionButtonTitle;
        _tmpActionButtonTitle = _cursor.getString(_cursorIndexOfActionButtonTitle);
        _item.actionButtonTitle = _tmpActionButtonTitle;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.timestamp = _tmpTimestamp;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        _item.messageId = _tmpMessageId;
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.messageType = _tmpMessageType;
        final int _tmpProductId;
        _tmpProductId = _cursor.getInt(_cursorIndexOfProductId);
        _item.productId = _tmpProductId;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        _item.isRead = _tmpIsRead;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and statement are released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clearAll() {
    database.b();
    // The compiled statement is taken from the shared query and must be handed back in finally so
    // it can be reused.
    final f_2 _stmt = deleteAllQuery.a();
    database.c();
    try {
      _stmt.v();
      // Marking success before ending commits the delete; an exception skips it and rolls back.
      database.t();
    } finally {
      database.g();
      deleteAllQuery.f(_stmt);
    }
  }

  @Override
  public long[] insertAll(StoredNotification... stores) {
    database.b();
    database.c();
    try {
      // All items go in one transaction: either every insert lands or none does.
      long[] _result = insertionAdapter.j(stores);
      database.t();
      return _result;
    } finally {
      database.g();
    }
  }

  @Override
  public int countAll() {
    final String _sql = "SELECT COUNT(*) from StoredNotifications";
    final m _statement = m.B(_sql, 0);
    database.b();
    Cursor _cursor = androidx.room.t.c_2.b(database, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields a row; the else branch only guards against an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long[] insertAll(List<StoredNotification> stores) {
    database.b();
    database.c();
    try {
      long[] _result = insertionAdapter.i(stores);
      database.t();
      return _result;
    } finally {
      database.g();
    }
  }

  @Override
  public List<StoredNotification> getLatestTwo() {
    // At most two rows, newest first; fewer when the table holds fewer.
    final String _sql = "SELECT * FROM storedNotifications ORDER BY timestamp DESC LIMIT 2";
    final m _statement = m.B(_sql, 0);
    database.b();
    Cursor _cursor = androidx.room.t.c_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.t.b.b(_cursor, "id");
      final int _cursorIndexOfTitle = androidx.room.t.b.b(_cursor, "title");
      final int _cursorIndexOfBody = androidx.room.t.b.b(_cursor, "body");
      final int _cursorIndexOfFullMessage = androidx.room.t.b.b(_cursor, "fullMessage");
      final int _cursorIndexOfActionButtonTitle = androidx.room.t.b.b(_cursor, "actionButtonTitle");
      final int _cursorIndexOfTimestamp = androidx.room.t.b.b(_cursor, "timestamp");
      final int _cursorIndexOfMessageId = androidx.room.t.b.b(_cursor, "messageId");
      final int _cursorIndexOfMessageType = androidx.room.t.b.b(_cursor, "messageType");
      final int _cursorIndexOfProductId = androidx.room.t.b.b(_cursor, "productId");
      final int _cursorIndexOfIsRead = androidx.room.t.b.b(_cursor, "isRead");
      final List<StoredNotification> _result = new ArrayList<StoredNotification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoredNotification _item;
        _item = new StoredNotification();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        _item.body = _tmpBody;
        final String _tmpFullMessage;
        _tmpFullMessage = _cursor.getString(_cursorIndexOfFullMessage);
        _item.fullMessage = _tmpFullMessage;
        final String _tmpActionButtonTitle;
        _tmpActionButtonTitle = _cursor.getString(_cursorIndexOfActionButtonTitle);
        _item.actionButtonTitle = _tmpActionButtonTitle;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.timestamp = _tmpTimestamp;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        _item.messageId = _tmpMessageId;
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.messageType = _tmpMessageType;
        final int _tmpProductId;
        _tmpProductId = _cursor.getInt(_cursorIndexOfProductId);
        _item.productId = _tmpProductId;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        _item.isRead = _tmpIsRead;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StoredNotification getOldest() {
    // Only the first row is read; the query has no LIMIT, so the whole table is sorted to get it.
    final String _sql = "SELECT * FROM StoredNotifications ORDER BY timestamp ASC";
    final m _statement = m.B(_sql, 0);
    database.b();
    Cursor _cursor = androidx.room.t.c_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.t.b.b(_cursor, "id");
      final int _cursorIndexOfTitle = androidx.room.t.b.b(_cursor, "title");
      final int _cursorIndexOfBody = androidx.room.t.b.b(_cursor, "body");
      final int _cursorIndexOfFullMessage = androidx.room.t.b.b(_cursor, "fullMessage");
      final int _cursorIndexOfActionButtonTitle = androidx.room.t.b.b(_cursor, "actionButtonTitle");
      final int _cursorIndexOfTimestamp = androidx.room.t.b.b(_cursor, "timestamp");
      final int _cursorIndexOfMessageId = androidx.room.t.b.b(_cursor, "messageId");
      final int _cursorIndexOfMessageType = androidx.room.t.b.b(_cursor, "messageType");
      final int _cursorIndexOfProductId = androidx.room.t.b.b(_cursor, "productId");
      final int _cursorIndexOfIsRead = androidx.room.t.b.b(_cursor, "isRead");
      final StoredNotification _result;
      if(_cursor.moveToFirst()) {
        _result = new StoredNotification();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.title = _tmpTitle;
        final String _tmpBody;
        _tmpBody = _cursor.getString(_cursorIndexOfBody);
        _result.body = _tmpBody;
        final String _tmpFullMessage;
        _tmpFullMessage = _cursor.getString(_cursorIndexOfFullMessage);
        _result.fullMessage = _tmpFullMessage;
        final String _tmpActionButtonTitle;
        _tmpActionButtonTitle = _cursor.getString(_cursorIndexOfActionButtonTitle);
        _result.actionButtonTitle = _tmpActionButtonTitle;
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.timestamp = _tmpTimestamp;
        final String _tmpMessageId;
        _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        _result.messageId = _tmpMessageId;
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _result.messageType = _tmpMessageType;
        final int _tmpProductId;
        _tmpProductId = _cursor.getInt(_cursorIndexOfProductId);
        _result.productId = _tmpProductId;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        _result.isRead = _tmpIsRead;
      } else {
        // Empty table gives null, which callers must handle.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countUnread() {
    // Counts rows whose isRead is exactly 0; any other value counts as read.
    final String _sql = "SELECT COUNT(*) FROM StoredNotifications WHERE isRead = 0";
    final m _statement = m.B(_sql, 0);
    database.b();
    Cursor _cursor = androidx.room.t.c_2.b(database, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public h_2<Integer> observeUnreadCount() {
    final String _sql = "SELECT COUNT(*) FROM StoredNotifications WHERE isRead = 0";
    final m _statement = m.B(_sql, 0);
    // The query reruns on each change to the listed table, so the statement is kept for the
    // flowable's lifetime.
    return n.a(database, false, new String[]{"StoredNotifications"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        Cursor _cursor = androidx.room.t.c_2.b(database, _statement, false, null);
        try {
          Integer _result = null;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // COUNT never yields NULL, but the emitted value may still be null if the cursor has
            // no row.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is garbage collected, not when a query
        // ends.
        _statement.release();
      }
    });
  }

  @Override
  public int delete(StoredNotification item) {
    int total = 0;
    database.b();
    database.c();
    try {
      // Returns the number of rows removed, 0 if the id was not present.
      total += deletionAdapter.h(item);
      database.t();
    } finally {
      database.g();
    }
    return total;
  }

  @Override
  public int delete(List<StoredNotification> items) {
    int total = 0;
    database.b();
    database.c();
    try {
      // Deletes all items in one transaction; the total counts only rows that existed.
      total += deletionAdapter.i(items);
      database.t();
    } finally {
      database.g();
    }
    return total;
  }
}
