package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager;

public interface UpdateListener { // Acts as a 'callback' function that can be passed to start the update process
    enum Stage {REQUESTING, DOWNLOADING, INSTALLING}

    void onStateChanged(Stage stage, String datasetId);
    /**
     * exception is null on success and can also be null on some failures, so check success, not
     * the exception.
     */
    void onComplete(boolean success, String datasetId, Exception exception);
    void onProgress(float percentComplete, String datasetId);
}
