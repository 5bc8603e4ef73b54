/*
 * Progress callback that forwards an error status and message to its download task's install
 * listener. ThreadUtils.reportProgress supplies both values, and with a null listener it does
 * nothing.
 */
package app.datasets;

import app.core.ThreadUtils;
import d.e.a.errors.callbacks.InstallProgressListener;

class DownloadErrorNotifier implements ThreadUtils.ProgressCallback {
    DownloadErrorNotifier(DatasetDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onMessage(int status, String message) {
        InstallProgressListener listener = task.listener;
        if(listener != null)
            listener.onError(status, message);
    }

    //region -- members --

    final DatasetDownloadTask task;

    //endregion
}
