/*
 * Runs a foreground service that, while started, listens for Wi-Fi broadcasts through an
 * LCCBackgroundWifiResultsReceiver and keeps its notification channels current across locale
 * changes. An intent carrying startAction registers both receivers and promotes the service to the
 * foreground with the connection notification. An intent carrying stopAction unregisters them,
 * removes the notification and stops the service. The two notification channels are created in
 * onCreate and rebuilt whenever the locale receiver fires. Any other intent, including a null one,
 * changes nothing.
 */
package com.zaldalin.fac.connect;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import androidx.annotation.Nullable;

import com.zaldalin.fac.notifications.NotificationBuilder;
import com.zaldalin.fac.notifications.NotificationType;
import com.shaw.wififinder.R;
import timber.log.Timber;

public class ConnectionAssistForegroundService extends Service {

    /**
     * onStartCommand compares the intent's action with these strings; callers such as
     * StartConnectAssistBootReceiver set one of them on the intent.
     */
    public static String startAction = "com.zaldalin.fac.action.startforegroundConnectService";
    public static String stopAction = "com.zaldalin.fac.action.stopforegroundConnectService";

    private NotificationManager notificationManager;
    private LCCBackgroundWifiResultsReceiver wifiResultsReceiver;
    /**
     * Recreating the channels with freshly loaded strings updates their user-visible names after
     * the language changes.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            createNotificationChannels();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by started
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.i("onCreate() called");
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        createNotificationChannels();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            if(startAction.equals(intent.getAction())){
                Timber.i("starting the foreground service");
                registerWifiReceiver();
                registerLocaleReceiver();
                // createForegroundNotification uses the channel id created in
                // createNotificationChannels; the two ids must match.
                startForeground(888, createForegroundNotification());
            }else if(stopAction.equals(intent.getAction())){
                Timber.i("stopping the foreground service");
                unregisterWifiReceiver();
                unregisterLocaleReceiver();
                // Passing true removes the ongoing notification as well as leaving the foreground
                // state.
                stopForeground(true);
                stopSelf();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The restart can
        // arrive with a null intent, which the check above ignores.
        return Service.START_STICKY;
    }

    private Notification createForegroundNotification() {
        return NotificationBuilder.buildNotification(this, NotificationType.ConnectionAssist, null, "com.zaldalin.fac.notifications.connectChannel");
    }

    private void registerWifiReceiver(){
        IntentFilter wifiScanResultsIntentFilter = new IntentFilter();
        wifiScanResultsIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiScanResultsIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiScanResultsIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiScanResultsIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wifiScanResultsIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        wifiResultsReceiver = new LCCBackgroundWifiResultsReceiver();
        registerReceiver(wifiResultsReceiver, wifiScanResultsIntentFilter);
    }

    private void unregisterWifiReceiver(){
        // Unregistering a receiver that is not registered throws. The catch clears the reference
        // either way, so a later stop does not try again.
        try {
            if (wifiResultsReceiver != null) {
                unregisterReceiver(wifiResultsReceiver);
                wifiResultsReceiver = null;
            }
        }catch (Exception ex){
            wifiResultsReceiver = null;
        }
    }

    private void registerLocaleReceiver() {
        IntentFilter localeChanged = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeReceiver, localeChanged);
    }

    private void unregisterLocaleReceiver() {
        try {
            if (localeReceiver != null) {
                unregisterReceiver(localeReceiver);
                localeReceiver = null;
            }
        } catch (Exception ex) {
            localeReceiver = null;
        }
    }

    /**
     * Creating a channel whose id already exists updates it in place rather than adding a
     * duplicate, which is how repeated calls refresh the names.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels(){
        String name = getString(R.string.notif_channel_connection_service);
        // Low importance and secret lock-screen visibility keep the persistent service
        // notification quiet and off the lock screen.
        NotificationChannel channelOne = new NotificationChannel("com.zaldalin.fac.notifications.connectChannel",
                name, NotificationManager.IMPORTANCE_LOW);
        channelOne.enableVibration(false);
        channelOne.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationManager.createNotificationChannel(channelOne);

        name = getString(R.string.notif_channel_connection_alerts);
        Uri sound = Uri.parse("android.resource://" +
                getPackageName() + "/raw/2131689472");
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build();

        // The alert channel uses high importance, a sound from the app's raw resources, and
        // notification-stream audio attributes.
        NotificationChannel channelTwo = new NotificationChannel("com.zaldalin.fac.notifications.connectAlertChannel",
                name, NotificationManager.IMPORTANCE_HIGH);
        channelTwo.enableVibration(false);
        channelTwo.setSound(sound, attributes);
        notificationManager.createNotificationChannel(channelTwo);
    }
}
