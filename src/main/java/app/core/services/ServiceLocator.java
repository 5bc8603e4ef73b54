package app.core.services;

import app.core.store.DatasetStore;

/**
 * Lazily creates the one DatasetStore the library shares.
 */
public class ServiceLocator {

    private static DatasetStore datasetStore;

    /**
     * Synchronized, so a racing first call still gets the one shared store.
     */
    public static synchronized DatasetStore getDatasetStore() {
        if (datasetStore == null) {
            datasetStore = new DatasetStore();
        }
        return datasetStore;
    }
}
