package com.zaldalin;

import com.zaldalin.fac.di.HelperHolder;
import com.zaldalin.fac.utils.profile.ProfileUpdateListener2;

/**
 * The connect part's way to the app's analytics tracker.
 */
public class Analytics {

    public ProfileUpdateListener2 getTracker() {
        return HelperHolder.getHelper();
    }
}
