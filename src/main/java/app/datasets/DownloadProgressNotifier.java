/*
 * Main-thread callback carrying one progress update. The progress value and job are captured when
 * the download reports them and passed unchanged to the task's install listener, if one is set.
 */
package app.datasets;

import app.core.ThreadUtils;
import d.e.a.errors.callbacks.InstallProgressListener;

class DownloadProgressNotifier implements ThreadUtils.DoneCallback {
    DownloadProgressNotifier(DownloadListener download, float progress, String job) {
        this.download = download;
        this.progress = progress;
        this.job = job;
    }

    @Override
    public void onDone() {
        InstallProgressListener listener = download.task.listener;
        if(listener != null)
            listener.onProgress(this.progress, this.job);
    }

    //region -- members --

    final DownloadListener download;
    final float progress;
    final String job;

    //endregion
}
