/*
 * Plays an entrance animation on the view given at construction. It loads the slide_top_in
 * animation resource and then overrides its timing with a fixed duration and a decelerating curve.
 */
package com.zaldalin.fac.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.shaw.wififinder.R;

public class SlideTopAnimator {
    private final View slideIn;
    private final DecelerateInterpolator interpolator;

    public SlideTopAnimator(View slideIn) {
        this.slideIn = slideIn;
        interpolator = new DecelerateInterpolator();
    }

    public void slideIn() {
        Animation slideInAnim = AnimationUtils.loadAnimation(slideIn.getContext(), R.anim.slide_top_in);
        // The duration is set after loading, so 500 ms replaces whatever duration the resource
        // declares; one interpolator instance is reused on every call.
        slideInAnim.setDuration(500);
        slideInAnim.setInterpolator(interpolator);
        slideIn.startAnimation(slideInAnim);
    }
}
