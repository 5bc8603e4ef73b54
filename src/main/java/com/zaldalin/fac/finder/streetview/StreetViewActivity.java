/*
 * Shows a street view panorama at the shared hotspot's coordinate. onCreate inflates the layout,
 * finds the panorama fragment and requests the panorama asynchronously. Once the panorama is ready
 * it is positioned, and each location change is checked; when no usable panorama is found, the
 * base class's error snackbar is shown.
 */
package com.zaldalin.fac.finder.streetview;

import android.os.Bundle;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.shaw.wififinder.R;

public class StreetViewActivity extends BaseStreetViewActivity implements OnStreetViewPanoramaReadyCallback  {

    StreetViewPanoramaFragment panoramaFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.streetview_activity);

        panoramaFragment =
            (StreetViewPanoramaFragment) getFragmentManager()
                    .findFragmentById(R.id.streetview_panorama);
        // The callback arrives after onCreate returns, and by then super.onCreate has already set
        // hotspot.
        panoramaFragment.getStreetViewPanoramaAsync(this);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        panorama.setPosition(
                new LatLng(hotspot.getCoordinate().getLatitude(), hotspot.getCoordinate().getLongitude()));
        panorama.setOnStreetViewPanoramaChangeListener(
                location -> handlePanoramaLocation(location));
    }

    private void handlePanoramaLocation(StreetViewPanoramaLocation location) {
        // A null location, or one without links, counts as an error; the snackbar is shown again
        // on each such change.
        if (location == null || location.links == null) {
            showErrorSnackbar();
        }
    }
}
