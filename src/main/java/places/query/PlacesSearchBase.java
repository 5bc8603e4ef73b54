/*
 * Defines the contract for place searches: subclasses answer nearby, term and UID lookups as
 * HSFResultSet objects, and may also supply geocoding and autocomplete. Every instance takes its
 * DatabaseHelper from DatabaseProvider through the public no-argument constructor.
 */
package places.query;

import android.location.Location;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

import app.core.DatabaseException;
import d.e.a.database.DatabaseHelper;
import app.core.services.DatabaseProvider;

import java.util.ArrayList;

public abstract class PlacesSearchBase {
    protected static String typeCodeOne = "1";
    protected static String typeCodeTwo = "2";
    protected static String typeCodeThree = "3";

    protected static String fullDataValue = "fullData";
    protected static String shortDataValue = "shortData";
    protected static String tooManyValue = "tooMany";
    protected static String noResultsValue = "noResults";

    protected final DatabaseHelper backend;

    /**
     * Private, so subclasses can only reach it through the no-argument constructor and cannot pass
     * in their own helper.
     */
    private PlacesSearchBase(DatabaseHelper service) {
        this.backend = service;
    }

    public PlacesSearchBase() {
        this(DatabaseProvider.getDatabaseHelper());
    }

    public abstract HSFResultSet findNearby(Location latitudeAndLongitude, Location region) throws DatabaseException;

    public abstract HSFResultSet searchByTerm(String searchText) throws DatabaseException;

    public abstract HSFResultSet getDataByUIDs(ArrayList<String> locationIds) throws DatabaseException;

    /**
     * Not abstract, so subclasses are not forced to implement it. Calling it on a subclass that
     * does not override it throws AbstractMethodError, and performAutoCompleteSearch behaves the
     * same way.
     */
    public ArrayList<HSFGeoLocation> getGeoLocationsForSearchTerm(String searchText, Location latitudeAndLongitude, String googleAPIKey, String googleAPILanguage) throws DatabaseException {
        throw new AbstractMethodError("You must override getGeoLocationsForSearchTerm in a subclass");
    }

    public ArrayList<HSFGeoLocation> performAutoCompleteSearch(String searchText, Location latitudeAndLongitude, String googleAPIKey, String googleAPILanguage) throws DatabaseException {
        throw new AbstractMethodError("You must override performAutoCompleteSearch in a subclass");
    }
}
