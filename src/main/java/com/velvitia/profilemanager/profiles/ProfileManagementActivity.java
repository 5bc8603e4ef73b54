/*
 * Hosts the profile-management popup and swaps one shared fragment container between a sign-in
 * fragment and a profile-list fragment, depending on whether OAuth authorization is in place. A
 * confirmed sign-in starts authorization. The returning intent is handled in onCreate, and on
 * success the list fragment is shown with a refresh requested. A refresh fetches subscriber data
 * and stores its credentials with the profile manager. Unless the completion code is 403 or 404,
 * it then updates all profiles, and each update response becomes a dialog or toast and is pushed
 * to the list fragment. A failure that forces sign-out clears authorization and then either
 * restarts the app or returns to sign-in.
 */
package com.velvitia.profilemanager.profiles;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BasePopupActivity;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.oauth.views.OAuthFailureDialogFragment;
import com.zaldalin.fac.utils.ToastHelper;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.logging.LogManager;
import com.shaw.wififinder.R;
import com.velvitia.profilemanager.SdProfileStatus;
import com.velvitia.profilemanager.SdProfileUpdateResponse;
import com.velvitia.profilemanager.profiles.views.ProfileManagementFragment;
import com.velvitia.profilemanager.profiles.views.ResetProfilesDialogFragment;
import com.velvitia.profilemanager.profiles.views.SignInDialogFragment;
import com.velvitia.profilemanager.profiles.views.SignOutDialogFragment;
import com.velvitia.profilemanager.subscriber.SubscriberDataListener;
import com.velvitia.profilemanager.subscriber.SubscriberDataManager;
import com.velvitia.profilemanager.subscriber.data.SubscriberData;
import flavor.BuildFlavor;

/**
 * Serves as the listener for the profile fragment, the subscriber fetch and the sign-in, sign-out,
 * reset and OAuth-failure dialogs; ProfileManagementFragment casts its attached context to
 * ProfileManagementListener and throws if this activity stops implementing it.
 */
public class ProfileManagementActivity extends BasePopupActivity implements ProfileManagementFragment.ProfileManagementListener,
        SubscriberDataListener, SignInDialogFragment.OnSignInRequestListener, SignOutDialogFragment.OnSignOutListener,
        ResetProfilesDialogFragment.OnResetProfilesListener,
        OAuthFailureDialogFragment.DismissListener {

    /**
     * Comes from the build flavor given by the default UI factory; only onRefreshRequested uses
     * it, passing this activity as the callback for the fetch.
     */
    private final SubscriberDataManager subscriberManager;

    /**
     * Assigned by showProfileManagementFragment; refreshProfileResponse uses it without a null
     * check, so that method expects the list fragment to have been shown first.
     */
    private ProfileManagementFragment profileFragment;
    private SignInDialogFragment signInFragment;
    /**
     * Holds a deferred OAuth failure dialog when one was requested while the activity was not
     * resumed; onResume shows it once and clears the flag.
     */
    private boolean pendingOAuthFailure = false;
    private String failureMessage;

    /**
     * Public no-argument constructor that the system uses to create the activity; it passes the
     * default UI factory as the build flavor.
     */
    public ProfileManagementActivity() {
        this(UiFactories.createDefaultUiFactory());
    }
    
    private ProfileManagementActivity(BuildFlavor flavor) {
        subscriberManager = flavor.getProfileSubscriber();
    }

    @Override
    public void onSubscriberDataResponse(SubscriberData subscriberData) {
        // Stored credentials complete through handleSubscriberStatus with a status code, and that
        // code decides whether profiles get updated or a failure is shown.
        if (subscriberData.hasCredentials()) {
            mSdProfileManager.storeUserCredentials(subscriberData.getUserName(),
                    subscriberData.getPassword(), subscriberData.getSessionId(), subscriberData.getServiceId(),
                    subscriberData.getRefreshToken(), this::handleSubscriberStatus);
        } else {
            // A server-supplied message wins; only when it is null is a local string chosen, the
            // sign-out variant when sign-out is required.
            String message = subscriberData.getErrorMessage();

            if (message == null) {
                int messageId = subscriberData.isSignOutRequired()
                                ?    R.string.subscriber_data_retrieval_error_sign_out_message
                                :    R.string.subscriber_data_retrieval_error_message;

                message = getString(messageId);
            }

            // The same sign-out flag goes to showSubscriberFailure, which then also signs out of
            // OAuth.
            showSubscriberFailure(
                    getString(R.string.subscriber_data_retrieval_error_title),
                    message, subscriberData.isSignOutRequired());
        }
    }

    @Override
    public void onSubscriberDataRetrievalError(int reason, boolean forceSignOut) {
        String message;

        // Forced sign-out takes precedence over the reason: with forceSignOut true, a reason of
        // 102 still gets the sign-out message, not the offline one.
        if (forceSignOut) {
            message = getString(R.string.subscriber_data_retrieval_error_sign_out_message);
        } else {
            message = getString(R.string.subscriber_data_retrieval_error_message);

            // 102: no internet connection
            if (reason == 102) {
                message = getString(R.string.error_message_profile_management_no_internet);
            }
        }

        showSubscriberFailure(getString(R.string.subscriber_data_retrieval_error_title), message, forceSignOut);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 5005 and 5007 start a policy update check only when connected; offline they do
        // nothing and leave the updating flag as it was. Codes 5006 and 5008 remove all profiles
        // whatever the connectivity. super is not called, hence the lint suppression.
        switch (requestCode) {
            case 5005:
            case 5007:  {
                if (mConnectionChecker.isConnected()) {
                    // While set, onRefreshRequested ignores new refresh requests.
                    mIsUpdatingProfiles = true;
                    mSdProfileManager.checkForPolicyUpdates(this);
                    profileFragment.showLoading();
                }
                break;
            }
            case 5008:
            case 5006: {
                mIsRemovingProfiles = true;
                mSdProfileManager.removeAllProfiles(this);
            }
        }
    }

    /**
     * Only a forced sign-out changes state: the target configuration chooses between restarting
     * the app and resetting local state and showing sign-in. The list fragment is refreshed from
     * the cache in every case.
     */
    @Override
    public void onSubscriberDataFailureDialogDismissed(boolean forceSignOut) {
        if (forceSignOut) {
            if (mTargetConfig.shouldRestartOnSignOut()) {
                restartApp(true);
            } else {
                resetAppOnSignOut();
                showSignInFragment(null);
            }
        }

        refreshProfileResponse();
    }


    @Override
    public void onProfileUpdateResponse(SdProfileUpdateResponse response) {
        // The base class handles the response first; this override only adds user feedback and
        // then refreshes the list.
        super.onProfileUpdateResponse(response);

        int requestType = response.getRequestType();
        int profileMgrStatus = response.getProfileMgrStatus();

        // The installation-enabled check comes before the success check, so even a successful
        // response shows the disabled dialog when installation is off.
        if (!mSdProfileManager.isProfileInstallationEnabled()) {
            String title = getString(R.string.profile_management_dialog_title);
            String message = getString(R.string.profile_management_dialog_disabled);

            showAlertDialog(title,message);
        } else if (!response.isSuccessful()) {

            // 2008: no Wi-Fi control, 501: profile removal request
            if (profileMgrStatus == 2008) {
                if (requestType == 501) {
                    // The argument is 1 for request type 501 and 0 for any other type; e.g. status
                    // 2008 with request type 501 calls showWiFiControlDialog(1).
                    showWiFiControlDialog(1);
                } else {
                    showWiFiControlDialog(0);
                }
            } else {
                // Any other failure gets a short toast whose text depends only on whether the
                // request type was 501.
                int msgID = (requestType == 501) ?
                        R.string.profiles_removal_failure : R.string.profiles_update_failure;
                String message = getString(msgID);
                ToastHelper.getInstance().show(this, message, Toast.LENGTH_SHORT);
            }

        }

        // Runs after success and failure alike, so the list fragment always shows the cached
        // response.
        refreshProfileResponse();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before showing, so one deferral leads to at most one dialog.
        if (pendingOAuthFailure) {
            pendingOAuthFailure = false;
            showOAuthFailureDialog(failureMessage);
        }
    }

    /**
     * When a dialog with this tag already exists nothing happens, so a later failure neither
     * duplicates it nor changes its message.
     */
    private void showOAuthFailureDialog(String message) {
        //ensure that there is only one instance of the dialog
        OAuthFailureDialogFragment oauthFailureDialog = (OAuthFailureDialogFragment)
                    getSupportFragmentManager().findFragmentByTag("oauth_failure_dialog");

        if (oauthFailureDialog == null) {
            oauthFailureDialog = new OAuthFailureDialogFragment();
            Bundle args = new Bundle();
            args.putString("arg_failure_message", message);
            oauthFailureDialog.setArguments(args);

            // When not resumed, the fragment built above is discarded and only the message is
            // kept; onResume builds a new one from failureMessage.
            if (mIsResumed) {
                oauthFailureDialog.show(getSupportFragmentManager(), "oauth_failure_dialog");
            } else {
                failureMessage = message;
                pendingOAuthFailure = true;
            }
        }
    }

    /**
     * Puts the sign-in fragment into its progress state while authorization runs, and
     * hideSignInDialog reverses it; before the fragment exists both do nothing.
     */
    private void dismissSignInDialog() {
        if (signInFragment == null) {
            return;
        }

        signInFragment.showProgress();
    }

    private void showErrorAlert(String errorMessage) {
        showAlertDialog(getString(R.string.manage_wifi_profiles_title), errorMessage);
    }

    private void handleProfileConflict(String conflictName) {
        showProfileConflictDialog(conflictName);
    }

    private void handleProfileRemovalError(String errorProfileName) {
        showProfileRemovalErrorDialog(errorProfileName);
    }

    /**
     * Handles the intent the activity was started with; onCreate calls it only on a fresh start,
     * so recreation does not process the same response twice. A cancellation, a null intent and
     * any other action all leave state unchanged.
     */
    private void handleAuthIntent(Intent authIntent) {
        if (authIntent == null) {
            return;
        }

        String intentAction = authIntent.getAction();

        if("com.velvitia.oauth.handle_auth_cancelled".equals(intentAction)) {
            // Nothing to do when sign-in was cancelled.
        } else if("com.velvitia.oauth.handle_auth_response".equals(intentAction)) {
            // Connectivity is checked before the response is exchanged, so an offline device fails
            // at once with the offline message.
            if(!mConnectionChecker.isConnected()) {
                handleSignInFailure(getString(R.string.sign_in_offline_description));
                return;
            }

            dismissSignInDialog();
            // The exchange reports a success flag and a status code, and both go to
            // onSignInResult.
            mOAuthManager.handleAuthorizationResponse(authIntent,
                    (success, statusCode) -> onSignInResult(success, statusCode));
        }
    }

    /**
     * Common failure path: it ends the sign-in progress state, records a failed sign-in in
     * analytics, and shows the failure dialog or defers it until resume.
     */
    private void handleSignInFailure(String message) {
        hideSignInDialog();
        failureMessage = message;
        mAnalyticsManager.trackSignIn(false);
        showOAuthFailureDialog(message);
    }

    private void hideSignInDialog() {
        if (signInFragment != null) {
            signInFragment.hideProgress();
        }
    }

    /**
     * On success the list fragment is shown with fromLogin true, so it requests a refresh as soon
     * as its view is created. On failure the status code picks the message: 204 gives the retry
     * text, 202 and 203 the client-certificate text, and any other code the default text.
     */
    private void onSignInResult(boolean result, int statusCode) {
        if (result) {
            mAnalyticsManager.trackSignIn(true);
            showProfileManagementFragment(null, true);
        } else {
            int signInErrorMessageId;

            switch (statusCode) {
                case 204: {
                    signInErrorMessageId = R.string.sign_in_generic_error_retry;
                    break;
                }
                case 202:
                case 203: {
                    signInErrorMessageId = R.string.sign_in_error_client_certificate;
                    break;
                }
                default : {
                    signInErrorMessageId = R.string.sign_in_generic_error_default;
                    break;
                }
            }

            handleSignInFailure(getString(signInErrorMessageId));
        }
    }

    /**
     * Error callback passed to startAuthorization; it logs the code and shows the default sign-in
     * error.
     */
    private void onAuthorizationError(int error) {
        Timber.e("OAuth authorization error, code: %1$d", error);
        handleSignInFailure(getString(R.string.sign_in_generic_error_default));
    }

    /**
     * Completion callback of storeUserCredentials: codes 403 and 404 show a subscriber failure
     * that does not force sign-out, and every other code goes on to update all profiles.
     */
    private void handleSubscriberStatus(int errorCode) {
        if (errorCode == 403 || errorCode == 404) {
            showSubscriberFailure(getString(R.string.subscriber_data_retrieval_error_title),
                    getString(R.string.subscriber_data_retrieval_error_message), false);
        }else {
            mSdProfileManager.updateAllProfiles(this);
        }
    }

    /**
     * After a restore the fragment is found by tag, and setRetainInstance in the fragment keeps
     * the same instance. Otherwise an existing instance is reused, and a new one is created only
     * when none exists.
     */
    private void showProfileManagementFragment(Bundle savedInstanceState, boolean fromLogin) {
        if (savedInstanceState != null) {
            profileFragment = (ProfileManagementFragment)getSupportFragmentManager()
                    .findFragmentByTag("profile_management_dialog_fragment");
        } else if (profileFragment == null) {
            profileFragment = new ProfileManagementFragment();
        }

        // The arguments are replaced on every call, so the fromLogin of the latest call decides
        // whether the fragment refreshes when its view is created.
        Bundle arguments = new Bundle();
        arguments.putBoolean("arg_update_profiles", fromLogin);
        profileFragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, profileFragment, "profile_management_dialog_fragment");
        transaction.commit();

        // 2009: profile management disabled, 2008: no Wi-Fi control
        int pmStatus = mProfileResponseManager.getProfileMgrStatus();
        // The cached manager status is checked once the list is committed, so a disabled or
        // no-control state is reported as soon as the list appears; the disabled case also cancels
        // profile notifications.
        if (pmStatus == 2009) {
            mProfileNotificationManager.cancelNotifications();
            String title = getString(R.string.profile_management_dialog_title);
            String message = getString(R.string.profile_management_dialog_disabled);
            showAlertDialog(title,message);
        } else if (pmStatus == 2008) {
            showWiFiControlDialog(0);
        }

    }

    /**
     * Follows the same restore, reuse or create rule as showProfileManagementFragment, but for the
     * sign-in fragment.
     */
    private void showSignInFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            signInFragment = (SignInDialogFragment)getSupportFragmentManager()
                    .findFragmentByTag("sign_in_dialog_fragment");
        } else if (signInFragment == null) {
            signInFragment = new SignInDialogFragment();
        }

        // Clears any progress state left from an earlier attempt before the fragment is shown
        // again.
        hideSignInDialog();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, signInFragment, "sign_in_dialog_fragment");
        transaction.commit();
    }



    /**
     * Shared by all subscriber failure paths: it clears the updating flag so the user can refresh
     * again, signs out of OAuth only when forced, then shows the failure dialog.
     */
    private void showSubscriberFailure(String title, String message, boolean forceSignOut) {
        mIsUpdatingProfiles = false;

        if (forceSignOut) {
            mOAuthManager.signOut();
        }

        showSubscriberFailureDialog(title, message, forceSignOut);
    }

    /**
     * Pushes the cached response into the list fragment, which then chooses between its empty and
     * list states.
     */
    private void refreshProfileResponse() {
        SdProfileUpdateResponse response = mProfileResponseManager.getResponse();
        profileFragment.updateResponse(response);
    }

    //region Profile Adapter
    @Override
    public void onProfileStatusResult(SdProfileStatus statusItem) {
        // For removal actions, only a non-success result is reported, naming the profile. For any
        // other action, the result code picks the feedback: 302 opens the conflict dialog, 305 and
        // 307 have their own messages, the listed codes get a generic message with the code filled
        // in, and any unlisted code shows nothing.
        switch (statusItem.getAction()) {
            // 202: profile removal, 300: success
            case 202:
                if (statusItem.getActionResult() != 300) {
                    handleProfileRemovalError(statusItem.getName());
                }
                break;
            default:
                switch (statusItem.getActionResult()) {
                    case 302:
                        handleProfileConflict(statusItem.getName());
                        break;
                    case 303:
                    case 304:
                    case 306:
                    case 308:
                    case 309:
                    case 310:
                    case 311:
                    case 312:
                        int resultCode = statusItem.getActionResult();
                        // E.g. a result of 309 formats profile_action_failure with 309 as its
                        // argument.
                        String message = getString(R.string.profile_action_failure, resultCode);
                        showErrorAlert(message);
                        break;
                    case 305:
                        String message2 = getString(R.string.profile_management_screenlock_error);
                        showErrorAlert(message2);
                        break;
                    case 307:
                        String message3 = getString(R.string.profile_management_passpoint_not_supported);
                        showErrorAlert(message3);
                        break;
                }
                break;
        }
    }
    //endregion

    //region Dialog alert callbacks
    @Override
    public void onProfilesReset() {
        // Does the same as activity results 5006 and 5008; the removal flag makes onResetRequested
        // ignore further requests.
        mIsRemovingProfiles = true;
        mSdProfileManager.removeAllProfiles(this);
    }

    @Override
    public void onSignInRequested(boolean isConfirmed) {
        // Declining closes the popup. Confirming checks connectivity first, then puts the sign-in
        // fragment into progress and starts authorization, passing this activity class.
        if (isConfirmed) {
            if(!mConnectionChecker.isConnected()) {
                handleSignInFailure(getString(R.string.sign_in_offline_description));
                return;
            }
            
            dismissSignInDialog();
            mOAuthManager.startAuthorization(this, ProfileManagementActivity.class,
                    this::onAuthorizationError);
        } else {
            finish();
        }
    }


    @Override
    public void onRefreshRequested() {
        // Prevents overlapping fetches: a second refresh, such as a swipe during loading, is
        // ignored while an update is in progress.
        if (mIsUpdatingProfiles) {
            return;
        }

        mIsUpdatingProfiles = true;
        LogManager.d("Token Refresh", "Call to Subscriber API on profile refresh");
        subscriberManager.fetch(this);
        mAnalyticsManager.trackProfileRefresh();
    }

    @Override
    public void onSignOut() {
        // The list fragment is refreshed from the cache before the sign-in fragment replaces it.
        resetAppOnSignOut();
        refreshProfileResponse();
        showSignInFragment(null);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onResetRequested() {
        // No reset dialog is offered while a removal is in progress.
        if (mIsRemovingProfiles) {
            return;
        }

        ResetProfilesDialogFragment alert = new ResetProfilesDialogFragment();
        alert.show(getSupportFragmentManager(), "profile_reset_dialog_fragment");
    }

    @Override
    public void onSignOutRequested() {
        SignOutDialogFragment alert = new SignOutDialogFragment();
        alert.show(getSupportFragmentManager(), "sign_out_dialog_fragment");
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On large screens, touching outside the popup does not close it.
        if (ScreenUtils.isLargeScreen()) {
            setFinishOnTouchOutside(false);
        }

        // Authorization state decides which fragment fills the container.
        if (mOAuthManager.isAuthorized()) {
            showProfileManagementFragment(savedInstanceState, false);
        } else {
            showSignInFragment(savedInstanceState);
        }

        // The launch intent is handled only on a fresh start; after recreation the same intent
        // would otherwise be processed again.
        if (savedInstanceState == null) {
            handleAuthIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The OAuth manager is disposed after the base teardown.
        mOAuthManager.dispose();
    }

    @Override
    public void onDismissed() {

    }
}
