/*
 * Downloads a complete dataset file for an update and installs it. startDownload() builds an
 * HSFDataSet from the id, file name, size and download path set beforehand, then passes it to
 * DatasetInstaller together with this object as the callback. Progress is forwarded to the
 * listener, and a download error is reported as a SyncException. A finished download triggers an
 * install on the primary pool, which reports success or an IoException.
 */
package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.Tasks.Download;

import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateListener;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.Tasks.DatasetCallback;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import app.core.DatabaseException;
import app.concurrent.ThreadPools;
import d.e.a.database.DatasetInstaller2;
import d.e.a.database.DatasetInstaller;
import app.datasets.IoException;
import app.datasets.SyncException;

public class UpdateDownloader extends DatasetCallback {
    private String downloadPath;
    private long fileSize;
    private String fileName;
    private int transferSize;

    @Override
    public void onError(Exception error, String datasetId) {
        // The error and id passed in are ignored; the listener always receives the stored dataset
        // id and a fixed SyncException.
        getListener().onComplete(false, getDatasetId(), new SyncException("Updates failed to download, cannot continue"));
    }

    @Override
    public void onComplete(final String filePath, String fileName) {
        // The install runs on the primary pool, so this callback returns at once. The listener
        // sees the INSTALLING stage before the install begins.
        ThreadPools.getInstance().submitPrimary(new Runnable() {
            @Override
            public void run() {
                UpdateDownloader.super.getListener().onStateChanged(UpdateListener.Stage.INSTALLING, UpdateDownloader.super.datasetId);
                try {
                    if (DatasetInstaller2.installDataset(UpdateDownloader.super.datasetStore, UpdateDownloader.super.databaseHelper, filePath)) {
                        UpdateDownloader.super.getListener().onComplete(true, UpdateDownloader.super.datasetId, null);
                    } else {
                        // A false return is turned into an exception, so both kinds of install
                        // failure reach the single failure report below.
                        throw new DatabaseException(DatabaseException.ErrorCode.DATASET_ATTACH_ERROR, "");
                    }
                } catch (DatabaseException e2) {
                    UpdateDownloader.super.getListener().onComplete(false, UpdateDownloader.super.datasetId, new IoException("Updates downloaded but operation failed on final install process"));
                }
            }
        });
    }

    @Override
    public void onProgress(float percentComplete, String datasetId) {
        // Forwards the stored dataset id rather than the id passed in.
        getListener().onProgress(percentComplete, getDatasetId());
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void startDownload() {
        getListener().onStateChanged(UpdateListener.Stage.DOWNLOADING, getDatasetId());
        HSFDataSet dataSet = new HSFDataSet();
        dataSet.setDatasetID(getDatasetId());
        dataSet.setFileName(getFileName());
        dataSet.setFileSize(getFileSize());
        dataSet.setDownloadPath(getDownloadPath());
        // A new DatasetInstaller is created for each download, with this object receiving its
        // callbacks.
        new DatasetInstaller().downloadDataset(dataSet, this);
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTransferSize(int transferSize) {
        this.transferSize = transferSize;
    }

    public void setFileType(int fileType) {}
}
