package com.zaldalin.fac.providers;

import android.net.wifi.WifiManager;

/**
 * Follows the Wi-Fi broadcasts that the background receiver forwards while monitoring is on, and has
 * the connection state tested again when they may have changed it.
 */
public class WifiMonitor {
    private static WifiMonitor instance;
    private boolean monitoring = false;

    public static synchronized WifiMonitor getInstance() {
        if (instance == null) {
            instance = new WifiMonitor();
        }
        return instance;
    }

    public boolean isMonitoring() {
        return monitoring;
    }

    public void startMonitoring() {
        monitoring = true;
    }

    public void stopMonitoring() {
        monitoring = false;
    }

    public void onScanResultsAvailable() {
        testConnection();
    }

    public void onSupplicantStateChanged() {
        testConnection();
    }

    public void onWifiConnected() {
        testConnection();
    }

    public void onWifiStateChanged(int wifiState) {
        // Only the settled enabled and disabled states matter. The enabling, disabling and unknown
        // states are ignored.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_DISABLED) {
            testConnection();
        }
    }

    private void testConnection() {
        // Broadcasts are ignored while monitoring is off, so the receiver can forward them all
        // without checking.
        if (monitoring) {
            ConnectionStateManager.getConnectionStateHandler().testConnection();
        }
    }
}
