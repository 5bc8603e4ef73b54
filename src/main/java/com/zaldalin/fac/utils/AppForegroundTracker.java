/*
 * Derives an app-wide foreground flag from activity lifecycle callbacks, once register has been
 * called with the Application. A resume sets the flag at once and notifies listeners when the app
 * moves from background to foreground. A pause only schedules a check 500 ms later, which reports
 * background if no resume arrived in the meantime, so switching between the app's own activities
 * does not count as leaving. The paused flag, the pending runnable and the handler tie the two
 * callbacks together.
 */
package com.zaldalin.fac.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import timber.log.Timber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of when the application is in foreground or background state.
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    private boolean inForeground;
    private Handler handler;
    private Runnable pendingPause;
    /**
     * Copy-on-write list, so each notification loop iterates over a snapshot that list changes
     * made during a callback cannot disturb.
     */
    private List<ForegroundListener> listeners;
    private boolean paused;

    /**
     * Creates an instance of app foreground tracking
     */
    public AppForegroundTracker() {
        inForeground = false;
        paused = true;
        // Created without a looper argument, so it posts to the looper of the constructing thread,
        // which must have one.
        handler = new Handler();
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Registers this tracker with the Application instance
     */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Checks whether we're in foreground or not
     *
     * @return boolean True if we're in foreground; otherwise False
     */
    public boolean isInForeground() {
        return inForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (pendingPause != null) {
            handler.removeCallbacks(pendingPause);
        }

        // Example: activity A pauses at 0 ms and B resumes at 100 ms; the resume removes this
        // runnable, so no background event fires. With no resume by 500 ms, run sees paused still
        // true and reports background once.
        handler.postDelayed(pendingPause = new Runnable() {
            @Override
            public void run() {
                if (inForeground && paused) {
                    inForeground = false;
                    for (ForegroundListener listener : listeners) {
                        try {
                            listener.onBackground();
                        } catch (Exception ex) {
                            Timber.e(ex, "Listener threw exception!");
                        }
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;

        boolean wasBackground = !inForeground;
        inForeground = true;

        if (pendingPause != null) {
            handler.removeCallbacks(pendingPause);
        }

        if (wasBackground) {
            for (ForegroundListener listener : listeners) {
                try {
                    listener.onForeground();
                } catch (Exception ex) {
                    Timber.e(ex, "Listener threw exception!");
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
