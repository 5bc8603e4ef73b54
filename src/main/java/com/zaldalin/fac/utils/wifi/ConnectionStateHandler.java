/*
 * Keeps the latest connection-assist state in a volatile field and sends an empty
 * ACTION_STATUS_UPDATE local broadcast after every write. Receivers read the state back through
 * getConnectionState(), because the intent has no extras. testConnection asks ConnectionAssist
 * directly, while setState maps a reported state.
 */
package com.zaldalin.fac.utils.wifi;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.ConnectionStates;
import com.zaldalin.fac.di.AppContext;

/**
 * Holds the connection-assist state of the current Wi-Fi connection; each change is sent as the local
 * broadcast "wifi_connection_status_update".
 */
public class ConnectionStateHandler {
    public static final String ACTION_STATUS_UPDATE = "wifi_connection_status_update";

    private final ConnectionAssist connectionAssist;
    /**
     * Volatile so that a state written on one thread is seen by readers on another.
     */
    private volatile ConnectionStates.ConnectionState connectionState;

    public ConnectionStateHandler(ConnectionAssist connectionAssist) {
        this.connectionAssist = connectionAssist;
    }

    /**
     * Null until the state has been tested once.
     */
    public ConnectionStates.ConnectionState getConnectionState() {
        return connectionState;
    }

    public boolean isAuthenticated() {
        return connectionState == ConnectionStates.ConnectionState.CONNECTED;
    }

    public void testConnection() {
        update(connectionAssist.isConnected() ? ConnectionStates.ConnectionState.CONNECTED
                : ConnectionStates.ConnectionState.DISCONNECTED);
    }

    public void setState(ConnectionStates.CONNECTION_STATE state) {
        // Only DISCONNECTED is kept. Any other reported state clears the field to null, so
        // isAuthenticated() is false until testConnection() runs.
        update(state == ConnectionStates.CONNECTION_STATE.DISCONNECTED ? ConnectionStates.ConnectionState.DISCONNECTED : null);
    }

    private void update(ConnectionStates.ConnectionState state) {
        connectionState = state;
        // The broadcast is sent even when the state did not change.
        LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(new Intent(ACTION_STATUS_UPDATE));
    }
}
