/*
 * Turns broadcast results of background profile updates and subscriber authorisation errors into
 * user feedback. It posts a system notification when the app is in the background, or sends a
 * local in-app broadcast when the app is in the foreground. The first onReceive sets up the
 * application context, the sound URI, the notification manager and, from Android O, the alert
 * channel, and every show method then uses them. Update responses are cached in ProfileUpdateCache
 * and reported to analytics before the code branches on their status. Each kind of notification
 * has a fixed id, so a new one replaces the previous one and the foreground path can cancel it.
 */
package com.velvitia.profilemanager;

import timber.log.Timber;

import static com.velvitia.profilemanager.SdProfileManagerConstants.BACKGROUND_PROFILE_UPDATE_COMPLETE;
import static com.velvitia.profilemanager.SdProfileManagerConstants.PROFILE_UPDATE_RESPONSE;
import static com.velvitia.profilemanager.SdProfileManagerConstants.PROFILE_UPDATE_STATUS;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldalin.fac.di.SystemServices;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.shaw.wififinder.R;
import com.velvitia.profilemanager.SdProfileManagerConstants.ProfileMgrStatus;
import com.velvitia.profilemanager.SdProfileManagerConstants.ProfileUpdateType;
import com.velvitia.profilemanager.notification.NotificationChannels;
import com.velvitia.profilemanager.notification.ProfileNotifications;
import com.velvitia.profilemanager.notification.NotificationType;

import flavor.BuildFlavor;

import java.util.ArrayList;

/**
 * Profile manager notification receiver. This class receives the results of
 * profile updates and is responsible for displaying any warning messages such as those
 * relating to conflicting profiles detected on the device.
 */
public class SdProfileMgrNotificationReceiver extends BroadcastReceiver {

    /**
     * Stays null until the first onReceive, which also sets up notificationSoundUri and
     * notificationManager at the same time; the show methods depend on that setup having run.
     */
    private Context appContext = null;
    /**
     * Supplies the analytics tracker and the OAuth helper, which decides whether update results
     * are shown at all.
     */
    private final BuildFlavor sdkContainer;
    private AnalyticsTracker analyticsTracker;
    private NotificationManagerCompat notificationManager;
    private Uri notificationSoundUri;


    /**
     * Initialises the receiver instance.
     */
    public SdProfileMgrNotificationReceiver() {
        // Android creates manifest-declared receivers through a public no-argument constructor;
        // this one takes the container from the default UI factory.
        this(UiFactories.createDefaultUiFactory());
    }

    /**
     * Initialises the receiver instance.
     *
     * @param container - service container.
     */
    public SdProfileMgrNotificationReceiver(BuildFlavor container) {
        sdkContainer = container;
    }

    /**
     * Indicates if the app is currently in the background.
     *
     * @return true if it is, false if not.
     */
    private boolean isAppInBackground() {
        boolean inBackground;
        try {
            inBackground = !SystemServices.getLifecycleTracker().isInForeground();
        } catch (final IllegalStateException ise) {
            Timber.e("ForegroundMonitor class not initialised!");
            inBackground = true;
        }

        return inBackground;
    }

    /**
     * Display a profile installation state notification.
     *
     * @param enabled - true if installation of new/updated profiles is enabled, false otherwise.
     */
    private void notifyProfileInstallState(boolean enabled) {
        if (isAppInBackground()) {
            showProfileInstallNotification(enabled);
        } else {
            // Foreground path: message type 3 carries the installation state. The other broadcasts
            // from this class use type 1 for conflicts and type 2 for Wi-Fi control.
            final Intent messageIntent = new Intent();
            messageIntent.setAction("policy_update_notification");
            messageIntent.putExtra("policy_notification_message_type", 3);
            messageIntent.putExtra("profile_installation_state", enabled);

            final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);
            manager.sendBroadcast(messageIntent);
        }
    }

    /**
     * Displays a notification where profile conflicts (profile on device that does not match
     * one in the policy) are detected.
     */
    private void showProfileConflictNotification() {
        final String cTitle = appContext.getString(R.string.notify_conflict_title);
        final String cMessage = appContext.getString(R.string.notify_conflict_message);

        final Notification conflictNotification =
            ProfileNotifications.createNotification(appContext, NotificationType.ProfileConflict, notificationSoundUri, NOTIFICATION_CHANNEL_NAME, cTitle, cMessage);

        // The fixed id 7001 makes a repeated conflict replace the earlier notification, and the
        // foreground path cancels it by the same id.
        notificationManager.notify(ProfileConflict, conflictNotification);
        analyticsTracker.onWarning(ProfileConflictWarning);
    }

    /**
     * Unlike the conflict, Wi-Fi and auth-error ids, this one is never cancelled here and sends no
     * analytics warning.
     */
    private static final int ProfileInstallState = 7003;

    /**
     * Displays a notification on profile installation enabled state.
     *
     * @param installationEnabled - if profile installation is enabled.
     */
    private void showProfileInstallNotification(boolean installationEnabled) {
        final String cTitle = appContext.getString(R.string.notify_profile_install_title);
        final String disabledMessage = appContext.getString(R.string.notify_profile_install_disabled_message);
        // The title is the same for both states; only the message changes between enabled and
        // disabled.
        final String cMessage = installationEnabled
            ? appContext.getString(R.string.notify_profile_install_enabled_message)
            : disabledMessage;

        final Notification installNotification =
            ProfileNotifications.createNotification(appContext, NotificationType.ProfileInstallState, notificationSoundUri, NOTIFICATION_CHANNEL_NAME, cTitle, cMessage);

        notificationManager.notify(ProfileInstallState, installNotification);
    }

    private static final String ProfileConflictWarning = "profile_conflict";

    private static final int ProfileConflict = 7001;

    private static final String AuthErrorWarning = "authorisation_error";

    private static final int AuthError = 7004;

    /**
     * Displays a notification where subscriber data cannot be retrieved due to an authorisation
     * error.
     *
     * @param message - error message.
     */
    private void showAuthErrorNotification(String message) {
        final String cTitle = appContext.getString(R.string.subscriber_data_retrieval_error_title);

        final Notification authErrorNotification =
            ProfileNotifications.createNotification(appContext, NotificationType.SubscriberAuthError, notificationSoundUri, NOTIFICATION_CHANNEL_NAME, cTitle, message);

        notificationManager.notify(AuthError, authErrorNotification);
        analyticsTracker.onWarning(AuthErrorWarning);
    }

    /**
     * Every notification from this class is built for this channel name; onReceive creates the
     * channel itself on Android O and later.
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "com.velvitia.profile.alert.notifications";

    /**
     * Displays a notification where Wi-Fi control has been disabled.
     */
    private void showWifiControlNotification() {
        final String cTitle = appContext.getString(R.string.notify_wifi_control_title);
        final String cMessage = appContext.getString(R.string.notify_wifi_control_message);

        final Notification wifiNotification =
            ProfileNotifications.createNotification(appContext, NotificationType.WiFiControlDisabled, notificationSoundUri, NOTIFICATION_CHANNEL_NAME, cTitle, cMessage);

        notificationManager.notify(WiFiControl, wifiNotification);
        analyticsTracker.onWarning(WifiControlWarning);
    }

    private static final int WiFiControl = 7002;

    private static final String WifiControlWarning = "wifi_control";

    /**
     * Handles background profile update results and subscriber authorisation errors, either
     * showing a notification when the app is in the background or forwarding a local broadcast.
     *
     * @param context - the current context of the receiver.
     * @param intent - the intent being delivered.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // One-time setup, keyed on appContext being null; later broadcasts reuse the same manager
        // and sound URI.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            final String packageName = appContext.getPackageName();
            notificationSoundUri =
                Uri.parse("android.resource://" + packageName + "/raw/" + R.raw.connectionassist_composed);

            notificationManager = NotificationManagerCompat.from(appContext);
            // Notification channels exist only from API 26, so older versions skip creating the
            // channel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannels.createAlertChannel(appContext);
            }
        }

        final ProfileUpdateCache profileCache = ProfileUpdateCache.getInstance();
        // Fetched on every broadcast, unlike the fields set up once above.
        analyticsTracker = sdkContainer.getAnalyticsTracker();

        String action = intent.getAction();
        // Both accepted actions are the package name, a dot and a suffix, for example
        // <package>.background_profile_update_complete.
        final String packageIntentPrefix = context.getPackageName() + '.';
        if (intent.getAction() != null) {
            final ProfileNotificationManager notificationMgr = ProfileNotificationManager.getInstance();
            if (intent.getAction().contentEquals(packageIntentPrefix + BACKGROUND_PROFILE_UPDATE_COMPLETE)) {
                /* process background update response */
                final Bundle result = intent.getBundleExtra(PROFILE_UPDATE_STATUS);

                // A missing status bundle or response is ignored without any feedback.
                if (result == null) {
                    return;
                }

                final SdProfileUpdateResponse response = result.getParcelable(PROFILE_UPDATE_RESPONSE);
                if (response == null) {
                    return;
                }

                final int requestType = response.getRequestType();
                final boolean isOAuthConfigured = sdkContainer.getOAuthHelper().isConfigured();
                // Without OAuth configuration nothing is shown. An update result triggers removal
                // of all profiles with no listener, and any other result, including the 501
                // removal result, is dropped.
                if (!isOAuthConfigured) {
                    if (requestType == SdProfileManagerConstants.ProfileUpdateType.REQUEST_UPDATE_PROFILES) {
                        SdProfileManager.sdProfileManager().removeAllProfiles(null);
                    }
                    return;
                } else {
                    // Reused as the action of the Wi-Fi control broadcast below.
                    action = "policy_update_notification";
                }

                final int profileMgrStatus = response.getProfileMgrStatus();
                // Read before updateResponse receives the new response, so the Wi-Fi branch
                // compares against the status held before this broadcast.
                final int currentStatus = profileCache.getProfileMgrStatus();

                profileCache.updateResponse(response);
                analyticsTracker.onProfileUpdated(response);
                // Only update results drive notifications; responses of other request types are
                // just cached and tracked above.
                switch (requestType) {
                    case ProfileUpdateType.REQUEST_UPDATE_PROFILES:
                        final boolean wifiControllerEnabled = (profileMgrStatus != ProfileMgrStatus.STATUS_WIFI_CONTROL_DISABLED);

                        // Branches are checked in order: success first, then Wi-Fi control
                        // disabled, then disabled by policy. A failed response with any other
                        // status produces no feedback.
                        if (response.isSuccessful()) {
                            if (response.areProfilesInConflict()) {
                                final ArrayList<String> conflicts = response.getConflictingProfilesByName();
                                // In the background, the conflict notification depends on the
                                // ProfileNotificationManager suppression check. In the foreground,
                                // the names of the conflicting profiles are sent to the app
                                // instead.
                                if (isAppInBackground()) {
                                    if (notificationMgr.isNotificationSuppressed()) {
                                        showProfileConflictNotification();
                                    }
                                } else {
                                    // Clears any conflict notification posted earlier in the
                                    // background, then broadcasts message type 1 with the
                                    // conflicting profile names.
                                    notificationManager.cancel(ProfileConflict);
                                    final Intent messageIntent = new Intent();
                                    messageIntent.setAction("policy_update_notification");
                                    messageIntent.putExtra("policy_notification_message_type", 1);
                                    messageIntent.putStringArrayListExtra("policy_conflicting_profiles", conflicts);

                                    final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);
                                    manager.sendBroadcast(messageIntent);
                                }
                            } else {
                                // When setInstallationEnabled returns false, this successful
                                // update produces no installation notice.
                                if(notificationMgr.setInstallationEnabled(true)) {
                                    notifyProfileInstallState(true);
                                }
                            }
                        } else if (!wifiControllerEnabled) {
                            // Analytics is reset only on entering this state: a cached 2000
                            // followed by 2008 resets it, while a second 2008 in a row does not.
                            if(currentStatus != ProfileMgrStatus.STATUS_WIFI_CONTROL_DISABLED) {
                                analyticsTracker.onReset();
                            }

                            if (isAppInBackground()) {
                                if (notificationMgr.isNotificationSuppressed()) {
                                    showWifiControlNotification();
                                }
                            } else {
                                notificationManager.cancel(WiFiControl);
                                final Intent messageIntent = new Intent();
                                messageIntent.setAction(action);
                                messageIntent.putExtra("policy_notification_message_type", 2);

                                final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);
                                manager.sendBroadcast(messageIntent);
                            }
                        } else if (profileMgrStatus == ProfileMgrStatus.STATUS_DISABLED_BY_POLICY) {
                            // Same pattern as the success branch, with installation marked as
                            // disabled.
                            if (notificationMgr.setInstallationEnabled(false)) {
                                notifyProfileInstallState(false);
                            }
                        }
                        break;
                }
            } else if (intent.getAction().contentEquals(packageIntentPrefix + "background_subscriber_auth_error")) {
                final String defaultMsg = appContext.getString(R.string.notify_authentication_fail_message);
                final Bundle result = intent.getBundleExtra("subscriber_response");
                // The default message is used only when no subscriber_response bundle arrives;
                // when a bundle arrives, its subscriber_error_message entry replaces the default.
                String message = defaultMsg;

                if (result != null) {
                    message = result.getString("subscriber_error_message");
                }

                if (isAppInBackground()) {
                    showAuthErrorNotification(message);
                } else {
                    // Foreground path: any earlier auth-error notification is cancelled, and the
                    // original bundle, if present, is forwarded to the app under the same key.
                    notificationManager.cancel(AuthError);

                    final Intent errorIntent = new Intent();
                    errorIntent.setAction("subscriber_auth_error");

                    if (result != null) {
                        errorIntent.putExtra("subscriber_response", result);
                    }

                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(errorIntent);
                }

            }
        }
    }
}
