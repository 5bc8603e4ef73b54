/*
 * Shared setup for the finder tests, built on DataLayerTestBase. device() runs before each test:
 * it clears the app's singletons and the map and fragment holders, grants the location and camera
 * permissions, and places the device. openFinder() builds the main activity and waits until
 * FakeMap has a map and connectivity matches whether the feed's server is up. nearMe() adds a
 * near-me search on top of that. waitFor is the one way the tests let asynchronous work finish: it
 * runs the main looper until a condition holds or the time runs out.
 */
package com.zaldalin.fac.finder;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.shaw.wififinder.R;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.di.FinderFragmentHolder;
import com.zaldalin.fac.di.PlatformHelperHolder;
import com.zaldalin.fac.finder.maps.MapLayers;
import com.zaldalin.fac.finder.maps.views.GoogleMapFragment;
import com.zaldalin.fac.finder.views.BaseFinderFragment;
import com.zaldalin.fac.finder.views.FinderFragment;
import com.zaldalin.fac.testing.FakeMap;
import com.zaldalin.fac.testing.ShadowFusedLocationProviderClient;
import com.zaldalin.fac.testing.ShadowSupportMapFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.datasets.DataLayerTestBase;

/**
 * The finder as the user reaches it: the main screen with the replacement server up, the device's
 * location (Manchester unless a test says otherwise) and its map stand-in.
 */
@Config(shadows = {ShadowFusedLocationProviderClient.class, ShadowSupportMapFragment.class},
        instrumentedPackages = {"com.google.android.gms.location", "com.google.android.gms.maps"})
public abstract class FinderTestBase extends DataLayerTestBase {

    // Set by openFinder(), so tests must call it, directly or through nearMe, before using main.
    protected SideMenuContainerActivity main;

    @Before
    public void device() throws Exception {
        // Sets to null every field each class declares with its own type. A null target in
        // Field.set works only for static fields, so this clears static instances and keeps state
        // from leaking between tests.
        for (Class<?> type : new Class<?>[]{HotspotFinderState.class, SiteFilter.class, MapLayers.class}) {
            for (Field f : type.getDeclaredFields()) {
                if (f.getType() == type) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The layers are cleared through getInstance after the static fields are reset.
        MapLayers.getInstance().getLayers().clear();
        MapViewState.reset();
        FinderFragmentHolder.resetFinderFragment();
        FakeMap.last = null;
        // Granting the permissions up front keeps the location permission prompt out of the
        // screens under test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        ShadowFusedLocationProviderClient.setLocation(53.4790, -2.2400);
    }

    /** Opens the main screen and waits for its map and the connectivity check. */
    protected FinderFragment openFinder() {
        main = Robolectric.buildActivity(SideMenuContainerActivity.class).setup().get();
        PlatformHelperHolder.getPlatformHelper().recheck();
        // The expected connectivity follows from whether the feed's server is present, so tests
        // that stop the feed before opening expect offline.
        boolean online = feed.server != null;
        waitFor(() -> FakeMap.last != null && PlatformHelperHolder.getPlatformHelper().isConnected() == online);
        // The finder is the fragment tagged "visibleFrag"; the cast fails if another fragment
        // holds that tag.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("visibleFrag");
        assertNotNull(f);
        return (FinderFragment) f;
    }

    /** Opens the main screen and searches near the device. */
    FinderFragment nearMe() {
        FinderFragment finder = openFinder();
        finder.getView().findViewById(R.id.near_me_button).performClick();
        waitFor(() -> FakeMap.last.markers.size() > 0);
        return finder;
    }

    /** The finder's map pane. */
    static GoogleMapFragment mapFragment(FinderFragment finder) throws Exception {
        // Reads the private mapFragment field of BaseFinderFragment by reflection.
        Field f = BaseFinderFragment.class.getDeclaredField("mapFragment");
        f.setAccessible(true);
        return (GoogleMapFragment) f.get(finder);
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 20000 ms, idling the main looper and sleeping 10 ms between checks. It
        // returns quietly on timeout, so callers assert afterwards.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        // A final idle runs work posted during the last check, even when the condition held at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
