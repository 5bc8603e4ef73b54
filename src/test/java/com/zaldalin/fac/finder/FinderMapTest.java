/*
 * Covers map paths beyond a single pin: marker clustering and the coverage tile overlay. Each test
 * first runs a near-me search and waits for its four markers. It then changes the zoom on
 * FakeMap's map and waits for the markers or tile overlays to change. The overlay tests differ
 * only in whether the feed is running when the zoom changes.
 */
package com.zaldalin.fac.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.shaw.wififinder.R;
import com.zaldalin.fac.finder.maps.MapLayers;
import com.zaldalin.fac.finder.maps.layer.TileLayer;
import com.zaldalin.fac.testing.FakeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map's paths beyond a single pin: several hotspots at one point, coverage tiles. */
@RunWith(RobolectricTestRunner.class)
public class FinderMapTest extends FinderTestBase {

    @Test
    public void aClusterOfHotspotsOpensTheirList() {
        openFinder();
        main.findViewById(R.id.near_me_button).performClick();
        waitFor(() -> FakeMap.last.markers.size() == 4);
        // At zoom 11 the four nearby hotspots collapse into one marker, which is why the wait is
        // for a count of 1.
        FakeMap.last.map.moveCamera(CameraUpdateFactory.zoomTo(11));
        waitFor(() -> FakeMap.last.markers.size() == 1);
        FakeMap.last.clickMarker(0);
        waitFor(() -> FakeMap.last.infoWindow != null);
        // Index 0 is the single cluster marker left after zooming out.
        FakeMap.last.clickInfoWindow(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiHotspotActivity.class.getName(), next.getComponent().getClassName());
        // The activity opened from the cluster lists every hotspot the cluster held, four here.
        Activity several = Robolectric.buildActivity(MultiHotspotActivity.class, next).setup().get();
        RecyclerView list = several.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void coverageTilesShowWhereTheCountServiceCountsManySites() throws Exception {
        openFinder();
        main.findViewById(R.id.near_me_button).performClick();
        waitFor(() -> FakeMap.last.markers.size() == 4);
        // At the near-me zoom no coverage overlay is added yet.
        assertEquals(0, FakeMap.last.tileOverlays.size());
        // zoomed out over Manchester and Liverpool: more sites than the layer's threshold
        FakeMap.last.map.moveCamera(CameraUpdateFactory.zoomTo(8));
        waitFor(() -> FakeMap.last.tileOverlays.size() == 1);
        TileOverlayOptions overlay = FakeMap.last.tileOverlays.get(0);
        // In the web-mercator tile grid, tile (126, 82) at zoom 8 spans longitude -2.8125 to
        // -1.40625 and latitude about 53.33 to 54.16. That covers the device at 53.479, -2.24. The
        // tile must be 256 pixels wide and carry image bytes.
        Tile tile = overlay.getTileProvider().getTile(126, 82, 8);
        assertEquals(256, tile.width);
        assertTrue(tile.data.length > 0);
    }

    @Test
    public void noCoverageTilesWhenTheCountServiceIsDown() {
        openFinder();
        main.findViewById(R.id.near_me_button).performClick();
        waitFor(() -> FakeMap.last.markers.size() == 4);
        // The feed is stopped before the zoom so the count request made for the new view fails.
        feed.stop();
        FakeMap.last.map.moveCamera(CameraUpdateFactory.zoomTo(8));
        // The first registered layer is the coverage TileLayer. An overlay that never appears
        // cannot be waited for directly, so the test waits for the layer's task to reach FINISHED
        // and then checks that no overlay was added.
        TileLayer coverage = MapLayers.getInstance().getLayers().get(0);
        waitFor(() -> coverage.listener != null && coverage.listener.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(0, FakeMap.last.tileOverlays.size());
    }
}
