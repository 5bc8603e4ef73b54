/*
 * Animates by reposting one Runnable on the main looper every 300 ms until stop is called. The
 * running flag and removeCallbacks together ensure no further step runs after stop.
 */
package com.zaldalin.fac.animation;

import android.os.Handler;
import android.os.Looper;

import com.zaldalin.fac.connect.views.SignalImageView;

/**
 * Cycles the signal icon through its levels while a connect or disconnect runs.
 */
public class SignalLoadingIndicator implements LoadingIndicator {
    private static final long STEP_MILLIS = 300;

    private final SignalImageView signalIcon;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int level = 0;
    private boolean running = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (running) {
                signalIcon.setSignalLevel(level);
                // Steps through levels 0 to 4 and wraps, so one full sweep takes 5 × 300 = 1500
                // ms.
                level = (level + 1) % 5;
                handler.postDelayed(this, STEP_MILLIS);
            }
        }
    };

    public SignalLoadingIndicator(SignalImageView signalIcon) {
        this.signalIcon = signalIcon;
    }

    @Override
    public void start() {
        // A second start while running is ignored, so steps never double up.
        if (!running) {
            running = true;
            level = 0;
            handler.post(step);
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(step);
    }
}
