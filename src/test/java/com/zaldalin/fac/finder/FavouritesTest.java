/*
 * Adds a hotspot to favourites from its details screen, opens the favourites list from the main
 * screen and checks that it lists that hotspot by name. It then deletes the hotspot through the
 * long-press action mode and brings it back with the snackbar's undo. Both the stored ids and the
 * list adapter are counted after each step, so the store and the screen are seen to agree.
 */
package com.zaldalin.fac.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;

import com.shaw.wififinder.R;
import com.zaldalin.fac.finder.details.DetailsActivity;
import com.zaldalin.fac.testing.FakeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Favourites: added on the details screen, listed by their ids, deleted with undo. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends FinderTestBase {

    @Test
    public void aFavouriteAddedFromDetailsIsListedAndItsDeleteCanBeUndone() throws Exception {
        nearMe();
        FakeMap.last.clickMarker(0);
        waitFor(() -> FakeMap.last.infoWindow != null);
        FakeMap.last.clickInfoWindow(FakeMap.last.markers.indexOf(FakeMap.last.shown));
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.details_fav_button).performClick();
        String name = HotspotFinderState.getInstance().getMapHotspot().getName();

        main.openFavourites();
        Intent open = shadowOf(main).getNextStartedActivity();
        FavouritesActivity favourites = Robolectric.buildActivity(FavouritesActivity.class, open).setup().get();
        ListView list = favourites.findViewById(R.id.base_list_view);
        // The list fills asynchronously, so the test waits until the adapter has rows before
        // counting them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(name, ((android.widget.TextView) row.findViewById(R.id.row_title)).getText().toString());

        // Calls the long-click listener directly, with a row built from the adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        // The open action mode is read by reflection from the delegate's mActionMode field, so its
        // menu can be used.
        Field mode = favourites.getDelegate().getClass().getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(favourites.getDelegate())).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        waitFor(() -> true);
        assertEquals(0, new FavouritesManager().getFavouriteIds().size());
        assertEquals(0, list.getAdapter().getCount());

        // Taps the undo action of the snackbar, found by the material library's id; one favourite
        // must return to both the store and the list.
        favourites.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(1, new FavouritesManager().getFavouriteIds().size());
        assertEquals(1, list.getAdapter().getCount());
    }
}
