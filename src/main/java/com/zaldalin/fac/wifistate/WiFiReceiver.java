package com.zaldalin.fac.wifistate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldalin.connectionassist.ConnectionStates;
import com.zaldalin.fac.utils.wifi.ConnectionStateHandler;

public class WiFiReceiver extends BroadcastReceiver {

    private ConnectionStateHandler wifiConnectionMonitor;

    public interface WifiStateListener {
        void onWifiStateChanged(ConnectionStates.ConnectionState state);
    }

    private WifiStateListener listener;

    @Override
    public void onReceive(Context context, final Intent intent) {

        //asynch Wi-Fi state update to the listener
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the main thread, and both fields are read inside the thread.
                        // Neither is assigned in this class, so they must be set before a
                        // broadcast arrives or this throws on the worker thread.
                        listener.onWifiStateChanged(wifiConnectionMonitor.getConnectionState());
                    }
                }
        ).start();
    }
}
