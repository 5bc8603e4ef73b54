/*
 * Checks that a query matching several places lets the user pick one. The test installs the
 * dataset, stops the feed and clears the two start-up dialogs. It then sends a search intent to
 * the main activity and waits for it to start MultiLocationsActivity for a result. It builds that
 * activity, picks the second entry, and passes its result back to the main activity by hand.
 * Finally it checks that the results and the chosen location follow the pick.
 */
package com.zaldalin.fac.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** A place name that names several places: the user picks one and the finder searches there. */
@RunWith(RobolectricTestRunner.class)
public class MultiLocationsTest extends FinderTestBase {

    /**
     * Taps a button inside the named dialog fragment's view, then advances the looper clock by 100
     * ms so delayed posts run.
     */
    void answer(String dialog, int button) {
        ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag(dialog))
                .getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String towns() {
        ArrayList<String> towns = new ArrayList<>();
        ArrayList<HSFHotspot> found = HotspotFinderState.getInstance().getFilteredHotspots();
        // A null filtered list gives "[]", so towns() can be polled before any search has
        // finished.
        if (found != null) for (HSFHotspot h : found) towns.add(h.getTown());
        return towns.toString();
    }

    @Test
    public void aSearchMatchingSeveralPlacesLetsTheUserPickOne() {
        assertEquals("ok", install(sdk(), "11"));
        // The feed is stopped before the screen opens.
        feed.stop();
        openFinder();
        answer("RegistrationChoiceFragment", R.id.already_registered_button);
        answer("WhatsNewFragment", R.id.whats_new_get_started);
        // The query reaches the activity as a new ACTION_SEARCH intent, the way a system search
        // delivers it.
        main.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "UK"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MultiLocationsActivity.class.getName(), next.getComponent().getClassName());

        Activity places = Robolectric.buildActivity(MultiLocationsActivity.class, next).setup().get();
        ListView list = places.findViewById(R.id.base_list_view);
        // "UK" matches two places, and item 1 is picked.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        // Picking an entry sets result code 999 on the places screen.
        assertEquals(999, shadowOf(places).getResultCode());
        // The shadow does not pass the result back on its own, so receiveResult hands it to the
        // main activity.
        shadowOf(main).receiveResult(next, 999, new Intent());
        waitFor(() -> towns().equals("[Liverpool]"));
        assertEquals("[Liverpool]", towns());
        // The chosen location's unique search string must match the second entry.
        assertEquals("Liverpool, Merseyside, UK", HotspotFinderState.getInstance().getGeoLocation().getUniqueSearchString());
    }
}
