/*
 * Builds the custom info window for a clustered map marker. The marker's title and snippet go into
 * an inflated callout layout, and a favourite icon is made visible when at least one hotspot in
 * the cluster is a favourite. Each cluster point's tag is read as a hotspot uid and resolved
 * through the shared HotspotFinderState singleton before FavouritesManager checks it.
 */
package com.zaldalin.fac.finder.maps.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaldalin.fac.finder.FavouritesManager;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.google.android.gms.maps.model.Marker;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.InfoWindowDownstreamAdapter;

public class CalloutInfoWindowAdapter implements InfoWindowDownstreamAdapter {

	private LayoutInflater li;
	
	CalloutInfoWindowAdapter(LayoutInflater li) {
		this.li = li;
	}

	@Override
	public View getInfoWindow(Marker marker,
			ClusterPoint cluster) {
		View view = null;

		// A custom view is built only for a non-null cluster; otherwise null is returned.
		if (cluster != null) {
			View baseLayout = li.inflate(R.layout.map_marker_callout_info_window, null);

			TextView titleView = (TextView) baseLayout.findViewById(R.id.title);
			titleView.setText(marker.getTitle());

			TextView snippetView = (TextView) baseLayout.findViewById(R.id.snippet);
			snippetView.setText(marker.getSnippet());

			boolean showFavouriteIcon = false;

			for (int i = 0; i < cluster.size(); i++) {
				// Every point's tag must be a Long uid: any other type throws ClassCastException,
				// and a null tag throws NullPointerException on unboxing.
				long hotspotUid = ((Long) cluster.getPointAtOffset(i).getTag()).longValue();

				HSFHotspot hotspot = HotspotFinderState.getInstance().getHotspotByUid(hotspotUid);
				if (hotspot != null) {
					FavouritesManager manager = new FavouritesManager();
					if (manager.isFavourite(hotspot)) {
						showFavouriteIcon = true;
						// Stops at the first favourite found; uids with no matching hotspot are
						// skipped.
						break;
					}
				}
			}

			if (showFavouriteIcon) {
				View favouriteIcon = baseLayout.findViewById(R.id.favourite_icon);
				favouriteIcon.setVisibility(View.VISIBLE);
			}

			view = baseLayout;
		}
		return view;
	}

	@Override
	public View getInfoContents(Marker marker,
			ClusterPoint cluster) {
		return null;
	}
	

}
