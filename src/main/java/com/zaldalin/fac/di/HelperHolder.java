package com.zaldalin.fac.di;

import com.zaldalin.fac.utils.profile.NoOpProfileUpdateListener;
import com.zaldalin.fac.utils.profile.ProfileUpdateListener2;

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
    private  static ProfileUpdateListener2 helper;

    /**
     * Singleton access to the helper's instance
     * as per the double-check singleton design patterns
     *
     * @return the instance of the helper
     */
    public static ProfileUpdateListener2 getHelper() {
        if (helper == null) {
            synchronized (HelperHolder.class) {
                if (helper == null) {
                    // The default helper is a no-op listener.
                    helper = new NoOpProfileUpdateListener();
                }
            }
        }
        return helper;
    }

}
