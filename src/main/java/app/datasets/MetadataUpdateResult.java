/*
 * Main-thread callback passing the metadata update outcome to the task's ToggleListener. The
 * second flag is always false because this path removes no datasets.
 */
package app.datasets;

import app.core.ThreadUtils;

class MetadataUpdateResult implements ThreadUtils.DoneCallback {

    MetadataUpdateResult(MetadataUpdateTask task, boolean success) {
        this.task = task;
        this.updated = success;
    }

    @Override
    public void onDone() {
        if(task.listener != null)
            task.listener.onStateChanged(this.updated, false);
    }

    //region -- members --

    final MetadataUpdateTask task;
    final boolean updated;

    //endregion
}
