/*
 * On each broadcast, decides whether the connection assist foreground service should be running,
 * and sends a start or stop action only when that would change something. The service should run
 * when connect assist is enabled in AppConfig, the device is registered, and either the auto
 * connect or the connect notifications preference is on. Otherwise, a running service is sent the
 * stop action. Example: enabled, registered, auto connect on, notifications off and the service
 * not running leads to a start.
 */
package com.zaldalin.fac.connect;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zaldalin.AppConfig;
import com.zaldalin.fac.providers.AppConfigProvider;
import com.zaldalin.fac.registration.RegistrationManager;

public class StartConnectAssistBootReceiver extends BroadcastReceiver {

    private AppConfig config;

    /**
     * The system uses this no-argument constructor when it creates the receiver; the other
     * constructor lets callers supply their own AppConfig.
     */
    public StartConnectAssistBootReceiver() {
        this(AppConfigProvider.getInstance());
    }

    public StartConnectAssistBootReceiver(AppConfig appConfig) {
        this.config = appConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Below Android O the receiver does nothing, which also guards the API 26 call
        // startForegroundService.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String startOrStopAction;

        if (config.isConnectAssistEnabled() && RegistrationManager.isRegistered()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // Both preferences default to off, so with no stored values a running service is
            // stopped rather than started.
            boolean isAutoConnectEnabled = sharedPreferences.getBoolean("pref_key_auto_connect", false);
            boolean areConnectNotificationsEnabled = sharedPreferences.getBoolean("pref_key_connect_notifications", false);

            //Ensure we are running the service if enabled
            if (isAutoConnectEnabled || areConnectNotificationsEnabled) {
                // The service is already running and should run, so nothing is sent.
                if (isServiceRunning(context)) {
                    return;
                }
                startOrStopAction = ConnectionAssistForegroundService.startAction;
            } else {
                if (isServiceRunning(context)) {
                    startOrStopAction = ConnectionAssistForegroundService.stopAction;
                } else {
                    return;
                }
            }
        } else {
            //Ensure that we are not running the service if not registered or not enabled
            if (isServiceRunning(context)) {
                startOrStopAction = ConnectionAssistForegroundService.stopAction;
            } else {
                return;
            }
        }
        startForegroundAction(context, startOrStopAction);
    }

    private void startForegroundAction(Context context, String action) {
        Intent connectionServiceIntent = new Intent(context, ConnectionAssistForegroundService.class);
        connectionServiceIntent.setAction(action);
        // Start and stop actions are both delivered this way and are handled in the service's
        // onStartCommand.
        context.startForegroundService(connectionServiceIntent);
    }

    private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            // A running service counts as this one when its fully qualified class name matches
            // ConnectionAssistForegroundService.
            for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ConnectionAssistForegroundService.class.getName().equals(runningService.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
