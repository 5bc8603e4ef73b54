/*
 * Answers place queries from locally installed dataset data, with the same operations as the
 * online search. Each method first checks through the inherited backend that datasets are
 * installed, and otherwise throws OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL. That is the one error
 * code SearchAggregator drops when it picks which error to report. After the check, each method
 * hands the query to a fresh SiteRepository and returns its result unchanged.
 */
package search.offline;

import android.location.Location;

import app.core.DatabaseException;
import app.hotspot.sites.SiteRepository;
import places.query.PlacesSearchBase;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

import java.util.ArrayList;

/**
 * Performs search against offline dataset data.
 */
public class OfflineSearch extends PlacesSearchBase {

    @Override
    public HSFResultSet findNearby(Location topLeft, Location bottomRight) throws DatabaseException {
        // The guard runs before any repository is built, so with no datasets installed nothing is
        // queried.
        if(!backend.hasDatasets())
            throw new DatabaseException(DatabaseException.ErrorCode.OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL, "No Offline Datasets are installed");

        SiteRepository siteRepository = new SiteRepository();
        return siteRepository.getSitesWithinBounds(topLeft, bottomRight);
    }

    @Override
    public HSFResultSet searchByTerm(String searchTerm) throws DatabaseException {
        if(!backend.hasDatasets())
            throw new DatabaseException(DatabaseException.ErrorCode.OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL, "No Offline Datasets are installed");

        SiteRepository siteRepository = new SiteRepository();
        return siteRepository.getSitesBySearchTerm(searchTerm);
    }

    @Override
    public HSFResultSet getDataByUIDs(ArrayList<String> uids) throws DatabaseException {
        if(!backend.hasDatasets())
            throw new DatabaseException(DatabaseException.ErrorCode.OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL, "No Offline Datasets are installed");

        SiteRepository siteRepository = new SiteRepository();
        return siteRepository.getSitesByIdentifiers(uids);
    }

    /**
     * currentGPSLocation, API_key and locale are accepted for the shared signature but are not
     * passed on; only the term reaches the repository.
     */
    @Override
    public ArrayList<HSFGeoLocation> getGeoLocationsForSearchTerm(String searchTerm, Location currentGPSLocation, String API_key, String locale) throws DatabaseException {
        if(!backend.hasDatasets())
            throw new DatabaseException(DatabaseException.ErrorCode.OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL, "No Offline Datasets are installed");

        SiteRepository siteRepository = new SiteRepository();
        return siteRepository.getGeoLocationsBySearchTerm(searchTerm);
    }
    @Override
    public ArrayList<HSFGeoLocation> performAutoCompleteSearch(String searchTerm, Location currentGPSLocation, String API_key, String locale) throws DatabaseException {
        // Appends an asterisk to the term and reuses the term lookup, so "caf" is looked up as
        // "caf*" and the same installed-dataset check applies.
        return getGeoLocationsForSearchTerm(searchTerm + "*", currentGPSLocation, API_key, locale);
    }
}
