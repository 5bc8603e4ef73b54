/*
 * Ties each screen's lifecycle to permission prompts, Wi-Fi profile install and removal flows, and
 * local broadcasts. onResume registers the push, policy-update and connection receivers and shows
 * any dialogs that were put off while the screen was paused; onPause unregisters those receivers,
 * hides progress and records whether the user was authorized. Each dialog method first looks for
 * an existing fragment by tag so the same dialog is not added twice. When the screen is not
 * resumed, a dialog method instead saves its arguments in fields and sets a flag that onResume
 * clears and acts on once. Settings screens opened for profile management return to
 * onActivityResult, which starts a profile update or removal and shows progress until
 * onProfileUpdateResponse clears it.
 */
package com.zaldalin.fac;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.MapViewState;
import com.zaldalin.fac.di.ModelHolder;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.oauth.OAuthManager;
import com.zaldalin.fac.permission.PermissionChecker;
import com.zaldalin.fac.permissions.views.CriticalPermissionsDialogFragment;
import com.zaldalin.fac.permissions.views.SuppressedPermissionDialogFragment;
import com.zaldalin.fac.permissions.views.UpFrontPermissionDialogFragment;
import com.zaldalin.fac.settings.SettingsManager;
import com.zaldalin.fac.utils.ProgressDialogHelper;
import com.zaldalin.fac.utils.ToastHelper;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.zaldalin.fac.utils.network.ConnectivityMonitor;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;
import com.velvitia.profilemanager.ProfileUpdateCache;
import com.velvitia.profilemanager.ProfileNotificationManager;
import com.velvitia.profilemanager.ProfileUpdateListener;
import com.velvitia.profilemanager.SdProfileManager;
import com.velvitia.profilemanager.SdProfileUpdateResponse;
import com.velvitia.profilemanager.profiles.views.ProfileConflictAlertDialogFragment;
import com.velvitia.profilemanager.profiles.views.ProfileRemovalErrorDialogFragment;
import com.velvitia.profilemanager.profiles.views.ProfileWiFiControlAlertDialogFragment;
import com.velvitia.profilemanager.subscriber.SubscriberDataManager;
import com.velvitia.profilemanager.subscriber.views.SubscriberDataFailureDialogFragment;

import d.e.a.errors.callbacks.ToggleListener;
import flavor.BuildFlavor;
import flavor.ConsentManager;

/**
 * Implements the listener interfaces of the dialogs it shows, so button presses in those dialogs
 * call back into the methods below.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements AlertDialogFragment.DismissListener,
            UpFrontPermissionDialogFragment.OnContinueListener,
            ProfileConflictAlertDialogFragment.ManageProfilesListener,
            ProfileRemovalErrorDialogFragment.RemovalErrorListener,
            ProfileWiFiControlAlertDialogFragment.OnManageWiFiControlListener,
            SubscriberDataFailureDialogFragment.FailureDialogListener,
            ProfileUpdateListener {

    public static final int PERMISSION_SETTING_REQUEST_CODE = 8524;
    /**
     * Set when all start-up permissions have been requested, so that the next location permission request is skipped once.
     */
    public static boolean recentlyRequestedAllPermissions = false;
    /**
     * Fragment tags used with findFragmentByTag to detect a dialog that is already showing, so a
     * second call does not stack another copy.
     */
    public static final String TAG_UPFRONT_PERMISSION_FRAGMENT = "UpFrontPermissionFragment";
    public static final String TAG_CRITICAL_PERMISSION_FRAGMENT = "CriticalPermissionFragment";

    /**
     * Null whenever the receiver is not registered; onPause unregisters each receiver and sets the
     * field back to null.
     */
    protected ConnectionStatusBroadcastReceiver mConnectionStatusReceiver = null;
    protected PushNotificationBroadcastReceiver mPushNotificationReceiver = null;

    /**
     * Supplies the analytics tracker, subscriber manager, OAuth helper, permission dialogs, splash
     * activity class and push manager, so most flavor-specific behaviour comes from this one
     * object.
     */
    protected final BuildFlavor mTargetBehaviour;
    protected final AnalyticsTracker mAnalyticsManager;
    protected final SubscriberDataManager mSubscriberDataManager;
    protected final ConsentManager mTargetConfig;
    protected final ConnectivityMonitor mConnectionChecker;
    protected final PermissionChecker mPermissionsManager;
    protected final OAuthManager mOAuthManager;
    protected final ProfileUpdateCache mProfileResponseManager;
    protected final SdProfileManager mSdProfileManager;
    protected final ProfileNotificationManager mProfileNotificationManager;

    protected SharedPreferences mSharedPreferences;

    /**
     * Lets onPause and onStop dismiss the shared progress dialog only when this screen showed it.
     */
    private boolean isShowingProgressDialog = false;
    /**
     * True between onResume and onPause; the dialog methods check it and defer their dialog when
     * it is false.
     */
    protected boolean mIsResumed = false;

    /**
     * Deferred-show flags: each is set while paused and cleared in onResume just before the
     * matching dialog is shown.
     */
    private boolean mShouldShowUpFrontPermissionDialogOnResume = false;
    private boolean mShouldShowCriticalPermissionDialogOnResume = false;
    protected boolean mShowingStartUpPermissionDialog = false;
    /**
     * The three permission request codes (11, 12, 13) let onRequestPermissionsResult tell the
     * startup, location and AR requests apart.
     */
    protected final int STARTUP_PERMISSION_CODE = 11;

    private final int LOCATION_PERMISSION_CODE = 12;
    private final int AR_PERMISSION_CODE = 13;

    private static final String TAG_ALERT_DIALOG_FRAGMENT = "alert_dialog_fragment";
    private static final String TAG_PERMISSION_DIALOG_FRAGMENT = "permission_dialog_fragment";
    /**
     * Each callback is stored when a request starts and set to null after its result is delivered,
     * so it fires at most once.
     */
    private ToggleListener arCallback;
    private ToggleListener locationCallback;

    private AlertDialogFragment mAlertDialogFragment;
    /**
     * Called from onDismissed; it is replaced on every showAlertDialog call, so the most recent
     * caller's listener is the one that runs.
     */
    private DialogInterface.OnCancelListener mCancelListener;

    private PolicyUpdateBroadcastReceiver mPolicyUpdateReceiver;

    /**
     * Request codes for the settings screens. onActivityResult sends 5005 and 5007 to a policy
     * update, and 5006 and 5008 to profile removal.
     */
    protected static final int MANAGE_PROFILES = 5005;
    protected static final int MANAGE_WIFI_CONTROL_ON_REMOVE = 5006;
    protected static final int MANAGE_WIFI_CONTROL_ON_UPDATE = 5007;
    protected static final int REMOVING_PROFILES = 5008;

    /**
     * Flags that defer the profile and subscriber dialogs until resume, paired with the saved
     * arguments below.
     */
    private boolean mShouldShowProfileConflictDialogOnResume = false;
    private boolean mShouldShowWiFiControlDialogOnResume = false;
    private boolean mShouldShowProfileRemovalErrorDialogOnResume = false;
    private boolean mShouldShowSubscriberFailureDialogOnResume = false;

    /**
     * Saved Wi-Fi control action for a deferred dialog; OnManageWiFiControl maps 1 to the removal
     * request code and any other value to the update code.
     */
    private int mWiFiControlAction = 0;
    private String mConflictingProfile;
    private String mErrorProfile;

    /**
     * Saved title, message and sign-out choice for a subscriber failure dialog that was put off
     * while paused.
     */
    private String mSubscriberDataFailureTitle = null;
    private String mSubscriberDataFailureMessage = null;
    private boolean mSubscriberDataFailureShouldSignOut = false;

    /**
     * Set just before the profile manager is called and cleared in onProfileUpdateResponse,
     * according to the response's request type.
     */
    protected boolean mIsUpdatingProfiles = false;
    protected boolean mIsRemovingProfiles = false;

    /**
     * Snapshot of the authorization state taken in onPause. If it was true but the user is no
     * longer authorized at the next resume, registerPolicyUpdateReceiver restarts the app with
     * sign-out.
     */
    private boolean mWasAuthorized = false;

    /**
     * Registered in onResume only when the config uses push notifications, and unregistered in
     * onPause.
     */
    protected class PushNotificationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive (Context context, Intent intent) {
            // A missing type extra reads as -1, and missing content reads as null, which
            // alertUserOfPush then skips.
            int messageType = intent.getIntExtra("pushNotificationMessageType", -1);
            String messageContent = intent.getStringExtra("pushNotificationMessageContent");

            alertUserOfPush(messageType, messageContent);
        }
    }

    /**
     * Pulls each collaborator from app-wide holders and singletons and hands them to the injecting
     * constructor.
     */
    public BaseActivity() {
        this(UiFactories.createDefaultUiFactory(),
                UiFactories.createFeatureFlags(),
                PlatformHelperHolder.getPlatformHelper(),
                ModelHolder.getModelStore(),
                SettingsHolder.getSharedPreferences(),
                ProfileUpdateCache.getInstance(),
                SdProfileManager.sdProfileManager(),
                ProfileNotificationManager.getInstance());
    }


    /**
     * The analytics tracker, subscriber manager and OAuth helper are all taken from the flavor
     * here, so they stay fixed for the life of the activity.
     */
    public BaseActivity (BuildFlavor flavor, ConsentManager targetConfig,
                         ConnectivityMonitor connectionChecker, PermissionChecker permissionsManager,
                         SharedPreferences preferences, ProfileUpdateCache responseManager,
                         SdProfileManager profileManager, ProfileNotificationManager profileNotificationManager) {
        super();

        mTargetBehaviour = flavor;
        mAnalyticsManager = mTargetBehaviour.getAnalyticsTracker();
        mSubscriberDataManager = mTargetBehaviour.getProfileSubscriber();
        mTargetConfig = targetConfig;
        mConnectionChecker = connectionChecker;
        mPermissionsManager = permissionsManager;
        mSharedPreferences = preferences;
        mOAuthManager = mTargetBehaviour.getOAuthHelper();
        mProfileResponseManager = responseManager;
        mSdProfileManager = profileManager;
        mProfileNotificationManager = profileNotificationManager;
    }

    /**
     * Runs on every resume. Cancelling an ID that has nothing posted has no effect.
     */
    private void hideProfileWarningNotifications () {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.cancel(7001);
        notificationManager.cancel(7002);
    }

    /**
     * Kept separate so the delayed Handler post in showUpFrontPermissionDialog can call it.
     */
    private void showUpFrontPermissionFragment(UpFrontPermissionDialogFragment upFrontPermissionDialogFragment){
        upFrontPermissionDialogFragment.show(getSupportFragmentManager(), TAG_UPFRONT_PERMISSION_FRAGMENT);
    }

    private void registerConnectionStatusReceiver () {
        // The null check prevents a second registration; onPause nulls the field so the next
        // resume registers again.
        if (mConnectionStatusReceiver == null) {
            IntentFilter filter = new IntentFilter("device_connection_status_update");
            mConnectionStatusReceiver = new ConnectionStatusBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(mConnectionStatusReceiver, filter);
        }
    }

    /**
     * Does nothing unless the config uses policy updates. If it does and the user is authorized,
     * one receiver listens for both actions. If the user is not authorized but was at the last
     * pause, the session ended while away, so the app restarts with sign-out.
     */
    private void registerPolicyUpdateReceiver () {
        if (mTargetConfig.usesPolicyUpdates()) {
            if (mOAuthManager.isAuthorized()) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("policy_update_notification");
                filter.addAction("subscriber_auth_error");

                // A new receiver is created on each resume; unRegisterPolicyUpdateReceiver drops
                // it on pause, so at most one is registered at a time.
                mPolicyUpdateReceiver = new PolicyUpdateBroadcastReceiver();
                LocalBroadcastManager.getInstance(this).registerReceiver(mPolicyUpdateReceiver, filter);
            } else if (mWasAuthorized) {
                restartApp(true);
            }
        }
    }

    /**
     * Shared by all the showAlertDialog overloads.
     */
    private void showAlertDialog(String title, String text, boolean finish,
                                 DialogInterface.OnCancelListener cancelListener) {
        // Hides any progress spinner first so it does not cover the alert.
        this.hideIndeterminateProgress();

        mCancelListener = cancelListener;

        // Reuses the fragment found under the tag. If that fragment is already added, the new
        // title and text are not applied, although the cancel listener above has already been
        // replaced.
        mAlertDialogFragment = (AlertDialogFragment)getSupportFragmentManager()
                .findFragmentByTag(TAG_ALERT_DIALOG_FRAGMENT);

        if (mAlertDialogFragment == null) {
            mAlertDialogFragment = new AlertDialogFragment();
            // Not cancelable, so the back button or an outside tap does not close it.
            mAlertDialogFragment.setCancelable(false);
        }

        if (!mAlertDialogFragment.isAdded()) {
            Bundle arguments = new Bundle();
            arguments.putString("titleKey", title);
            arguments.putString("textKey", text);
            arguments.putBoolean("finishActivityOnDismissKey", finish);

            mAlertDialogFragment.setArguments(arguments);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(mAlertDialogFragment, TAG_ALERT_DIALOG_FRAGMENT);

            // commitAllowingStateLoss lets this run after onSaveInstanceState, for example from a
            // broadcast, without an IllegalStateException. The trade-off is that the add can be
            // lost if the saved state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Does nothing when no receiver is registered. Nulling the field lets the next resume register
     * a fresh receiver.
     */
    private void unRegisterPolicyUpdateReceiver () {
        if (mPolicyUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPolicyUpdateReceiver);
            mPolicyUpdateReceiver = null;
        }
    }

    @Override
    public void OnManageProfileRemoval(boolean show) {
        if (show) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REMOVING_PROFILES);
            }
        }
    }

    @Override
    public void OnManageProfiles(boolean install) {
        if (install) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, MANAGE_PROFILES);
            }
        } else {
            // The user dismissed the profile installation dialog
            mProfileNotificationManager.recordNotificationShown();
        }
    }

    @Override
    public void OnManageWiFiControl(int action, boolean show) {
        if (show) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            if (intent.resolveActivity(getPackageManager()) != null) {
                int requestCode = (action == 1) ?
                        MANAGE_WIFI_CONTROL_ON_REMOVE : MANAGE_WIFI_CONTROL_ON_UPDATE;

                startActivityForResult(intent, requestCode);
            }
        } else {
            if (action == 0) {
                // The user dismissed the Wi-Fi control dialog
                // shown when installing profiles
                mProfileNotificationManager.recordNotificationShown();
            }
        }
    }

    /**
     * Only non-blank content is shown, as a short toast; the base version does not read
     * messageType.
     */
    public void alertUserOfPush (int messageType, String messageContent) {
        if (!StringUtils.isBlank(messageContent)) {
            ToastHelper.getInstance().show(this, messageContent, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Requests only the missing permissions, under AR_PERMISSION_CODE; the callback runs from
     * onRequestPermissionsResult. When nothing is missing, no request is made and the callback is
     * not invoked here.
     */
    public void checkAndGetARPermissions(ToggleListener callback) {
        arCallback = callback;

        String[] missingPerms = mPermissionsManager.getMissingPermissions();

        if (missingPerms.length != 0) {
            ActivityCompat.requestPermissions(this, missingPerms, AR_PERMISSION_CODE);
        }
    }

    /**
     * When fine location is already granted, no request is made and the callback is not invoked.
     * When a startup request has just been made, this call only clears the flag, so the next call
     * will request normally.
     */
    public void checkAndGetLocationPermissions(ToggleListener callback) {
        locationCallback = callback;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if(recentlyRequestedAllPermissions) {
                // we can ignore this
                recentlyRequestedAllPermissions = false;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
            }
        }
    }

    /**
     * Clears the flag before dismissing so onPause and onStop do not dismiss a second time.
     */
    public void hideIndeterminateProgress() {
        isShowingProgressDialog = false;
        ProgressDialogHelper.getInstance().dismiss();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int progressMsgId = 0;

        switch (requestCode) {
            case MANAGE_PROFILES:
            case MANAGE_WIFI_CONTROL_ON_UPDATE:
            {
                // The result code isn't checked; check if we're connected instead
                if (mConnectionChecker.isConnected()) {
                    // The flag is set before the call so it is already true while the update runs.
                    // When the device is offline, nothing is started and progressMsgId stays 0.
                    mIsUpdatingProfiles = true;
                    mSdProfileManager.checkForPolicyUpdates(this);
                    progressMsgId = R.string.updating_profiles;
                }
                break;
            }

            case REMOVING_PROFILES:
            case MANAGE_WIFI_CONTROL_ON_REMOVE:
            {
                // Removal does not check connectivity, unlike the update branch above.
                mIsRemovingProfiles = true;
                mSdProfileManager.removeAllProfiles(this);
                progressMsgId = R.string.removing_profiles;
                break;
            }
        }

        // A value of 0 means the request code was not one of these, or the update was skipped
        // offline, so no progress is shown.
        if (progressMsgId != 0) {
            this.showIndeterminateProgress(getString(progressMsgId));
        }
    }

    /**
     * The listener is called with a null DialogInterface, so listeners passed to showAlertDialog
     * must not use that argument.
     */
    @Override
    public void onDismissed (DialogFragment dialog) {
        if (mCancelListener != null) {
            mCancelListener.onCancel(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared first, so any dialog requested after this point is deferred to the next resume
        // instead of being shown.
        mIsResumed = false;
        // Read later by registerPolicyUpdateReceiver to tell a sign-out that happened while paused
        // from one that was never signed in.
        mWasAuthorized = mOAuthManager.isAuthorized();

        if (isShowingProgressDialog) {
            hideIndeterminateProgress();
        }

        ToastHelper.getInstance().cancel();

        // Receivers are removed on pause so broadcasts never reach a screen in the background;
        // onResume registers them again.
        unRegisterPolicyUpdateReceiver();

        if (mConnectionStatusReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectionStatusReceiver);
            mConnectionStatusReceiver = null;
        }

        if (mPushNotificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushNotificationReceiver);
            mPushNotificationReceiver = null;
        }
    }

    /**
     * The up-front dialog's continue button leads straight into the system permission request.
     */
    @Override
    public void onPermissionsContinue() {
      triggerStartUpPermissionRequest();
    }

    @Override
    public void onProfileUpdateResponse (SdProfileUpdateResponse response) {
        int requestType = response.getRequestType();
        int status = response.getProfileMgrStatus();
        // Read before updateResponse overwrites the cache; reading it afterwards would always
        // match the new status and the reset below would never fire.
        int lastStatus = mProfileResponseManager.getProfileMgrStatus();

        // Store the response info
        mProfileResponseManager.updateResponse(response);

        // Send notification of profile update result
        mAnalyticsManager.onProfileUpdated(response);

        // Resets analytics only when a failure with status 2008 is new. For example, two failures
        // in a row with 2008: the first resets, and the second sees lastStatus equal to status and
        // skips the reset.
        if (   !response.isSuccessful()
            && (status == 2008)
            && (lastStatus != status)) {
            // Reset PM statistics
            mAnalyticsManager.onReset();
        }

        hideIndeterminateProgress();

        // Request type 501 ends a removal; any other type ends an update, so each flag is cleared
        // by its own response.
        if (requestType == 501) {
            mIsRemovingProfiles = false;
        } else {
            mIsUpdatingProfiles = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any permission result dismisses the up-front dialog if it is still attached, and allows
        // state loss because results can arrive around state saving.
        DialogFragment dialog = (UpFrontPermissionDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_UPFRONT_PERMISSION_FRAGMENT);

        if(dialog != null){
            dialog.dismissAllowingStateLoss();
            mShowingStartUpPermissionDialog = false;
        }

        switch (requestCode) {
            case LOCATION_PERMISSION_CODE: {
                if(locationCallback != null) {
                    boolean hasPerms = mPermissionsManager.hasLocationPermission();
                    // neverAskAgain is true only when permission is denied and the platform
                    // reports no rationale, which is the case after the user picked "don't ask
                    // again".
                    boolean neverAskAgain = hasPerms ? false :
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);


                    locationCallback.onStateChanged(mPermissionsManager.hasLocationPermission(), neverAskAgain);
                }

                // Cleared outside the null check, so a result arrives once and a later result for
                // this code finds no callback.
                locationCallback = null;
                break;
            }

            case AR_PERMISSION_CODE: {
                // AR needs both location and camera. For example, with location granted but camera
                // denied, hasAllPerms is false.
                boolean hasAllPerms = mPermissionsManager.hasLocationPermission()
                        && mPermissionsManager.hasCameraPermission();
                boolean neverAskAgain = false;

                if (arCallback != null) {
                    // Reports "never ask again" only when neither permission has a rationale; if
                    // camera still shows a rationale, the result is false even when location is
                    // blocked.
                    neverAskAgain = hasAllPerms ? false :
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);

                    arCallback.onStateChanged(hasAllPerms, neverAskAgain);
                }

                arCallback = null;
                break;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set before the deferred dialogs below, so their show methods display the dialog instead
        // of deferring it again.
        mIsResumed = true;

        if (mTargetConfig.usesPushNotifications()) {
            IntentFilter filter = new IntentFilter("pushNotificationReceived");
            // A new receiver is created on each resume; onPause unregisters it and sets the field
            // to null.
            mPushNotificationReceiver = new PushNotificationBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(mPushNotificationReceiver, filter);
        }

        registerPolicyUpdateReceiver();
        registerConnectionStatusReceiver();

        // Hide Profile warning notifications if visible
        hideProfileWarningNotifications();

        if(mShouldShowUpFrontPermissionDialogOnResume){
            // Each flag is cleared before its show call, so if the show method defers again it
            // sets the flag afresh.
            mShouldShowUpFrontPermissionDialogOnResume = false;

            showUpFrontPermissionDialog();
        }

        if(mShouldShowCriticalPermissionDialogOnResume){
            mShouldShowCriticalPermissionDialogOnResume = false;

            showCriticalPermissionDialog();
        }

        if(mShouldShowProfileConflictDialogOnResume) {
            mShouldShowProfileConflictDialogOnResume = false;

            // The stored profile name is checked again because the show method returns early on a
            // blank name.
            if(!StringUtils.isBlank(mConflictingProfile)) {
                showProfileConflictDialog(mConflictingProfile);
            }
        }

        if(mShouldShowProfileRemovalErrorDialogOnResume) {
            mShouldShowProfileRemovalErrorDialogOnResume = false;

            if(!StringUtils.isBlank(mErrorProfile)) {
                showProfileRemovalErrorDialog(mErrorProfile);
            }
        }

        if(mShouldShowWiFiControlDialogOnResume) {
            mShouldShowWiFiControlDialogOnResume = false;

            // Uses the action saved when the dialog was deferred.
            showWiFiControlDialog(mWiFiControlAction);
        }

        if(mShouldShowSubscriberFailureDialogOnResume) {
            mShouldShowSubscriberFailureDialogOnResume = false;

            showSubscriberFailureDialog(mSubscriberDataFailureTitle,
                    mSubscriberDataFailureMessage,
                    mSubscriberDataFailureShouldSignOut);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Also hides progress here, since a screen can reach onStop after the progress was shown
        // again following onPause.
        if (isShowingProgressDialog) {
            hideIndeterminateProgress();
        }
    }

    @Override
    public void onSubscriberDataFailureDialogDismissed(boolean shouldSignOut) {
        // The sign-out choice restarts the app with credentials and profiles cleared; otherwise
        // nothing happens.
        if(shouldSignOut) {
            restartApp(true);
        }
    }

    protected void processBackgroundPolicyUpdate () {
        // Acts only when the cached status equals 2009. Resetting the notification count makes the
        // next prompt appear immediately.
        if (mProfileResponseManager.getProfileMgrStatus() == 2009) {
            // Reset notification status to inform user immediately.
            mProfileNotificationManager.resetNotificationCount();

            // The alert is shown only when installation was actually switched off by this call, so
            // repeated broadcasts do not alert again.
            boolean modified = mProfileNotificationManager.setInstallationEnabled(false);

            // Inform user of installation and removal control
            if (modified) {
                showAlertDialog(getString(R.string.profile_management_dialog_title),
                        getString(R.string.profile_management_dialog_disabled));
            }
        }
    }

    protected void processBackgroundSubscriberError (Intent intent) {

        // This default is replaced whenever the broadcast carries a subscriber_response bundle;
        // the dialog always offers sign-out.
        String message = getString(R.string.subscriber_data_retrieval_error_sign_out_message);
        Bundle subscriberData = intent.getBundleExtra("subscriber_response");

        if (subscriberData != null) {
            message = subscriberData.getString("subscriber_error_message");
        }

        showSubscriberFailureDialog(getString(R.string.subscriber_data_retrieval_error_title), message, true);
    }

    protected boolean requestingStartupPermissions(){
        // Set before any branch runs, so the next checkAndGetLocationPermissions call skips its
        // own request once.
        recentlyRequestedAllPermissions = true;

        // Returns true whenever permissions are pending. The up-front dialog comes first, then the
        // critical warning, otherwise a direct system request; mShowingStartUpPermissionDialog is
        // set only when a dialog was chosen.
        if (mPermissionsManager.hasPendingPermissions()) {
            if(shouldShowUpFrontPermissionDialog()){
                showUpFrontPermissionDialog();
            } else if(shouldShowCriticalPermissionWarningDialog()) {
                showCriticalPermissionDialog();
            } else {
                triggerStartUpPermissionRequest();

                return true;
            }

            mShowingStartUpPermissionDialog = true;

            return true;
        }

        // You don't have any pending permissions!
        return false;
    }

    public void resetAppOnSignOut() {
        if (mTargetConfig.unregistersPushOnSignOut()) {
            // not everyone needs to unregister from push
            mTargetBehaviour.createPushManager().resendPendingRegistration();
        }

        // Background updates are stopped before credentials and profiles are removed.
        // removeAllProfiles gets null instead of this activity, so no progress or removing flag is
        // involved.
        mSdProfileManager.stopBackgroundPolicyUpdates();
        mSdProfileManager.removeUserCredentials();
        mSdProfileManager.removeAllProfiles(null);

        mSubscriberDataManager.clearBackgroundFrequency();
        mOAuthManager.clearAuthState();
        mProfileResponseManager.clearStoredResponse();
    }

    public void restartApp(boolean signOut) {
        if(signOut) {
            resetAppOnSignOut();
        }

        // Clears the finder, map label and results state so the restarted app starts from
        // defaults.
        UiFactories.createDefaultUiFactory().clearFinderState();
        HotspotFinderState.getInstance().applyResults(null, this);
        MapViewState.getInstance().setShowMapLabels(true);

        Intent i = new Intent(this, mTargetBehaviour.getSplashActivity());
        // CLEAR_TOP with CLEAR_TASK asks for the splash screen to start without the current back
        // stack.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        // finishAffinity finishes this activity and every activity below it in the task that
        // shares its affinity.
        finishAffinity();
    }

    /**
     * Returns true as soon as any pending permission has no rationale, for example one permanently
     * denied earlier. An empty pending list, or the config option turned off, gives false.
     */
    protected boolean shouldShowCriticalPermissionWarningDialog(){
        if(mTargetConfig.showsCriticalPermissionWarning()) {
            String[] pendingPermissions = mPermissionsManager.getPendingPermissions();

            for (String perm : pendingPermissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm))
                    return true;
            }
        }

        return false;
    }

    protected boolean shouldShowUpFrontPermissionDialog(){
        if(mTargetConfig.showsUpFrontPermissionDialog()) {
            int currentStartUpPermissionVersion = getResources().getInteger(R.integer.startup_permissions_version);
            // -1 is the default when no version has been stored yet.
            int lastStartUpPermissionVersion = mSharedPreferences.getInt("permission_version", -1);

            if (currentStartUpPermissionVersion != lastStartUpPermissionVersion) {
                // The new version is saved before returning true, so the dialog shows once per
                // version. For example, stored 2 and resource 3: save 3 and return true; the next
                // call returns false.
                mSharedPreferences.edit().putInt("permission_version", currentStartUpPermissionVersion).apply();

                return true;
            }
        }

        return false;
    }

    /**
     * The overloads fill in defaults of a null title, no finish, and a null cancel listener.
     */
    public void showAlertDialog(String text) {
        showAlertDialog(null, text, false);
    }

    public void showAlertDialog(String text, final DialogInterface.OnCancelListener cancelListener) {
        showAlertDialog(null, text, cancelListener);
    }

    public void showAlertDialog(String title, String text) {
        showAlertDialog(title, text, false);
    }

    public void showAlertDialog(String title, String text,
                                final DialogInterface.OnCancelListener cancelListener) {
        showAlertDialog(title, text, false, cancelListener);
    }

    public void showAlertDialog(String title, String text, boolean finish) {
        showAlertDialog(title, text, finish, null);
    }

    public void showAlertDialog(String text, boolean finish) {
        showAlertDialog(null, text, finish);
    }

    /**
     * Looks the dialog up by tag rather than using mAlertDialogFragment; mCancelListener is left
     * unchanged.
     */
    public void hideAlertDialog() {
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_ALERT_DIALOG_FRAGMENT);
        if (alertDialogFragment != null) {
            alertDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * The connect screens deregistered this device: the customer counts as unregistered again.
     */
    public void onDeviceDeregistration() {
        SettingsManager settings = SettingsHolder.getSettings();
        settings.setCustomerRegistered(false);
        settings.save(this);
    }

    /**
     * An existing dialog under the tag means nothing to do. When not resumed, the newly created
     * instance is dropped and only the flag is set; onResume calls this method again to build a
     * fresh one.
     */
    protected void showCriticalPermissionDialog(){
        CriticalPermissionsDialogFragment criticalPermsDialog =
                (CriticalPermissionsDialogFragment) getSupportFragmentManager()
                        .findFragmentByTag(TAG_CRITICAL_PERMISSION_FRAGMENT);

        if(criticalPermsDialog == null) {
            DialogFragment newCriticalPermsDialog = mTargetBehaviour.createCriticalPermissionsDialog();

            if (mIsResumed) {
                newCriticalPermsDialog.show(getSupportFragmentManager(),
                        TAG_CRITICAL_PERMISSION_FRAGMENT);
            } else {
                mShouldShowCriticalPermissionDialogOnResume = true;
            }
        }
    }

    public void showIndeterminateProgress (String text) {
        // The flag lets onPause and onStop dismiss progress that this screen started.
        isShowingProgressDialog = true;
        ProgressDialogHelper.getInstance().showProgress(text, this);
    }

    public void showProfileConflictDialog (String conflictingProfile) {
        // The name is stored even when blank, but a blank name shows nothing. When deferred,
        // onResume calls this method again with the stored name, and analytics are logged only
        // when the dialog is actually shown.
        mConflictingProfile = conflictingProfile;

        if (!StringUtils.isBlank(mConflictingProfile)) {
            String TAG = "ProfileConflictAlertDialogFragment";

            ProfileConflictAlertDialogFragment criticalPermsDialog =
                    (ProfileConflictAlertDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG);

            if (criticalPermsDialog == null) {
                criticalPermsDialog = new ProfileConflictAlertDialogFragment();

                if (mIsResumed) {
                    Bundle bundle = new Bundle();
                    bundle.putString("arg_conflicting_profile",
                            mConflictingProfile);

                    criticalPermsDialog.setArguments(bundle);
                    criticalPermsDialog.show(getSupportFragmentManager(), TAG);

                    mAnalyticsManager.onMessage("Profile Conflict");
                } else {
                    mShouldShowProfileConflictDialogOnResume = true;
                }
            }
        }
    }

    public void showProfileRemovalErrorDialog(String errorProfile) {
        // Same pattern as showProfileConflictDialog: store the name, skip blank names, defer the
        // dialog while paused, and log analytics only when it is shown.
        mErrorProfile = errorProfile;

        if (!StringUtils.isBlank(mErrorProfile)) {
            String TAG = "ProfileRemovalErrorDialogFragment";

            ProfileRemovalErrorDialogFragment errorDialog =
                    (ProfileRemovalErrorDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG);

            if (errorDialog == null) {
                errorDialog = new ProfileRemovalErrorDialogFragment();

                if (mIsResumed) {
                    Bundle bundle = new Bundle();
                    bundle.putString("arg_error_profile",
                            mErrorProfile);

                    errorDialog.setArguments(bundle);
                    errorDialog.show(getSupportFragmentManager(), TAG);

                    mAnalyticsManager.onMessage("Profile Removal Error");
                } else {
                    mShouldShowProfileRemovalErrorDialogOnResume = true;
                }
            }
        }
    }

    /**
     * Unlike the profile dialogs, there is no blank check. When paused, all three arguments are
     * saved to fields for onResume to replay.
     */
    public void showSubscriberFailureDialog(String title, String message, boolean shouldSignOut) {
        String TAG = "subscriber_data_failure_dialog";

        SubscriberDataFailureDialogFragment errorDialog =
                (SubscriberDataFailureDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG);

        if (errorDialog == null) {
            errorDialog = new SubscriberDataFailureDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putString("arg_failure_title", title);
            bundle.putString("arg_failure_message", message);
            bundle.putBoolean("arg_failure_should_sign_out", shouldSignOut);

            errorDialog.setArguments(bundle);

            if (mIsResumed) {
                errorDialog.show(getSupportFragmentManager(), TAG);
                mAnalyticsManager.onMessage("Subscriber Data Retrieval Failure");
            } else {
                mSubscriberDataFailureTitle = title;
                mSubscriberDataFailureMessage = message;
                mSubscriberDataFailureShouldSignOut = shouldSignOut;

                mShouldShowSubscriberFailureDialogOnResume = true;
            }
        }
    }

    public void showSuppressedPermissionDialog(String title, String text) {
        // Follows the same tag reuse and state-loss commit as the alert path, but has no finish
        // flag or cancel listener. If the fragment is already added, the new text is ignored.
        this.hideIndeterminateProgress();

        SuppressedPermissionDialogFragment fragment = (SuppressedPermissionDialogFragment)
                getSupportFragmentManager().findFragmentByTag(TAG_PERMISSION_DIALOG_FRAGMENT);

        if (fragment == null) {
            fragment = new SuppressedPermissionDialogFragment();
            fragment.setCancelable(false);
        }

        if (!fragment.isAdded()) {
            Bundle arguments = new Bundle();
            arguments.putString("titleKey", title);
            arguments.putString("textKey", text);

            fragment.setArguments(arguments);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(fragment, TAG_PERMISSION_DIALOG_FRAGMENT);

            transaction.commitAllowingStateLoss();
        }
    }

    protected void showUpFrontPermissionDialog(){
        UpFrontPermissionDialogFragment upFrontPermissionDialogFragment =
                (UpFrontPermissionDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_UPFRONT_PERMISSION_FRAGMENT);

        if(upFrontPermissionDialogFragment == null) {
            upFrontPermissionDialogFragment = mTargetBehaviour.createUpFrontPermissionDialog();

            // new Handler() binds to the calling thread's Looper, so the show runs on that thread
            // 1000 ms later.
            if(mIsResumed) {
                // Show the dialog after a one second delay
                Handler mHandler = new Handler();
                UpFrontPermissionDialogFragment finalUpFrontPermissionDialogFragment = upFrontPermissionDialogFragment;

                mHandler.postDelayed(() -> showUpFrontPermissionFragment(finalUpFrontPermissionDialogFragment), 1000);
            } else {
                mShouldShowUpFrontPermissionDialogOnResume = true;
            }
        }
    }

    public void showWiFiControlDialog(int action) {
        // The tag check happens before the fragment is built. When deferred, only the action is
        // kept and the built fragment is dropped.
        if((ProfileWiFiControlAlertDialogFragment) getSupportFragmentManager().findFragmentByTag("ProfileWiFiControlAlertDialogFragment") == null) {
            ProfileWiFiControlAlertDialogFragment criticalPermsDialog =
                    new ProfileWiFiControlAlertDialogFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("wifi_control_action_key", action);
            criticalPermsDialog.setArguments(bundle);

            if (mIsResumed) {
                criticalPermsDialog.show(getSupportFragmentManager(), "ProfileWiFiControlAlertDialogFragment");
                mAnalyticsManager.onMessage("Wi-Fi Control");
            } else {
                mWiFiControlAction = action;
                mShouldShowWiFiControlDialogOnResume = true;
            }
        }
    }
    /**
     * Results come back under code 11. onRequestPermissionsResult has no case for that code, so
     * only the up-front dialog dismissal applies.
     */
    protected void triggerStartUpPermissionRequest() {
        if (mPermissionsManager.hasPendingPermissions()) {
            // Request all pending start-up permissions
            ActivityCompat.requestPermissions(this, mPermissionsManager.getPendingPermissions(), STARTUP_PERMISSION_CODE);
        }
    }

    /**
     * Ignores the intent's contents and asks the connectivity monitor again for the current state.
     */
    protected class ConnectionStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = mConnectionChecker.isConnected();
            updateConnectionStatus(connected);
        }
    }

    /**
     * No-op hook that subclasses override to react to connectivity changes.
     */
    public void updateConnectionStatus(boolean connectionState) {}

    /**
     * Changes the text of the shared progress dialog in place.
     */
    public void updateProgressDialog(String message) {
        ProgressDialogHelper.getInstance().updateProgressMessage(message, this);
    }

    /**
     * Dispatches on the intent action. It is registered only while the user is authorized and the
     * config uses policy updates.
     */
    private class PolicyUpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
            if ("subscriber_auth_error".equals(intent.getAction())) {
                processBackgroundSubscriberError(intent);
            } else if ("policy_update_notification".equals(intent.getAction())) {
                processBackgroundPolicyUpdate();
            }
        }
    }
}
