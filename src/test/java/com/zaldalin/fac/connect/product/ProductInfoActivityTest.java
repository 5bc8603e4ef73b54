/*
 * Fetches a product and its sessions from the test feed through the headless
 * LCCProductQueryManager, hosted in the Host activity that receives the listener callbacks. It
 * then opens ProductInfoActivity with the answer as extras and reads the rows of the donut list
 * and the values of the bar chart. The same check runs again with the default time zone set west
 * of UTC. A third test passes product data parsed from an empty list and checks the failure alert.
 * The connect singletons are reset before each test so no server answer carries over.
 */
package com.zaldalin.fac.connect.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.shaw.wififinder.R;
import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.connect.ConnectState;
import com.zaldalin.fac.connect.product.models.ProductData;
import com.zaldalin.fac.connect.product.models.SessionData;
import com.zaldalin.fac.connect.product.models.UsageInfoModel;
import com.zaldalin.fac.connect.product.views.BarChartFragment;
import com.zaldalin.fac.connect.product.views.DonutGraphContainerFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.datasets.FeedServerRule;

@RunWith(RobolectricTestRunner.class)
public class ProductInfoActivityTest {

    /**
     * Serves the product query the tests send.
     */
    @Rule public FeedServerRule feed = new FeedServerRule();

    /** A screen hosting the headless query fragment, as the connect screens did. */
    public static class Host extends BaseTargetActivity implements LCCProductQueryManager.ProductQueryListener {
        /**
         * Stays null until a callback fills it, which is what ConnectState.await polls: {result,
         * productData, sessionData}, or just {"deauthorised"}.
         */
        Object[] answer;

        /**
         * Status queries are not used here, so their answers are dropped.
         */
        @Override public void onProductStatusQueryFinished(boolean result, ProductData productData) {}
        @Override public void onProductQueryFinished(boolean result, ProductData productData, SessionData sessionData) {
            answer = new Object[]{result, productData, sessionData};
        }
        @Override public void onProductQueryDeviceDeauth() {
            answer = new Object[]{"deauthorised"};
        }
    }

    @Before
    public void reset() throws Exception {
        ConnectState.reset();
    }

    private static List<Fragment> children(Fragment parent) {
        return parent.getChildFragmentManager().getFragments();
    }

    @Test
    public void showsTheProductAndItsHistoryFromTheServer() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LCCProductQueryManager manager = new LCCProductQueryManager();
        // commitNow attaches the fragment at once, before fetchProductQuery needs its host.
        host.getSupportFragmentManager().beginTransaction().add(manager, "product_query").commitNow();
        manager.fetchProductQuery(false);
        // The answer is posted to the main thread, so the main looper is idled until it arrives,
        // for at most 20 s.
        Object[] answer = ConnectState.await(() -> host.answer);
        assertEquals(true, answer[0]);

        // Product and session go under the extra keys ProductInfoActivity reads.
        Intent intent = new Intent(host, ProductInfoActivity.class)
                .putExtra("product_data", (ProductData) answer[1]).putExtra("session_data", (SessionData) answer[2]);
        ProductInfoActivity activity = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        Fragment container = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // The donut page lists the product: its name, the unlimited time and the data used in it
        // (the two sessions since it started, 315 MB).
        List<String> rows = new ArrayList<>();
        BarChart chart = null;
        // The container's children are its pages; only a donut page's list and a bar page's chart
        // are read.
        for (Fragment page : children(container)) {
            if (page instanceof DonutGraphContainerFragment) {
                // The first child of the donut page holds the entry list.
                ListView list = children(page).get(0).getView().findViewById(R.id.entry_list);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object row = list.getAdapter().getItem(i);
                    // Only UsageInfoModel rows add their text, so any other row types are left
                    // out.
                    if (row instanceof UsageInfoModel) rows.add(((UsageInfoModel) row).getInfoData());
                }
            } else if (page instanceof BarChartFragment) {
                // chart stays null when there is no bar page, and summing its entries would then
                // throw.
                chart = page.getView().findViewById(R.id.barchart);
            }
        }
        assertTrue(rows.toString(), rows.contains("Week Pass"));
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.product_info_unlimited)));
        // Formats 315f with the same string resource the screen uses, so the expected text follows
        // its locale and rounding.
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.product_info_megabytes, 315f)));

        // The history chart opens on time and takes all three sessions of the last three months:
        // 210 minutes in all.
        float total = 0;
        // Adds the Y value of every bar; 210 only comes out when each session falls on exactly one
        // day.
        for (BarEntry entry : chart.getData().getDataSet().getYVals()) total += entry.getVal();
        assertEquals(210f, total, 0.01f);
    }

    @Test
    public void theHistoryTakesEachDayOnceWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // New York lies behind UTC, so sessions near midnight fall on other local days; the whole
        // test is run again and must still total 210.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            showsTheProductAndItsHistoryFromTheServer();
        } finally {
            // Restored in finally, so the tests that follow keep their time zone even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void withoutProductDataItShowsTheFailure() {
        ProductInfoActivity activity = Robolectric.buildActivity(ProductInfoActivity.class,
                new Intent().putExtra("product_data", ConsumableLookup.parseProductData("{\"PRODUCTDATA\":[]}"))).setup().get();
        // The failure alert is found by its tag, and its text is read from the "textKey" argument.
        Fragment alert = activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment");
        assertEquals(activity.getString(R.string.lcc_product_information_retrieval_failure),
                alert.getArguments().getString("textKey"));
    }
}
