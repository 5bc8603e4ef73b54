package com.zaldalin.fac.utils.localstorage;

import android.content.Context;

import androidx.room.i_2;
import androidx.room.j_2;

public abstract class StoredNotificationsDatabase extends j_2 {

    static private StoredNotificationsDatabase instance;

    public abstract StoredNotificationDao getNotificationDao();

    /**
     * Double-checked lazy singleton; the second null check stops two threads that both passed the
     * first from building two databases.
     */
    public static StoredNotificationsDatabase getInstance(Context context) {
        if(instance == null) {
            synchronized (StoredNotificationsDatabase.class) {
                if(instance == null) {
                    // The application context is used so the singleton does not hold an activity
                    // alive.
                    j_2.a<StoredNotificationsDatabase> builder = i_2.a(context.getApplicationContext(), StoredNotificationsDatabase.class, "StoredPushNotifications.db");
                    builder.e();
                    instance = builder.d();

                }
            }
        }

        return instance;
    }
}
