/*
 * Background task that starts one dataset download for a DatasetManager. It checks connectivity
 * and the dataset, posts a downloading-phase notice to the main thread, then passes the dataset to
 * a new DatasetInstaller. The DownloadListener it supplies relays later events back through this
 * task's listener.
 */
package app.datasets;

import app.core.ThreadUtils;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;
import d.e.a.errors.callbacks.InstallProgressListener;
import d.e.a.database.DatasetInstaller;

class DatasetDownloadTask implements ThreadUtils.TaskCallback {
    DatasetDownloadTask(DatasetManager manager,
                        HSFDataSet dataset,
                        InstallProgressListener listener) {
        this.manager = manager;
        this.dataset = dataset;
        this.listener = listener;
    }

    @Override
    public void call() {
        // Connectivity is checked first, so a null dataset while offline is reported with code 3,
        // not 6.
        if(!this.manager.networkMonitor.isConnected()) {
            reportError(3, "Internet connection unavailable");
            return;
        }

        // The exact-class comparison also rejects subclasses of HSFDataSet.
        if(dataset == null || dataset.getClass() != HSFDataSet.class) {
            reportError(6, "Dataset must be of type HSFDataset and not null");
            return;
        }

        ThreadUtils.runOnMainThread(new DownloadStartedNotifier(this));

        DatasetInstaller installer = new DatasetInstaller();
        DownloadListener callback = new DownloadListener(this);
        installer.downloadDataset(dataset, callback);
    }

    private void reportError(int errorCode, String errorMessage) {
        ThreadUtils.reportProgress(new DownloadErrorNotifier(this), errorCode, errorMessage);
    }

    //region -- Members --

    final DatasetManager manager;
    final HSFDataSet dataset;
    final InstallProgressListener listener;

    //endregion
}
