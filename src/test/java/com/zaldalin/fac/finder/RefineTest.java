/*
 * Drives the refine drawer's list in the finder screen and checks the filtered hotspot count and
 * names held by HotspotFinderState. The helpers row, label and tick all read the field refine, so
 * each test must set it from the finder view before it calls them. row finds a filter by its kind
 * and identifier, label renders that row's text, and tick clicks the row and waits until the
 * shared state reports the expected count.
 */
package com.zaldalin.fac.finder;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.shaw.wififinder.R;
import com.zaldalin.fac.finder.search.SearchFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The refine drawer's filters applied to the results near the device. */
@RunWith(RobolectricTestRunner.class)
public class RefineTest extends FinderTestBase {

    /**
     * The drawer's list view, which each test assigns before using the helpers.
     */
    ListView refine;

    /** The drawer's row of this kind and id. */
    int row(SearchFilter.FilterType type, String uid) {
        // The loop has no end condition, so the kind and id must be present in the drawer.
        // Site-type rows are matched on their site type's identifier, and every other kind on its
        // category's identifier.
        for (int i = 0; ; i++) {
            SearchFilter f = (SearchFilter) refine.getAdapter().getItem(i);
            if (f.getType() == type && (type == SearchFilter.FilterType.SITETYPE
                    ? f.getSiteType().getIdentifier() : f.getCategory().getIdentifier()).equals(uid)) {
                return i;
            }
        }
    }

    /** The label that the drawer shows on the row of this kind and id. */
    String label(SearchFilter.FilterType type, String uid) {
        View row = refine.getAdapter().getView(row(type, uid), null, refine);
        return ((TextView) row.findViewById(R.id.refine_row_text)).getText().toString();
    }

    /** Ticks the drawer's row of this kind and id, and waits for the filtered count. */
    void tick(SearchFilter.FilterType type, String uid, int expected) {
        int i = row(type, uid);
        // A freshly rendered row view is handed to performItemClick, and the position also serves
        // as the row id.
        refine.performItemClick(refine.getAdapter().getView(i, null, refine), i, i);
        // The filtering finishes asynchronously, so the wait comes first. The assertion after it
        // reports the actual count if the wait gives up.
        waitFor(() -> HotspotFinderState.getInstance().getFilteredCount() == expected);
        assertEquals(expected, HotspotFinderState.getInstance().getFilteredCount());
    }

    @Test
    public void rowsAreNamedAsTheMetadataNamesTypesAndCategories() {
        refine = nearMe().getView().findViewById(R.id.refine_list);
        // The identifiers come from the test metadata: site type 1 must be labelled Cafe and
        // category 3 Transport.
        assertEquals("Cafe", label(SearchFilter.FilterType.SITETYPE, "1"));
        assertEquals("Transport", label(SearchFilter.FilterType.SITECATEGORY, "3"));
    }

    @Test
    public void keywordSiteTypeAndCategoryFiltersNarrowTheResults() {
        View finder = nearMe().getView();
        refine = finder.findViewById(R.id.refine_list);
        // Site type 1 alone leaves two hotspots, and the keyword below narrows those two to one.
        tick(SearchFilter.FilterType.SITETYPE, "1", 2);

        // Scans for the keyword search row; like row, this assumes the drawer has one.
        int row = 0;
        while (((SearchFilter) refine.getAdapter().getItem(row)).getType() != SearchFilter.FilterType.KEYWORDSEARCH) row++;
        View keywordRow = refine.getAdapter().getView(row, null, refine);
        EditText keyword = keywordRow.findViewById(R.id.keyword_search_box);
        keyword.setText("bakery");
        // The keyboard's search key comes without a key event.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        keyword.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The count of one comes from site type 1 and the keyword bakery together.
        waitFor(() -> HotspotFinderState.getInstance().getFilteredCount() == 1);
        assertEquals("Northern Quarter Bakery", HotspotFinderState.getInstance().getFilteredHotspots().get(0).getName());

        // All filters are cleared first, so category 3 applies alone and yields one hotspot
        // instead of being combined with the earlier type and keyword.
        finder.findViewById(R.id.clear_all_button).performClick();
        tick(SearchFilter.FilterType.SITECATEGORY, "3", 1);
        assertEquals("Piccadilly Station", HotspotFinderState.getInstance().getFilteredHotspots().get(0).getName());
    }
}
