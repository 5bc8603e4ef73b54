/*
 * Lazily creates and caches one ConnectionAssist, one LccDataUpdateManager and one WisprHandler in
 * static fields, with each getter synchronized on the class.
 */
package com.zaldalin.fac.providers;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.fac.connect.LccDataUpdateManager;
import com.zaldalin.fac.connect.WisprHandler;

/**
 * Hands out the one connection-assist instance and the helpers built on it.
 */
public class ConnectionAssistProvider {
    private static ConnectionAssist connectionAssist;
    private static LccDataUpdateManager dataUpdateManager;
    private static WisprHandler wisprHandler;

    public static synchronized ConnectionAssist getConnectionAssist() {
        if (connectionAssist == null) {
            connectionAssist = new ConnectionAssist();
        }
        return connectionAssist;
    }

    public static synchronized LccDataUpdateManager getLccDataUpdateManager() {
        if (dataUpdateManager == null) {
            dataUpdateManager = new LccDataUpdateManager();
        }
        return dataUpdateManager;
    }

    public static synchronized WisprHandler getWisprHandler() {
        if (wisprHandler == null) {
            // This goes through getConnectionAssist rather than the field, so the handler gets the
            // shared instance even when none exists yet; the nested call re-enters the same class
            // lock.
            wisprHandler = new WisprHandler(getConnectionAssist());
        }
        return wisprHandler;
    }
}
