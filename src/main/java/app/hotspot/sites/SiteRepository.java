/*
 * Reads and writes the sites table of a local SQLite database, turning site rows into HSFHotspot
 * and HSFGeoLocation objects and applying delta updates given as JSON arrays. Each read builds its
 * SQL with SqlQueryBuilder, runs it inside a transaction on a secondary pool thread, and blocks
 * the caller on the returned Future. The worker records failures as text in a StringBuilder, which
 * the caller inspects after the wait and turns into a DatabaseException. Rows from the read
 * queries are mapped by cursorToHotspot, while applyDeltaUpdate writes rows built by
 * toContentValues in one transaction on a database the caller supplies.
 */
package app.hotspot.sites;

import timber.log.Timber;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

import app.core.DatabaseException;
import app.concurrent.ThreadPools;
import app.net.CursorWrapper;
import com.zaldalin.fac.utils.strings.StringUtils;
import d.e.a.database.DatabaseHelper;
import app.core.services.DatabaseProvider;
import search.query.SqlQueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Repository for database access to the 'sites' table.
 *
 * Read operations run on a thread pool; the caller synchronously waits
 * for the future to compute the result.
 *
 * @see DatabaseException
 */
public class SiteRepository {

    /**
     * Source of the database for every read method; applyDeltaUpdate does not use it and works on
     * the database passed to it instead.
     */
    private final DatabaseHelper databaseHelper;

    /**
     * Takes the helper held by DatabaseProvider, so every instance built this way reads through
     * that same helper.
     */
    public SiteRepository() {
        this(DatabaseProvider.getDatabaseHelper());
    }

    /**
     * Takes the helper directly; in this class only the public constructor calls it.
     */
    private SiteRepository(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * Maps the contents of a JSONArray of site data to a ContentValues object.
     *
     * @param jsonArray The site data
     * @return The mapped ContentValues containing the site.
     * @throws JSONException If failure retrieving elements from the JSONArray
     */
    private ContentValues toContentValues(JSONArray jsonArray) throws JSONException {
        // Column order in the JSON array is fixed, from siteUID at index 0 to
        // additionalSearchTerms at index 19. getString on indices 0 to 3 and 9 throws
        // JSONException when the entry is missing, which makes those columns mandatory, while
        // optString gives an empty string for the optional ones.
        ContentValues contentValues = new ContentValues();
        contentValues.put("siteUID", jsonArray.getString(0));
        contentValues.put("siteTypeUID", jsonArray.getString(1));
        contentValues.put("siteCategory", jsonArray.getString(2));
        contentValues.put("siteName", jsonArray.getString(3));
        contentValues.put("address1", jsonArray.optString(4));
        contentValues.put("address2", jsonArray.optString(5));
        contentValues.put("town", jsonArray.optString(6));
        contentValues.put("county", jsonArray.optString(7));
        contentValues.put("postcode", jsonArray.optString(8));
        contentValues.put("countryUID", jsonArray.getString(9));
        // Coordinates are stored from their string form; cursorToHotspot later reads them back
        // with getDouble.
        contentValues.put("latitude", jsonArray.optString(10));
        contentValues.put("longitude", jsonArray.optString(11));
        contentValues.put("siteDescription", jsonArray.optString(12));
        contentValues.put("siteWebsite", jsonArray.optString(13));
        contentValues.put("sitePhone", jsonArray.optString(14));
        contentValues.put("operatorUID", jsonArray.optString(15));
        contentValues.put("ssid", jsonArray.optString(16));
        contentValues.put("connectionTypeUID", jsonArray.optString(17));
        contentValues.put("serviceProviderBrand", jsonArray.optString(18));
        contentValues.put("additionalSearchTerms", jsonArray.optString(19));
        return contentValues;
    }

    /**
     * Parses a CursorWrapper to HSFHotspot.
     *
     * @param crossRef The CursorWrapper positioned on a site row.
     * @return The parsed HSFHotspot.
     */
    private HSFHotspot cursorToHotspot(CursorWrapper crossRef) {
        // Columns are looked up by name through CursorWrapper, so the query may return them in any
        // order. countryName and categoryName are not among the columns toContentValues writes to
        // sites, so they must come from whatever else the query selects.
        HSFHotspot hotspot = new HSFHotspot();

        hotspot.setLat(crossRef.getDouble("latitude"));
        hotspot.setLon(crossRef.getDouble("longitude"));
        hotspot.setUID(crossRef.getString("siteUID"));
        hotspot.setName(crossRef.getString("siteName"));
        hotspot.setAddress1(crossRef.getString("address1"));
        hotspot.setAddress2(crossRef.getString("address2"));
        hotspot.setTown(crossRef.getString("town"));
        hotspot.setCounty(crossRef.getString("county"));
        hotspot.setPostcode(crossRef.getString("postcode"));
        hotspot.setCountryUID(crossRef.getString("countryUID"));
        hotspot.setSSID(crossRef.getString("ssid"));
        hotspot.setServiceProviderName(crossRef.getString("serviceProviderBrand"));
        hotspot.setCountry(crossRef.getString("countryName"));
        hotspot.setPhoneNumber(crossRef.getString("sitePhone"));
        hotspot.setWebsite(crossRef.getString("siteWebsite"));
        hotspot.setTypeUID(crossRef.getString("siteTypeUID"));
        hotspot.setCategoryUID(crossRef.getString("siteCategory"));
        hotspot.setCategoryDescription(crossRef.getString("categoryName"));

        // Only some queries select isAmenity; without it the hotspot keeps its default amenity
        // flag, and only a value of 1 is read as true.
        if(crossRef.hasColumn("isAmenity")) {
            hotspot.setAmenity(crossRef.getInt("isAmenity") == 1);
        }

        return hotspot;
    }

    /**
     * Retrieve Sites by their latitudes and longitudes.
     *
     * @param neCoord The Northeastern bounding latitude and longitude coordinates
     * @param swCoord The Southwestern bounding latitude and longitude coordinates
     * @return The found Sites as HSFHotspots
     */
    public HSFResultSet getSitesWithinBounds(final Location neCoord, final Location swCoord)
            throws DatabaseException {

        // The query is built on the calling thread and captured by the worker together with
        // resultSet and errorBuilder, which the worker fills and the caller reads after the wait.
        final String query = SqlQueryBuilder.buildAmenityQuery(databaseHelper, neCoord, swCoord);
        final HSFResultSet resultSet = new HSFResultSet();
        final StringBuilder errorBuilder = new StringBuilder();

        // Blocking on get() below makes the worker's writes to resultSet and errorBuilder visible
        // to this thread, because completion of a Future happens-before a successful get returns.
        Future<?> futureTask = ThreadPools.getInstance().submitSecondary(new Runnable() {
            @Override
            public void run() {
                // These two calls sit outside the try, so an exception here escapes run and
                // reaches the caller as an ExecutionException rather than as text in errorBuilder.
                SQLiteDatabase database = databaseHelper.getDatabase();
                database.beginTransaction();
                Cursor queryCursor = null;
                try {
                    queryCursor = database.rawQuery(query, null);
                    CursorWrapper crossRefCursor = new CursorWrapper(queryCursor);
                    // The row count is checked before any row is parsed; with 10001 rows or more
                    // nothing is added and only the TooManyResults marker is recorded, while the
                    // transaction is still marked successful.
                    if (crossRefCursor.getCount() > 10000) {
                        errorBuilder.append("TooManyResults");
                    } else {
                        while (crossRefCursor.moveToNext()) {
                            HSFHotspot hotspot = cursorToHotspot(crossRefCursor);
                            resultSet.getResults().add(hotspot);
                            // One amenity row is enough to set the flag for the whole result set;
                            // nothing here clears it again.
                            if (hotspot.isAmenity()) {
                                resultSet.setContainsAmenity(true);
                            }
                        }
                    }

                    // Marking the transaction successful before ending it commits it; on the catch
                    // path endTransaction runs without that mark, so the transaction is rolled
                    // back.
                    database.setTransactionSuccessful();
                    database.endTransaction();

                } catch (Throwable throwable) {
                    // Only the marker is recorded here, without the throwable's message, so the
                    // read error raised by the caller carries no detail of the cause.
                    database.endTransaction();
                    errorBuilder.append("DatabaseError");
                } finally {
                    // Closing in finally releases the cursor whether the loop finished, stopped at
                    // the size check or failed.
                    if (queryCursor != null) {
                        queryCursor.close();
                    }
                }
            }
        });

        try {
            // Waits for the worker; an interruption of the calling thread or an exception escaping
            // run is wrapped as a read error.
            futureTask.get();
        } catch (ExecutionException | InterruptedException exception) {
            throw new DatabaseException(DatabaseException.ErrorCode.SITES_ACCESSOR_READ_ERROR,
                    "Get Sites by list of identifiers Database Error: " + exception.toString());
        }

        // The worker writes either nothing, TooManyResults or DatabaseError into errorBuilder, so
        // an exact comparison tells the two failures apart and an empty builder means resultSet is
        // complete.
        if (!StringUtils.isEmpty(errorBuilder.toString())) {
            if (errorBuilder.toString().contentEquals("TooManyResults")) {
                throw new DatabaseException(DatabaseException.ErrorCode.TOO_MANY_RESULTS_INTERNAL,
                        "Too many offline results");
            } else {
                throw new DatabaseException(DatabaseException.ErrorCode.SITES_ACCESSOR_READ_ERROR,
                        "Get Sites within NE / SW Coord Database Error: +" + errorBuilder.toString());
            }
        } else {
            // Returned only when the worker recorded no marker.
            return resultSet;
        }
    }

    /**
     * Get a list of Sites from site identifiers.
     *
     * @param siteIdentifiers The list of site identifiers for which to retrieve Sites for.
     * @return The list of Sites that correspond to the supplied site identifiers.
     */
    public HSFResultSet getSitesByIdentifiers(final List<String> siteIdentifiers)
            throws DatabaseException {

        // Same worker pattern as getSitesWithinBounds, except that a database failure appends the
        // throwable's localized message after the DatabaseError marker.
        final String query = SqlQueryBuilder.buildSiteIdQuery(databaseHelper, siteIdentifiers);
        final HSFResultSet resultSet = new HSFResultSet();
        final StringBuilder errorBuilder = new StringBuilder();

        Future<?> futureTask = ThreadPools.getInstance().submitSecondary(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = databaseHelper.getDatabase();
                database.beginTransaction();
                Cursor queryCursor = null;
                try {
                    queryCursor = database.rawQuery(query, null);
                    CursorWrapper crossRefCursor = new CursorWrapper(queryCursor);
                    // Same cap as the bounds query: above 10000 rows nothing is parsed and only
                    // the marker is recorded.
                    if (crossRefCursor.getCount() > 10000) {
                        errorBuilder.append("TooManyResults");
                    } else {
                        while (crossRefCursor.moveToNext()) {
                            HSFHotspot hotspot = cursorToHotspot(crossRefCursor);
                            resultSet.getResults().add(hotspot);
                            if (hotspot.isAmenity()) {
                                resultSet.setContainsAmenity(true);
                            }
                        }
                    }

                    database.setTransactionSuccessful();
                    database.endTransaction();

                } catch (Throwable throwable) {
                    database.endTransaction();
                    // The resulting text has the form "DatabaseError: " followed by the message,
                    // which is why the caller tests the prefix rather than the whole string.
                    errorBuilder.append("DatabaseError");
                    errorBuilder.append(": ");
                    errorBuilder.append(throwable.getLocalizedMessage());
                } finally {
                    if (queryCursor != null) {
                        queryCursor.close();
                    }
                }
            }
        });

        try {
            futureTask.get();
        } catch (InterruptedException | ExecutionException exception) {
            throw new DatabaseException(DatabaseException.ErrorCode.SITES_ACCESSOR_READ_ERROR,
                    "Get Sites by list of identifiers Database Error: " + exception.toString());
        }

        if (!StringUtils.isEmpty(errorBuilder.toString())) {
            // The DatabaseError prefix is tested first, so if both markers were ever present the
            // database error would be reported.
            if (errorBuilder.toString().startsWith("DatabaseError")) {
                throw new DatabaseException(DatabaseException.ErrorCode.SITES_ACCESSOR_READ_ERROR,
                        "Get Sites by list of identifiers Database Error: " + errorBuilder.toString());
            } else if (errorBuilder.toString().contains("TooManyResults")) {
                throw new DatabaseException(DatabaseException.ErrorCode.TOO_MANY_RESULTS_INTERNAL,
                        "Too many results in offline search");
            }
        }

        // Reached when no marker was recorded, with resultSet holding every matching row.
        return resultSet;
    }

    /**
     * Get a unique list of HSFGeoLocations from a given search term.
     * Queries Sites that match the searched term and duplicate removal
     * is then applied to the results set.
     * This gives the HSFGeoLocations list containing the addresses that match the inputted query.
     *
     * @param searchText The search text for which to retrieve site addresses.
     * @return The list of addresses that match the searched term
     */
    public ArrayList<HSFGeoLocation> getGeoLocationsBySearchTerm(String searchText)
            throws DatabaseException {

        // Rows are kept as column-name-to-value maps from CursorWrapper.getRow rather than as
        // hotspots, and this method applies no row-count limit.
        final String query = SqlQueryBuilder.buildAddressQuery(databaseHelper, searchText);
        final StringBuilder errorBuilder = new StringBuilder();
        final ArrayList<HashMap<String, String>> resultSet = new ArrayList<>();

        Future<?> futureTask = ThreadPools.getInstance().submitSecondary(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = databaseHelper.getDatabase();
                database.beginTransaction();
                Cursor queryCursor = null;
                try {
                    queryCursor = database.rawQuery(query, null);
                    CursorWrapper crossRefCursor = new CursorWrapper(queryCursor);
                    while (crossRefCursor.moveToNext()) {
                        resultSet.add(crossRefCursor.getRow());
                    }
                    // Set only after every row has been copied, so the finally block commits only
                    // a fully read result.
                    database.setTransactionSuccessful();
                } catch (Exception exception) {
                    // Catches Exception rather than Throwable, so an Error raised by the query
                    // escapes run and is reported through the ExecutionException branch below.
                    errorBuilder.append("DatabaseError");
                    errorBuilder.append(": ");
                    errorBuilder.append(exception.getLocalizedMessage());
                } finally {
                    // Ending the transaction in finally covers both paths: it commits after
                    // setTransactionSuccessful and rolls back after a caught exception.
                    database.endTransaction();
                    if (queryCursor != null) {
                        queryCursor.close();
                    }
                }
            }
        });

        try {
            futureTask.get();
        } catch (InterruptedException | ExecutionException exception) {
            throw new DatabaseException(DatabaseException.ErrorCode.SITES_ACCESSOR_READ_ERROR,
                    "Get Sites by list of identifiers Database Error: " + exception.toString());
        }

        if (!StringUtils.isEmpty(errorBuilder.toString())) {
            throw new DatabaseException(DatabaseException.ErrorCode.SITES_ACCESSOR_READ_ERROR,
                    "Get unique GeoLocations from 'Search Term' Database Error: " + errorBuilder.toString());
        }

        // Marks for removal each row with an empty county that shares its town and country
        // abbreviation with another row. For example, rows (Bath, "", GB) and (Bath, Somerset, GB)
        // leave only the Somerset row; a row with a non-empty county is never marked.
        ArrayList<HashMap<String, String>> duplicatesList = new ArrayList<>();
        for (HashMap<String, String> addressToCompare : resultSet) {
            for (HashMap<String, String> baseAddress : resultSet) {
                // Reference comparison skips comparing a map with itself while still comparing
                // separate maps whose contents are equal.
                if (addressToCompare != baseAddress) {
                    if (baseAddress.get("town").equals(addressToCompare.get("town"))) {
                        if (baseAddress.get("countryAbbreviation").equals(addressToCompare.get("countryAbbreviation"))) {
                            if (baseAddress.get("county").equals("")) {
                                duplicatesList.add(baseAddress);
                            }
                        }
                    }
                }
            }
        }

        // removeAll uses HashMap.equals, so every row whose contents equal a marked row is
        // removed, not only the marked map itself.
        resultSet.removeAll(duplicatesList);

        ArrayList<HSFGeoLocation> geoLocationList = new ArrayList<>();
        for (HashMap<String, String> remainingLocation : resultSet) {

            // Built from the non-empty parts as town, county, abbreviation; for example Bath,
            // Somerset and GB give "Bath, Somerset, GB".
            String searchString = "";

            if (!StringUtils.isEmpty(remainingLocation.get("town"))) {
                searchString = searchString.concat(remainingLocation.get("town") + ", ");
            }

            if (!StringUtils.isEmpty(remainingLocation.get("county"))) {
                searchString = searchString.concat((remainingLocation.get("county") + ", "));
            }

            if (!StringUtils.isEmpty(remainingLocation.get("countryAbbreviation"))) {
                searchString = searchString.concat((remainingLocation.get("countryAbbreviation")));
            } else {
                // Without an abbreviation the string ends in ", " and is cut at its last comma, so
                // Bath and Somerset give "Bath, Somerset".
                searchString = searchString.substring(0, searchString.lastIndexOf(","));
            }

            HSFGeoLocation geoLocation = new HSFGeoLocation();
            // Each result carries only the search string and the search-string type, no
            // coordinates.
            geoLocation.setType(HSFGeoLocation.HSFGeoLocationType.GLTSearchString);
            geoLocation.setUniqueSearchString(searchString);
            geoLocationList.add(geoLocation);

        }

        return geoLocationList;
    }

    /**
     * Applies Sites data from a delta update.
     *
     * @param sqLiteDatabase The database to apply the update to.
     * @param additions      The Sites to be added.
     * @param updates        The Sites to be updated.
     * @param deletions      The Sites to be deleted.
     * @return Whether successful
     * @throws DatabaseException Exception upon failure committing the delta merge.
     */
    public boolean applyDeltaUpdate(SQLiteDatabase sqLiteDatabase, JSONArray additions, JSONArray updates, JSONArray deletions)
            throws DatabaseException {

        // Additions, updates and deletions share one transaction, so either all of them are
        // committed or none is.
        sqLiteDatabase.beginTransaction();
        boolean failed = false;
        int affectedRows = 0;
        try {

            // insertOrThrow throws SQLException when an addition cannot be inserted, for example
            // on a constraint conflict; the outer catch then marks the whole update as failed.
            for (int i = 0; i < additions.length(); i++) {
                long insertRow = sqLiteDatabase.insertOrThrow(
                        "sites", null, toContentValues(additions.getJSONArray(i)));
                if (insertRow != -1) {
                    affectedRows++;
                }
            }

            // Each update is first tried as an insert, so an update for a site not yet present
            // adds it instead of failing.
            for (int i = 0; i < updates.length(); i++) {
                JSONArray updateJson = updates.getJSONArray(i);
                ContentValues contents = toContentValues(updateJson);
                long updateRow = -1;
                try {
                    updateRow = sqLiteDatabase.insertOrThrow("sites", null, contents);
                } catch (SQLException sqlException) {
                    // Row already exists: fall back to updating it
                    updateRow = sqLiteDatabase.update("sites", contents, "siteUID = ?", new String[]{updateJson.getString(0)});
                    // The fallback update matches on the siteUID at index 0 and counts only when
                    // exactly one row changed; zero or several changed rows are treated as
                    // failure.
                    if (updateRow != 1) {
                        updateRow = -1;
                    }
                }

                // A failed update keeps the transaction from being committed, but the loop still
                // runs through the remaining items.
                if (updateRow != -1) {
                    affectedRows++;
                } else {
                    failed = true;
                }
            }

            for (int i = 0; i < deletions.length(); i++) {
                // A deletion counts only when exactly one row with that siteUID is removed;
                // deleting a site that is absent fails the whole update.
                int deleteRow = sqLiteDatabase.delete("sites", "siteUID = ?", new String[]{deletions.getString(i)});
                if (deleteRow == 1) {
                    affectedRows++;
                } else {
                    failed = true;
                }
            }

            // Cross-checks that every item was counted once: with 2 additions, 1 update and 1
            // deletion, affectedRows must reach 4 for a commit.
            if (affectedRows != (additions.length() + updates.length() + deletions.length())) {
                failed = true;
            }

            if (!failed) {
                sqLiteDatabase.setTransactionSuccessful();
            }

        } catch (Exception exception) {
            // JSON access errors from getJSONArray, getString or toContentValues land here as well
            // as SQL failures, and the exception itself is not logged.
            failed = true;
            Timber.e("Exception installing database updates.");
        } finally {
            // Without the successful mark this rolls back every change made above, including rows
            // already inserted.
            sqLiteDatabase.endTransaction();
        }

        // Returns true only after a commit; failure is reported by exception, and this method
        // never returns false.
        if (failed) {
            throw new DatabaseException(DatabaseException.ErrorCode.DELTA_UPDATE_INSTALLATION_ERROR,
                    "Delta Update Process Failed At Database Layer, Database was rolled back.");
        } else {
            return true;
        }
    }

    /**
     * Get a list of Sites from a given search term.
     *
     * @param searchText The search text for which to retrieve Sites for.
     * @return The Sites that match the searched term
     */
    public HSFResultSet getSitesBySearchTerm(final String searchText)
            throws DatabaseException {

        // Same worker pattern and error handling as getSitesByIdentifiers, with the query built by
        // buildVirtualSiteQuery from the search text.
        final String query = SqlQueryBuilder.buildVirtualSiteQuery(databaseHelper, searchText);
        final HSFResultSet resultSet = new HSFResultSet();
        final StringBuilder errorBuilder = new StringBuilder();

        Future<?> futureTask = ThreadPools.getInstance().submitSecondary(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = databaseHelper.getDatabase();
                database.beginTransaction();
                Cursor queryCursor = null;
                try {
                    queryCursor = database.rawQuery(query, null);
                    CursorWrapper crossRefCursor = new CursorWrapper(queryCursor);
                    // Same 10000-row cap as the other hotspot reads; a larger result yields no
                    // rows and the TooManyResults marker.
                    if (crossRefCursor.getCount() > 10000) {
                        errorBuilder.append("TooManyResults");
                    } else {
                        while (crossRefCursor.moveToNext()) {
                            HSFHotspot hotspot = cursorToHotspot(crossRefCursor);
                            resultSet.getResults().add(hotspot);
                            if (hotspot.isAmenity()) {
                                resultSet.setContainsAmenity(true);
                            }
                        }
                    }

                    database.setTransactionSuccessful();
                    database.endTransaction();

                } catch (Throwable throwable) {
                    database.endTransaction();
                    errorBuilder.append("DatabaseError");
                    errorBuilder.append(": ");
                    errorBuilder.append(throwable.getLocalizedMessage());
                } finally {
                    if (queryCursor != null) {
                        queryCursor.close();
                    }
                }
            }
        });

        try {
            futureTask.get();
        } catch (InterruptedException | ExecutionException exception) {
            throw new DatabaseException(DatabaseException.ErrorCode.SITES_ACCESSOR_READ_ERROR,
                    "Get Sites by list of identifiers Database Error: " + exception.toString());
        }

        // Reports the TooManyResults marker as TOO_MANY_RESULTS_INTERNAL and a database failure as
        // a read error carrying the worker's message.
        if (!StringUtils.isEmpty(errorBuilder.toString())) {
            if (errorBuilder.toString().startsWith("DatabaseError")) {
                throw new DatabaseException(DatabaseException.ErrorCode.SITES_ACCESSOR_READ_ERROR,
                        "Get Sites from 'Search Term' Database Error: " + errorBuilder.toString());
            } else if (errorBuilder.toString().contains("TooManyResults")) {
                throw new DatabaseException(DatabaseException.ErrorCode.TOO_MANY_RESULTS_INTERNAL,
                        "Too many results in offline search");
            }
        }

        return resultSet;
    }
}
