/*
 * Builds the AR scene from a hotspot result set: each hotspot within the configured range becomes
 * a geo object in a lazily created world, plus a matching ArMarker for the radar map.
 * updateHotspots rebuilds both from scratch, so the world's objects and the markers list stay in
 * step and in the same order. Callers must use getWorld for the world they display, since
 * updateHotspots clears and refills that same instance.
 */
package com.zaldalin.fac.finder.augmentedreality;

import android.content.Context;
import android.location.Location;

import com.beyondar.android.world.GeoObject;
import com.beyondar.android.world.World;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.finder.DistanceUtils;
import com.zaldalin.fac.finder.augmentedreality.markers.ArMarker;
import com.zaldalin.fac.finder.search.DistanceFormatter;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

import java.util.ArrayList;

public class ArWorld {
    private final Context context;
    private World world;
    /**
     * Radar markers for the hotspots added by the last updateHotspots call; getMarkers hands out
     * this live list, not a copy.
     */
    private ArrayList<ArMarker> markers = new ArrayList<>();

    public ArWorld() {
        this(AppContext.getAppContext());
    }

    private ArWorld(Context context) {
        this.context = context;
    }

    public void updateHotspots(HSFResultSet hotspots, Location currentLocation) {
        // Ids for the geo objects; it only advances when a hotspot is added, so ids run 0, 1, 2
        // with no gaps.
        long counter = 0;

        World world = getWorld();
        // Clearing first means a null result set leaves an empty world and no markers.
        world.clearWorld();
        markers.clear();

        // add the beyondar objects to the world
        if (hotspots != null) {

            for (HSFHotspot hotspot : hotspots.getResults()) {  // we iterate through all hotspots

                DistanceFormatter distance = DistanceUtils.calculateDistanceInfo(currentLocation, hotspot.getCoordinate(), context);

                // The range is reread from the settings for each hotspot, so a changed setting
                // applies on the next rebuild.
                if (distance.getDistance() <= ARSettings.getRange(context)) {
                    final GeoObject go = new GeoObject((long) counter);
                    // The hotspot UID is kept as the object's name; the activity parses it back to
                    // a number when the object is tapped.
                    go.setName(String.valueOf(hotspot.getUID()));
                    go.setLocation(hotspot.getCoordinate());
                    go.setImageResource(getIconForDistance(hotspot, distance));
                    world.addBeyondarObject(go);


                    markers.add(new ArMarker(
                        hotspot.getCoordinate().getLatitude(),
                        hotspot.getCoordinate().getLongitude(),
                        hotspot.getName()));
                    counter++;
                }
            }
        }
    }

    public ArrayList<ArMarker> getMarkers() {
        return markers;
    }

    /**
     * Picks one of five icons by distance band with inclusive upper bounds: 250 gives
     * map_icon_ar_5, 600 gives map_icon_ar_4, 700 gives map_icon_ar_3, and anything above 1200
     * gives map_icon_ar_1.
     */
    public int getIconForDistance(HSFHotspot hotspot, DistanceFormatter distance) {
        if (distance.getDistance() <= 300) {
            return R.drawable.map_icon_ar_5;
        } else if (distance.getDistance() <= 600) {
            return R.drawable.map_icon_ar_4;
        } else if (distance.getDistance() <= 900) {
            return R.drawable.map_icon_ar_3;
        } else if (distance.getDistance() <= 1200) {
            return R.drawable.map_icon_ar_2;
        } else {
            return R.drawable.map_icon_ar_1;
        }
    }

    public World getWorld() {
        if (world == null) {
            // The world is created once and given a default bitmap; later calls return the same
            // instance.
            synchronized (ArWorld.class) {
                world = new World(context);
                world.setDefaultBitmap(R.drawable.map_icon_ar, 0);
            }
        }
        return world;
    }
}
