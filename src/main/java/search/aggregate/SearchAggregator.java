package search.aggregate;

import android.location.Location;

import app.core.DatabaseException;
import app.core.services.NetworkMonitor;
import search.offline.OfflineSearch;
import search.online.OnlineSearch;
import places.query.PlacesSearchBase;
import app.core.store.DatasetStore;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

import java.util.ArrayList;

/**
 * Queries both the online search service and the offline database and returns the
 * combined result.
 */
public class SearchAggregator extends PlacesSearchBase {
    /**
     * Combines results, offline first followed by online.
     *
     * @param online Online results
     * @param offline Offline results
     * @return Combined result set.
     */
    private HSFResultSet mergeResults(HSFResultSet online, HSFResultSet offline)
    {
        // Offline hotspots always come before online ones; either set may be null, in which case
        // it adds nothing.
        ArrayList<HSFHotspot> combinedHotspots = new ArrayList<>();
        if(offline != null) {
            combinedHotspots.addAll(offline.getResults());
        }
        if(online != null ) {
            combinedHotspots.addAll(online.getResults());
        }
        HSFResultSet finalResultSet = new HSFResultSet();
        finalResultSet.setResults(combinedHotspots);
        return finalResultSet;
    }

    /**
     * Combines results, offline first followed by online. Merges errors as well.
     */
    private HSFResultSet resolveResults(DatabaseException offlineException,
                                        HSFResultSet offlineResult,
                                        DatabaseException onlineException,
                                        HSFResultSet onlineResult) throws DatabaseException
    {
        HSFResultSet finalResultSet;

        // Too-many-results from either side is thrown at once, even if the other side returned
        // hotspots, so the caller narrows the search instead of seeing a partial set. The online
        // error is checked first, so it wins when both report it.
        if(onlineException != null &&
                onlineException.getErrorCode() == DatabaseException.ErrorCode.TOO_MANY_RESULTS_INTERNAL)
            throw onlineException;

        if(offlineException != null &&
                offlineException.getErrorCode() == DatabaseException.ErrorCode.TOO_MANY_RESULTS_INTERNAL)
            throw offlineException;

        // mergeResults tolerates null result sets, which is the case whenever the matching search
        // threw.
        finalResultSet = mergeResults(onlineResult, offlineResult);

        //If combined offline and online results are 0 then throw the online error, or else the offline one
        if(finalResultSet.getCount() == 0 && (offlineException != null || onlineException != null))
        {
            //If both errors are set, prioritize over any error other than offlineDatasetsNotInstalled
            if(offlineException != null && offlineException.getErrorCode() == DatabaseException.ErrorCode.OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL)
                offlineException = null;
            // An online failure while the device reports no connection is replaced by a
            // connection-unavailable error, whatever its original code.
            if(onlineException != null ) {
                if(!NetworkMonitor.getInstance().isConnected() ) {
                    onlineException = new DatabaseException(DatabaseException.ErrorCode.INTERNET_CONNECTION_UNAVALIABLE, "Internet Conenction uavalilabe");
                }
            } else {
                // With no online error, the offline error is used; it is null here if it was only
                // "datasets not installed", so an empty result is returned with no error.
                onlineException = offlineException;
            }

            if(onlineException != null)
                throw onlineException;
        }
        // Errors are dropped whenever at least one hotspot was found.
        return finalResultSet;
    }


    /**
     * Get a comma-separated list of all installed datasets IDs
     * @return String list of all installed dataset IDs.
     */
    private String getDatasetIdList() {
        DatasetStore datasetStore = new DatasetStore();
        ArrayList<HSFDataSet> dataSets = datasetStore.readAllDataSets();

        // With no datasets installed the result is an empty string, not null.
        String dsIds = "";

        if(dataSets.size() > 0)
        {
            for(HSFDataSet dataSet : dataSets)
                dsIds  += dataSet.getDatasetID() + ",";

            // Drops the trailing comma; for IDs 3 and 7 the loop builds "3,7," and this yields
            // "3,7".
            dsIds = dsIds.substring(0, dsIds.length() - 1);
        }

        return dsIds;
    }

    /**
     * Query offline and online datasets for hotspots within the bounds of a search window
     * @param topLeft Northest point
     * @param bottomRight Southernpoint
     * @return Resulting hotspots.
     */
    @Override
    public HSFResultSet findNearby(Location topLeft, Location bottomRight) throws DatabaseException {

        //Initialize results and errors
        DatabaseException off_err = null, on_err = null;
        // Both searches always run, and neither failure stops the other; each error is kept and
        // resolved together afterwards.
        HSFResultSet on = null, off = null;

        //Get offline data
        OfflineSearch offlineSearch = new OfflineSearch();
        try{
            off = offlineSearch.findNearby(topLeft, bottomRight);
        }catch(DatabaseException e){
            off_err = e;
        }

        //Get online data
        OnlineSearch onlinesearch = new OnlineSearch(getDatasetIdList());
        try {
            on = onlinesearch.findNearby(topLeft, bottomRight);
        } catch (DatabaseException e) {
            on_err = e;
        }
        catch(OutOfMemoryError e){
            // Memory exhaustion in the online search is reported as an invalid server response, so
            // resolveResults can treat it like any other online failure.
            on_err = new DatabaseException(DatabaseException.ErrorCode.INVALID_RESPONSE_FROM_SERVER, "Ran out of memory during search");
        }

        //Return all results
        return resolveResults(off_err, off, on_err, on);
    }

    @Override
    public HSFResultSet searchByTerm(String searchTerm) throws DatabaseException {
        //Initialize results and errors
        DatabaseException off_err = null, on_err = null;
        HSFResultSet on = null, off = null;

        OfflineSearch offlineSearch = new OfflineSearch();
        try {
            off = offlineSearch.searchByTerm(searchTerm);
        } catch (DatabaseException e) {
            off_err = e;
        }

        OnlineSearch onlinesearch = new OnlineSearch(getDatasetIdList());
        try {
            on = onlinesearch.searchByTerm(searchTerm);
        } catch (DatabaseException e) {
            on_err = e;
        }

        return resolveResults(off_err, off, on_err, on);
    }

    @Override
    public HSFResultSet getDataByUIDs(ArrayList<String> uids) throws DatabaseException {

        //Initialize results and errors
        DatabaseException off_err = null, on_err = null;
        HSFResultSet on = null, off = null;

        OfflineSearch offlineSearch = new OfflineSearch();
        try {
            off = offlineSearch.getDataByUIDs(uids);
        } catch (DatabaseException e) {
            off_err = e;
        }
        OnlineSearch onlinesearch = new OnlineSearch(getDatasetIdList());
        try {
            on = onlinesearch.getDataByUIDs(uids);
        } catch (DatabaseException e) {
            on_err = e;
        }

        return resolveResults(off_err, off, on_err, on);
    }
}
