/*
 * Turns an internal connection event into an intent through ConnectivityIntents and sends it as a
 * broadcast through the application context taken at construction.
 */
package com.zaldalin.fac.connectivity;

import android.content.Context;

public class ConnectivityBroadcaster {
    private Context appContext;

    public ConnectivityBroadcaster(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void broadcast(InternalConnectionEvent event) {
        appContext.sendBroadcast(ConnectivityIntents.createIntent(event));
    }

}
