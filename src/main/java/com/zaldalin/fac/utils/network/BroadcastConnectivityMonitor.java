/*
 * Watches connectivity through the system CONNECTIVITY_ACTION broadcast and turns each change into
 * a connection state. A broadcast flagged as having no connectivity marks the device offline at
 * once; otherwise scheduleCheck confirms real internet access by pinging after a short delay, and
 * only if the active network reports itself connected. checkScheduled, shared with the base class,
 * keeps at most one delayed ping pending.
 */
package com.zaldalin.fac.utils.network;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.zaldalin.fac.di.AppContext;

import java.util.Iterator;
import java.util.Set;

public class BroadcastConnectivityMonitor extends ConnectivityMonitor {
    private class ConnectivityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                readIntentExtras(intent);

                // The extra defaults to false, so a broadcast without it is handled as a possible
                // connection and leads to a check.
                boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                if (noConnection) {
                    onConnectivityChanged(false);
                } else {
                    // Waits 200 ms before pinging so that a burst of broadcasts during a network
                    // switch collapses into one check.
                    scheduleCheck(200);
                }
            }
        }
    }

    private void registerBroadcastReceiver() {
        // Set up a receiver to receive connectivity change broadcast intents
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppContext.getAppContext().registerReceiver(new ConnectivityChangeReceiver(), intentFilter);
    }


    private void readIntentExtras(Intent intent) {
        String action = intent.getAction();
        ComponentName component = intent.getComponent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            Set<String> keys = extras.keySet();
            Iterator<String> it = keys.iterator();

            while (it.hasNext()) {
                String key = it.next();
                Object value = extras.get(key);
            }
        }
    }

    /**
     * Skips the call entirely while a check is already pending. The flag is set only when a ping
     * is actually scheduled, and the base class clears it when the ping finishes.
     */
    @Override
    public void scheduleCheck(int debounceDelay) {
        if (!checkScheduled) {
            NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();

            if (nwInfo != null && nwInfo.isConnected()) {
                nwInfo.getType();
                checkScheduled = true;

                Handler handler = new Handler();
                handler.postDelayed(this::performInternetCheck, debounceDelay);

            } else {
                // No active or connected network means no ping is needed; the state goes straight
                // to offline.
                updateConnected(false);
            }
        }
    }

    /**
     * Called from the base constructor, so the receiver is registered as soon as the monitor is
     * created.
     */
    @Override
    public void registerNetworkCallback() {
        registerBroadcastReceiver();
    }
}
