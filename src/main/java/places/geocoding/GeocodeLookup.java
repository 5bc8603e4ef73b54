/*
 * Turns a free-text place query into coordinate-type HSFGeoLocation objects using the Android
 * platform Geocoder. findGeoLocations asks for matching addresses, and toGeoLocations builds a
 * point and a comma-joined label for each one. A lookup failure and a conversion failure both
 * reach callers as the same GEOCODING_SERVICE_FAILED DatabaseException.
 */
package places.geocoding;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;

import app.core.DatabaseException;
import app.core.services.AppContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeLookup {
    public static ArrayList<HSFGeoLocation> findGeoLocations(String query) throws DatabaseException {
        Geocoder geocoder = new Geocoder(AppContext.getContext());
        List<Address> addresses;
        try {
            // 50 is the most addresses requested. Fewer may come back, and an empty list gives an
            // empty result.
            addresses = geocoder.getFromLocationName(query, 50);
        } catch (IOException e) {
            throw new DatabaseException(DatabaseException.ErrorCode.GEOCODING_SERVICE_FAILED, "Server returned invalid response");
        }
        try {
            return toGeoLocations(addresses);
        } catch (Exception e) {
            throw new DatabaseException(DatabaseException.ErrorCode.GEOCODING_SERVICE_FAILED, "Server returned invalid response");
        }
    }

    private static ArrayList<HSFGeoLocation> toGeoLocations(List<Address> addresses) {
        ArrayList<HSFGeoLocation> geoLocation = new ArrayList<>();
        for (Address address : addresses) {
            Location location = new Location("null");
            location.setLatitude(address.getLatitude());
            location.setLongitude(address.getLongitude());
            String uniqueSearchString = "";
            String locality = address.getLocality();
            String administrativeArea = address.getAdminArea();
            String country = address.getCountryCode();
            // Each part that is present is appended with a trailing ", ". A null part, or the
            // literal text "null", is skipped. For locality "Leeds", no admin area and country
            // "GB", the label is "Leeds, GB, " before trimming.
            if (locality != null && !locality.equals("null")) {
                uniqueSearchString = uniqueSearchString.concat(locality + ", ");
            }
            if (administrativeArea != null && !administrativeArea.equals("null")) {
                uniqueSearchString = uniqueSearchString.concat(administrativeArea + ", ");
            }
            if (country != null && !country.equals("null")) {
                uniqueSearchString = uniqueSearchString.concat(country + ", ");
            }
            // Drops the final ", ". If all three parts were missing, the string is empty, so this
            // call throws and findGeoLocations reports a service failure.
            uniqueSearchString = uniqueSearchString.substring(0,uniqueSearchString.length() - 2);
            HSFGeoLocation hsfGeoLocation = new HSFGeoLocation();
            hsfGeoLocation.setUniqueSearchString(uniqueSearchString);
            hsfGeoLocation.setPlacemark(location);
            hsfGeoLocation.setType(HSFGeoLocation.HSFGeoLocationType.GLTCoordinate);
            geoLocation.add(hsfGeoLocation);
        }
        return geoLocation;
    }
}
