// Plain stand-in for the BeyondAR augmented-reality renderer's GeoObject (the library is not served):
// a world object placed at a geographic location.
package com.beyondar.android.world;

import android.location.Location;

public class GeoObject extends BeyondarObject {
    private double latitude;
    private double longitude;

    public GeoObject(long id) {
        super(id);
    }

    public void setLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
