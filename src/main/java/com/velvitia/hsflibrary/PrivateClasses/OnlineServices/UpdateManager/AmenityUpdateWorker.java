/*
 * Runs one amenity update check as WorkManager background work and finishes when that check is
 * done. startWork wraps the check in a future: it stores the application context, builds an
 * UpdateChecker with a listener, and keeps the future open until the listener's onComplete fires
 * if checkForUpdate says a download was started. If no update was started, the future is completed
 * at once.
 */
package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.core.services.AppContext;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

// Handles the actual Update Work Request
public class AmenityUpdateWorker extends ListenableWorker {
    public AmenityUpdateWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
    @Override public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            UpdateListener listener = new UpdateListener() {
                @Override public void onStateChanged(Stage stage, String datasetId) {}

                // Completes with Result.success() whatever the success flag says, so a failed
                // download or install still ends the work as succeeded.
                @Override public void onComplete(boolean success, String datasetId, Exception exception) {
                    completer.set(Result.success());
                }

                @Override public void onProgress(float progress, String datasetId) {}
            };
            AppContext.setContext(getApplicationContext());
            UpdateChecker updateChecker = new UpdateChecker(listener);
            // While an update is running the listener completes the future; otherwise finish right away
            if(updateChecker.checkForUpdate()) return listener;
            completer.set(Result.success());
            // The resolver's return value only serves as the future's debug label; the result
            // itself comes from completer.set on the line above.
            return Result.success();
        });
    }
}
