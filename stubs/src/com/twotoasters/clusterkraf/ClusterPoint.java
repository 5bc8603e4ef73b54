// Small working replacement for the Clusterkraf library's ClusterPoint (the library is not on Maven Central):
// the input points joined into one marker, with the label the fork lets callers attach.
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public class ClusterPoint {
    private final ArrayList<InputPoint> points = new ArrayList<>();
    private String label;
    double sumLatitude;
    double sumLongitude;

    ClusterPoint(InputPoint first) {
        add(first);
    }

    void add(InputPoint point) {
        points.add(point);
        sumLatitude += point.getMapPosition().latitude;
        sumLongitude += point.getMapPosition().longitude;
    }

    public int size() {
        return points.size();
    }

    public InputPoint getPointAtOffset(int index) {
        return points.get(index);
    }

    /** The mean position of the input points. */
    public LatLng getMapPosition() {
        return new LatLng(sumLatitude / points.size(), sumLongitude / points.size());
    }

    public LatLngBounds getBoundsOfInputPoints() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (InputPoint point : points) {
            builder.include(point.getMapPosition());
        }
        return builder.build();
    }

    boolean containsTag(Object tag) {
        for (InputPoint point : points) {
            if (tag != null && tag.equals(point.getTag())) return true;
        }
        return false;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
