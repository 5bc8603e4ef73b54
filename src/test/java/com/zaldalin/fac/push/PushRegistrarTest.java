/*
 * Checks PushRegistrar, created through the default UI factory, against the stub
 * PushRegistrationEndpoints server. Both tests seed the shared preferences with a previously sent
 * token and status, then check that the sent token is cleared afterwards. The reset test also
 * checks the tray, the store and the status the server recorded for the old token.
 */
package com.zaldalin.fac.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PushRegistrationEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrarTest extends PushTestBase {

    /**
     * Writes "old-token" and the given status under the keys the registrar reads; commit makes
     * them visible right away.
     */
    private static SharedPreferences sentBefore(String status) {
        SharedPreferences prefs = SettingsHolder.getSharedPreferences();
        prefs.edit().putString("tokenSentToServer", "old-token").putString("statusSentToServer", status).commit();
        return prefs;
    }

    /** Resetting notifications (on sign-out) empties the tray and the store and withdraws a token an older version registered. */
    @Test
    public void resetWithdrawsTheLastRegistration() {
        SharedPreferences prefs = sentBefore("1");
        NotificationManager tray = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        tray.notify(4565, new Notification());
        store("a", 1000, 0);

        UiFactories.createDefaultUiFactory().createPushManager().resetNotifications();

        // The withdrawal is asynchronous; the stub server's record for old-token must change to
        // "0".
        assertTrue(waitFor(() -> "0".equals(PushRegistrationEndpoints.registrations().get("old-token"))));
        assertEquals(0, shadowOf(tray).size());
        assertTrue(waitFor(() -> io(() -> dao().countAll()) == 0));
        assertNull(prefs.getString("tokenSentToServer", null));
    }

    /** Unreachable server: the withdrawal fails quietly and the sent state is cleared, so the token is sent again later. */
    @Test
    public void withdrawalWithServerDown() {
        // The server is stopped before seeding, so the resend meets an unreachable endpoint.
        feed.stop();
        SharedPreferences prefs = sentBefore("1");

        PushRegistrar registrar = UiFactories.createDefaultUiFactory().createPushManager();
        registrar.resendPendingRegistration();
        settle();

        assertNull(prefs.getString("tokenSentToServer", null));
        // The sent token was cleared, so the same token still counts as needing registration.
        assertTrue(registrar.needsRegistration("old-token"));
    }
}
