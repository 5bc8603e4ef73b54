/*
 * Drives ProfileManagementActivity under Robolectric against the policy server from the base
 * class. It covers the hand-off from sign-in to the browser, the profile list, the reset and
 * sign-out menu actions, the Wi-Fi control dialog and a refresh after the authorization is gone.
 * Four of the five tests first write a finished OAuth state into the "oauth_state" preferences
 * with signedIn, so the activity opens on the management fragment instead of the sign-in dialog.
 * Two of those also fill ProfileUpdateCache from a real update before the activity is built.
 * Screens and dialogs are looked up by fragment tag after pending transactions are flushed.
 * Asynchronous results are waited for by idling the main looper in loops bounded at 10 s.
 */
package com.velvitia.profilemanager.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;
import com.velvitia.profilemanager.SdProfileUpdateResponse;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.shaw.wififinder.R;
import com.velvitia.profilemanager.ProfileUpdateCache;
import com.velvitia.profilemanager.ProfilesTestBase;
import com.velvitia.profilemanager.SdProfileManager;
import com.velvitia.profilemanager.profiles.views.SignInDialogFragment;
import com.zaldalin.fac.api.ServerUrls;
import com.zaldalin.fac.di.OAuthHolder;
import com.zaldalin.fac.testing.ShadowAppOpsCheck;
import com.zaldalin.fac.testing.ShadowWifiSuggestions;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The "Manage Wi-Fi profiles" screen: sign in, the list, refresh, reset, sign out and its dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWifiSuggestions.class, ShadowAppOpsCheck.class})
public class ProfileManagementActivityTest extends ProfilesTestBase {

    /** A completed sign-in: the state the OAuth manager stores after the token exchange. */
    private void signedIn(long expiresAt) {
        // Builds the AppAuth chain in the order the library needs: a service configuration from
        // the app's own authorize and token URLs, an authorization request, a code response
        // carrying that request's own state, and the token exchange request made from the
        // response.
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(ServerUrls.getAuthorizeUrl()), Uri.parse(ServerUrls.getTokenUrl()));
        AuthorizationRequest authorization = new AuthorizationRequest.Builder(config, "wififinder-android",
                ResponseTypeValues.CODE, Uri.parse("wififinder-oauth:/callback")).build();
        AuthorizationResponse authorized = new AuthorizationResponse.Builder(authorization)
                .setAuthorizationCode("code").setState(authorization.state).build();
        TokenRequest request = authorized.createTokenExchangeRequest();
        // The AuthState starts from the authorization response and is then updated with a token
        // response, which gives it access and refresh tokens and the caller's expiry; the tests
        // pass an hour from now, so the token counts as unexpired.
        AuthState state = new AuthState(authorized, null);
        state.update(new TokenResponse.Builder(request).setTokenType("Bearer").setAccessToken("access")
                .setRefreshToken("refresh").setAccessTokenExpirationTime(expiresAt).build(), null);
        // commit writes synchronously, unlike apply, so the state is already stored when the
        // activity under test is built.
        context.getSharedPreferences("oauth_state", Context.MODE_PRIVATE).edit()
                .putString("auth_state", state.jsonSerializeString()).commit();
    }

    // Flushes pending fragment transactions first; without that, a fragment added during setup or
    // by a click would not be attached yet and the lookup would return null.
    private static Fragment fragment(ProfileManagementActivity activity, String tag) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks a button (android.R.id.button1 is the positive one) of the dialog shown under the tag. */
    private static void click(ProfileManagementActivity activity, String tag, int button) {
        // Idling before the lookup lets a dialog posted to the main looper get attached; idling
        // after it lets the click's handler and any work it posts run before the test checks the
        // outcome.
        idle();
        DialogFragment f = (DialogFragment) fragment(activity, tag);
        assertNotNull(tag, f);
        f.getDialog().findViewById(button).performClick();
        idle();
    }

    // The menu items sit on the management fragment's toolbar; performIdentifierAction runs the
    // item's handler directly, without opening the overflow menu.
    private static void menu(ProfileManagementActivity activity, int id) {
        Toolbar toolbar = fragment(activity, "profile_management_dialog_fragment").getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    /** A browser on the device, where AppAuth sends the sign-in. */
    private void browserInstalled() {
        // The installed package carries a signature, and its resolve info a browsable VIEW filter
        // for http and https, so code that asks the package manager for a browser finds this one.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.signatures = new Signature[]{new Signature("0102")};
        shadowOf(context.getPackageManager()).installPackage(browser);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "com.example.browser.Browser";
        info.filter = new IntentFilter(Intent.ACTION_VIEW);
        info.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        info.filter.addDataScheme("http");
        info.filter.addDataScheme("https");
        // Registered for a browsable VIEW intent on an http URI, so that query resolves to the
        // fake browser.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null))
                .addCategory(Intent.CATEGORY_BROWSABLE), info);
    }

    // With no stored sign-in, the activity opens on the sign-in dialog; its login button starts
    // AppAuth's AuthorizationManagementActivity, which relies on the browser set up by
    // browserInstalled.
    @Test
    public void signInStartsTheAuthorizationAndAFailedReturnShowsTheFailureDialog() {
        browserInstalled();
        connected();
        ProfileManagementActivity activity = Robolectric.buildActivity(ProfileManagementActivity.class).setup().get();
        assertTrue(fragment(activity, "sign_in_dialog_fragment") instanceof SignInDialogFragment);

        fragment(activity, "sign_in_dialog_fragment").getView().findViewById(R.id.login_button).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("net.openid.appauth.AuthorizationManagementActivity", started.getComponent().getClassName());

        // Stands in for AppAuth's return: an ACCESS_DENIED error intent addressed back to this
        // activity with the action it handles auth responses under, started as a new activity.
        Intent denied = AuthorizationException.AuthorizationRequestErrors.ACCESS_DENIED.toIntent()
                .setClass(context, ProfileManagementActivity.class).setAction("com.velvitia.oauth.handle_auth_response");
        ActivityController<ProfileManagementActivity> returned = Robolectric.buildActivity(ProfileManagementActivity.class, denied).setup();
        assertNotNull(fragment(returned.get(), "oauth_failure_dialog"));
        // Once dismissed, a rotation does not take the same answer again.
        click(returned.get(), "oauth_failure_dialog", android.R.id.button1);
        // recreate goes through save and restore with the same launch intent; the assertion checks
        // that the dismissed dialog is rebuilt from neither.
        returned.recreate();
        assertNull(fragment(returned.get(), "oauth_failure_dialog"));
    }

    @Test
    public void theListShowsTheStatusesAndAFailedRowExplainsItsResult() {
        signedIn(System.currentTimeMillis() + 3600000);
        // The real update's response goes into the cache before the activity is built, so the list
        // is filled when it opens.
        ProfileUpdateCache.getInstance().updateResponse(update());
        ProfileManagementActivity activity = Robolectric.buildActivity(ProfileManagementActivity.class).setup().get();

        RecyclerView list = fragment(activity, "profile_management_dialog_fragment").getView().findViewById(R.id.list);
        // Robolectric does no layout on its own, so the RecyclerView is measured and laid out into
        // 1000 by 2000 px to create its child views; without this, getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(4, list.getAdapter().getItemCount());
        // Of the four rows, the third (index 2) is the failed one.
        View failed = list.getChildAt(2);
        assertEquals("Provider Secure", ((TextView) failed.findViewById(R.id.row_name)).getText().toString());
        failed.performClick();
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The row's dialog message is the profile_action_failure string formatted with that row's
        // result code, 304 here.
        assertEquals(activity.getString(R.string.profile_action_failure, 304), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void resetRemovesTheProfilesAndSignOutReturnsToSignIn() {
        signedIn(System.currentTimeMillis() + 3600000);
        ProfileUpdateCache.getInstance().updateResponse(update());
        ProfileManagementActivity activity = Robolectric.buildActivity(ProfileManagementActivity.class).setup().get();

        // Reset is confirmed through its dialog's positive button. Removing the suggestions is
        // asynchronous, so the looper is idled until the Wi-Fi manager's list is empty or 10 s
        // pass, and the check is repeated so that a timeout fails the test.
        menu(activity, R.id.profile_reset);
        click(activity, "profile_reset_dialog_fragment", android.R.id.button1);
        long end = System.currentTimeMillis() + 10000;
        while (!wifi.getNetworkSuggestions().isEmpty() && System.currentTimeMillis() < end) idle();
        assertTrue(wifi.getNetworkSuggestions().isEmpty());

        // Sign-out, once confirmed, must bring back the sign-in dialog and leave the SDK with no
        // stored credentials.
        menu(activity, R.id.profile_sign_out);
        click(activity, "sign_out_dialog_fragment", android.R.id.button1);
        idle();
        assertTrue(fragment(activity, "sign_in_dialog_fragment") instanceof SignInDialogFragment);
        assertTrue(!SdProfileManager.sdProfileManager().hasUserCredentials());
    }

    @Test
    public void wifiControlManageOpensSettingsAndTheReturnRechecksThePolicy() {
        signedIn(System.currentTimeMillis() + 3600000);
        connected();
        // Status 2008 in the cache makes the activity show the Wi-Fi control dialog as it opens; a
        // Settings activity is registered so that ACTION_SETTINGS resolves when the positive
        // button is clicked.
        ProfileUpdateCache.getInstance().updateResponse(new SdProfileUpdateResponse(2008));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "com.android.settings.Settings";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settingsApp);
        ProfileManagementActivity activity = Robolectric.buildActivity(ProfileManagementActivity.class).setup().get();

        click(activity, "ProfileWiFiControlAlertDialogFragment", android.R.id.button1);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        // Even a cancelled result from settings is expected to trigger the recheck; the loop waits
        // until the cached status becomes 2000 or 10 s pass.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        long end = System.currentTimeMillis() + 10000;
        while (ProfileUpdateCache.getInstance().getProfileMgrStatus() != 2000 && System.currentTimeMillis() < end) idle();
        assertEquals(2000, ProfileUpdateCache.getInstance().getProfileMgrStatus());
    }

    @Test
    public void aRefreshAfterTheAuthorizationIsLostShowsTheSubscriberFailureDialog() {
        signedIn(System.currentTimeMillis() + 3600000);
        connected();
        ProfileManagementActivity activity = Robolectric.buildActivity(ProfileManagementActivity.class).setup().get();
        // The authorization is cleared only after the activity has opened, so the refresh from the
        // toolbar menu fails to get subscriber data; the loop waits up to 10 s for the failure
        // dialog to be attached.
        OAuthHolder.getOAuthManager().clearAuthState();

        menu(activity, R.id.profile_refresh);
        long end = System.currentTimeMillis() + 10000;
        while (fragment(activity, "subscriber_data_failure_dialog") == null && System.currentTimeMillis() < end) idle();
        assertNotNull(fragment(activity, "subscriber_data_failure_dialog"));
    }
}
