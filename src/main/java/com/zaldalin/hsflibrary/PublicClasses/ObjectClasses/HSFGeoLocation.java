/*
 * Describes a location either by coordinates, with a placemark and a south-west/north-east
 * bounding region, or by a unique search string. The type field selects which fields apply, but
 * the setters do not check that the fields match the type.
 */
package com.zaldalin.hsflibrary.PublicClasses.ObjectClasses;

import android.location.Location;

public class HSFGeoLocation {

    public enum HSFGeoLocationType {
        GLTCoordinate,
        GLTSearchString
    }

    // Common Params
    private HSFGeoLocationType type;

    // GLTCoordinate Params
    private Location placemark;
    /**
     * Opposite corners of the region; these are only meaningful when the type is GLTCoordinate.
     */
    private Location swRegionBound;
    private Location neRegionBound;

    // GLTSearchString Params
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
