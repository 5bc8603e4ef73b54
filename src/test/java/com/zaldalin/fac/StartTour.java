/*
 * Drives the app from a launcher intent through the splash screen, its up-front permission dialog
 * and a granted system request to the main screen, saving a PNG of each screen it reaches. Each
 * screen is opened from the intent the one before it started, so the steps of the first test must
 * run in this order. A second test gives the new launcher activity a task that is already running
 * and checks that it finishes without starting anything. A third seeds a value an older install
 * kept and waits for the splash to rewrite it. Native graphics mode is what lets shot draw real
 * pixels.
 */
package com.zaldalin.fac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;
import com.zaldalin.fac.finder.views.FinderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the app started from the launcher as on a phone, followed to the main screen,
 * with a PNG of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour extends AppStartTestBase {

    @Test
    public void launcherStartReachesTheFinder() throws Exception {
        // boot is handed the launcher intent and returns the intent it starts, which must name the
        // splash screen.
        Intent splashIntent = boot(launcher());
        assertEquals(SplashScreen.class.getName(), splashIntent.getComponent().getClassName());

        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup();
        // The default map type is already stored once the splash has gone through setup, before
        // any waiting.
        assertEquals("0", androidx.preference.PreferenceManager.getDefaultSharedPreferences(splash.get()).getString("pref_key_map_type", null));
        // The up-front permission fragment is only looked up after 1100 ms of idling, which gives
        // the splash time to show it.
        idleFor(1100);
        DialogFragment upFront = (DialogFragment) splash.get().getSupportFragmentManager()
                .findFragmentByTag(BaseActivity.TAG_UPFRONT_PERMISSION_FRAGMENT);
        assertNotNull(upFront);
        shot(splash.get(), upFront.getDialog(), "1-start-up-permissions");

        upFront.getDialog().findViewById(R.id.permissions_continue_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        // Continue must lead to a permission request whose first entry is fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // the system's request comes in front; the user allows it
        splash.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric shows no system dialog, so the result is built by hand: one GRANTED per
        // requested permission, so two requested give {GRANTED, GRANTED}.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        splash.resume();
        idleFor(100);

        // Only a granted result should make the splash start the side menu container.
        Intent mainIntent = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(SideMenuContainerActivity.class.getName(), mainIntent.getComponent().getClassName());
        SideMenuContainerActivity main = mainScreen(mainIntent);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FinderFragment);
        idleFor(2000);
        shot(main, null, "2-main-screen");

        main.openSideMenu();
        // Idles before the shot so the menu is drawn after it has settled.
        idleFor(1000);
        shot(main, null, "3-side-menu");
    }

    @Test
    public void launcherTapWhileRunningClosesTheNewBootStrap() {
        ActivityController<BootStrapActivity> boot = Robolectric.buildActivity(BootStrapActivity.class, launcher());
        // Set before setup, because the activity checks whether it is the task root while it is
        // created.
        shadowOf(boot.get()).setIsTaskRoot(false);
        boot.setup();
        assertTrue(boot.get().isFinishing());
        assertNull(shadowOf(boot.get()).getNextStartedActivity());
    }

    @Test
    public void splashUpgradesWhatAnOlderInstallLeft() throws Exception {
        android.content.SharedPreferences upgrader = RuntimeEnvironment.getApplication().getSharedPreferences("UpgraderClass", 0);
        // Seeds the value an older install left in the UpgraderClass preferences.
        upgrader.edit().putLong("first_launch", 1L).commit();
        grantStartupPermissions();
        splash(boot(launcher()));
        // The upgrade is not finished when the splash returns, so this polls at most 100 times, 20
        // ms apart, for about 2 s in all.
        for (int i = 0; i < 100 && !upgrader.contains("APP_MAJOR_VERSION"); i++) Thread.sleep(20);
        assertEquals(1, upgrader.getInt("APP_MAJOR_VERSION", -1));
        assertTrue(!upgrader.contains("first_launch"));
    }

    /** Draws the activity's window, and the dialog's over it, into target/screens/NAME.png. */
    static void shot(Activity activity, Dialog dialog, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must be laid out first: a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog over the window: a 480x800 window with a 400x300 dialog gives a
            // shift of (40, 250).
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File dir = new File("target/screens");
        // Relative to the working directory; mkdirs returns false when the folder already exists,
        // and that is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
