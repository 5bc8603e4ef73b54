// Small working replacement for the Google-Directions-Android routing library's Route (not on Maven Central):
// one route of a directions answer, as its decoded overview polyline.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Route {
    private final List<LatLng> points = new ArrayList<>();
    private int distanceValue;

    public List<LatLng> getPoints() {
        return points;
    }

    public int getDistanceValue() {
        return distanceValue;
    }

    void setDistanceValue(int distanceValue) {
        this.distanceValue = distanceValue;
    }

    /** Decodes an encoded polyline (the Directions API's format) into the route's points. */
    void addEncodedPolyline(String encoded) {
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] shift = {0, 0};
            lat += next(encoded, index, shift);
            index = shift[1];
            lng += next(encoded, index, shift);
            index = shift[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
    }

    private static int next(String encoded, int index, int[] state) {
        int result = 0, shift = 0, b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20 && index < encoded.length());
        state[1] = index;
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }
}
