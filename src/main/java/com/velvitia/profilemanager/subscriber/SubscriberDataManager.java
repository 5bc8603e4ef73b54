package com.velvitia.profilemanager.subscriber;

import timber.log.Timber;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zaldalin.fac.oauth.OAuthManager;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.push.PushRegistrar;
import com.zaldalin.fac.utils.logging.LogManager;
import com.zaldalin.fac.utils.network.ConnectivityMonitor;
import com.zaldalin.fac.utils.reporting.ErrorLogger;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;
import com.velvitia.profilemanager.CredentialStorageListener;
import com.velvitia.profilemanager.ProfileUpdateCache;
import com.velvitia.profilemanager.ProfileUpdateListener;
import com.velvitia.profilemanager.SdProfileManager;
import com.velvitia.profilemanager.subscriber.data.SubscriberData;

import flavor.BuildFlavor;
import flavor.ConsentManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Retrieves subscriber data for use in this app
 */

@SuppressWarnings("WeakerAccess")
public abstract class SubscriberDataManager implements SubscriberDataListener {
    /**
     * Base for the Subscriber Data API client. It serialises fetches with the busy flag and one
     * background thread, and drives the periodic refresh schedule.
     */
    private final PushRegistrar pushClient;
    private final ErrorLogger logger;
    private final OAuthManager authManager;

    protected final Context context;

    private final ConsentManager consentManager;
    private final SdProfileManager profileManager;
    private final ProfileUpdateCache profileStore;
    private final SharedPreferences prefs;
    private final ConnectivityMonitor networkMonitor;
    private final WorkManager workManager;

    /**
     * Set when a fetch starts. Cleared by notifyError or after fetchWithToken, and read through
     * isIdle().
     */
    boolean busy = false;

    final ExecutorService executor;

    public SubscriberDataManager() {
        this(UiFactories.createDefaultUiFactory(), UiFactories.createFeatureFlags(), AppContext.getAppContext(), SdProfileManager.sdProfileManager(), ProfileUpdateCache.getInstance(), SettingsHolder.getSharedPreferences(), PlatformHelperHolder.getPlatformHelper());
    }

    /**
     * Creates an instance of this class
     *
     * @param profileManager Manages credentials and profiles on the device
     * @param profileStore   Persists the most recent profile information for later querying
     */
    private SubscriberDataManager(BuildFlavor factory, ConsentManager consentManager, Context context, SdProfileManager profileManager, ProfileUpdateCache profileStore, SharedPreferences prefs, ConnectivityMonitor networkMonitor) {
        this.consentManager = consentManager;
        this.pushClient = factory.createPushManager();
        this.logger = factory.getErrorLogger();
        this.authManager = factory.getOAuthHelper();

        this.context = context;
        this.profileManager = profileManager;
        this.profileStore = profileStore;
        this.prefs = prefs;
        this.networkMonitor = networkMonitor;

        // Schedules the background refresh
        this.workManager = WorkManager.getInstance(context);

        // Create a single threaded background scheduler for network and Android framework tasks
        this.executor = Executors.newSingleThreadExecutor();
    }

    private void sendAuthErrorBroadcast(String errorReason) {
        // Place an Intent on the queue
        String packageName = context.getPackageName();

        Intent response = new Intent();
        response.setAction(packageName + ".background_subscriber_auth_error");
        response.setComponent(new ComponentName(packageName, "com.velvitia.profilemanager.SdProfileMgrNotificationReceiver"));

        Bundle b = new Bundle();
        b.putString("subscriber_error_message", errorReason);
        response.putExtra("subscriber_response", b);

        context.sendBroadcast(response);
    }

    /**
     * Check network connectivity and call listener methods
     * If OK then move to the next step (calling API)
     * @param listener Completes the operation
     * @param syncFrequency Set to true when calling in the background
     */
    private void requestConnectionCheck(SubscriberDataListener listener, boolean syncFrequency) {
        networkMonitor.checkInternet(connected -> onConnectionChecked(listener, syncFrequency, connected));
    }

    /**
     * Finish initialising the API
     * @param listener Completes the operation
     * @param syncFrequency Set to true when calling in the background
     * @param connected Result of connection check
     */
    private void onConnectionChecked(SubscriberDataListener listener, boolean syncFrequency, boolean connected) {
        if (connected) {
            // Downstream will notifyError if the API call fails
            fetchData(listener, syncFrequency);
        } else {
            // Code 102: no connectivity after the explicit check.
            notifyError(listener, 102, false);
        }
    }

    private void handleStatusCode(int status) {
        // Same 401 rule as the worker: stored credentials trigger a profile refresh, with no
        // listener for the result.
        if (401 == status) {
            // Update the Wi-Fi profiles with the stored credentials
            updateProfiles(null);
        }
    }

    /**
     * Stop and purge the current work request
     */
    private void cancelWorker() {
        if (null != workManager) {
            workManager.cancelUniqueWork("subscriberDataWorker");
        }
    }

    /**
     * Schedules the background work request
     */
    private void scheduleWork(int frequencyInSeconds) {
        if (null != workManager) {
            // Only run when a network connection is available
            Constraints.Builder builder = new Constraints.Builder();
            builder.setRequiredNetworkType(NetworkType.CONNECTED);
            Constraints workerConstraints = builder.build();

            // The same value is used for both the repeat interval and the flex window, so the job
            // may run anywhere within each period.
            PeriodicWorkRequest.Builder workRequest = new PeriodicWorkRequest.Builder(SubscriberDataWorker.class, frequencyInSeconds, TimeUnit.SECONDS);
            PeriodicWorkRequest request = workRequest.setInitialDelay(frequencyInSeconds, TimeUnit.SECONDS).setConstraints(workerConstraints).build();

            LogManager.debug("Token Refresh", "Updating background frequency to " + frequencyInSeconds);

            // The unique name plus REPLACE keep at most one scheduled refresh, and the new
            // frequency replaces the old one.
            workManager.enqueueUniquePeriodicWork("subscriberDataWorker", ExistingPeriodicWorkPolicy.REPLACE, request);
        } else {
            Timber.e("Work Manager is null");
        }
    }

    public boolean isIdle() {
        return !busy;
    }

    protected abstract SubscriberData fetchSubscriberData(String accessToken, SubscriberDataListener listener);

    public void refresh() {
        fetch(this);
    }

    public void fetch(SubscriberDataListener listener)  {
        fetchData(listener, false);
    }

    /**
     * Retrieve the latest subscriber data
     *
     * @param listener      Responds to the call
     * @param syncFrequency When true the background frequency is not updated from the response
     */
    public void fetchData(SubscriberDataListener listener, boolean syncFrequency) {
        // If we are not signed in (or authorized) then we cannot get the latest subscriber data.
        if (authManager.isAuthorized()) {
            busy = true;

            // Refresh API call depends on network - this check needs to be made
            if (networkMonitor.isConnected()) {
                // Refresh the token, then fetch the data
                authManager.refreshTokenIfNeeded(new TokenRefreshCallback(this, listener, syncFrequency));
            } else {
                // Try network check then fetch again if OK
                requestConnectionCheck(listener, syncFrequency);
            }
        } else {
            // Code 101: not authorised. Any fetch can therefore end in 101, 102 or 103, or in a
            // response.
            notifyError(listener, 101, false);
        }
    }

    protected void logError(String errorMessage) {
        logger.log(errorMessage, null);
    }

    protected void logErrorDetail(String errorMessage, String detailMessage) {
        logger.log(errorMessage, detailMessage);
    }


    @Override
    public void onSubscriberDataResponse(SubscriberData subscriberData) {
        if (subscriberData.hasCredentials()) {
            // Store the new credentials
            storeCredentials(subscriberData, this::handleStatusCode);
        } else if (subscriberData.isSignOutRequired()) {
            // Notify the user why they are being signed out
            String errorMessage = subscriberData.getErrorMessage();

            if (null == errorMessage) {
                errorMessage = context.getString(R.string.subscriber_data_retrieval_error_sign_out_message);
            }

            signOut(errorMessage);
        }
    }

    @Override
    public void onSubscriberDataRetrievalError(int error, boolean signOut) {
        if (signOut) {
            // Notify the user they are being signed out
            String errorMessage = context.getString(R.string.subscriber_data_retrieval_error_sign_out_message);

            signOut(errorMessage);
        }
    }

    /**
     * Notifies the calling network layer of an error
     *
     * @param subscriberListener The listener to notify
     * @param error              Error code
     * @param signOut            Whether calling code should sign out or not
     */
    protected void notifyError(SubscriberDataListener subscriberListener, int error, boolean signOut) {
        // This may be called on the main thread or background thread
        if (null != subscriberListener) {
            subscriberListener.onSubscriberDataRetrievalError(error, signOut);
        }

        // Clears busy even when there is no listener, so later fetches are not blocked.
        busy = false;
    }

    /**
     * Signs out the current user by resetting stored credentials
     */
    public void signOut(String errorReason) {
        // Let the user know why we are signing out
        if (StringUtils.isBlank(errorReason)) {
            // An empty or blank reason always falls back to the generic sign-out text, so the
            // broadcast never carries an empty message.
            errorReason = context.getString(R.string.subscriber_data_retrieval_error_sign_out_message);
        }

        // If consent is given, reset the notifications
        if (consentManager.isConsentGiven()) {
            pushClient.resetNotifications();
        }

        // Clear all data stored in the SDK
        profileManager.stopBackgroundPolicyUpdates();
        profileManager.removeUserCredentials();
        profileManager.removeAllProfiles(null);
        // Also cancels the periodic worker, so a signed-out user gets no further background calls.
        clearBackgroundFrequency();
        authManager.clearAuthState();
        profileStore.clearStoredResponse();

        // Let the app know about the sign out
        sendAuthErrorBroadcast(errorReason);
    }

    /**
     * Cancels the background refresh and resets the stored frequency
     */
    public void clearBackgroundFrequency() {
        cancelWorker();

        // Writes 0 only if the value is not already 0. A missing key (-1) is also overwritten with
        // 0.
        if (null != prefs && prefs.getInt("subscriber_bgd_freq", -1) != 0) {
            SharedPreferences.Editor settingsEditor = prefs.edit();
            settingsEditor.putInt("subscriber_bgd_freq", 0);
            settingsEditor.apply();
        }
    }

    /**
     * Stores updated credentials
     *
     * @param subscriberData  Contains all the information we need to store the credentials in this SDK
     * @param credentialWorker Handles the user experience related to the outcome
     */
    public void storeCredentials(SubscriberData subscriberData, CredentialStorageListener credentialWorker) {
        profileManager.storeUserCredentials(
                subscriberData.getUserName(),
                subscriberData.getPassword(),
                subscriberData.getSessionId(),
                subscriberData.getServiceId(),
                subscriberData.getRefreshToken(),
                credentialWorker);
    }

    /**
     * Initializes the background refresh period
     *
     * @param frequencyInSeconds When zero, background refresh is turned off
     */
    public void setBackgroundFrequency(int frequencyInSeconds) {
        // -1 means never set, so the first call always counts as a change. Example: stored 3600
        // and new 3600 changes nothing; new 7200 stores it and reschedules.
        final int prevFreq = prefs.getInt("subscriber_bgd_freq", -1);
        boolean ensureScheduled = false;

        // Update schedule if the frequency changed
        if (frequencyInSeconds != prevFreq) {
            SharedPreferences.Editor settingsEditor = prefs.edit();
            settingsEditor.putInt("subscriber_bgd_freq", frequencyInSeconds);
            settingsEditor.apply();

            ensureScheduled = true;
        }

        // Zero always cancels, even when the stored value was already 0, so a stray worker is
        // stopped.
        if (0 == frequencyInSeconds) {
            cancelWorker();
        } else {
            // Reschedule only when the frequency changed
            if (ensureScheduled) {
                scheduleWork(frequencyInSeconds);
            }
        }
    }

    /**
     * Asks the profile manager to update all profiles
     *
     * @param profileWorker Handles the response
     */
    public void updateProfiles(ProfileUpdateListener profileWorker) {
        profileManager.updateAllProfiles(profileWorker);
    }

}
