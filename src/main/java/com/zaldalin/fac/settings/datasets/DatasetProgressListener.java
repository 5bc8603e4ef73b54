/*
 * Callbacks that DatasetInstaller forwards for each dataset install, keyed by dataset ID: phase
 * changes, progress and completion.
 */
package com.zaldalin.fac.settings.datasets;

import d.e.a.errors.callbacks.InstallProgressListener;

public interface DatasetProgressListener {
    void onStageChanged(InstallProgressListener.InstallPhase phase, String datasetId);
    void onProgress(float progressPercent, String datasetId);
    void onFinished(boolean error, String datasetId, Exception e);

}
