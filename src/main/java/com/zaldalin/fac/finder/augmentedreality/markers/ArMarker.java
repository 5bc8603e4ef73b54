/*
 * Holds a hotspot's coordinates and name, and turns them into Maps marker options titled with the
 * name.
 */
package com.zaldalin.fac.finder.augmentedreality.markers;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A hotspot shown on the AR radar map.
 */
public class ArMarker {
    private final double latitude;
    private final double longitude;
    private final String name;

    public ArMarker(double latitude, double longitude, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }

    public MarkerOptions getMarkerOptions() {
        // Returns a new options object on each call.
        return new MarkerOptions().position(new LatLng(latitude, longitude)).title(name);
    }
}
