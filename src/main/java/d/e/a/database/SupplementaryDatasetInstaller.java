/*
 * Installs a supplementary dataset by moving its file into a subdirectory of the database
 * directory named after the dataset id, replacing any file of the same name there, then has the
 * helper re-attach all databases. Unlike the main installer, it runs no SQL against the file
 * itself; a failure to create the directory, move the file or re-attach ends in
 * DATASET_INSTALLATION_ERROR, and success returns true.
 */
package d.e.a.database;

import app.core.DatabaseException;
import app.core.store.DatasetStore;

import java.io.File;

public class SupplementaryDatasetInstaller {

    public static boolean installSupplementary(DatasetStore datasetStore, DatabaseHelper dbHelper, String installDatasetPath, int datasetId) throws DatabaseException {
        String[] datasetPathFragments = installDatasetPath.split(File.separator);
        // Only the bare file name is kept, so ".../downloads/extra.sqlite" gives "extra.sqlite".
        String datasetFileName = datasetPathFragments[datasetPathFragments.length - 1];

        //--- Move processed dataset to the database directory
        // Now we need to move the processed file to our installed datasets directory
        File newSupplementaryDateasetDirectory = new File(datasetStore.getDatabaseDir() + File.separator + datasetId);
        // For id 7 the directory is the database directory, a separator, and "7"; mkdir creates
        // only that last level, so the database directory must already exist.
        boolean dirExists = newSupplementaryDateasetDirectory.exists();
        if (dirExists || (!dirExists && newSupplementaryDateasetDirectory.mkdir())) {
            File movedSupplementaryFile = new File(newSupplementaryDateasetDirectory + File.separator + datasetFileName);

            if (movedSupplementaryFile.exists()) movedSupplementaryFile.delete();

            // renameTo reports failure by returning false, which is turned into an installation
            // error here.
            if (new File(installDatasetPath).renameTo(movedSupplementaryFile) == false)
                throw new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR, "Dataset Installation Failed: Could not move processed dataset file to installed directory");
        }
        else {
            throw new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR, "Dataset Installation Failed: Could not create new supplementary dataset directory");
        }


        //--- Finally, now we need to re-attach database file(s) to update our main meta database
        boolean result;
        try {
            // A DatabaseException from the helper is printed and replaced, so callers see only
            // DATASET_INSTALLATION_ERROR whatever the cause.
            result = dbHelper.attachAllDatabases();
        }
        catch (DatabaseException de) {
            de.printStackTrace();
            throw new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR, "Dataset Installation Failed: Could not create reattach databases to main meta database");
        }

        if (result == false)
            throw new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR, "Dataset Installation Failed: Could not create reattach databases to main meta database");

        return true;
    }
}
