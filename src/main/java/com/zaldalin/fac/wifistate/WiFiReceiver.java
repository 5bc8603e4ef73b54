/*
 * Relays each received broadcast to a listener as the current connection state. The state is read
 * from the shared ConnectionStateHandler, not from the intent.
 */
package com.zaldalin.fac.wifistate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldalin.connectionassist.ConnectionStates;
import com.zaldalin.fac.providers.ConnectionStateManager;
import com.zaldalin.fac.utils.wifi.ConnectionStateHandler;

public class WiFiReceiver extends BroadcastReceiver {

    /**
     * Fetched once when the receiver is constructed and reused for every broadcast.
     */
    private ConnectionStateHandler wifiConnectionMonitor = ConnectionStateManager.getConnectionStateHandler();

    public interface WifiStateListener {
        void onWifiStateChanged(ConnectionStates.ConnectionState state);
    }

    private WifiStateListener listener;

    public WiFiReceiver(WifiStateListener listener) {
        this.listener = listener;
    }

    /**
     * Each broadcast starts its own thread, so listener calls come from background threads and may
     * overlap or arrive out of order.
     */
    @Override
    public void onReceive(Context context, final Intent intent) {

        //asynch Wi-Fi state update to the listener
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread, and both fields are read inside the thread.
                        listener.onWifiStateChanged(wifiConnectionMonitor.getConnectionState());
                    }
                }
        ).start();
    }
}
