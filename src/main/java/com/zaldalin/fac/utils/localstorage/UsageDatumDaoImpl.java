/*
 * Implements UsageDatumDao directly on Room's runtime classes. An insertion adapter writes rows
 * with INSERT OR REPLACE, and a deletion adapter deletes by startTime. Both run inside a database
 * transaction, so a whole list is written or removed together. Reads share one query helper that
 * maps every column back onto a new UsageDatum and keeps SQL NULLs as null fields.
 */
package com.zaldalin.fac.utils.localstorage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zaldalin.fac.connect.product.models.UsageDatum;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style implementation of UsageDatumDao, written out as the Room compiler would.
 */
public final class UsageDatumDaoImpl implements UsageDatumDao {
  private final RoomDatabase database;

  /**
   * The statement text and the binding are fixed in the constructor. Bind positions must match the
   * order of the column list in the INSERT text.
   */
  private final EntityInsertionAdapter<UsageDatum> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<UsageDatum> deletionAdapter;

  public UsageDatumDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<UsageDatum>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when a row with the same unique key already exists, it is replaced
        // instead of the insert failing.
        return "INSERT OR REPLACE INTO `UsageDatum` (`bytesUp`,`startTime`,`endTime`,`bytesDown`,`sessionDuration`,`deviceName`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UsageDatum value) {
        bindLong(stmt, 1, value.getBytesUp());
        bindLong(stmt, 2, value.getStartTime());
        bindLong(stmt, 3, value.getEndTime());
        bindLong(stmt, 4, value.getBytesDown());
        bindLong(stmt, 5, value.getSessionDuration());
        if (value.getDeviceName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeviceName());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<UsageDatum>(database) {
      @Override
      public String createQuery() {
        // Rows are matched on startTime alone, so deleting a datum removes every stored row with
        // that start time. For example, deleting a list with start times 100 and 200 runs this
        // statement twice, binding 100 and then 200.
        return "DELETE FROM `UsageDatum` WHERE `startTime` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UsageDatum value) {
        bindLong(stmt, 1, value.getStartTime());
      }
    };
  }

  /**
   * Boxed Long values may be null; they are bound as SQL NULL instead of being unboxed.
   */
  private static void bindLong(SupportSQLiteStatement stmt, int index, Long value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  @Override
  public void insert(List<UsageDatum> usageData) {
    database.assertNotSuspendingTransaction();
    // If setTransactionSuccessful is not reached, endTransaction rolls back, so an exception
    // partway through the list leaves the table unchanged.
    database.beginTransaction();
    try {
      insertionAdapter.insert(usageData);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(List<UsageDatum> usageData) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deletionAdapter.handleMultiple(usageData);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<UsageDatum> getAll() {
    return query("SELECT * FROM UsageDatum");
  }

  @Override
  public UsageDatum getLastUsage() {
    // The query orders by endTime descending and keeps one row, so an empty table gives an empty
    // list here and a null return.
    List<UsageDatum> result = query("SELECT * FROM UsageDatum ORDER BY endTime DESC LIMIT 1");
    return result.isEmpty() ? null : result.get(0);
  }

  private List<UsageDatum> query(String sql) {
    // The statement has zero bind arguments. It comes from Room's pool and must be released, which
    // the finally block does.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor cursor = DBUtil.query(database, statement, false, null);
    try {
      // Column indices are looked up by name once, before the row loop. A missing column throws
      // instead of letting the loop read the wrong index.
      final int bytesUp = CursorUtil.getColumnIndexOrThrow(cursor, "bytesUp");
      final int startTime = CursorUtil.getColumnIndexOrThrow(cursor, "startTime");
      final int endTime = CursorUtil.getColumnIndexOrThrow(cursor, "endTime");
      final int bytesDown = CursorUtil.getColumnIndexOrThrow(cursor, "bytesDown");
      final int sessionDuration = CursorUtil.getColumnIndexOrThrow(cursor, "sessionDuration");
      final int deviceName = CursorUtil.getColumnIndexOrThrow(cursor, "deviceName");
      // Sizing the list from the row count avoids growing it during the loop.
      final List<UsageDatum> result = new ArrayList<UsageDatum>(cursor.getCount());
      while (cursor.moveToNext()) {
        final UsageDatum item = new UsageDatum();
        // Each column is checked for NULL first, because getLong on a NULL column does not yield
        // null, and the field would be filled with a number instead.
        item.setBytesUp(cursor.isNull(bytesUp) ? null : cursor.getLong(bytesUp));
        item.setStartTime(cursor.isNull(startTime) ? null : cursor.getLong(startTime));
        item.setEndTime(cursor.isNull(endTime) ? null : cursor.getLong(endTime));
        item.setBytesDown(cursor.isNull(bytesDown) ? null : cursor.getLong(bytesDown));
        item.setSessionDuration(cursor.isNull(sessionDuration) ? null : cursor.getLong(sessionDuration));
        item.setDeviceName(cursor.isNull(deviceName) ? null : cursor.getString(deviceName));
        result.add(item);
      }
      return result;
    } finally {
      cursor.close();
      statement.release();
    }
  }
}
