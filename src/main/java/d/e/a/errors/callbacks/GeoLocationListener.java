/*
 * Callback delivering an ArrayList of HSFGeoLocation results, or an integer error code and message
 * on failure.
 */
package d.e.a.errors.callbacks;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;

import java.util.ArrayList;

/**
 * Listener for GeoLocation opertions
 */

public interface GeoLocationListener {

    void 								onLocations(ArrayList<HSFGeoLocation> locations);
    void 								onError(int code, String message);
}
