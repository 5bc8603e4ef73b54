package app.core.services;

import d.e.a.database.DatabaseHelper;

/**
 * Lazily creates the one DatabaseHelper whose connection has every dataset attached.
 */
public class DatabaseProvider {

    private static DatabaseHelper databaseHelper;

    /**
     * Synchronized so two threads calling first at once cannot create two helpers.
     */
    public static synchronized DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper();
        }
        return databaseHelper;
    }
}
