/*
 * Lazily creates one shared LocationTracker on the first request, using double-checked locking.
 */
package com.zaldalin.fac.di;

import com.zaldalin.fac.utils.location.LocationTracker;

/**
 * Holds a single instance of the core service
 */
public class CoreServiceHolder {

    private static LocationTracker coreService;

    public static LocationTracker getCoreService() {
        if (coreService == null) {
            synchronized (CoreServiceHolder.class) {
                // The second check inside the lock stops a thread that waited for the lock from
                // making another instance.
                if (coreService == null) {
                    coreService = new LocationTracker();
                }
            }
        }
        return coreService;
    }
}
