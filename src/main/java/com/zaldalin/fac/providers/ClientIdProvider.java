package com.zaldalin.fac.providers;

import android.content.SharedPreferences;

import com.zaldalin.fac.connect.ConnectionManager;
import com.zaldalin.fac.di.SettingsHolder;

import java.util.UUID;

/**
 * The client id this installation sends to the app server as its AUTH_CODE, and the connection manager.
 */
public class ClientIdProvider {
    private static final String KEY_CLIENT_ID = "connect_client_id";
    private static ConnectionManager connectionManager;

    /**
     * Made once per installation and kept in the shared preferences.
     */
    public static synchronized String getClientId() {
        SharedPreferences prefs = SettingsHolder.getSharedPreferences();
        // Null means no id has been stored yet, on a new installation or after the preferences
        // were cleared.
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            // The lock makes sure two first calls can't create and store two different ids.
            clientId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }

    public static synchronized ConnectionManager getConnectionManager() {
        if (connectionManager == null) {
            // The connection manager uses the same single ConnectionAssist as the other providers.
            connectionManager = new ConnectionManager(ConnectionAssistProvider.getConnectionAssist());
        }
        return connectionManager;
    }
}
