package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import lib.shared.common.core.services.AppContext;

import com.google.common.util.concurrent.ListenableFuture;

// Handles the actual Update Work Request
public class AmenityUpdateWorker extends ListenableWorker {
    public AmenityUpdateWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
    @Override public ListenableFuture<Result> startWork() {
        return c.f.a.b.a(completer -> {
            UpdateListener listener = new UpdateListener() {
                @Override public void onStateChanged(Stage stage, String datasetId) {}

                @Override public void onComplete(boolean success, String datasetId, Exception exception) {
                    completer.b(Result.c());
                }

                @Override public void onProgress(float progress, String datasetId) {}
            };
            AppContext.setContext(getApplicationContext());
            UpdateChecker updateChecker = new UpdateChecker(listener);
            // While an update is running the listener completes the future; otherwise finish right away
            if(updateChecker.checkForUpdate()) return listener;
            else return Result.c();
        });
    }
}
