/*
 * Mutable holder for a geographic location given either as coordinates or as a search string, with
 * the type enum telling which applies, plus a placemark and the north-east and south-west Location
 * bounds of a region. Nothing here checks that the fields set match the type.
 */
package com.velvitia.hsflibrary.PublicClasses.ObjectClasses;

import android.location.Location;

public class HSFGeoLocation {

    /**
     * GLTCoordinate and GLTSearchString mark which of the two forms the location takes; type stays
     * null until setType is called.
     */
    public enum HSFGeoLocationType {
        GLTCoordinate,
        GLTSearchString
    }

    private Location neRegionBound;
    private Location placemark;
    private Location swRegionBound;
    private HSFGeoLocationType type;
    private String uniqueSearchString;

    public Location getNeRegionBound() {
        return neRegionBound;
    }

    public Location getPlacemark() {
        return placemark;
    }

    public Location getSwRegionBound() {
        return swRegionBound;
    }

    public HSFGeoLocationType getType() {
        return type;
    }

    public String getUniqueSearchString() {
        return uniqueSearchString;
    }

    public void setNeRegionBound(Location neRegionBound) {
        this.neRegionBound = neRegionBound;
    }

    public void setPlacemark(Location placemark) {
        this.placemark = placemark;
    }

    public void setSwRegionBound(Location swRegionBound) {
        this.swRegionBound = swRegionBound;
    }

    public void setType(HSFGeoLocationType type) {
        this.type = type;
    }

    public void setUniqueSearchString(String uniqueSearchString) {
        this.uniqueSearchString = uniqueSearchString;
    }
}
