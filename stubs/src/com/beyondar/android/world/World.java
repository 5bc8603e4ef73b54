// Plain stand-in for the BeyondAR augmented-reality renderer's World (the library is not served):
// holds the objects to show around the user's location; nothing is rendered.
package com.beyondar.android.world;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;

public class World {
    private final Context context;
    private final ArrayList<BeyondarObject> objects = new ArrayList<>();
    private Location location;
    private int defaultBitmap;

    public World(Context context) {
        this.context = context;
    }

    /**
     * Ignores type, unlike BeyondAR, which keeps one per type.
     */
    public void setDefaultBitmap(int resId, int type) {
        defaultBitmap = resId;
    }

    public void clearWorld() {
        objects.clear();
    }

    public void addBeyondarObject(BeyondarObject object) {
        objects.add(object);
    }

    public ArrayList<BeyondarObject> getBeyondarObjects() {
        return objects;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
