/*
 * Moves the finder map camera in response to search and location results from the base fragment.
 * Search results are reduced on a background task to a box around every result's coordinate,
 * padded by 0.2 degrees on each side, and the camera moves on the main thread only if the map is
 * ready. Location results use the region bounds when both corners exist and the placemark
 * otherwise. Any move then resets the near-me icon.
 */
package com.zaldalin.fac.finder.views;

import android.os.AsyncTask;

import com.zaldalin.fac.finder.maps.views.GoogleMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

public class FinderFragment extends BaseFinderFragment {

    private class BoundsTask extends AsyncTask<HSFResultSet, Void, LatLngBounds> {
        @Override
        protected LatLngBounds doInBackground(HSFResultSet... results) {
            // Only the first result set passed to execute is used.
            HSFResultSet rs = results[0];
            return computeBounds(rs);
        }

        @Override
        protected void onPostExecute(LatLngBounds result) {
            GoogleMapFragment mapFragment = FinderFragment.this.mapFragment;
            // The map fragment may be gone or not yet ready when the task finishes. An empty
            // result set gives null bounds and leaves the camera where it is.
            if (mapFragment != null && mapFragment.isMapReady() && result != null) {
                FinderFragment.this.mapFragment.moveCameraToBounds(result);
                resetNearMeIcon();
            }
        }
    }

    private LatLngBounds computeBounds(HSFResultSet rs) {
        LatLngBounds llb = null;
        for (HSFHotspot hotspot : rs.getResults() ) {
            LatLng marker = new LatLng(hotspot.getCoordinate().getLatitude(), hotspot.getCoordinate().getLongitude());

            // The first coordinate seeds a zero-size box, and each later coordinate widens it.
            if (llb == null) {
                llb = new LatLngBounds(marker, marker);
            } else {
                llb = llb.including(marker);
            }
        }

        if (llb != null) {
            // For example, results spanning latitudes 51.0 to 51.5 become 50.8 to 51.7. A single
            // result becomes a 0.4 by 0.4 degree box instead of a single point.
            float scaleFactor = 0.2F;
            LatLng ne = llb.northeast;
            ne = new LatLng(ne.latitude + scaleFactor, ne.longitude + scaleFactor);

            LatLng sw = llb.southwest;
            sw = new LatLng(sw.latitude - scaleFactor, sw.longitude - scaleFactor);

            llb = new LatLngBounds(sw, ne);
        }

        return llb;
    }

    @Override
    protected void onSearchResults(HSFResultSet results) {
        BoundsTask task = new BoundsTask();
        task.execute(results);
    }

    @Override
    protected void onLocationResult(HSFGeoLocation location) {
        if (mapFragment == null || !mapFragment.isMapReady()) {
            return;
        }

        // Both corners must exist to build the bounds, with southwest first as LatLngBounds
        // requires.
        if (location.getNeRegionBound() != null && location.getSwRegionBound() != null) {
            LatLng neBound = new LatLng(location.getNeRegionBound().getLatitude(),location.getNeRegionBound().getLongitude());
            LatLng swBound = new LatLng(location.getSwRegionBound().getLatitude(),location.getSwRegionBound().getLongitude());

            LatLngBounds bounds = new LatLngBounds(swBound, neBound);
            mapFragment.moveCameraToBounds(bounds);
        } else if (location.getPlacemark() != null) {
            mapFragment.moveCameraTo(location.getPlacemark());
        } else {
            // Nothing to move to, so the near-me icon is left as it is.
            return;
        }

        resetNearMeIcon();
    }
}
