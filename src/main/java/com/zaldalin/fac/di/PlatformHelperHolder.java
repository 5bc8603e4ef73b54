package com.zaldalin.fac.di;

import android.os.Build;

import com.zaldalin.fac.utils.network.BroadcastConnectivityMonitor;
import com.zaldalin.fac.utils.network.ConnectivityMonitor;
import com.zaldalin.fac.utils.network.NetworkCallbackMonitor;

/**
 * PlatformHelperHolder class
 * <p>
 * This class is a singleton class responsible for managing a single instance
 * of the connectivity monitor to be used throughout the lifecycle of the application.
 * The implementation is chosen based on the platform version.
 */
public class PlatformHelperHolder {

    /**
     * The platform helper instance
     */
    private static ConnectivityMonitor platformHelper;

    /**
     * Gets the single instance of the ConnectivityMonitor
     *
     * @return the single instance of the ConnectivityMonitor
     */
    public static ConnectivityMonitor getPlatformHelper() {
        if (platformHelper == null) {

            // Double-checked creation: the second null test stops two threads that both passed the
            // first test from each building a monitor.
            synchronized (PlatformHelperHolder.class) {
                if (platformHelper == null) {
                    // API 24 and later use the network callback monitor; older releases fall back
                    // to the broadcast-based one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // android 7.0 + nougat
                        platformHelper = new NetworkCallbackMonitor();
                    } else { // older than 7.0
                        platformHelper = new BroadcastConnectivityMonitor();
                    }
                }
            }
        }
        return platformHelper;
    }
}
