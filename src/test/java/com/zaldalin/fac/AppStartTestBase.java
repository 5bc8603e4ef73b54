package com.zaldalin.fac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaldalin.fac.di.CoreServiceHolder;
import com.zaldalin.fac.di.FinderFragmentHolder;
import com.zaldalin.fac.di.ModelHolder;
import com.zaldalin.fac.di.OAuthHolder;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.finder.MapViewState;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import app.datasets.DataLayerTestBase;

/**
 * Starts the app as the launcher or a link does (BootStrapActivity, then the activities each one
 * starts), with the replacement server up and the app's singletons reset between tests.
 */
public abstract class AppStartTestBase extends DataLayerTestBase {

    @Before
    public void resetCore() throws Exception {
        // Each pair is a holder class in com.zaldalin.fac.di and its static field. A renamed field
        // fails here at run time with NoSuchFieldException, not at compile time.
        String[][] holders = {{"ModelHolder", "modelStore"}, {"FinderFragmentHolder", "finderFragment"},
                {"CoreServiceHolder", "coreService"}, {"SettingsHolder", "settings"}, {"OAuthHolder", "oauthManager"}};
        for (String[] holder : holders) {
            Field f = Class.forName("com.zaldalin.fac.di." + holder[0]).getDeclaredField(holder[1]);
            f.setAccessible(true);
            // The fields are static, so the target object is null.
            f.set(null, null);
        }
        MapViewState.reset();
        // Cleared, or a test would skip the permission request an earlier test already made.
        BaseActivity.recentlyRequestedAllPermissions = false;
    }

    /** The user has granted the start-up permissions before (a later start). */
    static void grantStartupPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.CAMERA);
        // Storing the current version from the app's own resource makes the start treat the
        // permissions as already asked.
        SettingsHolder.getSharedPreferences().edit().putInt("permission_version",
                RuntimeEnvironment.getApplication().getResources().getInteger(com.shaw.wififinder.R.integer.startup_permissions_version)).commit();
    }

    /** Launches BootStrapActivity with the intent and returns the activity it starts (or null). */
    static Intent boot(Intent intent) {
        Activity boot = Robolectric.buildActivity(BootStrapActivity.class, intent).setup().get();
        // Null when BootStrapActivity starts nothing.
        return shadowOf(boot).getNextStartedActivity();
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), BootStrapActivity.class.getName());
    }

    /** Runs the splash screen with permissions already granted; returns the main screen's intent. */
    static Intent splash(Intent intent) {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, intent).setup();
        // 100 ms lets the splash screen's delayed start run.
        idleFor(100);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(SideMenuContainerActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    static SideMenuContainerActivity mainScreen(Intent intent) {
        SideMenuContainerActivity main = Robolectric.buildActivity(SideMenuContainerActivity.class, intent).setup().get();
        // 300 ms for the work the main screen posts while starting.
        idleFor(300);
        return main;
    }

    static void idleFor(long millis) {
        // idleFor advances the clock and runs the tasks that fall due; idle() then runs whatever
        // those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
