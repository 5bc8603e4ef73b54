package com.zaldalin.fac.animation;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Shakes a view sideways to show that its input was refused.
 */
public class FailureAnimator {
    private final View view;

    public FailureAnimator(View view) {
        this.view = view;
    }

    public void start() {
        // Moves up to 20 px right; CycleInterpolator(4) gives four back-and-forth swings within
        // 500 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
    }
}
