/*
 * Main-thread callback run when a download fails. It reaches the install listener through the
 * DownloadListener's task and reports the job as finished unsuccessfully with a LocationException.
 * The original download error is not passed on.
 */
package app.datasets;

import app.core.ThreadUtils;
import d.e.a.errors.callbacks.InstallProgressListener;

class DownloadFailedNotifier implements ThreadUtils.DoneCallback {

    DownloadFailedNotifier(DownloadListener download, String job) {
        this.download = download;
        this.job = job;
    }

    @Override
    public void onDone() {
        InstallProgressListener listener = download.task.listener;
        if(listener != null)
            listener.onFinished(false, job, new LocationException("Dataset could not be downloaded"));
    }

    //region -- members --

    final DownloadListener download;
    final String job;

    //endregion
}
