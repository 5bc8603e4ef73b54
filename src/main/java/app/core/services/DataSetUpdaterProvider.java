package app.core.services;

import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.DataSetUpdater;

/**
 * Lazily creates the one DataSetUpdater that runs full updates.
 */
public class DataSetUpdaterProvider {

    private static DataSetUpdater updater;

    /**
     * Synchronized so that concurrent first calls still create only one DataSetUpdater.
     */
    public static synchronized DataSetUpdater get() {
        if (updater == null) {
            updater = new DataSetUpdater();
        }
        return updater;
    }
}
