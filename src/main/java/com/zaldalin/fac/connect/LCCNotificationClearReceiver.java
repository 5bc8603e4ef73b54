/*
 * Clears the app's notification through AppSettings whenever its broadcast arrives. The settings
 * are fetched from AppPreferences once per receiver instance and reused after that.
 */
package com.zaldalin.fac.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldalin.fac.providers.AppPreferences;
import com.zaldalin.fac.settings.AppSettings;

public class LCCNotificationClearReceiver  extends BroadcastReceiver {

    private AppSettings settings;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (null == settings) {
            settings = AppPreferences.getSettings();
        }
        settings.clearNotification(context);
    }
}
