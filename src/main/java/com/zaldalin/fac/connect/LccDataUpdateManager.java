package com.zaldalin.fac.connect;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldalin.fac.providers.ConnectionStateManager;

/**
 * After a connection-data update, tests the connection again and tells the connect screens.
 */
public class LccDataUpdateManager {

    public void refreshAfterUpdate(Context context) {
        // Tests the connection first, then tells the screens with a broadcast that stays within
        // this app.
        ConnectionStateManager.getConnectionStateHandler().testConnection();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("device_connection_status_update"));
    }
}
