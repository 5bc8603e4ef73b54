package com.zaldalin.fac.finder;

/**
 * An interface for alerting a host that the fragment is ready to be finished being hosted.
 */
public interface OnFinishListener {
    /**
     * True when the fragment made changes the host should report.
     */
    void onFinished(boolean changesMade);
}
