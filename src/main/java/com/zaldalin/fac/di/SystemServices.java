package com.zaldalin.fac.di;

import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;

import com.zaldalin.fac.connectivity.ConnectivityBroadcaster;
import com.zaldalin.fac.utils.AppForegroundTracker;

/**
 * SystemServices class
 *
 * Provides access to system services and app-wide helpers.
 */
public class SystemServices {

    /**
     * Static lifecycle tracker instance to save resources
     */
    private static AppForegroundTracker lifecycleTracker;

    /**
     * Gets the system location manager
     * @return system location manager
     */
    public static LocationManager getLocationManager(){
        return (LocationManager) AppContext.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns a singleton instance of the lifecycle tracker which reports when activities change states
     * @return the lifecycle tracker singleton
     */
    public static AppForegroundTracker getLifecycleTracker() {
        if (lifecycleTracker == null) {
            synchronized (SystemServices.class) {
                if (lifecycleTracker == null) {
                    lifecycleTracker = new AppForegroundTracker();
                    // Registered only once, with the first instance, so lifecycle callbacks are
                    // never doubled; needs AppContext.init first.
                    AppContext.getApplication().registerActivityLifecycleCallbacks(lifecycleTracker);
                }
            }
        }
        return lifecycleTracker;
    }

    /**
     * Gets the system notification manager
     * @return the system Notification manager
     */
    public static NotificationManager getNotificationManager() {
        return (NotificationManager) AppContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Unlike the getters here, returns a new instance on every call.
     */
    public static  ConnectivityBroadcaster createConnectionHelper(){
        return new ConnectivityBroadcaster(AppContext.getAppContext());
    }

}
