/*
 * Supplies the default answer for each ConsentManager switch, so a flavour only has to decide
 * isEnabledA, isEnabledB and isEnabledC. Most switches are fixed constants here. The push and
 * notification switches instead delegate to those three abstract flags, and notification storage
 * in turn follows the database switch. A flavour that overrides only the three flags therefore
 * changes push, inbox, database and storage together.
 */
package app.flavor;

import flavor.ConsentManager;

/**
 * Defaults for every feature switch; a flavour extends this and supplies the three flags it must
 * decide itself.
 */
public abstract class BaseFeatureFlags implements ConsentManager {

    /** Push: the inbox entries of the side menu and settings, and the push settings. */
    public abstract boolean isEnabledA();

    /** The notification database: received notifications are stored and counted. */
    public abstract boolean isEnabledB();

    /** The notification inbox and its unread badge. */
    public abstract boolean isEnabledC();

    @Override
    public boolean usesPolicyUpdates() { return true; }

    @Override
    public boolean usesPushNotifications() { return true; }

    @Override
    public boolean unregistersPushOnSignOut() { return false; }

    @Override
    public boolean showsUpFrontPermissionDialog() { return true; }

    @Override
    public boolean showsCriticalPermissionWarning() { return false; }

    @Override
    public boolean isBelneBexEnabled() { return true; }

    /**
     * No secret by default; callers get null unless a flavour overrides this.
     */
    @Override
    public String getAppCenterSecret() { return null; }

    @Override
    public boolean handlesFlavorActions() { return false; }

    @Override
    public boolean isMinimizeOnBack() { return false; }

    /**
     * Routes the notification database switch to the flavour's own flag.
     */
    @Override
    public boolean isNotificationDatabaseEnabled() { return isEnabledB(); }

    @Override
    public boolean isNotificationInboxEnabled() { return isEnabledC(); }

    /**
     * Chained to isNotificationDatabaseEnabled rather than to isEnabledB directly, so a flavour
     * that overrides the database switch also moves storage with it.
     */
    @Override
    public boolean isNotificationStorageEnabled() { return isNotificationDatabaseEnabled(); }

    @Override
    public boolean isProfileConflictEnabled() { return false; }

    @Override
    public boolean isProfilesEnabled() { return true; }

    /**
     * Push follows the flavour's first flag.
     */
    @Override
    public boolean isPushEnabled() { return isEnabledA(); }

    @Override
    public boolean isWhatsNewEnabled() { return true; }

    @Override
    public boolean isArEnabled() { return true; }

    @Override
    public boolean isReportAProblemEnabled() { return true; }

    @Override
    public boolean isOnboardingEnabled() { return false; }

    @Override
    public boolean isTextSearchEnabled() { return true; }

    @Override
    public boolean shouldLoadConfigSettings() { return true; }

    @Override
    public boolean shouldShowPrivacyAlert() { return true; }

    @Override
    public boolean requiresUsageConsent() { return true; }

    @Override
    public boolean showsGradientCoverage() { return true; }

    @Override
    public boolean allowsProductQuery() { return false; }

    /**
     * Consent is reported as given unless a flavour overrides it.
     */
    @Override
    public boolean isConsentGiven() { return true; }

    @Override
    public boolean shouldRestartOnSignOut() { return true; }
}
