package com.zaldalin;

import com.zaldalin.fac.di.HelperHolder;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;

/**
 * The connect part's way to the app's analytics tracker.
 */
public class Analytics {

    /**
     * Returns whichever tracker HelperHolder holds at call time; nothing is cached here.
     */
    public AnalyticsTracker getTracker() {
        return HelperHolder.getHelper();
    }
}
