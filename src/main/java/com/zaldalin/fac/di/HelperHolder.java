package com.zaldalin.fac.di;

import com.zaldalin.fac.utils.profile.NoOpAnalyticsTracker;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;

/**
 * HelperHolder class
 *
 * This is a singleton class responsible for managing a single instance
 * of the helper to be used throughout the app from a central location.
 */
public class HelperHolder {

    /**
     * Instance variable
     */
    private  static AnalyticsTracker helper;

    /**
     * Singleton access to the helper's instance
     * as per the double-check singleton design patterns
     *
     * @return the instance of the helper
     */
    public static AnalyticsTracker getHelper() {
        if (helper == null) {
            synchronized (HelperHolder.class) {
                if (helper == null) {
                    // The default helper is a no-op listener.
                    helper = new NoOpAnalyticsTracker();
                }
            }
        }
        return helper;
    }

}
