/*
 * Main-thread callback posted when a download completes, telling the task's install listener that
 * the job has entered the installing phase. It is posted before the install work is submitted.
 */
package app.datasets;

import app.core.ThreadUtils;
import d.e.a.errors.callbacks.InstallProgressListener;

class DownloadInstallingNotifier implements ThreadUtils.DoneCallback {
    DownloadInstallingNotifier(DownloadListener download, String job) {
        this.download = download;
        this.job = job;
    }

    @Override
    public void onDone() {
        InstallProgressListener listener = download.task.listener;
        if(listener != null)
            listener.onPhaseStarted(InstallProgressListener.InstallPhase.DSInstalling, this.job);
    }

    //region -- members --

    final DownloadListener download;
    final String job;

    //endregion
}
