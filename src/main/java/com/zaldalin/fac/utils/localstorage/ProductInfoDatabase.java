/*
 * Provides one process-wide Room database holding UsageDatum rows, created lazily on first request
 * and reached through usageDao.
 */
package com.zaldalin.fac.utils.localstorage;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.zaldalin.fac.connect.product.models.UsageDatum;

/**
 * ProductInfoDatabase contains product usage data
 */
@Database(entities = {UsageDatum.class}, version = 1)
public abstract class ProductInfoDatabase extends RoomDatabase {

    private static ProductInfoDatabase instance = null;

    // Double-checked locking builds the database at most once; the application context keeps the
    // singleton from holding an activity. On a version change without a migration, the tables are
    // dropped and rebuilt.
    public static ProductInfoDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ProductInfoDatabase.class) {
                if (instance == null)
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            ProductInfoDatabase.class, "ProductUsageInfo.db").fallbackToDestructiveMigration().build();
            }
        }
        return instance;
    }

    public abstract UsageDatumDao usageDao();
}
