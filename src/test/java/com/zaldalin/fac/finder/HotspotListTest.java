/*
 * Checks that each overflow action on the first result row acts on that row's hotspot. The test
 * runs a near-me search and lays out the list so the row exists. It then picks the details,
 * directions, share, copy and report actions in turn. After each action it reads the intent or
 * clipboard the action produced.
 */
package com.zaldalin.fac.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.shaw.wififinder.R;
import com.zaldalin.fac.finder.details.DetailsActivity;
import com.zaldalin.fac.finder.reportaproblem.ReportAProblemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The results list and its row overflow actions. */
@RunWith(RobolectricTestRunner.class)
public class HotspotListTest extends FinderTestBase {

    /**
     * Set by the test before overflow() is called.
     */
    RecyclerView list;

    /** Opens the overflow menu of the list's first row and picks an action. */
    void overflow(int action) throws Exception {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overflow_menu).performClick();
        // The adapter keeps the open popup in a private popupMenu field, read by reflection so an
        // item can be chosen as if tapped.
        Field popup = list.getAdapter().getClass().getDeclaredField("popupMenu");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(list.getAdapter())).getMenu().performIdentifierAction(action, 0);
        // The condition is true at once, so this only idles the looper to let the action finish.
        waitFor(() -> true);
    }

    @Test
    public void theOverflowActionsActOnTheRow() throws Exception {
        list = nearMe().getView().findViewById(R.id.list);
        // Exact measure specs give the list a real size so row 0 gets a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String name = HotspotFinderState.getInstance().getFilteredHotspots().get(0).getName();

        overflow(R.id.action_hotspot_details);
        assertEquals(name, HotspotFinderState.getInstance().getMapHotspot().getName());
        // getNextStartedActivity consumes the intent, so each later action reads only its own.
        assertEquals(DetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        overflow(R.id.action_hotspot_directions);
        Intent directions = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions URL must carry the row's latitude as its destination, which starts with
        // 53.4.
        assertTrue(directions.getDataString(), directions.getDataString().contains("destination=53.4"));

        overflow(R.id.action_hotspot_share);
        // The share intent is wrapped in a chooser, so the actual send intent sits in
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(name));

        overflow(R.id.action_hotspot_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text starts with the name followed by " - ".
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(name + " - "));

        overflow(R.id.action_rap);
        assertEquals(ReportAProblemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
