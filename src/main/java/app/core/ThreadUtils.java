/*
 * Helpers for moving work between a caller-supplied executor and the Android main thread. runAsync
 * hands a task to the pool. runOnMainThread and reportProgress post to one Handler on the main
 * Looper, so their callbacks run later, one at a time, in posting order.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public class ThreadUtils {

    private static final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    // Run task in background pool
    public static void runAsync(TaskCallback task,
                                ExecutorService pool) {

        // submit stores any exception thrown by the task in the returned Future. That Future is
        // discarded here, so the exception is neither rethrown nor logged.
        pool.submit(new Runnable() {
            @Override
            public void run() {
                task.call();
            }
        });
    }

    // Run callback on the main thread
    public static void runOnMainThread(DoneCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDone();
            }
        });
    }

    // Post a progress message on the main thread
    public static void reportProgress(ProgressCallback progress,
                                      int percent,
                                      String message) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progress.onMessage(percent, message);
            }
        });
    }

    // Functional interfaces

    public interface TaskCallback {
        void call();
    }

    public interface DoneCallback {
        void onDone();
    }

    public interface ProgressCallback {
        void onMessage(int percent, String message);
    }
}
