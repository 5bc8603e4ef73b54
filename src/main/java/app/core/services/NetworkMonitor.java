package app.core.services;

import d.e.a.connectivity.ConnectionCheck;

/**
 * Lazily creates the one ConnectionCheck, so the probe set on it is the one the library reads.
 */
public class NetworkMonitor {

    private static ConnectionCheck instance;

    /**
     * Synchronized so concurrent first calls cannot create a second ConnectionCheck instance.
     */
    public static synchronized ConnectionCheck getInstance() {
        if (instance == null) {
            instance = new ConnectionCheck();
        }
        return instance;
    }
}
