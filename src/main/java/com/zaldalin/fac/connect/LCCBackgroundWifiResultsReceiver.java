/*
 * Routes Wi-Fi broadcasts to the WifiMonitor singleton and the connection state handler, but only
 * while RegistrationManager reports the device as registered. Each broadcast first brings
 * monitoring in line with registration: for an unregistered device monitoring stops and the
 * broadcast is dropped, and for a registered device monitoring starts if it is not running. The
 * action then selects exactly one handler: scan results, supplicant state, supplicant connection,
 * network state or Wi-Fi radio state.
 */
package com.zaldalin.fac.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zaldalin.connectionassist.ConnectionStates;
import com.zaldalin.fac.providers.ConnectionStateManager;
import com.zaldalin.fac.providers.WifiMonitor;
import com.zaldalin.fac.registration.RegistrationManager;
import timber.log.Timber;

/**
 * Forwards wifi broadcasts to the WifiMonitor and the connection state while the device is registered.
 * It is registered in {@link ConnectionAssistForegroundService}.
 */
public class LCCBackgroundWifiResultsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context c, Intent intent) {
        Timber.i("LCCBackgroundWifiResultsReceiver onReceive() called");
        // Checking registration on every broadcast makes monitoring stop by itself after
        // deregistration, without a separate call to the monitor.
        if (!RegistrationManager.isRegistered()) {
            Timber.i("LCCBackgroundWifiResultsReceiver, device is not registered");
            if (WifiMonitor.getInstance().isMonitoring()){
                WifiMonitor.getInstance().stopMonitoring();
            }
            return;
        }

        Timber.i("LCCBackgroundWifiResultsReceiver, device is registered");
        if (!WifiMonitor.getInstance().isMonitoring()){
            WifiMonitor.getInstance().startMonitoring();
        }

        String action = intent.getAction();
        Timber.i("LCCBackgroundWifiResultsReceiver, action = %s", action);

        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            boolean scanUpdated = false;
            // From API 23 the broadcast says whether the results are fresh. Older platforms lack
            // that extra, so every scan broadcast there counts as fresh.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                scanUpdated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
            } else {
                scanUpdated = true;
            }

            if (scanUpdated) {
                WifiMonitor.getInstance().onScanResultsAvailable();
            }

        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            Timber.i("android.net.wifi.supplicant.STATE_CHANGE, state = %s", state);
            // Only the end states COMPLETED and DISCONNECTED notify the monitor; intermediate
            // handshake states are ignored.
            if ((state == SupplicantState.COMPLETED) || (state == SupplicantState.DISCONNECTED)) {
                WifiMonitor.getInstance().onSupplicantStateChanged();
            }

        } else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
            // A missing extra defaults to false, so only an explicit connect is forwarded;
            // disconnects are left to the other branches.
            boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            if (connected) {
                WifiMonitor.getInstance().onWifiConnected();
            }

        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            Timber.i("android.net.wifi.STATE_CHANGE, state = %s", netInfo.getState());
            // CONNECTED triggers a connection test instead of setting a state directly.
            // DISCONNECTED maps to DISCONNECTED and UNKNOWN to UNAVAILABLE, and states such as
            // CONNECTING are ignored.
            if (NetworkInfo.State.CONNECTED.equals(netInfo.getState())) {
                Timber.i("android.net.wifi.STATE_CHANGE, test WiFi connection");

                ConnectionStateManager.getConnectionStateHandler().testConnection();
            } else if (NetworkInfo.State.DISCONNECTED.equals(netInfo.getState())) {
                Timber.i("android.net.wifi.STATE_CHANGE, set state to DISCONNECTED");

                ConnectionStateManager.getConnectionStateHandler().setState(ConnectionStates.CONNECTION_STATE.DISCONNECTED);
            } else if (NetworkInfo.State.UNKNOWN.equals(netInfo.getState())) {
                Timber.i("android.net.wifi.STATE_CHANGE, set state to UNAVAILABLE");

                ConnectionStateManager.getConnectionStateHandler().setState(ConnectionStates.CONNECTION_STATE.UNAVAILABLE);
            }

        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // WIFI_STATE_UNKNOWN is the fallback when the extra is absent; the value is passed to
            // the monitor unchanged.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            WifiMonitor.getInstance().onWifiStateChanged(wifiState);
        }
    }

}
