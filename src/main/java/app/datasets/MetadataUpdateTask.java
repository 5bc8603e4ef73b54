/*
 * Background task behind DatasetManager.updateMetadata that decides whether a server metadata
 * update may run. If so, it starts the update through the manager's DataSetUpdater, and a
 * MetadataUpdateListener calls notifyResult with the outcome. Each early exit or check failure
 * instead reports false through notifyResult, which posts to the main thread.
 */
package app.datasets;

import app.core.DatabaseException;
import app.core.ThreadUtils;
import app.discovery.update.UpdateChecker;
import app.logging.AppLogger;

import d.e.a.errors.callbacks.ToggleListener;

class MetadataUpdateTask implements ThreadUtils.TaskCallback {
    MetadataUpdateTask(DatasetManager manager, ToggleListener callback) {
        this.manager = manager;
        this.listener = callback;
    }

    @Override
    public void call() {
        boolean connected = manager.networkMonitor.isConnected();
        boolean haveDataSets = manager.datasets.hasDataSets();
        // The update proceeds only when online and no datasets are installed. With any dataset
        // installed, it reports false without contacting the server.
        if(!connected || haveDataSets) {
            notifyResult(false);
            return;
        }

        UpdateChecker checker = new UpdateChecker();
        try {
            if (checker.hasUpdate(manager.datasets)) {
                MetadataUpdateListener updateListener = new MetadataUpdateListener(this);
                manager.updateManager.updateMeta(updateListener);
            } else {
                notifyResult(false);
            }
        } catch (DatabaseException exception) {
            AppLogger.log("Failed to update Metadata when checking server");
            notifyResult(false);
        }
    }

    final void notifyResult(boolean result) {
        ThreadUtils.runOnMainThread(new MetadataUpdateResult(this, result));
    }

    //region -- members --

    final DatasetManager manager;
    final ToggleListener listener;

    //endregion
}
