/*
 * Sorts hotspots nearest first, measuring from the last known location, which is captured once
 * when the comparator is built.
 */
package com.zaldalin.fac.finder;

import android.location.Location;

import com.zaldalin.fac.di.CoreServiceHolder;
import com.zaldalin.fac.utils.location.LocationTracker;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import java.util.Comparator;

public class HotspotDistanceComparator implements Comparator<HSFHotspot> {

    private Location origin;

    public HotspotDistanceComparator() {
        this(CoreServiceHolder.getCoreService());
    }

    private HotspotDistanceComparator(LocationTracker tracker) {
        origin = tracker.getLastLocation();
    }

    @Override
    public int compare(HSFHotspot left, HSFHotspot right) {
        // If the origin or a coordinate is missing, distanceMeters gives -1, so with no origin all
        // hotspots compare equal and an unmeasurable hotspot sorts before measured ones.
        float leftDistance = DistanceUtils.distanceMeters(origin, left.getCoordinate());
        float rightDistance = DistanceUtils.distanceMeters(origin, right.getCoordinate());

        return Float.compare(leftDistance, rightDistance);
    }
}
