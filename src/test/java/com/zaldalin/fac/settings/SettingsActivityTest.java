/*
 * Robolectric tests for the settings screen, built on DataLayerTestBase and its sdk and install
 * helpers. Each test clears the settings and search-history singletons, opens the activity and
 * takes the settings fragment from its container. It then drives preferences by key: reading
 * summaries, setting values, invoking click listeners and reading row colours from the list view.
 * Work started by a click finishes on the main looper, so waitFor idles the looper until the
 * expected fragment appears.
 */
package com.zaldalin.fac.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.datasets.DataLayerTestBase;

import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;
import com.zaldalin.fac.AlertDialogFragment;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.settings.datasets.DatasetInstallActivity;
import com.zaldalin.fac.settings.models.PreferenceConstants;
import com.zaldalin.fac.settings.views.SettingsFragment;
import com.zaldalin.fac.settings.views.ShawSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen as the side menu opens it, with the replacement data feed up. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends DataLayerTestBase {

    @Before
    public void freshSettings() throws Exception {
        // Both singletons are cleared by class and static field name, so settings and search
        // history set in an earlier test do not carry over.
        clear(SettingsHolder.class, "settings");
        clear(SearchHistory.class, "instance");
    }

    private SettingsActivity activity;
    private SettingsFragment fragment;

    /**
     * Builds and sets up the activity, keeps the fragment found in R.id.fragment_container, then
     * idles so queued work has run and the preference list is laid out before anything is
     * asserted.
     */
    private void open() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        idle();
    }

    /** Runs the main looper until the value is there (at most 20 s). */
    static <T> T waitFor(java.util.function.Supplier<T> value) {
        // The deadline is wall-clock time; once the loop ends, a value that is still null fails
        // with "not there", otherwise it is read once more and returned.
        long end = System.currentTimeMillis() + 20000;
        while (value.get() == null && System.currentTimeMillis() < end) idle();
        assertNotNull("not there", value.get());
        return value.get();
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    /** The text colour of the shown row with this title. */
    private int titleColour(int title) {
        // Only rows currently attached to the list are searched, so a row that is not laid out is
        // reported as missing.
        RecyclerView list = fragment.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(android.R.id.title);
            if (view != null && view.getText().toString().equals(activity.getString(title))) return view.getCurrentTextColor();
        }
        throw new AssertionError("no row " + activity.getString(title));
    }

    private boolean click(String key) {
        Preference p = pref(key);
        // Calls the click listener directly instead of performing a click; the boolean returned is
        // whether the listener handled it.
        return p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    @Test
    public void preferencesReadAndWriteTheirStore() {
        // One search entry is added before the screen opens, so the effect of clearing the history
        // can be seen.
        HSFGeoLocation place = new HSFGeoLocation();
        place.setUniqueSearchString("Calgary");
        SearchHistory.getInstance().addLocation(place);
        assertFalse(SearchHistory.getInstance().getHistory().isEmpty());
        open();
        assertTrue(fragment instanceof ShawSettingsFragment);

        ListPreference mapType = (ListPreference) pref(PreferenceConstants.PREF_KEY_MAP_TYPE);
        // The summary follows the chosen entry: it shows mapTypeArray index 0 before, and index 1
        // once the value "1" is set, which must also be written to the default shared preferences.
        assertEquals(activity.getResources().getStringArray(R.array.mapTypeArray)[0], mapType.getSummary());
        mapType.setValue("1");
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString(PreferenceConstants.PREF_KEY_MAP_TYPE, null));
        assertEquals(activity.getResources().getStringArray(R.array.mapTypeArray)[1], mapType.getSummary());

        // Clearing search history empties the singleton at once, with no confirmation step in
        // between.
        assertTrue(click(PreferenceConstants.PREF_KEY_CLEAR_SEARCH_HISTORY));
        assertTrue(SearchHistory.getInstance().getHistory().isEmpty());

        assertTrue(click(PreferenceConstants.PREF_KEY_INSTALL_OFFLINE_DATA));
        assertEquals(DatasetInstallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsDependOnDatasetsAndFlags() {
        sdk();
        open();
        // No dataset installed: nothing to update.
        assertFalse(pref(PreferenceConstants.PREF_KEY_UPDATE_OFFLINE_DATA).isEnabled());
        assertEquals(Color.LTGRAY, titleColour(R.string.pref_update_offline_data_title));
        assertEquals(activity.getString(R.string.settings_no_datasets_installed),
                pref(PreferenceConstants.PREF_KEY_UPDATE_OFFLINE_DATA).getSummary());
        // Enhanced logging is always hidden; push rows show with push enabled.
        assertNull(pref(PreferenceConstants.PREF_CATEGORY_LOGGING));
        assertNull(pref(PreferenceConstants.PREF_KEY_ENHANCED_LOGGING));
        assertNotNull(pref(PreferenceConstants.PREF_KEY_PUSH_INBOX));
        assertNotNull(pref(PreferenceConstants.PREF_KEY_PUSH_NOTIFICATIONS));
    }

    @Test
    public void checkForUpdatesAndFullUpdateThroughTheFeed() {
        // install with "11" must return "ok" so a dataset is present, which is what enables the
        // update row.
        assertEquals("ok", install(sdk(), "11"));
        open();
        Preference update = pref(PreferenceConstants.PREF_KEY_UPDATE_OFFLINE_DATA);
        assertTrue(update.isEnabled());
        assertNotEquals(Color.LTGRAY, titleColour(R.string.pref_update_offline_data_title));
        // No update has run yet, so the summary shows the default last-updated text.
        assertEquals(activity.getString(R.string.last_updated_default_value), update.getSummary());

        assertTrue(click(PreferenceConstants.PREF_KEY_UPDATE_OFFLINE_DATA));
        // The click opens the update-choice dialog asynchronously; its arguments carry the
        // download size as a string.
        DialogFragment choice = waitFor(() -> (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CheckForUpdatesDialogFragment"));
        assertNotNull(choice.getArguments().getString("arg_upload_size"));

        // The last update time is read before the full update, so the change can be shown
        // afterwards.
        long before = SettingsHolder.getSettings().getLastHsfUpdatedDate().getTime();
        // Calling the activity's choice handler with true stands for the user picking the full
        // update; completion is reported through the tagged alert fragment.
        activity.onUpdateChoice(true);
        AlertDialogFragment result = waitFor(() -> (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment"));
        assertEquals(activity.getString(R.string.updates_successfully_finished), result.getArguments().getString("textKey"));
        assertNotEquals(before, SettingsHolder.getSettings().getLastHsfUpdatedDate().getTime());
    }

    @Test
    public void registrationOpensTheFormOnlyWhenConnected() {
        sdk();
        open();
        // The click starts an ACTION_VIEW intent for the registration form, and opening the form
        // alone leaves the customer unregistered.
        assertTrue(click(PreferenceConstants.PREF_KEY_SHAW_REGISTRATION));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.wifi-provider.example/internet/wifi/registerdevices/newform", browser.getDataString());
        assertFalse(SettingsHolder.getSettings().isCustomerRegistered());
    }
}
