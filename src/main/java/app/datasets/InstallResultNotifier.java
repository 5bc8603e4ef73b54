/*
 * Main-thread callback that passes the boolean returned by the dataset install to the install
 * listener as the finished flag, with the runnable's job. No exception is attached, even when the
 * result is false.
 */
package app.datasets;

import app.core.ThreadUtils;
import d.e.a.errors.callbacks.InstallProgressListener;

class InstallResultNotifier implements ThreadUtils.DoneCallback {
    InstallResultNotifier(InstallRunnable runnable, boolean success) {
        this.runnable = runnable;
        this.success = success;
    }

    @Override
    public void onDone() {
        InstallProgressListener listener = runnable.download.task.listener;
        if(listener != null)
            listener.onFinished(this.success, this.runnable.job, null);
    }

    //region -- members --

    final InstallRunnable runnable;
    final boolean success;

    //endregion
}
