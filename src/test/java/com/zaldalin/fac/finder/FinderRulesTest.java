/*
 * Checks the rules under the finder's screens without going through navigation. Site-type and
 * keyword filters narrow the near-me results and reset restores all of them. Results come in
 * non-decreasing distance from the device. DistanceFormatter picks its unit from the size of the
 * distance. The report form blocks sending until its required fields and website are valid. The
 * filter test changes SiteFilter and then calls HotspotFinderState.reload, waiting for the
 * expected count, because the filtered list only changes after a reload.
 */
package com.zaldalin.fac.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;
import com.zaldalin.fac.di.SdkHolder;
import com.zaldalin.fac.finder.reportaproblem.ReportAProblemActivity;
import com.zaldalin.fac.finder.search.DistanceFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules the finder's screens rest on: refine filters, distance order and format, the report form's checks. */
@RunWith(RobolectricTestRunner.class)
public class FinderRulesTest extends FinderTestBase {

    /**
     * Names are collected in the state's own order, so the comparison also checks ordering.
     */
    ArrayList<String> nearMeNames() {
        ArrayList<String> names = new ArrayList<>();
        for (HSFHotspot h : HotspotFinderState.getInstance().getFilteredHotspots()) names.add(h.getName());
        return names;
    }

    void nearMeFindsFour() {
        openFinder();
        main.findViewById(R.id.near_me_button).performClick();
        // Waits on getFilteredCount, since the near-me search completes asynchronously.
        waitFor(() -> HotspotFinderState.getInstance().getFilteredCount() == 4);
    }

    void reload(int count) {
        // Reloading re-applies the current filter, and the wait assumes the count settles on the
        // given value.
        HotspotFinderState.getInstance().reload(main);
        waitFor(() -> HotspotFinderState.getInstance().getFilteredCount() == count);
    }

    @Test
    public void filtersKeepHotspotsOfTheChosenTypesWhoseNamesHoldEveryKeyword() throws Exception {
        nearMeFindsFour();
        HSFSiteType coffee = null;
        // Picks the site type whose identifier is "1" among every type the SDK knows; coffee stays
        // null if none matches.
        for (HSFSiteType t : SdkHolder.getSdk().getAllSiteTypes()) if (t.getIdentifier().equals("1")) coffee = t;
        SiteFilter.getInstance().setTypeSelected(coffee, true);
        // Two of the four hotspots are of the chosen type.
        reload(2);
        assertTrue(HotspotFinderState.getInstance().isFiltered());
        // Both words must appear in the name, ignoring case, so "COFFEE piccadilly" keeps only
        // "Piccadilly Coffee".
        SiteFilter.getInstance().setKeyword("COFFEE piccadilly");
        reload(1);
        assertEquals("[Piccadilly Coffee]", nearMeNames().toString());
        // Reset clears both the type and the keyword, bringing all four back.
        SiteFilter.getInstance().reset();
        reload(4);
        assertFalse(HotspotFinderState.getInstance().isFiltered());
        assertFalse(SiteFilter.getInstance().hasActiveFilter());
    }

    @Test
    public void resultsComeNearestFirstWithTheirDistanceInTheList() {
        nearMeFindsFour();
        Location device = new Location("test");
        device.setLatitude(53.479);
        device.setLongitude(-2.24);
        // Starting at 0, each distance must be at least the previous one, so ties are allowed.
        float last = 0;
        for (HSFHotspot h : HotspotFinderState.getInstance().getFilteredHotspots()) {
            float d = DistanceUtils.distanceMeters(device, h.getCoordinate());
            assertTrue(d >= last);
            last = d;
        }
        RecyclerView list = main.findViewById(R.id.list);
        // Layout makes the RecyclerView create its row holders; without it
        // findViewHolderForAdapterPosition(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        DistanceFormatter format = new DistanceFormatter();
        format.setUnitSystem(DistanceUtils.MeasurementSystem.IMPERIAL); // the app's default units
        // The expected text is built by the same formatter from the first result's distance, so
        // the test follows the formatter's rounding rather than a fixed string.
        format.setDistance(DistanceUtils.distanceMeters(device, HotspotFinderState.getInstance().getFilteredHotspots().get(0).getCoordinate()));
        String shown = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_distance)).getText().toString();
        assertEquals(format.getFormattedDistanceAbbr(main), shown);
    }

    @Test
    public void distancesSwitchUnitsAboveAKilometreAnd250Yards() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        DistanceFormatter format = new DistanceFormatter();
        format.setUnitSystem(DistanceUtils.MeasurementSystem.METRIC);
        // 1000 m stays in metres, while 1500 m becomes "1.50" km with two decimals and 150400 m
        // becomes "150" km with none.
        format.setDistance(1000);
        assertEquals("1000 " + app.getString(R.string.unit_meters_abbr), format.getFormattedDistanceAbbr(app));
        format.setDistance(1500);
        assertEquals("1.50 " + app.getString(R.string.unit_kilometers_abbr), format.getFormattedDistanceAbbr(app));
        format.setDistance(150400);
        assertEquals("150 " + app.getString(R.string.unit_kilometers_abbr), format.getFormattedDistanceAbbr(app));
        format.setUnitSystem(DistanceUtils.MeasurementSystem.IMPERIAL);
        // 200 m / 0.9144 = 218.7 yards, shown as 219. Then 1609.344 m, one mile, is shown as
        // "1.00" mi.
        format.setDistance(200);
        assertEquals("219 " + app.getString(R.string.unit_yards_abbr), format.getFormattedDistanceAbbr(app));
        format.setDistance(1609.344f);
        assertEquals("1.00 " + app.getString(R.string.unit_miles_abbr), format.getFormattedDistanceAbbr(app));
    }

    @Test
    public void theReportFormNeedsTheRequiredFieldsAndAValidWebsite() {
        nearMeFindsFour();
        HotspotFinderState.getInstance().setMapHotspot(HotspotFinderState.getInstance().getFilteredHotspots().get(0));
        ReportAProblemActivity rap = Robolectric.buildActivity(ReportAProblemActivity.class).setup().get();
        // The form's fields are found by tag, and the test waits until the webURL field exists
        // before reading either field.
        waitFor(() -> rap.getWindow().getDecorView().findViewWithTag("webURL") != null);
        View root = rap.getWindow().getDecorView();
        android.view.MenuItem send = ((Toolbar) root.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_send_report);
        EditText name = root.findViewWithTag("businessName");
        EditText web = root.findViewWithTag("webURL");
        // A name of only spaces counts as empty, so the required-field error shows and send stays
        // disabled.
        name.setText("  ");
        assertEquals(rap.getString(R.string.rap_required_field), layout(name).getError().toString());
        assertFalse(send.isEnabled());
        name.setText("Piccadilly Coffee House");
        web.setText("not a website");
        assertEquals(rap.getString(R.string.rap_please_enter_valid_website), layout(web).getError().toString());
        assertFalse(send.isEnabled());
        // An upper-case host with no scheme is accepted, and send enables only once both fields
        // are valid.
        web.setText("WWW.Coffee.example");
        assertNull(layout(web).getError());
        assertTrue(send.isEnabled());
    }

    /**
     * Climbs the view parents until a TextInputLayout is found. The field must sit inside one, or
     * the cast of a non-View parent at the top throws.
     */
    static TextInputLayout layout(View field) {
        View v = field;
        while (!(v instanceof TextInputLayout)) v = (View) v.getParent();
        return (TextInputLayout) v;
    }
}
