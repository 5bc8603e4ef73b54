/*
 * Base class for update tasks that receive dataset download callbacks. It holds the shared dataset
 * store and database helper, plus per-task state that subclasses read while downloading or
 * installing: the listener, the dataset id and the last-modified value. The three callback methods
 * throw AbstractMethodError unless a subclass overrides them, so any subclass handed to a
 * downloader must override every callback it can receive. Callers set the listener and dataset id
 * before starting a task, because subclasses call getListener() and getDatasetId() without null
 * checks.
 */
package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.Tasks;

import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateListener;

import d.e.a.database.DatabaseHelper;
import app.core.services.DatabaseProvider;
import app.core.services.ServiceLocator;
import app.core.store.DatasetStore;

/**
 * An abstract class to implement basic functionality for update callbacks.
 */
public abstract class DatasetCallback implements d.e.a.database.DatasetCallback {
    protected DatasetStore datasetStore;
    protected DatabaseHelper databaseHelper;

    private UpdateListener listener;
    protected String datasetId;
    /**
     * UpdateInstaller writes this value into the databaseVersion table after a delta is applied.
     */
    private int lastModified;
    private int resultCount;

    /**
     * Creates a new callback using the shared dataset store and database helper.
     */
    public DatasetCallback() {
        // Both dependencies come from global providers; the private constructor below is the only
        // place the fields are assigned.
        this(ServiceLocator.getDatasetStore(), DatabaseProvider.getDatabaseHelper());
    }

    private DatasetCallback(DatasetStore datasetStore, DatabaseHelper databaseHelper) {
        this.datasetStore = datasetStore;
        this.databaseHelper = databaseHelper;
    }

    @Override
    public void onError(Exception error, String details) {
        // Throws on every call, so a subclass that can receive errors must override it.
        throw new AbstractMethodError("You must override datasetFailedToDownloadWithError in a subclass");
    }

    @Override
    public void onComplete(String filePath, String fileName) {
        // Throws on every call, so a subclass that receives finished downloads must override it.
        throw new AbstractMethodError("You must override datasetFinishedDownloadWithFilePath in a subclass");
    }

    /**
     * Receives percentage complete callbacks; subclasses must override this.
     * @param percentComplete percentage of the dataset download complete
     * @param datasetId identifier of the dataset being downloaded
     */
    @Override
    public void onProgress(float percentComplete, String datasetId) {
        throw new AbstractMethodError("You must override datasetDownloadPercentageComplete in a subclass");
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void datasetCallbackAttempt(int timesRetried) {}

    public String getDatasetId() {
        return datasetId;
    }

    public int getLastModified() {
        return lastModified;
    }

    public UpdateListener getListener() {
        return listener;
    }

    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    public void setLastModified(int lastModified) {
        this.lastModified = lastModified;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }
}
