/*
 * Smooths a location stream: smoothLocation returns a new location 5% of the way from curr toward
 * target, or null when either one is missing.
 */
package com.zaldalin.fac.finder.augmentedreality;

import android.location.Location;

public class LocationUtils {
    public static Location smoothLocation(Location target, Location curr) {
        if (target == null || curr == null) {
            return null;
        }

        final float alpha = 0.05f;

        Location result = new Location("null");

        // Example: a current latitude of 10.0 and a target of 10.2 give 10.01; longitude is
        // blended the same way.
        double smoothedLat = (curr.getLatitude() + alpha * (target.getLatitude() - curr.getLatitude()));
        result.setLatitude(smoothedLat);
        double smoothedLon = (curr.getLongitude() + alpha * (target.getLongitude() - curr.getLongitude()));
        result.setLongitude(smoothedLon);

        return result;

    }
}
