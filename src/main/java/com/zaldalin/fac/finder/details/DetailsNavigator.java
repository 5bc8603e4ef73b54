/*
 * Puts the chosen hotspot or cluster into the shared HotspotFinderState, then shows the details or
 * multi-hotspot fragment as a dialog on large screens, or starts the matching activity on other
 * screens. The shared state is written before any UI is shown, because neither the fragment nor
 * the activity is handed the hotspot directly.
 */
package com.zaldalin.fac.finder.details;

import android.content.Intent;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.MultiHotspotActivity;
import com.zaldalin.fac.finder.details.views.DetailsFragment;
import com.zaldalin.fac.finder.views.MultiHotspotFragment;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import java.util.ArrayList;

/**
 * Opens the details of one hotspot, or the list of the hotspots of one cluster: as a dialog on
 * large screens, as a screen of its own on phones.
 */
public class DetailsNavigator {

    public static void showDetails(HSFHotspot hotspot, BaseActivity activity) {
        // Same as showDetailsWithListener with no cancel listener.
        showDetailsWithListener(hotspot, activity, null);
    }

    public static void showDetailsWithListener(HSFHotspot hotspot, BaseActivity activity,
                                               SideMenuContainerActivity.CancelListener listener) {
        HotspotFinderState.getInstance().setMapHotspot(hotspot);
        if (ScreenUtils.isLargeScreen()) {
            // The tag lookup keeps a second call from stacking another dialog; the new hotspot is
            // still written to the state above.
            if (activity.getSupportFragmentManager().findFragmentByTag("DetailsFragment") == null) {
                DetailsFragment fragment = new DetailsFragment();
                fragment.setOnCancelledListener(listener);
                fragment.show(activity.getSupportFragmentManager(), "DetailsFragment");
            }
        } else {
            // On phones the listener goes through DetailsActivity's static slot, since the intent
            // does not carry it.
            DetailsActivity.setCancelListener(listener);
            activity.startActivity(new Intent(activity, DetailsActivity.class));
        }
    }

    public static void showMultiHotspots(ArrayList<HSFHotspot> hotspots, BaseActivity activity) {
        // The list is stored together with the activity before either UI is shown.
        HotspotFinderState.getInstance().setHotspotList(hotspots, activity);
        if (ScreenUtils.isLargeScreen()) {
            // As with details, an already showing list dialog is not opened again.
            if (activity.getSupportFragmentManager().findFragmentByTag("MultiHotspotFragment") == null) {
                new MultiHotspotFragment().show(activity.getSupportFragmentManager(), "MultiHotspotFragment");
            }
        } else {
            activity.startActivity(new Intent(activity, MultiHotspotActivity.class));
        }
    }
}
