/*
 * Checks searching by typed place name when the device's geocoder is the only source. open()
 * brings up the main screen as a returning user and grabs the LocationSearchView from the options
 * menu. noGeocoding runs before each test so the geocoder finds nothing and reports no error;
 * geocoderFinds or the error field then sets the answer a test needs. The first test submits a
 * query and checks the map and results, then types a prefix to see the earlier search offered as a
 * suggestion.
 */
package com.zaldalin.fac.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;
import com.zaldalin.fac.finder.views.FinderFragment;
import com.zaldalin.fac.settings.ApplicationFlags;
import com.zaldalin.fac.finder.views.LocationSearchView;
import com.zaldalin.fac.testing.FakeMap;
import com.zaldalin.fac.testing.ShadowDeviceGeocoder;

import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Locale;

/**
 * Search by a typed term: the Google web calls fail here, so the device's geocoder (its
 * Robolectric shadow standing in) finds the place, and the place suggestions come from history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class FinderSearchTest extends FinderTestBase {

    /**
     * Set by open() from the options menu; null until open() runs.
     */
    LocationSearchView searchView;

    /** Opens the main screen as a returning user, whose first search near the device has run. */
    FinderFragment open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The versionCode is read from the package manager so it matches the build under test.
        ApplicationFlags.setVersionCode(app, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        FinderFragment finder = openFinder();
        // The user turns down the registration offered at start; the first search then runs.
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("RegistrationChoiceFragment")).getDialog().cancel();
        // Waits for the map labels to be off and the first search's markers to be present.
        waitFor(() -> !MapViewState.getInstance().isShowMapLabels() && FakeMap.last.markers.size() > 0);
        main.invalidateOptionsMenu();
        // The condition is true at once, so this only idles the main looper, letting the menu
        // rebuild before it is read.
        waitFor(() -> true);
        searchView = (LocationSearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_text_search).getActionView();
        return finder;
    }

    @Before
    public void noGeocoding() {
        // Resets the shadow's static answers so no test inherits another's result or error.
        ShadowDeviceGeocoder.addresses = Collections.emptyList();
        ShadowDeviceGeocoder.error = null;
    }

    /**
     * Installs a single UK Address; its locality, admin area and country code later form the
     * suggestion "Liverpool, England, GB".
     */
    static void geocoderFinds(String town, double lat, double lon) {
        Address manchester = new Address(Locale.UK);
        manchester.setLocality(town);
        manchester.setAdminArea("England");
        manchester.setCountryCode("GB");
        manchester.setLatitude(lat);
        manchester.setLongitude(lon);
        ShadowDeviceGeocoder.addresses = Collections.singletonList(manchester);
    }

    @Test
    public void aTypedPlaceMovesTheMapThereAndIsSuggestedNextTime() throws Exception {
        open();
        geocoderFinds("Liverpool", 53.4040, -2.9850);
        // Submitting runs the search. The wait ends when the camera has moved south of 53.45 (the
        // device is at 53.479) and two results are shown.
        searchView.setQuery("Liverpool", true);
        waitFor(() -> FakeMap.last.camera.target.latitude < 53.45
                && HotspotFinderState.getInstance().getFilteredCount() == 2);
        assertEquals(53.404, FakeMap.last.camera.target.latitude, 1e-3);
        assertEquals("Liverpool", HotspotFinderState.getInstance().getFilteredHotspots().get(0).getTown());

        AutoCompleteTextView text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        // Not submitting only types the text, which fills the suggestions; "liv" matches the one
        // earlier search.
        searchView.setQuery("liv", false);
        waitFor(() -> text.getAdapter().getCount() > 0);
        assertEquals(1, text.getAdapter().getCount());
        TextView suggestion = text.getAdapter().getView(0, null, (android.view.ViewGroup) text.getParent()).findViewById(R.id.search_location);
        assertEquals("Liverpool, England, GB", suggestion.getText().toString());
    }

    @Test
    public void aFailingGeocodingServiceSaysTheSearchFailed() throws Exception {
        open();
        // Setting an error makes the shadow geocoder fail the lookup.
        ShadowDeviceGeocoder.error = "Service not available";
        searchView.setQuery("Liverpool", true);
        String failed = main.getString(R.string.error_message_search_error);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(failed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the camera stays on the device's latitude.
        assertEquals(53.479, FakeMap.last.camera.target.latitude, 1e-6);
    }
}
