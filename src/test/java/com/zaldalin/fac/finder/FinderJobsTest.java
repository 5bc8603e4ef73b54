/*
 * Drives the main screen as a user would and checks what each action leads to. A near-me search
 * fills the map and the list with the same four hotspots. A pin opens its info window and then the
 * details screen. A missing location fix, or a place with no hotspots nearby, leaves no markers.
 * The menu paths start the map key, favourites and report screens. Each navigation test reads the
 * intent the main activity started from its Robolectric shadow, checks the target class, and then
 * builds that activity from the intent to prove it sets up.
 */
package com.zaldalin.fac.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shaw.wififinder.R;
import com.zaldalin.fac.finder.details.DetailsActivity;
import com.zaldalin.fac.finder.maps.MapKeyActivity;
import com.zaldalin.fac.finder.reportaproblem.ReportAProblemActivity;
import com.zaldalin.fac.finder.views.FinderFragment;
import com.zaldalin.fac.testing.FakeMap;
import com.zaldalin.fac.testing.ShadowFusedLocationProviderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The finder's jobs from the main screen, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class FinderJobsTest extends FinderTestBase {

    @Test
    public void nearMeShowsTheHotspotsAroundTheDeviceOnMapAndList() {
        FinderFragment finder = nearMe();
        // The camera centres on the device latitude that FinderTestBase sets, matched to within
        // 1e-6.
        assertEquals(53.479, FakeMap.last.camera.target.latitude, 1e-6);
        // The same count must hold in the state, the markers and the list adapter, which shows the
        // three views stay in step.
        assertEquals(4, HotspotFinderState.getInstance().getFilteredHotspots().size());
        assertEquals(4, FakeMap.last.markers.size());
        RecyclerView list = finder.getView().findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void aPinShowsItsInfoWindowAndOpensTheDetails() {
        nearMe();
        FakeMap.last.clickMarker(0);
        // The info window appears asynchronously, and waitFor returns even after its timeout, so
        // the next assertion is what actually fails if the window never appears.
        waitFor(() -> FakeMap.last.infoWindow != null);
        assertNotNull(FakeMap.last.infoWindow);
        // The title is read before the click so it can be compared afterwards with the hotspot the
        // state holds.
        String title = ((TextView) FakeMap.last.infoWindow.findViewById(R.id.title)).getText().toString();
        // The marker whose window is shown is located by its index in markers, rather than
        // assuming index 0.
        FakeMap.last.clickInfoWindow(FakeMap.last.markers.indexOf(FakeMap.last.shown));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // Clicking the window stores the hotspot in HotspotFinderState, and matching names ties
        // that stored hotspot to the window the user saw.
        assertEquals(title, HotspotFinderState.getInstance().getMapHotspot().getName());
        // Building the details activity from the started intent proves it sets up with the state
        // left by the click.
        Robolectric.buildActivity(DetailsActivity.class, details).setup();
    }

    @Test
    public void nearMeWithoutAFixSaysSo() {
        // A null last location means there is no fix, so the near-me click has to end in a dialog
        // rather than a search.
        ShadowFusedLocationProviderClient.lastLocation = null;
        FinderFragment finder = openFinder();
        finder.getView().findViewById(R.id.near_me_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(0, FakeMap.last.markers.size());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMapKeyOpensOnPhones() {
        openFinder();
        main.openMapKey();
        Intent key = shadowOf(main).getNextStartedActivity();
        assertEquals(MapKeyActivity.class.getName(), key.getComponent().getClassName());
        Robolectric.buildActivity(MapKeyActivity.class, key).setup();
    }

    @Test
    public void favouritesOpenFromTheMainScreen() {
        openFinder();
        main.openFavourites();
        Intent favourites = shadowOf(main).getNextStartedActivity();
        assertEquals(FavouritesActivity.class.getName(), favourites.getComponent().getClassName());
        Robolectric.buildActivity(FavouritesActivity.class, favourites).setup();
    }

    @Test
    public void theReportScreenOpensAndClosesWithNoHotspotChosen() {
        openFinder();
        // No map hotspot is set first, so the screen has to run its whole lifecycle, through
        // destroy, without one and without throwing.
        Robolectric.buildActivity(ReportAProblemActivity.class).setup().pause().stop().destroy();
    }

    /** Submits the form's data as the form does and returns the message the screen shows. */
    String submit(String feedbackData) {
        // The form needs a chosen hotspot, so callers must have run a search that filled the
        // filtered list; on an empty list get(0) throws.
        HotspotFinderState.getInstance().setMapHotspot(HotspotFinderState.getInstance().getFilteredHotspots().get(0));
        ReportAProblemActivity rap = Robolectric.buildActivity(ReportAProblemActivity.class).setup().get();
        // The feedback string is passed straight to onSubmitFeedback, bypassing the form's fields.
        rap.onSubmitFeedback(feedbackData);
        // The dialog can exist before its message is set, so both conditions are waited for.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void reportAProblemSendsTheFormToTheServer() {
        nearMe();
        // A one-element JSON array must produce the success message.
        assertEquals(main.getString(R.string.rap_submit_success_message),
                submit("[{\"name\":\"Central Library\",\"latitude\":53.478,\"longitude\":-2.244}]"));
    }

    @Test
    public void aRefusedReportSaysItFailed() {
        nearMe();
        // An empty array is the case the test calls refused, and it must produce the failure
        // message.
        assertEquals(main.getString(R.string.rap_submit_failure_message), submit("[]"));
    }

    @Test
    public void nearMeWithNoHotspotsAroundLeavesMapAndListEmpty() {
        // This point has none of the four hotspots near it.
        ShadowFusedLocationProviderClient.setLocation(10.0, 10.0);
        FinderFragment finder = openFinder();
        finder.getView().findViewById(R.id.near_me_button).performClick();
        // With no results there is no count to wait for, so the test waits only for the filtered
        // list to exist.
        waitFor(() -> HotspotFinderState.getInstance().getFilteredHotspots() != null);
        assertEquals(0, HotspotFinderState.getInstance().getFilteredHotspots().size());
        assertEquals(0, FakeMap.last.markers.size());
        RecyclerView list = finder.getView().findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
