/*
 * Follows the default network through a ConnectivityManager callback. A new default network
 * triggers an immediate ping through the shared debounce flag, and losing it marks the device
 * offline without pinging.
 */
package com.zaldalin.fac.utils.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;

public class NetworkCallbackMonitor extends ConnectivityMonitor {
    @Override
    public void scheduleCheck(int debounceDelay) {
        // The flag stays set until the base class's ping completes, so callbacks that arrive
        // meanwhile do not stack up pings.
        if (!checkScheduled) {
            checkScheduled = true;

            Handler handler = new Handler();
            handler.postDelayed(this::performInternetCheck, debounceDelay);
        }
    }

    @Override
    public void registerNetworkCallback() {
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // A network being available does not prove internet access, so the ping decides
                // the state.
                scheduleCheck(0);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                // Losing the default network is taken as offline at once, with no ping.
                updateConnected(false);
            }
        });
    }
}
