package com.zaldalin.fac.finder;

import com.zaldalin.fac.finder.views.FinderFragment;
import com.zaldalin.fac.testing.FakeMap;
import com.shaw.wififinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinderSmokeTest extends FinderTestBase {
    @Test
    public void nearMe() {
        FinderFragment finder = openFinder();
        finder.getView().findViewById(R.id.near_me_button).performClick();
        waitFor(() -> HotspotFinderState.getInstance().getFilteredHotspots() != null && !HotspotFinderState.getInstance().getFilteredHotspots().isEmpty());
        try { Object g = null; for (androidx.fragment.app.Fragment f : finder.getChildFragmentManager().getFragments()) if (f instanceof com.zaldalin.fac.finder.maps.views.GoogleMapFragment) g = f;
        System.out.println("GMF " + g); if (g != null) for (String n : new String[]{"userMoved","cameraIdle","mapReady","clusterManager"}) { java.lang.reflect.Field fl = g.getClass().getDeclaredField(n); fl.setAccessible(true); System.out.println(n + "=" + fl.get(g)); }
        System.out.println("listeners " + FakeMap.last.listeners.keySet()); } catch (Exception e) { throw new RuntimeException(e); }
        System.out.println("AUTO " + MapViewState.getInstance().isAutoRefresh());
        System.out.println("CAMERA " + FakeMap.last.camera + " markers " + FakeMap.last.markers.size() + " hs " + HotspotFinderState.getInstance().getFilteredHotspots());
    }
}
