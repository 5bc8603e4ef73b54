/*
 * Checks the side menu's augmented reality entry on a device that reports gyroscope, accelerometer
 * and compass features and has one back-facing camera. The test follows the started intent into
 * AugmentedRealityActivity and counts the objects in its BeyondAR world. It then opens the
 * settings screen from the options menu and toggles the radar switch, reading the stored value
 * through ARSettings before and after.
 */
package com.zaldalin.fac.finder.augmentedreality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.CompoundButton;

import com.beyondar.android.fragment.BeyondarFragmentSupport;
import com.google.android.material.navigation.NavigationView;
import com.shaw.wififinder.R;
import com.zaldalin.fac.finder.FinderTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

/** Augmented reality from the side menu on a device with the sensors and a back camera. */
@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest extends FinderTestBase {

    @Test
    public void theSideMenuItemShowsTheHotspotsAroundTheDeviceInArAndItsSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // The three sensor features are declared present on the shadow package manager before the
        // finder opens.
        for (String feature : new String[]{PackageManager.FEATURE_SENSOR_GYROSCOPE, PackageManager.FEATURE_SENSOR_ACCELEROMETER,
                PackageManager.FEATURE_SENSOR_COMPASS}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        // One camera, with id "0" and facing back, is registered on the shadow camera manager.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        openFinder();

        main.openSideMenu();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.augmented_reality, 0);
        // Advances the main looper clock by half a second, so work the menu action posted with a
        // delay up to that long runs before the poll for a started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent ar = shadowOf(main).getNextStartedActivity();
        assertEquals(AugmentedRealityActivity.class.getName(), ar.getComponent().getClassName());
        // A default of 0 makes a missing lat extra fail this check; the latitude must match 53.479
        // within 1e-6.
        assertEquals(53.479, ar.getDoubleExtra("lat", 0), 1e-6);

        // Building the activity from the captured intent hands it the same extras it would get on
        // a device.
        AugmentedRealityActivity activity = Robolectric.buildActivity(AugmentedRealityActivity.class, ar).setup().get();
        BeyondarFragmentSupport renderer = (BeyondarFragmentSupport) activity.getSupportFragmentManager().findFragmentById(R.id.ar_layout);
        // Four world objects are expected from the hotspots around the test location.
        assertEquals(4, renderer.getWorld().getBeyondarObjects().size());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ar_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AugmentedRealitySettingsActivity.class.getName(), settings.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AugmentedRealitySettingsActivity.class, settings).setup().get();
        // The value is compared with its own state before the toggle, so the check holds whatever
        // the default is.
        boolean radar = ARSettings.isRadarShown(screen);
        ((CompoundButton) screen.findViewById(R.id.ar_radar_switch)).toggle();
        assertNotEquals(radar, ARSettings.isRadarShown(screen));
    }
}
