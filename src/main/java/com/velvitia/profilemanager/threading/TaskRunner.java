package com.velvitia.profilemanager.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

/**
 * Small helpers for running work off the main thread and posting results back to it.
 */
public class TaskRunner {
    /**
     * Bound to the main looper at class load, so posted tasks always run on the UI thread
     * regardless of caller.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface BackgroundTask {
        void run();
    }

    public interface MainThreadTask {
        void run();
    }

    /**
     * Submits a background task on the provided
     * {@link ExecutorService ExecutorService}
     *
     * @param task The background task to run
     * @param executorService An executor service object
     */
    public static void submitTask(final BackgroundTask task, ExecutorService executorService) {
        // Exceptions thrown by the task are captured by the returned Future, which is discarded,
        // so they surface nowhere.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public static void postToMainThread(final MainThreadTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }
}
