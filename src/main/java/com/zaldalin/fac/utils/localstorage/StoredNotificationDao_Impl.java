/*
 * Implements notification storage on a single SQLite table through Room. Writes go through three
 * statement helpers built once in the constructor and reused: an insert-or-replace adapter, a
 * delete-by-id adapter and a delete-all statement, with each write in its own transaction. Reads
 * acquire a query and open a cursor. They copy each row's ten columns into a new
 * StoredNotification, then close the cursor and release the query in a finally block. The unread
 * count is also offered as a Flowable that reruns its query when the StoredNotifications table
 * changes.
 */
package com.zaldalin.fac.utils.localstorage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zaldalin.fac.push.models.StoredNotification;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class StoredNotificationDao_Impl implements StoredNotificationDao {
  /**
   * Shared database whose transactions, queries and invalidation tracker the methods below use.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<StoredNotification> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<StoredNotification> deletionAdapter;

  private final SharedSQLiteStatement deleteAllQuery;

  /**
   * Binds the three statement helpers to the database; their SQL is compiled when first used, and
   * the compiled statements are reused across calls.
   */
  public StoredNotificationDao_Impl(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE overwrites a row whose id already exists instead of rejecting it.
    // nullif(?, 0) turns id 0 into NULL, so AUTOINCREMENT assigns a fresh id: id 0 inserts a new
    // row, while id 7 replaces row 7.
    this.insertionAdapter = new EntityInsertionAdapter<StoredNotification>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `StoredNotifications` (`id`,`title`,`body`,`fullMessage`,`actionButtonTitle`,`timestamp`,`messageId`,`messageType`,`productId`,`isRead`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoredNotification value) {
        // Positions 1 to 10 must follow the column order in the INSERT text. Nullable text columns
        // bind SQL NULL for a Java null, while timestamp, messageType, productId and isRead are
        // bound as numbers.
        stmt.bindLong(1, value.getId());
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.body == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.body);
        }
        if (value.fullMessage == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fullMessage);
        }
        if (value.actionButtonTitle == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.actionButtonTitle);
        }
        stmt.bindLong(6, value.timestamp);
        if (value.messageId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.messageId);
        }
        stmt.bindLong(8, value.messageType);
        stmt.bindLong(9, value.productId);
        stmt.bindLong(10, value.isRead);
      }
    };
    // Matches rows by primary key only; the entity's other fields are ignored.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<StoredNotification>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `StoredNotifications` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoredNotification value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Parameterless delete of every row; clearAll acquires and releases this shared statement on
    // each call.
    this.deleteAllQuery = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM StoredNotifications";
        return query;
      }
    };
  }

  @Override
  public List<StoredNotification> getAll() {
    // SQLite table names are case-insensitive, so storedNotifications matches StoredNotifications.
    // Rows come newest first, and an empty table yields an empty list, not null.
    final String _sql = "SELECT * FROM storedNotifications ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up by name once per query, and a missing column throws instead
      // of returning -1, so a schema mismatch fails before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfFullMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "fullMessage");
      final int _cursorIndexOfActionButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "actionButtonTitle");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      // getCount sizes the list to the number of rows up front.
      final List<StoredNotification> _result = new ArrayList<StoredNotification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoredNotification _item;
        _item = new StoredNotification();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // id is set through setId, while the other columns are assigned to fields directly.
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
  public void clearAll() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete fails.
    final SupportSQLiteStatement _stmt = deleteAllQuery.acquire();
    database.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if the delete succeeds; otherwise endTransaction
      // rolls the change back.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllQuery.release(_stmt);
    }
  }

  @Override
  public long[] insertAll(StoredNotification... stores) {
    database.assertNotSuspendingTransaction();
    // The write methods share one pattern: assert, begin a transaction, mark it successful only
    // after the work finishes, and end it in finally, so an exception leaves no partial writes.
    database.beginTransaction();
    try {
      // Returns one row id per element in input order, and all rows commit or roll back together.
      long[] _result = insertionAdapter.insertAndReturnIdsArray(stores);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int countAll() {
    final String _sql = "SELECT COUNT(*) from StoredNotifications";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns a single row; moveToFirst guards the read, and 0 is returned if the
      // cursor has no row.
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
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Same as the varargs form: one id per list element, all written in one transaction.
      long[] _result = insertionAdapter.insertAndReturnIdsArray(stores);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<StoredNotification> getLatestTwo() {
    // Returns at most two rows, newest first, and a shorter list when fewer rows exist; rows with
    // equal timestamps come back in no defined order.
    final String _sql = "SELECT * FROM storedNotifications ORDER BY timestamp DESC LIMIT 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfFullMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "fullMessage");
      final int _cursorIndexOfActionButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "actionButtonTitle");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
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
    // Sorts every row ascending but maps only the first, so the result is the row with the
    // smallest timestamp.
    final String _sql = "SELECT * FROM StoredNotifications ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfFullMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "fullMessage");
      final int _cursorIndexOfActionButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "actionButtonTitle");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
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
        // null marks an empty table, so callers must check before use.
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
    // Counts only rows whose isRead is exactly 0; any other value counts as read.
    final String _sql = "SELECT COUNT(*) FROM StoredNotifications WHERE isRead = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(database, _statement, false, null);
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
  public Flowable<Integer> observeUnreadCount() {
    // The query is acquired once here and reused by every run of the callable below, so it is not
    // released after each run.
    final String _sql = "SELECT COUNT(*) FROM StoredNotifications WHERE isRead = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlowable watches the StoredNotifications table through the invalidation tracker and
    // reruns the callable after each change, emitting the new count. The false argument means the
    // query is not run inside a transaction.
    return RxRoom.createFlowable(database, false, new String[]{"StoredNotifications"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          Integer _result = null;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // COUNT(*) is never NULL, so in practice this takes the count from the else branch.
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
        _statement.release();
      }
    });
  }

  @Override
  public int delete(StoredNotification item) {
    // Returns the number of rows removed: 1 if a row with the item's id existed, 0 if not.
    int total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      total += deletionAdapter.handle(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return total;
  }

  @Override
  public int delete(List<StoredNotification> items) {
    int total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple deletes each item by id and sums the affected rows, all inside one
      // transaction. For example, three items where one id no longer exists return 2.
      total += deletionAdapter.handleMultiple(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    return total;
  }
}
