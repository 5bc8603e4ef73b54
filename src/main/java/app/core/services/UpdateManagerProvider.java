package app.core.services;

import app.update.UpdateManager;

/**
 * Lazily creates the one UpdateManager that keeps the dataset update state.
 */
public class UpdateManagerProvider {

    private static UpdateManager updateManager;

    /**
     * Synchronized so the update state lives in exactly one UpdateManager instance.
     */
    public static synchronized UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        return updateManager;
    }
}
