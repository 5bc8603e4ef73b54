/*
 * Turns two map LatLng points into Location objects and delegates to calculateDistanceInfo, so map
 * coordinates get the same preference-aware distance formatting.
 */
package com.zaldalin.fac.finder;

import android.content.Context;
import android.location.Location;

import com.zaldalin.fac.finder.search.DistanceFormatter;
import com.google.android.gms.maps.model.LatLng;

/**
 * A LatLng wrapper for the DistanceUtils class
 */
public class LatLngDistanceUtils extends DistanceUtils {

    static public DistanceFormatter distanceInfoBetween(LatLng origin, LatLng destination, Context context) {
        // Only latitude and longitude are set, which is all the distance calculation reads.
        Location oLoc = new Location("null");
        oLoc.setLatitude(origin.latitude);
        oLoc.setLongitude(origin.longitude);

        Location dLoc = new Location("null");
        dLoc.setLatitude(destination.latitude);
        dLoc.setLongitude(destination.longitude);

        return DistanceUtils.calculateDistanceInfo(oLoc, dLoc, context);
    }
}
