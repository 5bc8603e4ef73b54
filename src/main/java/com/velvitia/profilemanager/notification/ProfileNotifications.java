/*
 * Builds the Notification objects for the four NotificationType values. createNotification checks
 * that a title and body were passed, dispatches to one private builder per type, and adds a sound
 * on versions before Android O. Profile-conflict and Wi-Fi-control notifications get Later and
 * Manage buttons that broadcast to ProfileNotificationActionReceiver, with the notification id in
 * a bundle. The subscriber-auth notification opens the splash activity when tapped, and the
 * install-state notification has no tap target. Posting the result is left to the caller.
 */
package com.velvitia.profilemanager.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

public class ProfileNotifications {

    /**
     * Public so that NotificationChannels registers the same id that callers pass as channelId.
     */
    public final static String CONNECTION_ALERT_CHANNEL_ID = "com.velvitia.profile.alert.notifications";

    /**
     * These keys and action strings are shared with ProfileNotificationActionReceiver, which reads
     * the bundle and branches on the action.
     */
    static final String NOTIFICATION_EXTRA_DATA = "com.velvitia.notification_bundle";
    static final String NOTIFICATION_EXTRA_ID = "com.velvitia.notification_extra_id";

    static final String NOTIFICATION_ACTION_PROFILES_LATER = "com.velvitia.notification_profile_conflict_later";
    static final String NOTIFICATION_ACTION_PROFILES_MANAGE = "com.velvitia.notification_profile_conflict_manage";
    static final String NOTIFICATION_ACTION_WIFI_CONTROL_LATER = "com.velvitia.notification_wifi_control_later";
    static final String NOTIFICATION_ACTION_WIFI_CONTROL_MANAGE = "com.velvitia.notification_wifi_control_manage";

    /**
     * Each id serves both as the PendingIntent request code for its buttons and as the id the
     * receiver cancels. The notification must be posted under the same id for its buttons to
     * dismiss it.
     */
    private static final int NOTIFICATION_ID_PROFILE_CONFLICT = 7001;
    private static final int NOTIFICATION_ID_WIFI_CONTROL_DISABLED = 7002;
    private static final int NOTIFICATION_ID_PROFILE_INSTALL_STATE = 7003;

    private static NotificationCompat.Builder buildProfileConflictNotification(Context context, String channelId, String title, String message) {

        Bundle notificationExtras = new Bundle();
        notificationExtras.putInt(NOTIFICATION_EXTRA_ID, NOTIFICATION_ID_PROFILE_CONFLICT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setSmallIcon(R.drawable.ic_notification_icon);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.brand_color));
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);

        Intent laterIntent = new Intent(context, ProfileNotificationActionReceiver.class);
        laterIntent.setAction(NOTIFICATION_ACTION_PROFILES_LATER);
        laterIntent.putExtra(NOTIFICATION_EXTRA_DATA, notificationExtras);
        // Both buttons share request code 7001 but differ in action, so Android keeps two distinct
        // PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of
        // keeping stale ones.
        PendingIntent laterPendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID_PROFILE_CONFLICT, laterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Icon 0 means the button shows only its label.
        mBuilder.addAction(0, context.getString(R.string.profile_later), laterPendingIntent);

        Intent manageProfilesIntent = new Intent(context, ProfileNotificationActionReceiver.class);
        manageProfilesIntent.setAction(NOTIFICATION_ACTION_PROFILES_MANAGE);
        manageProfilesIntent.putExtra(NOTIFICATION_EXTRA_DATA, notificationExtras);
        PendingIntent manageProfilesPendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID_PROFILE_CONFLICT, manageProfilesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(0, context.getString(R.string.profile_manage), manageProfilesPendingIntent);

        return mBuilder;
    }

    /**
     * Informational only: it has no buttons and no content intent. The big-text style lets a long
     * message show in full when the notification is expanded.
     */
    private static NotificationCompat.Builder buildProfileInstallNotification(Context context, String channelId, String title, String message) {

        Bundle notificationExtras = new Bundle();
        notificationExtras.putInt(NOTIFICATION_EXTRA_ID, NOTIFICATION_ID_PROFILE_INSTALL_STATE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setSmallIcon(R.drawable.ic_notification_icon);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.brand_color));
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);

        mBuilder.setStyle(bigTextStyle);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);

        return mBuilder;
    }

    /**
     * Tapping the body opens the splash activity in a new task. No content text is set; the
     * message is carried only by the big-text style, so the collapsed view shows just the title.
     */
    private static NotificationCompat.Builder buildSubscriberAuthNotification(Context context, String channelId, String title, String message) {
        Class<? extends Activity> mainActivityClass = UiFactories.createDefaultUiFactory().getSplashActivity();
        Intent resultIntent = new Intent(context, mainActivityClass);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with no action or extras, so a repeat call updates the same pending
        // intent rather than adding another.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setSmallIcon(R.drawable.ic_notification_icon);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.brand_color));
        mBuilder.setContentTitle(title);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setAutoCancel(true);
        mBuilder.setWhen(System.currentTimeMillis());

        mBuilder.setContentIntent(resultPendingIntent);
        return mBuilder;
    }

    /**
     * Same shape as the conflict notification, but with the Wi-Fi control actions and id 7002, so
     * its pending intents never match the conflict ones.
     */
    private static NotificationCompat.Builder buildWifiControlNotification(Context context, String channelId, String title, String message) {
        Bundle notificationExtras = new Bundle();
        notificationExtras.putInt(NOTIFICATION_EXTRA_ID, NOTIFICATION_ID_WIFI_CONTROL_DISABLED);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        mBuilder.setSmallIcon(R.drawable.ic_notification_icon);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.brand_color));
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);

        Intent laterIntent = new Intent(context, ProfileNotificationActionReceiver.class);
        laterIntent.setAction(NOTIFICATION_ACTION_WIFI_CONTROL_LATER);
        laterIntent.putExtra(NOTIFICATION_EXTRA_DATA, notificationExtras);
        PendingIntent laterPendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID_WIFI_CONTROL_DISABLED, laterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(0, context.getString(R.string.profile_later), laterPendingIntent);

        Intent manageProfilesIntent = new Intent(context, ProfileNotificationActionReceiver.class);
        manageProfilesIntent.setAction(NOTIFICATION_ACTION_WIFI_CONTROL_MANAGE);
        manageProfilesIntent.putExtra(NOTIFICATION_EXTRA_DATA, notificationExtras);
        PendingIntent manageProfilesPendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID_WIFI_CONTROL_DISABLED, manageProfilesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(0, context.getString(R.string.profile_manage), manageProfilesPendingIntent);

        return mBuilder;
    }

    /**
     * For every type, args[0] is the title and args[1] the body. Extra args are ignored, and fewer
     * than two throw IllegalArgumentException before anything is built. For example, passing only
     * "Title" for ProfileConflict throws, while adding a body yields a notification with Later and
     * Manage buttons.
     */
    public static Notification createNotification(Context context, NotificationType type, Uri notificationSoundUri, String channelId, String ...args) {

        NotificationCompat.Builder builder;

        switch(type) {
            case ProfileConflict:
                if(args.length < 2) throw new IllegalArgumentException("You must pass in message title and body as String args");
                builder = buildProfileConflictNotification(context, channelId, args[0], args[1]);
                break;
            case WiFiControlDisabled:
                if(args.length < 2) throw new IllegalArgumentException("You must pass in message title and body as String args");
                builder = buildWifiControlNotification(context, channelId, args[0], args[1]);
                break;
            case ProfileInstallState:
                if(args.length < 2) throw new IllegalArgumentException("You must pass in message title and body as String args");
                builder = buildProfileInstallNotification(context, channelId, args[0], args[1]);
                break;
            case SubscriberAuthError:
                if(args.length < 2) throw new IllegalArgumentException("You must pass in message title and body as String args");
                builder = buildSubscriberAuthNotification(context, channelId, args[0], args[1]);
                break;
            // Reached only if a NotificationType value is added without a matching case here.
            default:
                throw new RuntimeException(type.name() + " not implemented");
        }

        // Before Android O the sound is set on the notification itself, not on its channel
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O && notificationSoundUri != null) {
            // On O and later notificationSoundUri is ignored here, and a null uri leaves the sound
            // unset on any version.
            builder.setSound(notificationSoundUri);
        }

        // build() returns the Notification without posting it.
        return builder.build();
    }
}
