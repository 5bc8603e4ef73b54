/*
 * Installs a downloaded dataset database file and deletes installed ones, re-attaching all
 * databases through the helper after each change. Installation copies the main meta database to a
 * temporary file, opens the dataset file, attaches the copy as "meta", rebuilds virtualSites and
 * indexes sites, then deletes the copy, moves the dataset into the database directory and
 * re-attaches. The four SQL steps run on one single-thread executor, and the caller blocks on each
 * in turn, so they run in order on one thread against one handle. Each step reports through a
 * BooleanFlag read after the wait.
 */
package d.e.a.database;

import timber.log.Timber;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.core.DatabaseException;
import app.core.store.DatasetStore;
import app.datasets.ResultException;
import app.concurrent.ThreadPools;
import app.net.BooleanFlag;
import app.net.IoUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DatasetInstaller2 {

    /*
    ---------------------------------------------------------------------------------
    EXTERNAL METHODs
    ---------------------------------------------------------------------------------
     */

    public static boolean uninstallDataset(DatabaseHelper dbHelper, final String filePath) throws ResultException {
        // Stays false when the file is absent or could not be deleted, and in that case no
        // re-attach is attempted.
        boolean result = false;

        final BooleanFlag flag = new BooleanFlag(false);

        Future<?> task = ThreadPools.getInstance().submitSecondary(new Runnable() {
            @Override
            public void run() {
                File datasetFile = new File(filePath);
                if (datasetFile.exists()) {
                    // The flag becomes true only when the file existed and File.delete()
                    // succeeded.
                    flag.setFlag(datasetFile.delete() ? true : false);
                }
            }
        });
        try {
            // Waits so that the flag is read only after the delete task has finished.
            task.get();
        }
        catch (InterruptedException | ExecutionException e) {
            Timber.e("uninstallDatasetAtFilePath() task did not complete");
        }

        if (flag.getFlag() == true) {
            try {
                // With the file gone, re-attaching rebuilds the set of attached datasets, and its
                // boolean becomes the return value; a DatabaseException here becomes a
                // ResultException, because the deleted file cannot be restored.
                result = dbHelper.attachAllDatabases();
            }
            catch (DatabaseException de) {
                // now in a pretty funky state....
                throw new ResultException("Dataset file was removed, but remaining datasets could not be re-attached to the main database");
            }
        }

        return result;
    }

    public static boolean installDataset(DatasetStore datasetStore, DatabaseHelper dbHelper, String installDatasetPath) throws DatabaseException {
        //----- Create a temporary copy of the main database file (will be used to install the dataset into)

        String[] datasetPathFragments = installDatasetPath.split(File.separator);
        // The last path fragment is the bare file name, so "/x/downloads/uk.sqlite" gives
        // "uk.sqlite". The next line keeps the text before the first dot, so the copy is named
        // "uk_meta.sqlite" ("a.b.sqlite" would give "a_meta.sqlite"). The name must contain a dot,
        // because substring throws when indexOf returns -1.
        String datasetFileName = datasetPathFragments[datasetPathFragments.length - 1];

        // Step 0 - Build destination file paths
        String metaDbFilename = datasetFileName.substring(0, datasetFileName.indexOf(".")).concat("_meta.sqlite");
        String sourceMetaDbPath = dbHelper.getDatabasePath();
        // concat adds no separator, so getDownloadsDir() must end with one for the copy to land
        // inside that directory.
        String destMetaDbPath = datasetStore.getDownloadsDir().concat(metaDbFilename);

        // Step 1 - Make a copy of the original main meta database
        File metaFile = new File(destMetaDbPath);
        // An existing file at that path is removed so that the copy starts from the current main
        // database.
        if (metaFile.exists()) metaFile.delete();
        try {
            // The copy is attached to the dataset in step 3; the live main database file at
            // sourceMetaDbPath is not.
            IoUtils.copyFile(new File(sourceMetaDbPath), metaFile);
        }
        catch (IOException e) {
            throw new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR, "Dataset Installation Failed: Could not create temporary meta database file");
        }

        //---- Install the dataset

        // Step 2 - Open the dataset database (so we can attach the copied main meta database to it)
        SQLiteDatabase metaDB = dbHelper.openDatabaseAt(installDatasetPath);
        // One single-thread executor is shared by steps 3 to 6, so they run serially on a single
        // thread using the same metaDB handle.
        ExecutorService executor = ThreadPools.getInstance().createSingleThreadExecutor();

        // Step 3 - Attach the copied meta db to the dataset so we can install into it
        if (attachDatasetToMeta(destMetaDbPath, metaDB, executor) == false)
            throw new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR, "Dataset Installation Failed: Could not attach to temporary meta database file");

        // Step 4 - Empty the virtual sites table.
        if (emptyVirtualSitesTable2(metaDB, executor) == false)
            throw new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR, "Dataset Installation Failed: Could not empty virtual sites table");

        // Step 5 - Generate a fresh set of virtual site records
        if (populateVirtualSitesTable(metaDB, executor) == false)
            throw new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR, "Dataset Installation Failed: Could not populate virtual sites table");

        // Step 6 - Now we have finished updating and tweaking our dataset database (the install is complete)
        // we need to re-index the database
        if (createIndexes(metaDB, executor) == false)
            throw new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR, "Dataset Installation Failed: Could not create indexes");

        metaDB.close();
        executor.shutdown();

        //--- Move processed dataset to the database directory


        // Step 9 - Remove the temporary (main meta database copy)  file
        if (metaFile.delete() == false)
            throw new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR, "Dataset Installation Failed: Could not delete temporary meta database file");

        // Step 10 - Now we need to move the processed file to our installed datasets directory
        String processedDatesetFilename = datasetPathFragments[datasetPathFragments.length - 1];
        // The dataset keeps its downloaded file name; it was processed in place at
        // installDatasetPath and is now moved, not copied.
        String sourceRawDatasetPath = installDatasetPath;
        String destInstalledDatasetPath = datasetStore.getDatabaseDir().concat(processedDatesetFilename);

        File destinationFile = new File(destInstalledDatasetPath);
        // An installed file with the same name is replaced.
        if (destinationFile.exists()) destinationFile.delete();

        // File.renameTo reports failure by returning false rather than by throwing, for instance
        // when source and destination are on different file systems, so that result is checked
        // here.
        if (new File(sourceRawDatasetPath).renameTo(destinationFile) == false)
            throw new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR, "Dataset Installation Failed: Could not move processed dataset file to installed directory");

        //--- Finally, now we need to re-attach database file(s) to update our main meta database
        boolean result;
        try {
            // Re-attaching picks up the newly moved file; an exception and a false result both end
            // in the same DATASET_INSTALLATION_ERROR, and success returns true.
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

    /*
    ---------------------------------------------------------------------------------
    INTERNAL METHODS
    ---------------------------------------------------------------------------------
     */

    private static boolean attachDatasetToMeta(String metaPath, final SQLiteDatabase database, ExecutorService executor) {
        final String metaPathAtt = metaPath;
        final BooleanFlag flag = new BooleanFlag();

        Future<?> task = executor.submit(new Runnable() {
            @Override
            public void run() {
                // Binds the copy's path as a parameter and attaches it under the schema name
                // "meta", so later SQL on this handle can name its tables as meta.<table>;
                // unqualified names search the dataset's own tables before the attached ones.
                String sql = "ATTACH DATABASE ? as meta";
                try {
                    database.execSQL(sql, new Object[]{metaPathAtt});
                    flag.setFlag(true);
                }
                catch (SQLException se) {
                    //error
                    flag.setFlag(false);
                }
            }
        });
        try {
            task.get();
        }
        catch (InterruptedException | ExecutionException e) {
            Timber.e("attachDatasetToMeta() task did not complete");
        }

        // If the wait fails, the result is whatever the flag already holds, and a log line is the
        // only trace.
        return flag.getFlag();
    }

    private static boolean emptyVirtualSitesTable2(final SQLiteDatabase database, ExecutorService executor) {
        final BooleanFlag flag = new BooleanFlag();

        Future<?> task = executor.submit(new Runnable() {
            @Override
            public void run() {
                database.beginTransaction();
                try {
                    // Clears all existing virtual site rows so that step 5 fills an empty table.
                    database.execSQL("DELETE FROM virtualSites");
                    database.setTransactionSuccessful();
                    // The transaction is ended on both paths, which leaves the handle free for the
                    // next step on the same thread.
                    database.endTransaction();
                    flag.setFlag(true);
                }
                catch (SQLException se) {
                    // error
                    database.endTransaction();
                    flag.setFlag(false);
                }
            }
        });

        try {
            task.get();
        }
        catch (InterruptedException | ExecutionException e) {
            Timber.e("emptyVirtualSitesTable() task did not complete");
        }

        return flag.getFlag();
    }

    private static boolean populateVirtualSitesTable(final SQLiteDatabase database, ExecutorService executor) {
        final BooleanFlag flag = new BooleanFlag();

        Future<?> task = executor.submit(new Runnable() {
            @Override
            public void run() {
                database.beginTransaction();
                try {

                    // Builds one row per site. addressText joins town, county, postcode and
                    // country abbreviation with spaces, so "Leeds", "West Yorkshire", "LS1", "UK"
                    // gives "Leeds West Yorkshire LS1 UK", and keywordText joins name and
                    // additional terms. The LEFT JOIN keeps sites with no matching country; under
                    // SQLite's || rule any NULL part makes the whole joined text NULL.
                    String insert = "INSERT INTO virtualSites (siteUID, addressText, keywordText) " +
                            "SELECT s.siteUID, (s.town || ' ' || s.county || ' ' || s.postcode || ' ' || c.countryAbbreviation) AS addressText, " +
                            "(s.siteName || ' ' || s.additionalSearchTerms) AS keywordText " +
                            "FROM sites s LEFT JOIN countries c ON s.countryUID = c.countryUID";

                    database.execSQL(insert);
                    database.setTransactionSuccessful();

                    flag.setFlag(true);
                }
                catch (SQLException se) {
                    // error
                    flag.setFlag(false);
                }
                finally {
                    // endTransaction in finally commits only if setTransactionSuccessful was
                    // reached, and otherwise rolls the insert back.
                    database.endTransaction();
                }
            }
        });

        try {
            task.get();
        }
        catch (InterruptedException | ExecutionException e) {
            Timber.e("populateVirtualSitesTable() task did not complete");
        }

        return flag.getFlag();
    }

    private static boolean createIndexes(final SQLiteDatabase database, ExecutorService executor) {

        final BooleanFlag flag = new BooleanFlag();

        Future<?> task = executor.submit(new Runnable() {
            @Override
            public void run() {
                database.beginTransaction();
                try {
                    // IF NOT EXISTS lets this step succeed when the dataset already has an index
                    // with this name; the index is ascending on latitude and then longitude.
                    String latLonIdx = "CREATE INDEX IF NOT EXISTS 'idxLatLon' ON 'sites' ('latitude' ASC, 'longitude' ASC)";
                    database.execSQL(latLonIdx);

                    database.setTransactionSuccessful();
                    database.endTransaction();

                    flag.setFlag(true);
                }
                catch (SQLException se) {
                    // error
                    database.endTransaction();
                    flag.setFlag(false);
                }

                // The handle is closed here on the executor thread after the transaction ends, so
                // createIndexes must stay the last step run against metaDB.
                database.close();
            }
        });

        try {
            task.get();
        }
        catch (InterruptedException | ExecutionException e) {
            Timber.e("applyIndexes() task did not complete");
        }

        return flag.getFlag();
    }
}
