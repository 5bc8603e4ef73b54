package com.velvitia.profilemanager;

import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;

import flavor.BuildFlavor;

/**
 * Class that is responsible of handling the business logic associated with whether or not to post a notification.
 */
public class ProfileNotificationManager {
    private final SdProfileManager profileManager;
    private final SharedPreferences preferences;
    private final AnalyticsTracker analyticsTracker;

    /**
     * Not volatile, so the double-checked lazy init relies on the monitor for visibility only on
     * the slow path.
     */
    private static ProfileNotificationManager instance;

    /**
     * Constructor that receives its dependencies.
     */
    private ProfileNotificationManager(SdProfileManager sdProfileManager, SharedPreferences preferences, BuildFlavor flavor) {
        this.profileManager = sdProfileManager;
        this.preferences = preferences;
        // The notification listener comes from the flavor, not from callers of this class.
        this.analyticsTracker = flavor.getAnalyticsTracker();
    }

    /**
     * Private constructor to ensure that only one instance is available, this is a singleton.
     */
    private ProfileNotificationManager() {
        this(SdProfileManager.sdProfileManager(),
                SettingsHolder.getSharedPreferences(),
                UiFactories.createDefaultUiFactory());
    }

    public static ProfileNotificationManager getInstance() {
        if (instance == null) {
            synchronized (ProfileNotificationManager.class) {
                if (instance == null) {
                    instance = new ProfileNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Internal method that saves to settings whether or not profile installation should be enabled.
     */
    private void saveInstallationEnabled(boolean enabled) {
        SharedPreferences.Editor settings = this.preferences.edit();
        settings.putBoolean("profile_installation_enabled", enabled);
        settings.apply();
    }

    /**
     * Resets the notification count and the last notification time to zero.
     */
    public void resetNotificationCount() {
        SharedPreferences.Editor settings = this.preferences.edit();
        settings.putLong("last_notification_time", 0);
        settings.putInt("notification_count", 0);
        settings.apply();
    }

    /**
     * Sets whether or not profile installation should be enabled. If this value is changed, then the
     * method will return true. If the enabled flag has not been changed, then no action is taken and the method returns
     * false.
     *
     * @param enabled Indicates whether or not profile installation should be enabled.
     * @return True if the value has been changed, false otherwise.
     */
    public boolean setInstallationEnabled(boolean enabled) {
        // Absent preference defaults to enabled, so disabling on first use counts as a change and
        // notifies the listener.
        boolean currentlyEnabled = this.preferences.getBoolean("profile_installation_enabled", true);
        if (currentlyEnabled != enabled) {
            saveInstallationEnabled(enabled);
            // also notify the listener about the state change
            this.analyticsTracker.onStateChanged(enabled);
            return true;
        }
        return false;
    }

    /**
     * Cancels the profile notifications (ids 7001 to 7004) that may still be showing.
     */
    public void cancelNotifications() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(AppContext.getAppContext());
        for (int id = 7001; id <= 7004; id++) {
            manager.cancel(id);
        }
    }

    /**
     * Indicates whether conflict notifications may be shown now, by the throttling properties.
     */
    public boolean isNotifyingConflicts() {
        return isNotificationSuppressed();
    }

    /**
     * Records that a notification has been shown, increments the notification count and updates the last notification
     * time to be "now". The listener is told when the count reaches 5.
     */
    public void recordNotificationShown() {
        int notifyCount = this.preferences.getInt("notification_count", 0) + 1;
        // Fires exactly once, when the stored count steps from 4 to 5; resetNotificationCount lets
        // it fire again.
        if(notifyCount == 5){
            this.analyticsTracker.onEmpty();
        }

        SharedPreferences.Editor settings = this.preferences.edit();
        // Stored in seconds, matching the seconds compared in isNotificationSuppressed.
        settings.putLong("last_notification_time", System.currentTimeMillis() / 1000);
        settings.putInt("notification_count", notifyCount);
        settings.apply();
    }

    /**
     * Evaluates the notification throttling properties.
     *
     * @return True if the time since the last notification exceeds the maximum suppression time or the suppression
     * period for the current notification count, false otherwise.
     */
    public boolean isNotificationSuppressed() {
        SdPolicyParameters parameters = this.profileManager.getPolicyParameters();
        int expirationTime = parameters.getMaxSuppressionTime();
        int suppressionFactor = parameters.getSuppressionMultiplier();
        int suppressionTime = parameters.getSuppressionTime();

        long currentTime = System.currentTimeMillis() / 1000;
        long lastPrompted = this.preferences.getLong("last_notification_time", 0);
        int notificationCount = this.preferences.getInt("notification_count", 0);

        long timeSinceLastPrompt = currentTime - lastPrompted;
        // Grows linearly with the count, e.g. time 60, multiplier 2, count 3 gives 360 seconds;
        // with count 0 any positive gap exceeds it. Large values can overflow int.
        int suppressionDuration = suppressionTime * suppressionFactor * notificationCount;
        // True means enough time has passed to allow a notification, despite the method name;
        // either limit passing is enough.
        return timeSinceLastPrompt > expirationTime || timeSinceLastPrompt > suppressionDuration;
    }
}
