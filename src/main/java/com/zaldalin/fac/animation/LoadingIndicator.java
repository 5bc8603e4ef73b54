package com.zaldalin.fac.animation;

/**
 * An animation that shows work in progress.
 */
public interface LoadingIndicator {
    void start();

    /**
     * Every start should be paired with stop so that the animation does not keep running.
     */
    void stop();
}
