/*
 * Opens the About screen in Robolectric, clicks its rows by their visible text and checks the
 * intent each one starts, after accepting the privacy alert where one comes up. One test fetches
 * the provider's configurable settings through ConfigSettingsLoader from the test feed and checks
 * that they are stored, that they survive a freshly built SettingsManager, and that the support
 * row mails the stored help-desk address. Another test stops the feed to show that rating needs a
 * connection. Each test starts with the SettingsHolder cache emptied, so settings are read again.
 */
package com.zaldalin.fac.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import app.datasets.DataLayerTestBase;

import com.shaw.wififinder.R;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.settings.ConfigSettingsLoader;
import com.zaldalin.fac.settings.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** About, its copyrights and text viewer, and the provider's configurable settings it shows. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends DataLayerTestBase {

    private AboutActivity activity;
    private org.robolectric.android.controller.ActivityController<AboutActivity> controller;
    private Application app;

    @Before
    public void freshSettings() throws Exception {
        // Empties SettingsHolder's static settings so the next getSettings builds a new manager
        // instead of reusing one from an earlier test.
        clear(SettingsHolder.class, "settings");
        app = RuntimeEnvironment.getApplication();
    }

    private void open() {
        // setup runs create, start and resume; the idle after it runs posted work so the list has
        // its rows.
        controller = Robolectric.buildActivity(AboutActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Clicks the About row with this text. */
    private void click(int text) {
        ListView list = activity.findViewById(R.id.list);
        // Rows are built from the adapter, not taken from the visible children, so rows off screen
        // are found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(R.id.clickable_row_text);
            // Rows without the text view are skipped, and matching uses the localized string.
            if (t != null && t.getText().toString().equals(activity.getString(text))) {
                // Relies on the built row handling its own click, since the view never sits in the
                // list.
                row.performClick();
                idle();
                return;
            }
        }
        // Fails the test instead of silently clicking nothing.
        throw new AssertionError("no row " + activity.getString(text));
    }

    /** The next started activity; About returns to the clickable state when the user comes back. */
    private Intent next() {
        // Pausing and resuming stands for the user coming back from the started app; the
        // application shadow gives null when nothing was started.
        controller.pause().resume();
        return shadowOf(app).getNextStartedActivity();
    }

    private void confirmPrivacyAlert() {
        // The privacy alert must be the latest dialog, and its body is checked before it is
        // accepted.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.privacy_alert_support_feedback_body),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void configurableSettingsAreStoredAndSupportUsesThem() throws Exception {
        sdk();
        SettingsManager settings = SettingsHolder.getSettings();
        // Still true because no remote fetch has run yet.
        assertTrue(settings.isFirstRemoteSetting());
        new ConfigSettingsLoader(app).fetchSettings();
        long end = System.currentTimeMillis() + 10000;
        while (settings.getHelpDeskInfo().isEmpty() && System.currentTimeMillis() < end) idle();
        assertEquals("support@wifi-provider.test", settings.getHelpDeskInfo());
        assertFalse(settings.isFirstRemoteSetting());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_key_auto_connect", false));
        // Dropping the cached manager and reading the address again proves it was persisted, not
        // only held in memory.
        clear(SettingsHolder.class, "settings");
        assertEquals("support@wifi-provider.test", SettingsHolder.getSettings().getHelpDeskInfo());

        open();
        click(R.string.about_child_support);
        confirmPrivacyAlert();
        Intent email = next();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The "@" of the address comes out as %40 in the mailto data.
        assertEquals("mailto:support%40wifi-provider.test", email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Android app support"));
        assertNotNull(email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutRowsOpenWhatTheyName() {
        sdk();
        open();
        click(R.string.about_child_send_us_feedback);
        confirmPrivacyAlert();
        Intent feedback = next();
        // Encodes with Uri.encode, as the mailto data is encoded, so the comparison holds for any
        // configured address.
        assertEquals("mailto:" + android.net.Uri.encode(activity.getString(R.string.feedback_email_address)), feedback.getDataString());

        click(R.string.about_child_rate_this_app);
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());

        click(R.string.about_child_privacy_policy);
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.legal_privacy_policy_text), browser.getDataString());

        click(R.string.about_copyrights);
        Intent copyrights = shadowOf(activity).getNextStartedActivity();
        assertEquals(CopyrightsActivity.class.getName(), copyrights.getComponent().getClassName());
        CopyrightsActivity list = Robolectric.buildActivity(CopyrightsActivity.class, copyrights).setup().get();
        ListView entries = list.findViewById(R.id.copyrights_list);
        // Clicks position 1 with id 1 and no view, which is enough for the list to open the text
        // viewer.
        entries.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), viewer.getComponent().getClassName());
        TextViewerActivity text = Robolectric.buildActivity(TextViewerActivity.class, viewer).setup().get();
        assertFalse(((TextView) text.findViewById(R.id.simple_text)).getText().toString().isEmpty());
        assertNotNull(((Toolbar) text.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void rateNeedsAConnection() {
        // The feed is stopped before the SDK starts, so the app has no connection.
        feed.stop();
        sdk();
        open();
        click(R.string.about_child_rate_this_app);
        // Rating starts nothing and shows an alert instead.
        assertNull(next());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
    }
}
