/*
 * Robolectric tests for the entitlement activity under the two answers of the auth check. When the
 * device is signed out, the stored user is cleared and the screen ends through an alert. When it
 * is signed in, the static runner must survive a rotation, and the forced flag from a later intent
 * decides whether back closes the screen. For the signed-in case, the ConnectionAssist held by
 * ConnectionAssistProvider is swapped by reflection for one that answers true at once.
 */
package com.zaldalin.fac.entitlement.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.shaw.wififinder.R;
import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.ConnectionAssistCallback;
import com.zaldalin.fac.connect.ConnectState;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.providers.ConnectionAssistProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EntitlementActivityTest {

    @Before
    public void reset() throws Exception {
        // Clears static state left by the previous test before each run.
        ConnectState.reset();
    }

    @Test
    public void aDeviceNotSignedInIsToldSoAndLeaves() {
        // A stored user name is needed so the test can see it removed once the device is found
        // signed out.
        SettingsHolder.getSharedPreferences().edit().putString("registered_username", "someone").commit();
        // The boolean passed to getIntent is the flag that the second test shows decides whether
        // back closes the screen.
        EntitlementActivity activity = Robolectric.buildActivity(EntitlementActivity.class,
                EntitlementActivity.getIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        assertEquals(activity.getString(R.string.entitlement_onboarding_title),
                ((TextView) activity.findViewById(R.id.entitlement_onboarding_title)).getText().toString());

        // The stand-in answers the auth check with "not signed in": the stored user is cleared and
        // an alert that only OK closes takes the user out.
        AlertDialog alert = ConnectState.await(ShadowAlertDialog::getLatestAlertDialog);
        // The spinner is hidden once the answer has been handled.
        assertEquals(View.GONE, activity.findViewById(R.id.auth_spinner).getVisibility());
        assertEquals(activity.getString(R.string.device_was_deauthorised_from_server),
                org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        // The key is removed rather than overwritten, so reading it with a null default gives
        // null.
        assertEquals(null, SettingsHolder.getSharedPreferences().getString("registered_username", null));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the private static field "runner" by reflection; because it is static, get takes null
     * and the value outlives any one activity instance.
     */
    private static Object runner() throws Exception {
        Field runner = EntitlementActivity.class.getDeclaredField("runner");
        runner.setAccessible(true);
        return runner.get(null);
    }

    @Test
    public void aSignedInDeviceKeepsItsRunnerOverARotationAndANewIntentBringsItsFlags() throws Exception {
        // Replaces the static connectionAssist field so checkAuthStatus calls back synchronously
        // with true; no other method is overridden.
        Field assist = ConnectionAssistProvider.class.getDeclaredField("connectionAssist");
        assist.setAccessible(true);
        assist.set(null, new ConnectionAssist() {
            @Override public void checkAuthStatus(ConnectionAssistCallback callback) { callback.onAuthStatus(true); }
        });
        ActivityController<EntitlementActivity> controller = Robolectric.buildActivity(EntitlementActivity.class,
                EntitlementActivity.getIntent(RuntimeEnvironment.getApplication(), false)).setup();
        Object runner = runner();
        assertNotNull(runner);
        controller.recreate();
        // Getting the same object after recreate shows the runner is kept in the static field, not
        // rebuilt by the new activity.
        assertSame(runner, runner());

        // Back is ignored unless the update is forced, as the new intent asks.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        // newIntent delivers the forced intent to the running activity, which must take its flag
        // from that intent; back then finishes the screen.
        controller.newIntent(EntitlementActivity.getIntent(RuntimeEnvironment.getApplication(), true));
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
