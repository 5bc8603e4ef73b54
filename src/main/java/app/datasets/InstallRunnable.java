package app.datasets;

import app.core.DatabaseException;
import app.core.ThreadUtils;
import app.update.UpdateManager;
import d.e.a.database.DatasetInstaller2;

/**
 * Installs a downloaded dataset file. The update-in-progress flag is set for the duration of the
 * install.
 */
class InstallRunnable implements Runnable {

    InstallRunnable(DownloadListener download, String filePath, String job) {
        this.download = download;
        this.filePath = filePath;
        this.job = job;
    }

    @Override
    public void run() {
        // The flag is set before installing so that performFullUpdate rejects a full update that
        // starts meanwhile; a full update already running keeps its own flag.
        boolean updateRunning = download.task.manager.updateStatus.getUpdateState() == UpdateManager.UpdateState.DSUpdateInProgress;
        download.task.manager.updateStatus.setUpdateInProgress(true);

        try {
            boolean result = DatasetInstaller2.installDataset(download.task.manager.datasets, download.task.manager.database, filePath);
            ThreadUtils.runOnMainThread(new InstallResultNotifier(this, result));
        } catch (DatabaseException e) {
            ThreadUtils.runOnMainThread(new InstallFailedNotifier(this));
        } finally {
            // The flag is cleared in finally, even on failure, unless a full update set it.
            if (!updateRunning) {
                download.task.manager.updateStatus.setUpdateInProgress(false);
            }
        }
    }

    //region -- members --

    final DownloadListener download;
    final String filePath;
    final String job;

    //endregion
}
