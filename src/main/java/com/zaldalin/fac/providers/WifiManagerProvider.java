/*
 * Gives static access to the system WifiManager, fetched from the application context on every
 * call, and to a lazily cached EventLogger. The instance returned by getInstance adds only
 * isReady.
 */
package com.zaldalin.fac.providers;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.events.EventLogger;

/**
 * Hands out the system Wi-Fi manager and the connection event logger.
 */
public class WifiManagerProvider {
    private static WifiManagerProvider instance;
    private static EventLogger eventLogger;

    public static synchronized WifiManagerProvider getInstance() {
        if (instance == null) {
            instance = new WifiManagerProvider();
        }
        return instance;
    }

    /**
     * The manager is neither cached nor synchronized: getSystemService is asked each time and
     * returns null when the device has no Wi-Fi service.
     */
    public static WifiManager getWifiManager() {
        return (WifiManager) AppContext.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized EventLogger getEventLogger() {
        if (eventLogger == null) {
            eventLogger = new EventLogger();
        }
        return eventLogger;
    }

    /**
     * Ready once the system gives a Wi-Fi manager.
     */
    public boolean isReady() {
        return getWifiManager() != null;
    }
}
