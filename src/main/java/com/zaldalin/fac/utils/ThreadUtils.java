/*
 * Wraps tasks in Runnables and runs them either on an executor the caller supplies or on the main
 * thread, through one handler bound to the main looper.
 */
package com.zaldalin.fac.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public class ThreadUtils {
    public interface BackgroundTask {
        void run();
    }

    public interface MainThreadTask {
        void run();
    }

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runInBackground(final BackgroundTask task, ExecutorService executor) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public static void runOnMainThread(final MainThreadTask task) {
        // Always posts, even when called from the main thread, so the task runs after the current
        // message finishes rather than inline.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }
}
