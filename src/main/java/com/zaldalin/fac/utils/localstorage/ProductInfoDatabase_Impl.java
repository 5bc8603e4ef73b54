/*
 * Room-style implementation of ProductInfoDatabase for schema version 1 with the single table
 * UsageDatum. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and validates
 * that table, and forwards open and create events to registered callbacks. The invalidation
 * tracker watches UsageDatum, clearAllTables empties it inside a transaction, and usageDao lazily
 * creates the one DAO instance.
 */
package com.zaldalin.fac.utils.localstorage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class ProductInfoDatabase_Impl extends ProductInfoDatabase {
  /**
   * volatile so the unsynchronized first read in usageDao sees a fully published DAO.
   */
  private volatile UsageDatumDao _usageDatumDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 and the trailing identity hash must match the schema declared on
    // ProductInfoDatabase; the hash is also stored in room_master_table when tables are created.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when the schema is rebuilt destructively, so all existing usage rows are lost.
        _db.execSQL("DROP TABLE IF EXISTS `UsageDatum`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // startTime is the primary key, so two rows with the same start time conflict on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UsageDatum` (`bytesUp` INTEGER, `startTime` INTEGER, `endTime` INTEGER, `bytesDown` INTEGER, `sessionDuration` INTEGER, `deviceName` TEXT, PRIMARY KEY(`startTime`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b2cc60b18a5a89a8084fd53f8f6278ac\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference is set before the tracker is initialised, and both happen before
        // user callbacks run, so callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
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
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected columns after a migration; only startTime carries primary-key position 1, and
        // no column is marked not-null.
        final HashMap<String, TableInfo.Column> _columnsUsageDatum = new HashMap<String, TableInfo.Column>(6);
        _columnsUsageDatum.put("bytesUp", new TableInfo.Column("bytesUp", "INTEGER", false, 0));
        _columnsUsageDatum.put("startTime", new TableInfo.Column("startTime", "INTEGER", false, 1));
        _columnsUsageDatum.put("endTime", new TableInfo.Column("endTime", "INTEGER", false, 0));
        _columnsUsageDatum.put("bytesDown", new TableInfo.Column("bytesDown", "INTEGER", false, 0));
        _columnsUsageDatum.put("sessionDuration", new TableInfo.Column("sessionDuration", "INTEGER", false, 0));
        _columnsUsageDatum.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsageDatum = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsageDatum = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsageDatum = new TableInfo("UsageDatum", _columnsUsageDatum, _foreignKeysUsageDatum, _indicesUsageDatum);
        final TableInfo _existingUsageDatum = TableInfo.read(_db, "UsageDatum");
        // Any difference in columns, keys or indices between the expected and actual table aborts
        // opening with both descriptions in the message.
        if (! _infoUsageDatum.equals(_existingUsageDatum)) {
          throw new IllegalStateException("Migration didn't properly handle UsageDatum(com.zaldalin.fac.connect.product.models.UsageDatum).\n"
                  + " Expected:\n" + _infoUsageDatum + "\n"
                  + " Found:\n" + _existingUsageDatum);
        }
      }
    }, "b2cc60b18a5a89a8084fd53f8f6278ac");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registering UsageDatum lets observers of that table be notified when its rows change.
    return new InvalidationTracker(this, "UsageDatum");
  }

  @Override
  public void clearAllTables() {
    // Must be called off the main thread. The delete runs in a transaction, so it either completes
    // or leaves the rows untouched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UsageDatum`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public UsageDatumDao usageDao() {
    // Fast path without locking; the synchronized block re-checks so concurrent first calls still
    // create only one DAO.
    if (_usageDatumDao != null) {
      return _usageDatumDao;
    } else {
      synchronized(this) {
        if(_usageDatumDao == null) {
          _usageDatumDao = new UsageDatumDaoImpl(this);
        }
        return _usageDatumDao;
      }
    }
  }
}
