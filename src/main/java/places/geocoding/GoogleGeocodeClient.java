/*
 * Queries two Google Maps web services over HTTP and converts their JSON into HSFGeoLocation
 * lists: searchPlaces uses the Places find-from-text endpoint and geocodeAddress uses the
 * Geocoding endpoint. Both build a GET URL from the caller's text, the API key and an optional
 * language, then fetch it. They require a top-level status of "OK" and pass the response to
 * parseGeoLocations with the name of the array holding the matches, "candidates" or "results". A
 * missing key, an empty response, a non-OK status and malformed JSON each map to a distinct
 * DatabaseException error code.
 */
package places.geocoding;

import android.location.Location;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;

import app.core.DatabaseException;
import app.net.HttpRequest;
import app.net.HttpResponse;
import com.zaldalin.fac.utils.strings.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGeocodeClient {
    public static ArrayList<HSFGeoLocation> searchPlaces(String query, Location searchCenter, String googleApiKey, String googleIOSLanguage) throws DatabaseException {
        // The key is checked before any URL is built, so a missing key fails without a network
        // call.
        if (StringUtils.isEmpty(googleApiKey)) {
            throw new DatabaseException(DatabaseException.ErrorCode.GEOCODING_SERVICE_FAILED, "No API KEY provided");
        }

        // Construct the URL to get places from google
        String url = "https://maps.googleapis.com/maps/api/place/findplacefromtext/json?input=" + query.replaceAll(" ", "+") + "&inputtype=textquery&fields=formatted_address,name,geometry";
        // Spaces in the query become '+' and no other characters are changed. The bias is added
        // only for a centre whose provider name is neither empty nor "null". Locations built in
        // this package use the provider "null", so they never bias a search. The circle has a
        // 50000 metre radius around the centre's latitude and longitude.
        if (searchCenter != null && !StringUtils.isEmpty(searchCenter.getProvider()) && !searchCenter.getProvider().equals("null")) {
            url = url.concat("&locationbias=circle:50000@" + searchCenter.getLatitude() + "," + searchCenter.getLongitude());
        }
        url = url.concat("&key=" + googleApiKey);
        if (!StringUtils.isEmpty(googleIOSLanguage)) {
            url = url.concat("&language=" + googleIOSLanguage);
        }
        HttpResponse response = HttpRequest.getWithTimeout(url, null, 15 * 1000);

        // A null response or an empty body is treated as a fetch error before any JSON parsing.
        if (response == null || StringUtils.isEmpty(response.getBody())) {
            throw new DatabaseException(DatabaseException.ErrorCode.URL_DATA_FETCH_ERROR, "Could not fetch data from URL");
        }

        JSONObject jsonResponse;
        try {
            jsonResponse = response.getJson();
            // Any status other than "OK" raises an error, so a status reporting no matches is an
            // error here rather than an empty list.
            if (!jsonResponse.getString("status").equals("OK")) {
                throw new DatabaseException(DatabaseException.ErrorCode.JSON_RETURNED_SUCCESS_FALSE, "Server returned JSON with 'Success != OK'");
            }
            return parseGeoLocations(jsonResponse, "candidates");
        } catch (JSONException e) {
            throw new DatabaseException(DatabaseException.ErrorCode.INVALID_RESPONSE_FROM_SERVER, "Server returned invalid response");
        }
    }

    public static ArrayList<HSFGeoLocation> geocodeAddress(String address, String googleApiKey, String googleAPILanguage) throws DatabaseException {
        if (StringUtils.isEmpty(googleApiKey)) {
            throw new DatabaseException(DatabaseException.ErrorCode.GEOCODING_SERVICE_FAILED, "No API KEY provided");
        }

        // Construct the URL to geocode the address with google
        String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + address.replaceAll(" ", "+");
        // Unlike searchPlaces, no location bias is added. The address is sent with its spaces
        // turned into '+'.
        url = url.concat("&key=" + googleApiKey);
        if (!StringUtils.isEmpty(googleAPILanguage)) {
            url = url.concat("&language=" + googleAPILanguage);
        }
        HttpResponse response = HttpRequest.getWithTimeout(url, null, 15 * 1000);

        if (response == null || StringUtils.isEmpty(response.getBody())) {
            throw new DatabaseException(DatabaseException.ErrorCode.URL_DATA_FETCH_ERROR, "Could not fetch data from URL");
        }

        JSONObject jsonResponse;
        try {
            jsonResponse = response.getJson();
            if (!jsonResponse.getString("status").equals("OK")) {
                throw new DatabaseException(DatabaseException.ErrorCode.JSON_RETURNED_SUCCESS_FALSE, "Server returned JSON with 'Success != OK'");
            }
            return parseGeoLocations(jsonResponse, "results");
        } catch (JSONException e) {
            throw new DatabaseException(DatabaseException.ErrorCode.INVALID_RESPONSE_FROM_SERVER, "Server returned invalid response");
        }
    }

    /**
     * Reads each element of the named array into a coordinate-type HSFGeoLocation with a label, a
     * centre point and a viewport. formatted_address, geometry.location and both viewport corners
     * are required. If any is missing, the JSONException ends the whole parse, and both callers
     * report it as an invalid response.
     */
    private static ArrayList<HSFGeoLocation> parseGeoLocations(JSONObject jsonResponse, String arrayName) throws JSONException {
        ArrayList<HSFGeoLocation> geoLocations = new ArrayList<>();
        JSONArray responseArray = jsonResponse.getJSONArray(arrayName);
        for (int loopCounter = 0; loopCounter < responseArray.length(); loopCounter++) {
            JSONObject geoLocationJSON = responseArray.getJSONObject(loopCounter);
            HSFGeoLocation locationFound = new HSFGeoLocation();
            locationFound.setType(HSFGeoLocation.HSFGeoLocationType.GLTCoordinate);

            // If name is given use it - if not use formatted address
            String name = null;
            try {
                name = geoLocationJSON.getString("name");
            } catch (JSONException e) {
                // name is optional
            }
            String address = geoLocationJSON.getString("formatted_address");
            // The name is prepended only when the address does not already contain it. Name "City
            // Library" with address "2 High St, Bath" gives "City Library, 2 High St, Bath", while
            // name "Bath" leaves that address unchanged.
            if (!StringUtils.isEmpty(name) && !address.contains(name)) {
                address = String.format("%s, %s", name, address);
            }

            locationFound.setUniqueSearchString(address);

            Location centerLocation = new Location("null");
            JSONObject geometry = geoLocationJSON.getJSONObject("geometry");
            JSONObject location = geometry.getJSONObject("location");
            centerLocation.setLatitude(location.getDouble("lat"));
            centerLocation.setLongitude(location.getDouble("lng"));
            locationFound.setPlacemark(centerLocation);

            // The viewport corners become the north-east and south-west region bounds, built the
            // same way as the centre point.
            JSONObject viewPortNE = geometry.getJSONObject("viewport").getJSONObject("northeast");
            Location viewPortLocationNE = new Location("null");
            viewPortLocationNE.setLatitude(viewPortNE.getDouble("lat"));
            viewPortLocationNE.setLongitude(viewPortNE.getDouble("lng"));
            locationFound.setNeRegionBound(viewPortLocationNE);

            JSONObject viewPortSW = geometry.getJSONObject("viewport").getJSONObject("southwest");
            Location viewPortLocationSW = new Location("null");
            viewPortLocationSW.setLatitude(viewPortSW.getDouble("lat"));
            viewPortLocationSW.setLongitude(viewPortSW.getDouble("lng"));
            locationFound.setSwRegionBound(viewPortLocationSW);

            geoLocations.add(locationFound);
        }
        return geoLocations;
    }
}
