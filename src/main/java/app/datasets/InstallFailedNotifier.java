/*
 * Main-thread callback posted when installing a downloaded file throws a DatabaseException. It
 * reports the job as finished unsuccessfully with a ParseException, reaching the listener through
 * the runnable, its download and its task.
 */
package app.datasets;

import app.core.ThreadUtils;
import d.e.a.errors.callbacks.InstallProgressListener;

class InstallFailedNotifier implements ThreadUtils.DoneCallback {
    InstallFailedNotifier(InstallRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDone() {
        InstallProgressListener listener = runnable.download.task.listener;
        if(listener != null)
            listener.onFinished(false, this.runnable.job, new ParseException("Dataset was downloaded but could not be installed"));
    }

    //region -- members --

    final InstallRunnable runnable;

    //endregion
}
