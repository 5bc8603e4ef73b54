/*
 * Lazily builds one ConnectionStateHandler around the ConnectionAssist shared through
 * ConnectionAssistProvider, so it works on the same instance as the other connection helpers.
 */
package com.zaldalin.fac.providers;

import com.zaldalin.fac.utils.wifi.ConnectionStateHandler;

/**
 * Hands out the one connection-state holder.
 */
public class ConnectionStateManager {
    private static ConnectionStateHandler handler;

    public static synchronized ConnectionStateHandler getConnectionStateHandler() {
        if (handler == null) {
            handler = new ConnectionStateHandler(ConnectionAssistProvider.getConnectionAssist());
        }
        return handler;
    }
}
