/*
 * Builds Android notifications for the app's notification types. buildNotification checks the
 * arguments for the given type and picks one of three private builders for the base content. It
 * then applies settings shared by every type: ongoing and auto-cancel derived from the type, a
 * large icon rasterized from a drawable, and, below Android O, the alert-once flag and sound. Each
 * builder tags its main notification with the same group key and opens the splash activity from
 * the default UI factory, with an action string naming the screen to show. Types without a builder
 * make it throw.
 */
package com.zaldalin.fac.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

public class NotificationBuilder {

    /**
     * Base for connection notifications: title and text, with the text repeated in big-text style
     * so it can expand past one line; tapping opens the connect view.
     */
    private static NotificationCompat.Builder buildConnectionNotification(Context context, String channelId,  String title, String text){

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        // The shared group key lets the system bundle these with the other builders' notifications
        // under the multi-message group summary.
        notificationBuilder.setGroup("com.zaldalin.fac.key_group_product_notifications");

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);

        notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);

        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.brand_color));

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        notificationBuilder.setStyle(style);

        // buildNotification later overwrites this with a value derived from the type.
        notificationBuilder.setAutoCancel(true);

        Intent connectionViewActivity = new Intent(context, UiFactories.createDefaultUiFactory().getSplashActivity());
        connectionViewActivity.setAction("actionShowConnectView");
        // All three builders use request code 0 with the same activity, but Intent equality counts
        // the action, so each action string yields its own PendingIntent; FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing one.
        PendingIntent pendingConnectionViewIntent = PendingIntent.getActivity(context, 0, connectionViewActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the content intent to open the connect view
        notificationBuilder.setContentIntent(pendingConnectionViewIntent);

        return notificationBuilder;
    }

    /**
     * Builds the group summary that lists several messages in inbox style. In params, index 0 is
     * the group title, 1 the content text, 3 the optional summary text, and every entry from index
     * 4 on becomes one inbox line. For example, six params give two lines, params[4] and
     * params[5].
     */
    private static NotificationCompat.Builder buildMultiNotification(Context context, String channelId,  String... params){

        // buildNotification has already checked that there are at least four entries; with fewer,
        // this indexing would throw ArrayIndexOutOfBoundsException.
        String groupSummary = params[0];
        String contentTitle = params[1];
        String ellipse = params[2];
        String inboxSummary = params[3];

        NotificationCompat.Builder notificationBuilder;
        // Intent to go to inbox
        Intent inboxActivity = new Intent(context, UiFactories.createDefaultUiFactory().getSplashActivity());
        inboxActivity.setAction("actionShowPushNotificationInbox");
        PendingIntent inboxIntent = PendingIntent.getActivity(context, 0, inboxActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        // Style for the groups
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Set the group title
        inboxStyle.setBigContentTitle(groupSummary);
        // Only set the group summary if it is not null or empty
        if(!StringUtils.isBlank(inboxSummary)){
            inboxStyle.setSummaryText(inboxSummary);
        }
        // Set the message
        for(int i = 4; i < params.length; i++){
            // With exactly four params the loop does not run and the inbox has no lines.
            inboxStyle.addLine(params[i]);
        }
        // Separate summary notification, used as the public version of the group notification
        NotificationCompat.Builder summaryNotificationBuilder = new NotificationCompat.Builder(context, channelId);
        // This notification becomes the public version, shown instead of the full one on a secure
        // lock screen, so it carries only the group title and content text and none of the inbox
        // lines.
        summaryNotificationBuilder.setContentTitle(groupSummary);

        summaryNotificationBuilder.setContentText(contentTitle);
        // The main icon in the status bar
        summaryNotificationBuilder.setSmallIcon(R.drawable.notification_bar_icon_notification_multiple);
        // Sets the color for the notification group icon
        summaryNotificationBuilder.setColor(ContextCompat.getColor(context, R.color.brand_color));

        summaryNotificationBuilder.setAutoCancel(true);

        // builds the summary notification
        Notification summaryNotification = summaryNotificationBuilder.build();
        // the group notification
        notificationBuilder = new NotificationCompat.Builder(context, channelId);
        // Sets a group
        notificationBuilder.setGroup("com.zaldalin.fac.key_group_product_notifications");
        // Same title, text, icon and color as the public version; what differs is the inbox style,
        // the inbox tap intent and the group summary flag.
        notificationBuilder.setContentTitle(groupSummary);

        notificationBuilder.setContentText(contentTitle);
        // The main icon in the status bar
        notificationBuilder.setSmallIcon(R.drawable.notification_bar_icon_notification_multiple);
        // Sets the color for the notification group icon
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.brand_color));
        // Set the style for the groups
        notificationBuilder.setStyle(inboxStyle);
        // sets the auto cancel
        notificationBuilder.setAutoCancel(true);
        // sets the pending notification
        notificationBuilder.setContentIntent(inboxIntent);
        // sets the notifications as a group
        notificationBuilder.setGroupSummary(true);
        // Uses the summary notification as the public version
        notificationBuilder.setPublicVersion(summaryNotification);

        return notificationBuilder;
    }

    /**
     * Base for a single account message: plain title and text with the single-message icon;
     * tapping opens the push notification inbox.
     */
    private static NotificationCompat.Builder buildInboxNotification(Context context, String channelId,  String title, String text){

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setGroup("com.zaldalin.fac.key_group_product_notifications");

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);

        notificationBuilder.setSmallIcon(R.drawable.notification_bar_icon_notification);

        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.brand_color));

        notificationBuilder.setAutoCancel(true);

        Intent inboxActivity = new Intent(context, UiFactories.createDefaultUiFactory().getSplashActivity());
        inboxActivity.setAction("actionShowPushNotificationInbox");

        PendingIntent pendingInboxIntent = PendingIntent.getActivity(context, 0, inboxActivity, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the content intent to open inbox activity
        notificationBuilder.setContentIntent(pendingInboxIntent);

        return notificationBuilder;
    }

    /**
     * Rasterizes a drawable resource into a Bitmap for the large icon. It first tries the resource
     * as a vector and draws it onto an ARGB_8888 bitmap of its intrinsic size, so a vector of 96
     * by 96 px gives a 96 by 96 bitmap.
     */
    private static Bitmap loadLargeIcon(Context context, int iconId) {
        VectorDrawableCompat vectorDrawableCompat =
                VectorDrawableCompat.create(context.getResources(), iconId, null);

        if (vectorDrawableCompat != null) {
            Bitmap bitmap = Bitmap.createBitmap(vectorDrawableCompat.getIntrinsicWidth(),
                    vectorDrawableCompat.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds match the bitmap, so the vector fills it exactly.
            vectorDrawableCompat.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawableCompat.draw(canvas);
            return bitmap;
        }

        // A null from create sends the resource down this plain drawable path, which accepts only
        // a BitmapDrawable.
        Drawable drawable = ContextCompat.getDrawable(context, iconId);

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        // A null drawable or any drawable that is not a BitmapDrawable ends here.
        throw new IllegalArgumentException("unsupported drawable type");
    }


    /**
     * The meaning of params depends on the type: title and body for AccountInformation and
     * AccountConnection, the multi-message layout for AccountInformationMulti, and none for
     * ConnectionAssist. soundUri may be null and is used only below Android O; channelId is passed
     * to every builder.
     */
    public static Notification buildNotification(Context context, NotificationType notificationType, Uri soundUri, String channelId, String... params){

        NotificationCompat.Builder notificationBuilder;

        switch(notificationType){

            case AccountInformation:
            {
                // Only the count is checked, and extra entries are ignored, so three params use
                // just the first two.
                if(params.length < 2)
                    throw new IllegalArgumentException("You must pass in message title and body as String args");
                notificationBuilder =  buildInboxNotification(context, channelId, params[0], params[1]);
                break;
            }
            case AccountInformationMulti:
            {
                if(params.length < 4)
                    throw new IllegalArgumentException("You must pass all necessary String args");
                notificationBuilder =  buildMultiNotification(context, channelId, params);
                break;
            }
            case ConnectionAssist:
            {
                // The foreground service's notification: no params, the app name and a fixed text.
                notificationBuilder =  buildConnectionNotification(context, channelId, context.getString(R.string.app_name), context.getString(R.string.connection_assist_notification_text));
                break;
            }
            case AccountConnection:
            {
                if(params.length < 2)
                    throw new IllegalArgumentException("You must pass in message title and message as String args");
                notificationBuilder =  buildConnectionNotification(context, channelId, params[0], params[1]);
                break;
            }
            default:
            {
                // Every other type, such as DeviceConnected, ends here with a message like
                // "DeviceConnected not implemented".
                throw new RuntimeException(notificationType.name() + " not implemented");
            }
        }

        // Only the foreground service's notification stays while the service runs.
        notificationBuilder.setOngoing(notificationType == NotificationType.ConnectionAssist);

        // Auto-cancel is the opposite of ongoing, so this overrides the builders'
        // setAutoCancel(true) for ConnectionAssist, and tapping that notification does not dismiss
        // it.
        notificationBuilder.setAutoCancel(notificationType != NotificationType.ConnectionAssist);

        // The icon is loaded on every call, and an unsupported drawable here makes the whole build
        // throw IllegalArgumentException.
        Bitmap icon = loadLargeIcon(context, R.drawable.notification_icon_large);

        notificationBuilder.setLargeIcon(icon);

        // Before Oreo the sound is set on the notification itself
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Alert-once stops an update to an already shown notification from replaying its sound
            // or vibration.
            notificationBuilder.setOnlyAlertOnce(true);
            if(soundUri != null){
                notificationBuilder.setSound(soundUri);
            }
        }

        // The built Notification is returned; posting it is left to the caller.
        return notificationBuilder.build();
    }


}
