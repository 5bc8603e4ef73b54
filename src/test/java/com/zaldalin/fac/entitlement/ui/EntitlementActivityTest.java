package com.zaldalin.fac.entitlement.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.shaw.wififinder.R;
import com.zaldalin.fac.connect.ConnectState;
import com.zaldalin.fac.di.SettingsHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EntitlementActivityTest {

    @Before
    public void reset() throws Exception {
        ConnectState.reset();
    }

    @Test
    public void aDeviceNotSignedInIsToldSoAndLeaves() {
        // Stores a user so the test can see the sign-out clear it.
        SettingsHolder.getSharedPreferences().edit().putString("registered_username", "someone").commit();
        // setup() runs create, start and resume, so the onboarding title and the auth check both
        // start here.
        EntitlementActivity activity = Robolectric.buildActivity(EntitlementActivity.class,
                EntitlementActivity.getIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        assertEquals(activity.getString(R.string.entitlement_onboarding_title),
                ((TextView) activity.findViewById(R.id.entitlement_onboarding_title)).getText().toString());

        // The stand-in answers the auth check with "not signed in": the stored user is cleared and
        // an alert that only OK closes takes the user out.
        AlertDialog alert = ConnectState.await(ShadowAlertDialog::getLatestAlertDialog);
        // By the time the alert shows, the auth spinner is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.auth_spinner).getVisibility());
        assertEquals(activity.getString(R.string.device_was_deauthorised_from_server),
                org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        // With a null default, null comes back only if the key was removed; an empty string would
        // not pass.
        assertEquals(null, SettingsHolder.getSharedPreferences().getString("registered_username", null));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper before isFinishing is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
