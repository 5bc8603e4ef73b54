package app.datasets;

import app.logging.AppLogger;

import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateListener;

/**
 * Passes a metadata update result to its task. The stage and progress callbacks are ignored on
 * purpose.
 */
class MetadataUpdateListener implements UpdateListener {
    MetadataUpdateListener(MetadataUpdateTask task) {
        this.task = task;
    }

    @Override
    public void onStateChanged(Stage stage, String details) {

    }

    @Override
    public void onProgress(float progress, String detail) {

    }

    @Override
    public void onComplete(boolean success, String details, Exception error) {
        // When there is an error the failure is logged and the task is notified that it failed.
        if(error != null) {
            AppLogger.log("Did not update metadata because of the following error: %s",
                error.getLocalizedMessage());
            task.notifyResult(false);
            return;
        }
        task.notifyResult(success);
    }

    //region -- members --

    final MetadataUpdateTask task;

    //endregion
}
