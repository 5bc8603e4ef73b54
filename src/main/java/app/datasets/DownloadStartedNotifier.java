/*
 * Main-thread callback telling the task's listener that downloading began, with the dataset ID as
 * the job. The task posts it only after checking that the dataset is not null.
 */
package app.datasets;

import app.core.ThreadUtils;
import d.e.a.errors.callbacks.InstallProgressListener;

class DownloadStartedNotifier implements ThreadUtils.DoneCallback {
    DownloadStartedNotifier(DatasetDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onDone() {
        if(task.listener != null)
            task.listener.onPhaseStarted(InstallProgressListener.InstallPhase.DSDownloading, task.dataset.getDatasetID());
    }

    final DatasetDownloadTask task;
}
