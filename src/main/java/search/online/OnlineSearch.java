/*
 * Sends hotspot queries to the remote search service and place queries to Google geocoding and
 * autocomplete endpoints. Each of the three hotspot queries builds a Properties map that always
 * includes the excluded-dataset list given at construction. It passes the map to fetchResults,
 * which does a GET with a 15-second timeout, checks the JSON envelope and picks a parser by its
 * responseType. Geocoding runs on a single-thread executor and hands its result back through the
 * locations field, which the caller reads after waiting on the task. Autocomplete builds its URL
 * by hand and returns null instead of throwing on failure.
 */
package search.online;

import android.location.Location;

import app.core.DatabaseException;
import app.concurrent.ThreadPools;
import app.discovery.endpoint.ServiceEndpoint;
import app.discovery.endpoint.ServiceUrls;
import app.auth.ApiKeyHolder;
import app.net.HttpRequest;
import app.net.HttpResponse;
import com.zaldalin.fac.utils.strings.StringUtils;
import places.geocoding.GeocodeLookup;
import places.geocoding.GoogleGeocodeClient;
import places.search.FullResultParser;
import places.search.ResultParser;
import places.search.ShortResultParser;
import places.query.PlacesSearchBase;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;
import app.logging.AppLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs search against the online dataset service.
 */
public class OnlineSearch extends PlacesSearchBase
{
    /**
     * Datasets to exclude in request, as a comma-separated list of dataset IDs.
     */
    private final String excludedDatasets;

    /**
     * Holds the result of the background geocoding task; getGeoLocationsForSearchTerm resets it to
     * null before each run, and null after the wait means every lookup failed.
     */
    private ArrayList<HSFGeoLocation> locations = new ArrayList<>();
    /**
     * Prepares instance for searching,. Save the datasets to exclude from search. This should be
     * the locally installed datasets.
     */
    public OnlineSearch(String dsIds) {
        // The string is sent verbatim as excludeDS in every hotspot request, even when it is
        // empty; SearchAggregator passes the comma-joined IDs of the installed datasets.
        excludedDatasets = dsIds;
    }

    /**
     * Executes request with the given params, and parses any resulting response.
     */
    private HSFResultSet fetchResults(Properties serviceParameters) throws DatabaseException
    {
        final String TIMEOUT = "Could not fetch data from URL";
        final String HOTSPOT_DATA = "Server returned invalid response";
        final String SUCCESS = "Server returned JSON with 'Success = FALSE'";
        final String TOO_MANY = "Server returned too many results, please narrow search bounds";

        // Blocks for up to 15000 ms. A null response or an empty body is reported as
        // URL_DATA_FETCH_ERROR before any JSON parsing is attempted.
        HttpResponse response = HttpRequest.getWithTimeout(ServiceUrls.getUrl(ServiceEndpoint.searchService), serviceParameters, 15000);
        if(response == null || StringUtils.isEmpty(response.getBody()))
            throw new DatabaseException(DatabaseException.ErrorCode.URL_DATA_FETCH_ERROR, TIMEOUT);
        else
        {
            try {
                JSONObject rootJson = response.getJson();
                if(rootJson.getBoolean("success"))
                {
                    /**
                     * It is assumed that a JSON response will contain one of the four
                     * response types: full data, short data, too many results or no results.
                     */
                    String responseType = rootJson.getJSONObject("results").getString("responseType");

                    // Checked before parser selection so this case surfaces as
                    // TOO_MANY_RESULTS_INTERNAL, which SearchAggregator rethrows ahead of any
                    // results from the other source.
                    if(responseType.equals(tooManyValue))
                        throw new DatabaseException(DatabaseException.ErrorCode.TOO_MANY_RESULTS_INTERNAL, TOO_MANY);

                    ResultParser parser = getParser(responseType);

                    // A responseType that matches none of the known values yields no parser, and
                    // so an empty result set instead of an error.
                    return parser != null ? parser.parseResultSet(rootJson) : new HSFResultSet();
                }
                else
                    throw new DatabaseException(DatabaseException.ErrorCode.JSON_RETURNED_SUCCESS_FALSE, SUCCESS);
            }
            catch(DatabaseException dbe)
            {
                // Rethrown as is so the DatabaseExceptions raised inside the try keep their codes
                // and are not rewrapped by the catch-all below.
                throw dbe;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any other failure, such as a missing JSON key or a parser exception, becomes
                // INVALID_RESPONSE_FROM_SERVER.
                throw new DatabaseException(DatabaseException.ErrorCode.INVALID_RESPONSE_FROM_SERVER, HOTSPOT_DATA);
            }
        }
    }

    /**
     * Gets the appropriate parser to handle the given response type
     */
    private ResultParser getParser(String responseType)
    {
        ResultParser parser = null;
        if(responseType.equals(fullDataValue))
        {
            parser = new FullResultParser();
        }
        else if (responseType.equals(shortDataValue) || responseType.equals(noResultsValue))
        {
            // The no-results type is handled by the same short-data parser, not by a separate
            // branch.
            parser = new ShortResultParser();
        }

        return parser;
    }

    /**
     * Queries the places search service for all the hotspots in the map window bounds
     */
    @Override
    public HSFResultSet findNearby(Location topLeft, Location bottomRight) throws DatabaseException
    {
        // sw takes bottomRight's latitude,longitude and ne takes topLeft's, each joined with a
        // comma; a topLeft at 51.5, -0.12 is sent as ne=51.5,-0.12.
        String bottomLeft = bottomRight.getLatitude() + "," + bottomRight.getLongitude();
        String topRight = topLeft.getLatitude() + "," + topLeft.getLongitude();

        Properties serviceParameters = new Properties();
        serviceParameters.put("api_key", ApiKeyHolder.getInstance().getApiKey());
        serviceParameters.put("api_version", "2.0");
        serviceParameters.put("requestType", typeCodeOne);
        serviceParameters.put("sw", bottomLeft);
        serviceParameters.put("ne", topRight);
        // Caps the result count at 10000; the term and UID queries send the same cap.
        serviceParameters.put("limit", "10000");
        serviceParameters.put("excludeDS", excludedDatasets);

        return fetchResults(serviceParameters);
    }

    @Override
    public HSFResultSet searchByTerm(String searchTerm) throws DatabaseException
    {
        Properties serviceParameters = new Properties();
        serviceParameters.setProperty("api_key", ApiKeyHolder.getInstance().getApiKey());
        serviceParameters.setProperty("requestType", typeCodeTwo);
        try
        {
            // HttpRequest joins GET parameters as they are, so the term is encoded here.
            serviceParameters.setProperty("searchTerm", URLEncoder.encode(searchTerm, "UTF-8"));
        }
        catch(Exception e)
        {
            // If encoding throws, the raw term is sent instead, so the request still goes out.
            serviceParameters.setProperty("searchTerm", searchTerm);
        }
        serviceParameters.setProperty("limit", "10000");
        serviceParameters.setProperty("api_version", "2.0");
        serviceParameters.put("excludeDS", excludedDatasets);

        return fetchResults(serviceParameters);
    }

    @Override
    public HSFResultSet getDataByUIDs(ArrayList<String> uids) throws DatabaseException
    {
        Properties serviceParameters = new Properties();
        serviceParameters.setProperty("api_key", ApiKeyHolder.getInstance().getApiKey());
        serviceParameters.setProperty("requestType", typeCodeThree);
        serviceParameters.setProperty("api_version", "2.0");
        serviceParameters.put("excludeDS", excludedDatasets);

        String uidList = "";
        // Joins the UIDs with a trailing comma that the next line strips: [a, b] becomes "a,b,"
        // and then "a,b". The list must hold at least one UID, since substring(0, -1) on an empty
        // string throws.
        for(String uid : uids)
            uidList = uidList.concat(uid + ",");

        uidList = uidList.substring(0, uidList.length() - 1);
        serviceParameters.setProperty("uids", uidList);
        serviceParameters.setProperty("limit", "10000");

        return fetchResults(serviceParameters);
    }

    @Override
    public ArrayList<HSFGeoLocation> getGeoLocationsForSearchTerm(final String searchTerm, final Location currentLocation, final String API_key, final String locale) throws DatabaseException {
        // Cleared first so a result left from an earlier call can't be returned, and so null after
        // the wait signals that every source failed.
        locations = null;
        // A new single-thread executor is requested per call; the caller blocks on future.get(),
        // so the work runs off-thread while the method stays synchronous.
        Future<?> future = ThreadPools.getInstance().createSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                String safeSearchString;

                try
                {
                    safeSearchString = URLEncoder.encode(searchTerm,"UTF-8");
                }
                catch(Exception e)
                {
                    AppLogger.log("UrlEncoding failed. JUst using original string");
                    safeSearchString = searchTerm;
                }

                try{
                    // Tries three sources in turn, falling through on any exception: Google place
                    // search with the encoded term and current location, then Google address
                    // geocoding, then GeocodeLookup with the unencoded term.
                    locations = GoogleGeocodeClient.searchPlaces(safeSearchString, currentLocation, API_key, locale);
                }
                catch(Exception e)
                {
                    try
                    {
                        locations = GoogleGeocodeClient.geocodeAddress(safeSearchString, API_key, locale);
                    }
                    catch(Exception e1)
                    {
                        try
                        {
                            locations = GeocodeLookup.findGeoLocations(searchTerm);
                        }
                        catch(DatabaseException e2)
                        {
                            // Failure of the last source leaves null, which the caller turns into
                            // GEOCODING_SERVICE_FAILED.
                            locations = null;
                        }
                    }
                }
            }});

        try
        {
            // Waits for the task to finish; get() also makes the task's write to locations visible
            // to this thread.
            future.get();
        }
        catch (InterruptedException | ExecutionException e)
        {
            // Interruption, or anything other than a DatabaseException thrown by the last
            // fallback, lands here; locations is then still null and the check below throws.
            AppLogger.log("Exception in Future task performing getGeoLocationsForSearchTerm");
        }

        if(locations == null)
            throw new DatabaseException(DatabaseException.ErrorCode.GEOCODING_SERVICE_FAILED, "Unable to find results using Online Geocoding Methods");
         else
            return locations;
    }

    @Override
    public ArrayList<HSFGeoLocation> performAutoCompleteSearch(String searchTerm, Location coordinate, String API_key, String regionCode)
    {
        // The search term is URL-encoded before it is concatenated into the URL.
        String safeTerm;
        try
        {
            safeTerm = URLEncoder.encode(searchTerm, "UTF-8");
        }
        catch(Exception e)
        {
            safeTerm = searchTerm;
        }
        String searchURL = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input="+safeTerm+"&types=geocode";

        // The location bias is added only when the coordinate exists and its provider is neither
        // empty nor the literal string "null"; a coordinate at 48.85, 2.35 adds
        // &location=48.85,2.35.
        if(!(coordinate == null || StringUtils.isEmpty(coordinate.getProvider()) || coordinate.getProvider().equals("null")))
        {
            searchURL = searchURL.concat("&location=" + coordinate.getLatitude() + "," + coordinate.getLongitude());
        }

        // regionCode is sent as the language parameter and left out when empty.
        if(!StringUtils.isEmpty(regionCode))
            searchURL = searchURL.concat("&language=" + regionCode);

        searchURL = searchURL.concat("&key=" + API_key);

        ArrayList<HSFGeoLocation> geoLocations = null;

        HttpResponse response = HttpRequest.getWithTimeout(searchURL, new Properties(), 15000);
        if(response != null)
        {
            // Gives null, not an empty list, when there is no response, the response carries an
            // exception, or parsing fails; a response with an empty predictions array gives an
            // empty list.
            if(response.getException() == null)
            {
                try
                {
                    geoLocations = parsePredictions(response.getJson());
                }
                catch(Exception e){}
            }
        }

        return geoLocations;
    }

    /**
     * Parses the predictions of a place autocomplete response.
     */
    private ArrayList<HSFGeoLocation> parsePredictions(JSONObject geoResponseJson) throws JSONException
    {
        ArrayList<HSFGeoLocation> geoLocations = new ArrayList<>();
        // getJSONArray throws JSONException if predictions is absent, which
        // performAutoCompleteSearch swallows before returning null.
        JSONArray jObjectArray = geoResponseJson.getJSONArray("predictions");
        for(int i = 0; i < jObjectArray.length(); i++)
        {
            JSONObject jLocation = jObjectArray.getJSONObject(i);

            HSFGeoLocation geoLocation = new HSFGeoLocation();
            geoLocation.setType(HSFGeoLocation.HSFGeoLocationType.GLTSearchString);
            // Only each prediction's description is kept, as a GLTSearchString location; no
            // coordinates are read here.
            geoLocation.setUniqueSearchString(jLocation.getString("description"));

            geoLocations.add(geoLocation);
        }
        return geoLocations;
    }
}
