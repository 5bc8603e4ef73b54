package flavor;

/**
 * Feature switches and consent settings of a build flavour. UiFactories.createFeatureFlags() hands
 * out the flavour's implementation.
 */
public interface ConsentManager {

    /**
     * Each method takes no input, so a flavour's answer cannot vary by caller or screen.
     */
    boolean usesPolicyUpdates();

    boolean usesPushNotifications();

    boolean unregistersPushOnSignOut();

    boolean showsUpFrontPermissionDialog();

    boolean showsCriticalPermissionWarning();

    boolean isBelneBexEnabled();

    /**
     * The App Center app secret, or null when the flavour has none.
     */
    String getAppCenterSecret();

    /**
     * Only a flavour that overrides BuildFlavor.handleFlavorAction may return true.
     */
    boolean handlesFlavorActions();

    boolean isMinimizeOnBack();

    boolean isNotificationDatabaseEnabled();

    boolean isNotificationInboxEnabled();

    boolean isNotificationStorageEnabled();

    /**
     * Only a flavour that overrides BuildFlavor.handleContextEvent may return true.
     */
    boolean isProfileConflictEnabled();

    boolean isProfilesEnabled();

    boolean isPushEnabled();

    boolean isWhatsNewEnabled();

    boolean isArEnabled();

    boolean isReportAProblemEnabled();

    boolean isOnboardingEnabled();

    boolean isTextSearchEnabled();

    boolean shouldLoadConfigSettings();

    boolean shouldShowPrivacyAlert();

    /**
     * This method asks whether consent is needed, and isConsentGiven asks whether it was given. A
     * flavour answers each separately.
     */
    boolean requiresUsageConsent();

    boolean showsGradientCoverage();

    boolean allowsProductQuery();

    boolean isConsentGiven();

    boolean shouldRestartOnSignOut();
}
