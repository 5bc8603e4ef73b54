/*
 * Runs the splash, main, product info and profile management screens far enough to show their
 * dialogs, then answers those dialogs. Each answer is checked through fragments, started intents
 * and stored settings. Dialogs are found by tag after pending transactions are flushed, and
 * idleFor advances the main looper so delayed posts have run. The base class resets the app's
 * singletons before each test. The After method here also clears ProfileUpdateCache's instance,
 * because a test puts a status into it that would otherwise last for the whole process.
 */
package com.zaldalin.fac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;
import com.velvitia.profilemanager.ProfileUpdateCache;
import com.velvitia.profilemanager.SdProfileUpdateResponse;
import com.velvitia.profilemanager.profiles.ProfileManagementActivity;
import com.zaldalin.fac.api.ServerUrls;
import com.zaldalin.fac.connect.product.ConsumableLookup;
import com.zaldalin.fac.connect.product.ProductInfoActivity;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.finder.MapViewState;
import com.zaldalin.fac.registration.views.RegistrationChoiceFragment;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.GrantTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The dialogs BaseActivity and the splash and main screens show, with the answers their code handles. */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest extends AppStartTestBase {

    @After
    public void noProfileUpdate() throws Exception {
        clear(ProfileUpdateCache.class, "instance");
    }

    /**
     * The cast means the tag must name a DialogFragment, or the call throws; a missing tag gives
     * null.
     */
    private static DialogFragment dialog(BaseActivity activity, String tag) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void upFrontPermissionDialogExplainsThenAsksOncePerVersion() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        // Advancing 1100 ms lets the splash screen's delayed start run; with no permissions
        // granted, it shows the up-front dialog with one entry.
        idleFor(1100);
        DialogFragment upFront = dialog(splash, BaseActivity.TAG_UPFRONT_PERMISSION_FRAGMENT);
        assertEquals(1, ((LinearLayout) upFront.getView().findViewById(R.id.permissions_container)).getChildCount());

        upFront.getView().findViewById(R.id.permissions_continue_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The continue button asks the system for the permissions with request code 11, location
        // first.
        assertEquals(11, request.requestCode);
        assertEquals(location[0], request.requestedPermissions[0]);

        // Granted: the dialog goes and the start goes on to the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Robolectric does not deliver a permission result by itself, so the test grants the
        // permission and calls onRequestPermissionsResult with the same code. After a pause and
        // resume, the main screen has been started.
        splash.onRequestPermissionsResult(11, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(dialog(splash, BaseActivity.TAG_UPFRONT_PERMISSION_FRAGMENT));
        controller.pause().resume();
        assertEquals(SideMenuContainerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Taken away later: the next start asks the system straight away.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        // Clearing the static flag lets a new splash screen ask again; the test expects a direct
        // system request with code 11 and no explaining dialog.
        BaseActivity.recentlyRequestedAllPermissions = false;
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idleFor(1100);
        assertNull(dialog(again, BaseActivity.TAG_UPFRONT_PERMISSION_FRAGMENT));
        assertEquals(11, shadowOf(again).getLastRequestedPermission().requestCode);
    }

    /** Shows the registration choice as the finder does on a start with hotspots pending and clicks the answer. */
    private static SideMenuContainerActivity choose(int button) {
        // Each call starts the main screen afresh, so a test can call it twice and see whether the
        // choice is offered again.
        grantStartupPermissions();
        SideMenuContainerActivity main = SideMenuContainerActivityTest.start(null);
        // showPendingAction returns true here because it shows the registration choice; the
        // clicked button must close the dialog and turn off hotspots on the map state.
        assertTrue(main.showPendingAction());
        DialogFragment choice = dialog(main, "RegistrationChoiceFragment");
        assertTrue(choice instanceof RegistrationChoiceFragment);
        choice.getView().findViewById(button).performClick();
        idleFor(10);
        assertNull(dialog(main, "RegistrationChoiceFragment"));
        assertFalse(MapViewState.getInstance().isShowHotspots());
        return main;
    }

    @Test
    public void registrationChoiceLaterAsksAgainAlreadyRegisteredDoesNot() {
        // Later leaves the customer unregistered, so the next start offers the choice again;
        // already registered stores the flag, and the start after that has nothing pending.
        choose(R.id.register_later_button);
        assertFalse(SettingsHolder.getSettings().isCustomerRegistered());

        choose(R.id.already_registered_button);
        assertTrue(SettingsHolder.getSettings().isCustomerRegistered());

        SideMenuContainerActivity main = SideMenuContainerActivityTest.start(null);
        assertFalse(main.showPendingAction());
    }

    @Test
    public void registerNowOpensTheRegistrationForm() {
        // Register now opens the registration form in a browser through a VIEW intent and does not
        // yet record the customer as registered.
        SideMenuContainerActivity main = choose(R.id.register_now_button);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.wifi-provider.example/internet/wifi/registerdevices/newform", browser.getDataString());
        assertFalse(SettingsHolder.getSettings().isCustomerRegistered());
    }

    @Test
    public void alertDialogOkClosesItAndOnlyTheFinishingKindClosesItsScreen() {
        // A data update cut short (its stored flag outlived it): the main screen warns that the data must be installed again.
        RuntimeEnvironment.getApplication().getSharedPreferences("DataSetPlist", 0).edit().putString("updateInProgress", "true").commit();
        grantStartupPermissions();
        SideMenuContainerActivity main = SideMenuContainerActivityTest.start(null);
        // The main screen passes the warning text in the textKey argument; OK only dismisses the
        // alert and leaves the main screen running.
        DialogFragment alert = dialog(main, "alert_dialog_fragment");
        assertEquals(main.getString(R.string.data_state_is_corrupt_must_re_install_data_), alert.getArguments().getString("textKey"));
        ((android.app.AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertNull(dialog(main, "alert_dialog_fragment"));
        assertFalse(main.isFinishing());

        // An empty PRODUCTDATA list makes ProductInfoActivity show the same alert fragment, whose
        // OK also finishes the activity.
        ProductInfoActivity info = Robolectric.buildActivity(ProductInfoActivity.class,
                new Intent().putExtra("product_data", ConsumableLookup.parseProductData("{\"PRODUCTDATA\":[]}"))).setup().get();
        alert = dialog(info, "alert_dialog_fragment");
        ((android.app.AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertTrue(info.isFinishing());
    }

    @Test
    public void wiFiControlDialogManageOpensTheDeviceSettingsAndLaterIsRemembered() {
        // Unlike signedIn in the profile test, this state comes from a bare configuration and a
        // refresh-token request, with no authorization response; it still carries an access token
        // that stays valid for an hour.
        AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                Uri.parse(ServerUrls.getAuthorizeUrl()), Uri.parse(ServerUrls.getTokenUrl()));
        TokenRequest request = new TokenRequest.Builder(config, "wififinder-android")
                .setGrantType(GrantTypeValues.REFRESH_TOKEN).setRefreshToken("refresh").build();
        AuthState state = new AuthState(config);
        state.update(new TokenResponse.Builder(request).setTokenType("Bearer").setAccessToken("access")
                .setRefreshToken("refresh").setAccessTokenExpirationTime(System.currentTimeMillis() + 3600000).build(), null);
        RuntimeEnvironment.getApplication().getSharedPreferences("oauth_state", 0).edit()
                .putString("auth_state", state.jsonSerializeString()).commit();
        // The last profile update found the app without Wi-Fi control.
        ProfileUpdateCache.getInstance().updateResponse(new SdProfileUpdateResponse(2008));
        // A Settings activity is registered so that ACTION_SETTINGS resolves when Manage is
        // clicked.
        ResolveInfo deviceSettings = new ResolveInfo();
        deviceSettings.activityInfo = new ActivityInfo();
        deviceSettings.activityInfo.packageName = "com.android.settings";
        deviceSettings.activityInfo.name = "com.android.settings.Settings";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_SETTINGS), deviceSettings);

        ProfileManagementActivity activity = Robolectric.buildActivity(ProfileManagementActivity.class).setup().get();
        idleFor(10);
        android.app.AlertDialog shown = (android.app.AlertDialog) dialog(activity, "ProfileWiFiControlAlertDialogFragment").getDialog();
        TextView detail = shown.findViewById(R.id.wifi_control_detail);
        // The detail text needs LinkMovementMethod so the links inside it respond to taps.
        assertTrue(detail.getMovementMethod() instanceof LinkMovementMethod);
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
        // Manage starts device settings for a result, with request code 5007.
        assertEquals(5007, settings.requestCode);

        // A second activity shows the dialog again, since the cached status has not changed; its
        // negative button, Later, must store MANAGEWIFILATER as true in AppSettingsFile.
        activity = Robolectric.buildActivity(ProfileManagementActivity.class).setup().get();
        idleFor(10);
        ((android.app.AlertDialog) dialog(activity, "ProfileWiFiControlAlertDialogFragment").getDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(10);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("AppSettingsFile", 0).getBoolean("MANAGEWIFILATER", false));
    }
}
