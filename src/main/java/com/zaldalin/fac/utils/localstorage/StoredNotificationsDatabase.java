/*
 * Provides one shared database instance for stored notifications. It is built lazily under
 * double-checked locking from the application context, so no activity is held. A schema version
 * change with no migration defined wipes the table instead of failing.
 */
package com.zaldalin.fac.utils.localstorage;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class StoredNotificationsDatabase extends RoomDatabase {

    static private StoredNotificationsDatabase instance;

    public abstract StoredNotificationDao getNotificationDao();

    public static StoredNotificationsDatabase getInstance(Context context) {
        if(instance == null) {
            synchronized (StoredNotificationsDatabase.class) {
                if(instance == null) {
                    RoomDatabase.Builder<StoredNotificationsDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), StoredNotificationsDatabase.class, "StoredPushNotifications.db");
                    builder.fallbackToDestructiveMigration();
                    instance = builder.build();

                }
            }
        }

        return instance;
    }
}
