/*
 * Handles the Later and Manage buttons on profile-conflict and Wi-Fi-control notifications. It
 * dismisses the notification by the id carried in the bundle extra and collapses system dialogs.
 * It then either records the notification as shown or opens the app's splash activity.
 */
package com.velvitia.profilemanager.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.zaldalin.fac.di.UiFactories;
import com.velvitia.profilemanager.ProfileNotificationManager;

public class ProfileNotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getBundleExtra(ProfileNotifications.NOTIFICATION_EXTRA_DATA);
        // Does nothing unless both an action and the extras bundle are present.
        if(intent.getAction() != null && data != null) {
            // Defaults to -1 when the bundle has no id, so cancel then targets id -1.
            int notificationId = data.getInt(ProfileNotifications.NOTIFICATION_EXTRA_ID, -1);
            NotificationManagerCompat.from(context).cancel(notificationId);
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            if(intent.getAction().contentEquals(ProfileNotifications.NOTIFICATION_ACTION_PROFILES_LATER)
            || intent.getAction().contentEquals(ProfileNotifications.NOTIFICATION_ACTION_WIFI_CONTROL_LATER)) {
                // Later on either notification records it as shown through the shared manager
                // instance; Manage does not.
                ProfileNotificationManager.getInstance().recordNotificationShown();
            } else if (intent.getAction().contentEquals(ProfileNotifications.NOTIFICATION_ACTION_PROFILES_MANAGE)
                    || intent.getAction().contentEquals(ProfileNotifications.NOTIFICATION_ACTION_WIFI_CONTROL_MANAGE)) {

                Class<? extends Activity> mainActivityClass = UiFactories.createDefaultUiFactory().getSplashActivity();
                Intent manageProfilesIntent = new Intent(context, mainActivityClass);
                // The original action is forwarded, so the started activity receives which Manage
                // button was pressed.
                manageProfilesIntent.setAction(intent.getAction());
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
                // reuses an existing instance of the activity instead of stacking another.
                manageProfilesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(manageProfilesIntent);
            }
        }
    }
}
