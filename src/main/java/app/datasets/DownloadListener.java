/*
 * Receives download events from the DatasetInstaller for one DatasetDownloadTask. It turns each
 * event into a main-thread notice for that task's listener.
 */
package app.datasets;

import app.core.ThreadUtils;
import app.concurrent.ThreadPools;
import d.e.a.database.DatasetCallback;

class DownloadListener implements DatasetCallback {
    DownloadListener(DatasetDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onError(Exception error, String job) {
        ThreadUtils.runOnMainThread(new DownloadFailedNotifier(this, job));
    }

    @Override
    public void onComplete(String filePath, String job) {
        // On completion the installing phase is posted first. The install of the downloaded file
        // then runs on the primary thread pool rather than on the thread that reported completion.
        ThreadUtils.runOnMainThread(new DownloadInstallingNotifier(this, job));

        InstallRunnable runnable = new InstallRunnable(this, filePath, job);
        ThreadPools.getInstance().submitPrimary(runnable);
    }

    @Override
    public void onProgress(final float progress, final String job) {
        ThreadUtils.runOnMainThread(new DownloadProgressNotifier(this, progress, job));
    }

    //region -- members --

    final DatasetDownloadTask task;

    //endregion
}
