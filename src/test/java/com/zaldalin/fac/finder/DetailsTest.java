/*
 * Opens the details of a hotspot from FakeMap the way a user would, by tapping the first pin and
 * then its info window, and presses each action on the details screen. Each click is checked
 * through the intent it starts or, for the favourite, through what FavouritesManager stores. The
 * layout is checked too: the name sits above the address and both fit inside the window. span
 * reads a view's vertical extent and row finds a details row by its label.
 */
package com.zaldalin.fac.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shaw.wififinder.R;
import com.zaldalin.fac.finder.details.DetailsActivity;
import com.zaldalin.fac.finder.streetview.StreetViewActivity;
import com.zaldalin.fac.testing.FakeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The details screen of a hotspot picked on the map, and its actions. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends FinderTestBase {

    /** Opens the details of the hotspot of the first pin, as the info window does. */
    DetailsActivity details() {
        nearMe();
        FakeMap.last.clickMarker(0);
        // The info window shows up asynchronously, so the test waits for it before clicking.
        waitFor(() -> FakeMap.last.infoWindow != null);
        // Clicks the info window of whichever marker is shown, found by its index.
        FakeMap.last.clickInfoWindow(FakeMap.last.markers.indexOf(FakeMap.last.shown));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Telephony is declared before the details screen is built, so the screen sees a device
        // that can place calls.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        waitFor(() -> true);
        return details;
    }

    @Test
    public void callFavouriteShareStreetViewAndDirections() {
        DetailsActivity details = details();
        String phone = HotspotFinderState.getInstance().getMapHotspot().getPhoneNumber();
        assertNotNull(row(details.findViewById(R.id.description_content), "Library"));
        int[] name = span(details.findViewById(R.id.name_wrapper)), address = span(details.findViewById(R.id.address));
        int window = details.getWindow().getDecorView().getHeight();
        // Passes with, say, the name at 120..180, the address at 180..240 and a window 800 tall:
        // the name must start below the top, end above the address, and the address must end
        // inside the window.
        assertTrue(name[0] > 0 && name[1] <= address[0] && address[1] <= window);

        details.findViewById(R.id.details_call_button).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Spaces in the phone number come back as %20 in the tel URI, so they are put back before
        // comparing.
        assertEquals("tel:" + phone, call.getDataString().replace("%20", " "));

        details.findViewById(R.id.details_fav_button).performClick();
        // A fresh FavouritesManager shows the hotspot was stored, not only marked on the screen.
        assertTrue(new FavouritesManager().isFavourite(HotspotFinderState.getInstance().getMapHotspot()));

        details.findViewById(R.id.details_share_button).performClick();
        // Share starts a chooser, and the send intent is wrapped in its EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        details.findViewById(R.id.details_button_directions).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(details).getNextStartedActivity().getAction());

        // row gives null when no row has the label, so a missing Street View row fails here.
        row(details.findViewById(R.id.additional_content), details.getString(R.string.details_streetview)).performClick();
        Intent panorama = shadowOf(details).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), panorama.getComponent().getClassName());
        // Building the panorama screen checks that it goes through setup with this intent.
        Robolectric.buildActivity(StreetViewActivity.class, panorama).setup();
    }

    /** The top and bottom of this view in its window. */
    static int[] span(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow puts y in the second slot; the result is {top, top + height}.
        return new int[] {at[1], at[1] + view.getHeight()};
    }

    /** The row of the details list that shows this label. */
    static View row(ViewGroup rows, String label) {
        // Looks only at direct children and returns the first match, or null when none matches.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.details_row_text);
            if (text != null && text.getText().toString().equals(label)) return rows.getChildAt(i);
        }
        return null;
    }
}
