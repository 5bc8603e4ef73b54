/*
 * Registers the channel that profile alert notifications are posted to, using the id constant from
 * ProfileNotifications and a localized name.
 */
package com.velvitia.profilemanager.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.shaw.wififinder.R;

public class NotificationChannels {

    public static void createAlertChannel(Context context) {
        String channelId = ProfileNotifications.CONNECTION_ALERT_CHANNEL_ID;
        String channelName = context.getString(R.string.notif_channel_connection_alerts);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
        // Default importance with vibration off; these channel settings govern every notification
        // posted to the channel.
        mChannel.enableVibration(false);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If no notification manager is available, the channel is silently not created.
        if(notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
