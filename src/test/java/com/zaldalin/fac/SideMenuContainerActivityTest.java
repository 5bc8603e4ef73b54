/*
 * Drives the main screen, reached by starting SplashScreen with an optional intent action and
 * following it through to SideMenuContainerActivity, and checks what the side menu and incoming
 * actions open. Robolectric shadows set device features, cameras and permissions and record
 * started intents, so each test sees which screen would open without running it. Before each test,
 * the notification database and profile update cache singletons are reset through reflection, so
 * state from one test does not reach the next.
 */
package com.zaldalin.fac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.shaw.wififinder.R;
import com.velvitia.profilemanager.ProfileUpdateCache;
import com.velvitia.profilemanager.SdProfileUpdateResponse;
import com.velvitia.profilemanager.models.Profile;
import com.velvitia.profilemanager.profiles.ProfileManagementActivity;
import com.zaldalin.fac.about.AboutActivity;
import com.zaldalin.fac.finder.FavouritesActivity;
import com.zaldalin.fac.finder.maps.MapKeyActivity;
import com.zaldalin.fac.finder.views.FinderFragment;
import com.zaldalin.fac.help.contextual.HelpContextualActivity;
import com.zaldalin.fac.push.PushNotificationsActivity;
import com.zaldalin.fac.push.models.StoredNotification;
import com.zaldalin.fac.settings.SettingsActivity;
import com.zaldalin.fac.utils.localstorage.StoredNotificationsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Field;

/** The main screen's side menu and the actions it handles, reached from the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuContainerActivityTest extends AppStartTestBase {

    @Before
    public void granted() throws Exception {
        grantStartupPermissions();
        // Nulls each singleton's instance field; otherwise notifications inserted or an update
        // response cached in one test would still be there in the next.
        for (Class<?> type : new Class<?>[]{StoredNotificationsDatabase.class, ProfileUpdateCache.class}) {
            Field f = type.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static SideMenuContainerActivity start(String action) {
        // A null action gives a plain launch; any other action is what the main screen then reacts
        // to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).setAction(action);
        return mainScreen(splash(intent));
    }

    static Menu menu(SideMenuContainerActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /** Taps the item in the open side menu; returns the class of the activity it starts, or null. */
    static String tap(SideMenuContainerActivity activity, int item) {
        // Opens the menu first so the tap matches a real selection; the idle afterwards lets
        // delayed work from the click run before the started intent is read.
        activity.openSideMenu();
        menu(activity).performIdentifierAction(item, 0);
        idleFor(300);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null both when nothing was started and when the intent names no component.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        SideMenuContainerActivity activity = start(null);
        assertEquals(ProfileManagementActivity.class.getName(), tap(activity, R.id.profiles));
        assertEquals(PushNotificationsActivity.class.getName(), tap(activity, R.id.notifications));
        assertEquals(FavouritesActivity.class.getName(), tap(activity, R.id.favourites));
        assertEquals(MapKeyActivity.class.getName(), tap(activity, R.id.map_key));
        assertEquals(SettingsActivity.class.getName(), tap(activity, R.id.settings));
        assertEquals(HelpContextualActivity.class.getName(), tap(activity, R.id.help));
        assertEquals(AboutActivity.class.getName(), tap(activity, R.id.about));
        // Find hotspots starts no activity; instead it puts FinderFragment in the content frame,
        // checks its item and closes the menu.
        assertNull(tap(activity, R.id.find_hotspots));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FinderFragment);
        assertTrue(menu(activity).findItem(R.id.find_hotspots).isChecked());
        assertFalse(activity.isSideMenuOpen());

        // Back closes the side menu first; on the finder with nothing left to close it leaves the app.
        activity.openSideMenu();
        // Two presses: the first closes the open menu and the second finishes the activity;
        // isFinishing is asserted false before each press, which shows that the first press did
        // not leave the app.
        for (int press = 0; press < 2; press++) {
            assertFalse(activity.isFinishing());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idleFor(300);
        }
        assertFalse(activity.isSideMenuOpen());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void augmentedRealityStaysHiddenOnADeviceWithoutItsSensors() {
        SideMenuContainerActivity activity = start(null);
        // Without the sensor features that the next test sets, the item stays hidden while the
        // other items show.
        assertFalse(menu(activity).findItem(R.id.augmented_reality).isVisible());
        assertTrue(menu(activity).findItem(R.id.notifications).isVisible());
    }

    @Test
    public void augmentedRealityAsksForTheCameraAndARefusalForGoodOffersTheSettings() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // These three sensor features plus a back-facing camera are what make the item visible in
        // this test.
        for (String feature : new String[]{PackageManager.FEATURE_SENSOR_GYROSCOPE, PackageManager.FEATURE_SENSOR_ACCELEROMETER,
                PackageManager.FEATURE_SENSOR_COMPASS}) {
            shadowOf(pm).setSystemFeature(feature, true);
        }
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // With the camera permission denied, tapping the item requests the permission instead of
        // opening the screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        SideMenuContainerActivity activity = start(null);
        assertTrue(menu(activity).findItem(R.id.augmented_reality).isVisible());
        tap(activity, R.id.augmented_reality);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Refused for good: the explanation offers the app's settings page.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the pending fragment commit so the explanation dialog can be found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment explained = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("permission_dialog_fragment");
        AlertDialog dialog = (AlertDialog) explained.getDialog();
        assertEquals(activity.getString(R.string.permissions_ar_message), shadowOf(dialog).getMessage().toString());
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ; // the permission request and the screens started before
        // The queue was drained just before, so the next started-for-result intent is the one this
        // click causes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        // The settings page is opened for a result with the activity's request code and points at
        // this package's details page.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BaseActivity.PERMISSION_SETTING_REQUEST_CODE, settings.requestCode);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
    }

    @Test
    public void unreadBadgeCountsTheUnreadStoredNotifications() throws Exception {
        StoredNotification[] stored = new StoredNotification[3];
        for (int i = 0; i < stored.length; i++) {
            stored[i] = new StoredNotification();
            stored[i].title = "Notice " + i;
            // Only the first of the three is read, so the badge is expected to show 2.
            stored[i].isRead = i == 0 ? 1 : 0;
        }
        // Inserts on a separate thread and joins it before the activity starts, so the rows exist
        // when the badge is computed and the database is not touched from the main thread.
        Thread insert = new Thread(() -> StoredNotificationsDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getNotificationDao().insertAll(stored));
        insert.start();
        insert.join();

        SideMenuContainerActivity activity = start(null);
        View badge = menu(activity).findItem(R.id.notifications).getActionView();
        // Polls up to 100 times at 20 ms intervals, because the badge becomes visible only after
        // the unread count arrives.
        for (int i = 0; i < 100 && badge.getVisibility() != View.VISIBLE; i++) idleFor(20);
        assertEquals(View.VISIBLE, badge.findViewById(R.id.notification_count_layout).getVisibility());
        assertEquals("2", ((TextView) badge.findViewById(R.id.notification_count)).getText().toString());
    }

    @Test
    public void inboxActionOpensTheInbox() {
        SideMenuContainerActivity activity = start("actionShowPushNotificationInbox");
        assertEquals(PushNotificationsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileActionsOpenTheProfilesWhenTheLastUpdateNeedsTheUser() {
        // Each cached response holds one profile whose last status value differs between the two
        // cases; with either one, the matching notification action opens the profile screen.
        SdProfileUpdateResponse conflict = new SdProfileUpdateResponse(2000);
        conflict.addProfileStatus("1", "Hotspot", Profile.Type.OPEN, 0, 200, 302);
        ProfileUpdateCache.getInstance().updateResponse(conflict);
        SideMenuContainerActivity activity = start("com.velvitia.notification_profile_conflict_manage");
        assertEquals(ProfileManagementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SdProfileUpdateResponse failed = new SdProfileUpdateResponse(2000);
        failed.addProfileStatus("2", "Hotspot 2", Profile.Type.OPEN, 0, 200, 303);
        ProfileUpdateCache.getInstance().updateResponse(failed);
        activity = start("com.velvitia.notification_wifi_control_manage");
        assertEquals(ProfileManagementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Repeating the action with no new response cached since then starts no screen.
        activity = start("com.velvitia.notification_wifi_control_manage");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
