/*
 * Applies a downloaded delta, made of insert, update and delete JSON arrays, to a dataset that is
 * already installed. install() finds the dataset by id and moves its installed file into the
 * downloads directory. On a single-thread executor it opens that copy, applies the delta and
 * stamps the databaseVersion table with the last-modified value; it then re-installs the dataset
 * from the moved file. Each outcome is reported through the listener's onComplete, with an
 * IoException on failure. The three arrays, the dataset id, the listener and the last-modified
 * value must all be set before install() runs, and install() blocks its caller until both
 * background tasks finish.
 */
package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.Tasks.Delta;

import timber.log.Timber;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateListener;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.Tasks.DatasetCallback;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import app.core.DatabaseException;
import app.concurrent.ThreadPools;
import d.e.a.database.DatasetInstaller2;
import app.hotspot.sites.SiteRepository;
import app.net.BooleanFlag;
import com.zaldalin.fac.utils.strings.StringUtils;
import app.datasets.IoException;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class UpdateInstaller extends DatasetCallback {
    private JSONArray deleteArray;
    private JSONArray insertArray;
    private JSONArray updateArray;

    /**
     * Moves the installed file into the downloads directory on the secondary pool and waits for
     * the move. concat adds no separator, so a downloads dir of /d/ and a file name of a.db give
     * /d/a.db. Returns that path after re-attaching all databases, or null.
     */
    private String moveDatasetFiles(HSFDataSet dataSet) {
        final HSFDataSet finalDataSet = dataSet;
        final String newPath = super.datasetStore.getDownloadsDir().concat(finalDataSet.getFileName());
        // A mutable holder carries the result out of the anonymous Runnable, because locals
        // captured there must be final.
        final BooleanFlag isSuccessful = new BooleanFlag(false);

        Future<?> future = ThreadPools.getInstance().submitSecondary(new Runnable() {
            @Override
            public void run() {
                // Move the file
                if (new File(finalDataSet.getInstalledPath()).exists()){
                    // An existing download file must be deleted first so the rename has a free
                    // target; if the delete fails the move is abandoned.
                    if (!new File(newPath).exists() || new File(newPath).delete()){
                        isSuccessful.setFlag(new File(finalDataSet.getInstalledPath()).renameTo(new File(newPath)));
                    } else {
                        isSuccessful.setFlag(false);
                    }
                }
            }
        });

        try {
            // Blocks until the move has run, so the flag is read only after the Runnable wrote it.
            // If the wait is interrupted or fails, the flag keeps its default of false unless it
            // was already set.
            future.get();
        } catch (InterruptedException|ExecutionException error) {
            Timber.e("Exception moving datasets download directory");
        }

        if (isSuccessful.getFlag()){
            try {
                // The databases are re-attached once the file is at its new path. If this throws,
                // control falls through to return null.
                super.databaseHelper.attachAllDatabases();
                return newPath;
            } catch (DatabaseException e){
                e.printStackTrace();
            }
        }

        // Null means the move or re-attach failed, or the installed file did not exist.
        return null;
    }

    /**
     * Scans every stored dataset and returns the first one whose id equals the argument exactly,
     * or null when none matches.
     */
    private HSFDataSet findDatasetById(String datasetId) {
        for (HSFDataSet hsfDataSet : super.datasetStore.readAllDataSets()) {
            if (hsfDataSet.getDatasetID().equals(datasetId)) {
                return hsfDataSet;
            }
        }
        return null;
    }

    public void install() {
        getListener().onStateChanged(UpdateListener.Stage.INSTALLING, getDatasetId());
        HSFDataSet dataset = findDatasetById(getDatasetId());
        if (dataset == null) {
            getListener().onComplete(false, getDatasetId(), new IoException("Updates downloaded do not match any installed dataset, cannot install"));
            return;
        }
        final String downloadedPath = moveDatasetFiles(dataset);
        // isEmpty also covers the null that moveDatasetFiles returns on any failure.
        if (StringUtils.isEmpty(downloadedPath)) {
            getListener().onComplete(false, getDatasetId(), new IoException("Updates were downloaded but could not be moved to the installation directory"));
            return;
        }

        // Save the updates to the database, then re-install the dataset
        final BooleanFlag hasInstalled = new BooleanFlag(false); // Track failed delta updates
        // Read after the final reinstall; the outcome follows hasInstalled, this flag and the
        // final reinstall.
        final BooleanFlag deltaWasSuccessful = new BooleanFlag(false); // Track successful delta updates
        // Each install() call creates its own single-thread executor.
        ExecutorService executorService = ThreadPools.getInstance().createSingleThreadExecutor();
        Future<?> future = executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SiteRepository siteRepository = new SiteRepository();
                    // Opens the moved copy at downloadedPath, not the original installed location.
                    SQLiteDatabase database = UpdateInstaller.super.databaseHelper.openDatabaseAt(downloadedPath);
                    // If this returns false, no exception is raised and deltaWasSuccessful stays
                    // false. Control then reaches the final reinstall, which reports that the
                    // updates could not be applied.
                    if (siteRepository.applyDeltaUpdate(database, insertArray, updateArray, deleteArray)) {
                        // Updates were successful, update the database version table
                        database.beginTransaction();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("lastModified", UpdateInstaller.super.getLastModified());
                        // A null where clause sets lastModified on every row of databaseVersion.
                        // Zero rows updated leaves the transaction unmarked, so endTransaction
                        // rolls it back and the delta counts as unsuccessful.
                        int numRowsUpdated = database.update("databaseVersion", contentValues, null, null);

                        if (numRowsUpdated >= 1) {
                            database.setTransactionSuccessful();
                        }

                        database.endTransaction();
                        database.close();
                        deltaWasSuccessful.setFlag((numRowsUpdated >= 1));
                    }
                } catch (DatabaseException error) {
                    // The delta update failed, re-install the dataset
                    try {
                        // After a DatabaseException during the delta, the dataset is re-installed
                        // from the moved file. A successful reinstall still reports failure with
                        // the rolled-back message, and a false return is routed to the inner
                        // catch.
                        if (!DatasetInstaller2.installDataset(UpdateInstaller.super.datasetStore, UpdateInstaller.super.databaseHelper, downloadedPath)) {
                            throw new DatabaseException(DatabaseException.ErrorCode.NO_INTERNAL_ERROR, "null");
                        } else {
                            UpdateInstaller.super.getListener().onComplete(false, UpdateInstaller.super.datasetId, new IoException("Updates failed to install at the database layer, changes were rolled back"));
                            // Setting hasInstalled makes install() return before the second
                            // reinstall, so onComplete is not reported twice.
                            hasInstalled.setFlag(true);
                        }
                    } catch (DatabaseException error2) {
                        UpdateInstaller.super.getListener().onComplete(false, UpdateInstaller.super.datasetId, new IoException("Updates failed to install at the database layer, changes could not be rolled back, must re-install"));
                        hasInstalled.setFlag(true);
                    }
                }
            }
        });

        try {
            // The flags are read only after this wait; if it is interrupted or the task fails,
            // they keep whatever values were set so far.
            future.get();
        } catch (InterruptedException|ExecutionException e){
            e.printStackTrace();
        }

        if (hasInstalled.getFlag()){
            // The dataset was re-installed, or failed to re-install, after a failed delta update
            return;
        }

        // Re-install the dataset to apply the updates
        try {
            // Outcomes of the final reinstall: a failed reinstall gives the re-installing error; a
            // successful reinstall after a delta that was applied and stamped gives success; a
            // successful reinstall after a delta that was not applied gives failure.
            if (!DatasetInstaller2.installDataset(super.datasetStore,super.databaseHelper, downloadedPath)){
                throw new DatabaseException(DatabaseException.ErrorCode.NO_INTERNAL_ERROR, "null");
            } else if (deltaWasSuccessful.getFlag()) {
                getListener().onComplete(true, getDatasetId(), null);
                return;
            } else {
                getListener().onComplete(false, getDatasetId(), new IoException("Updates could not be applied at the database layer, the dataset was re-installed"));
                return;
            }

        } catch(DatabaseException error){
            getListener().onComplete(false, getDatasetId(), new IoException("Updates were installed but the operation failed when re-installing the dataset"));
            return;
        }
    }

    /**
     * The delta arrays are read only on the executor thread inside install(), so they must be set
     * before it is called.
     */
    public void setDeleteArray(JSONArray deleteArray) {
        this.deleteArray = deleteArray;
    }

    public void setUpdateArray(JSONArray updateArray) {
        this.updateArray = updateArray;
    }

    public void setInsertArray(JSONArray insertArray) {
        this.insertArray = insertArray;
    }
}
