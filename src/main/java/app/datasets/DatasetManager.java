package app.datasets;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.auth.ApiKeyHolder;
import d.e.a.connectivity.ConnectionCheck;
import app.core.DatabaseException;
import app.core.ThreadUtils;
import d.e.a.database.DatabaseHelper;
import d.e.a.database.DatasetInstaller2;
import app.core.services.AppContext;
import app.core.services.DataSetUpdaterProvider;
import app.core.services.DatabaseProvider;
import app.core.services.NetworkMonitor;
import app.core.services.ServiceLocator;
import app.core.services.UpdateManagerProvider;
import app.core.store.DatasetStore;
import d.e.a.errors.callbacks.ConnectionListener;
import d.e.a.errors.callbacks.ConnectivityProbe;
import d.e.a.errors.callbacks.DataSetListener;
import d.e.a.errors.callbacks.DataSetLoadListener;
import d.e.a.errors.callbacks.GeoLocationListener;
import d.e.a.errors.callbacks.InstallListener;
import d.e.a.errors.callbacks.InstallProgressListener;
import d.e.a.errors.callbacks.ResultListener;
import d.e.a.errors.callbacks.ResultSetListener;
import d.e.a.errors.callbacks.ToggleListener;
import app.discovery.api.DatasetFetcher;
import app.discovery.endpoint.ServiceUrls;
import app.discovery.update.UpdateChecker;
import app.hotspot.sites.MetaLookups;
import app.logging.AppLogger;
import com.zaldalin.fac.utils.strings.StringUtils;
import app.update.UpdateManager;
import places.query.PlacesSearchBase;
import search.aggregate.SearchAggregator;
import search.offline.OfflineSearch;
import search.online.OnlineSearch;

import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.DataSetUpdater;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateListener;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateScheduler;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFCountry;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteCategory;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFUpdateInfo;
import com.velvitia.hsfsearchtermmapping.SearchTermMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry point for dataset install, update and search. All background work runs on one executor,
 * and listener callbacks are posted back to the main thread.
 */
public class DatasetManager
{
    /**
     * Takes every collaborator as a parameter so they can be replaced. The constructor does I/O:
     * it installs and attaches the metadata database before it returns.
     */
    protected DatasetManager(Context context, String api_key, String site_base_url,
                             ExecutorService table,
                             DatasetStore datasets,
                             ConnectionCheck connectivity,
                             DataSetUpdater updater,
                             UpdateManager updateStatus,
                             DatabaseHelper database) throws UpdateException, ConfigException {
        executor = table;
        this.datasets = datasets;
        networkMonitor = connectivity;
        this.updateManager = updater;
        this.updateStatus = updateStatus;
        this.database = database;
        // The base URL and API key are set globally here, before any database or scheduler work.
        // This way later online calls from any instance use them.
        ServiceUrls.setBaseUrl(site_base_url);
        ApiKeyHolder.getInstance().setApiKey(api_key);
        // Throws ConfigException if the metadata database cannot be installed, and UpdateException
        // if attaching fails. Either one aborts construction.
        prepareDatabase();
        // Scheduling runs only after the database is prepared, so scheduled updates find an
        // attached database.
        UpdateScheduler.scheduleUpdates(context);
    }

    public DatasetManager(String api_key, String site_base_url, Context context) throws UpdateException, ConfigException {
        // The default executor is single threaded, so all tasks submitted by this manager run one
        // at a time in submission order.
        this(
            initContext(context),
            api_key,
            site_base_url,
            Executors.newSingleThreadExecutor(),
            ServiceLocator.getDatasetStore(),
            NetworkMonitor.getInstance(),
            DataSetUpdaterProvider.get(),
            UpdateManagerProvider.getUpdateManager(),
            DatabaseProvider.getDatabaseHelper()
        );
    }

    /**
     * Stores the context globally before the delegated constructor runs. This is needed because
     * the other constructor arguments are evaluated first and may depend on AppContext.
     */
    private static Context initContext(Context context) {
        AppContext.setContext(context);
        return context;
    }

    //region -- Enums

    public enum SearchSource
    {
        SSOnlineService,
        SSInstalledDatasets,
        SSCombined
    }

    //endregion

    //region -- Public Methods

    /**
     *  Use this method to get notified when status about the current network access changes, ie it goes offline etc.
     * @param listener Instance of ConnectivityProbe that will get notified
     */
    public void addListener(ConnectivityProbe listener)
    {
        // This goes straight to the NetworkMonitor singleton, not the injected networkMonitor, so
        // an injected ConnectionCheck never receives this listener.
        NetworkMonitor.getInstance().setListener(listener);
    }

    /**
     *  Runs an update check against the online service. The listener is told whether the
     *  update succeeded, or false if it could not be started.
     *  @param listener Async notification of the update status
     */
    public void checkForAppUpdate(@NonNull final ConnectionListener listener)
    {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                // Error code 3 means no internet connection, and this method uses it throughout.
                if(!networkMonitor.isConnected()) {
                    ThreadUtils.reportProgress(new ThreadUtils.ProgressCallback() {
                        @Override
                        public void onMessage(int status, String message) {
                            if(listener != null)
                                listener.onError(status, message);
                        }
                    }, 3, "Internet connection unavailable");
                    return;
                }

                com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateChecker checker =
                        new com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateChecker(new UpdateListener() {
                    @Override
                    public void onStateChanged(Stage stage, String details) {

                    }

                    @Override
                    public void onProgress(float progress, String detail) {

                    }

                    @Override
                    public void onComplete(final boolean success, String details, Exception error) {
                        ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                            @Override
                            public void onDone() {
                                if(listener != null)
                                    listener.onConnectionChanged(success);
                            }
                        });
                    }
                });

                // When checkForUpdate returns false, the listener gets false here. When it returns
                // true, the result arrives only through onComplete above.
                boolean updateAvailable = checker.checkForUpdate();
                if(!updateAvailable) {
                    ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                        @Override
                        public void onDone() {
                            if(listener != null)
                                listener.onConnectionChanged(false);
                        }
                    });
                }
            }
        }, executor);
    }

    /**
     *  Reinstalls the Metadata database from the app bundle if an update is available,
     *  removing any installed datasets first
     *  @param listener Async notification of the update status
     */
    public void updateMetadataFromBundle(final ToggleListener listener) {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                boolean metaUpdated = false;
                boolean datasetsDeleted = false;

                try {
                    // The datasets are deleted only when a bundled update exists. The metadata
                    // file is removed next, and installIfMissing then copies a fresh one.
                    if(database.isUpdateAvailable()) {
                        ArrayList<HSFDataSet> datasets = getDatasets();
                        for(HSFDataSet dataset : datasets) {
                            boolean result = deleteDataset(dataset);
                            // The flag is true if at least one dataset was actually uninstalled.
                            datasetsDeleted |= result;
                        }

                        File databaseFile = new File(database.getDatabasePath());
                        // The delete result is ignored. If the file is still there,
                        // installIfMissing may report nothing installed.
                        if(databaseFile.exists())
                            databaseFile.delete();

                        metaUpdated = database.installIfMissing();
                    }
                } catch (DatabaseException e) {
                    AppLogger.log("updateMetadataFromAppBundle() failed, %s", e.getLocalizedMessage());
                }

                // These are final copies so the main-thread callback can capture them.
                final boolean didMetaUpdate = metaUpdated;
                final boolean didDatasetsUpdate = datasetsDeleted;

                ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                    @Override
                    public void onDone() {
                        if(listener != null)
                            listener.onStateChanged(didMetaUpdate, didDatasetsUpdate);
                    }
                });
            }
        }, executor);
    }

    /**
     *  Updates the Metadata database from the server if an update is available
     *  @param listener Async notification of the update status
     */
    public void updateMetadata(final ToggleListener listener) {
        ThreadUtils.runAsync(new MetadataUpdateTask(this, listener), executor);
    }

    /**
     *  Compares the installed offline datasets to the list that is currently available on the
     *  online service and removes any installed dataset that is no longer available.
     *  @param listener Async notification of the result and of the datasets that were removed
     */
    public void validateOfflineDatasets(@NonNull final DataSetLoadListener listener) {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                if(!networkMonitor.isConnected()) {
                    reportError(3, "Internet connection unavailable");
                    return;
                }

                // With no datasets installed it returns early with code 15 and does not contact
                // the server.
                boolean offlineDataSets = !datasets.readAllDataSets().isEmpty();
                if(!offlineDataSets) {
                    reportError(15, "No offline datasets are installed, nothing to validate");
                    return;
                }

                try {
                    // Get the available datasets
                    ArrayList<HSFDataSet> availableDataSets = getOfflineDatasets();

                    // Get installed datasets
                    final ArrayList<HSFDataSet> installedDataSets = getDatasets();

                    // Collect the installed datasets that are still available on the server
                    ArrayList<HSFDataSet> removalList = new ArrayList<>();
                    // This is O(installed × available) ID comparisons. "removalList" holds the
                    // datasets to keep, not the ones to remove.
                    for(HSFDataSet dataSet : installedDataSets) {
                        String installedID = dataSet.getDatasetID();
                        for(HSFDataSet availableDataSet : availableDataSets) {
                            String availableID = availableDataSet.getDatasetID();
                            if(installedID.equals(availableID)) {
                                removalList.add(dataSet);
                                break;
                            }

                        }
                    }

                    // Keep only the installed datasets that aren't available anymore
                    installedDataSets.removeAll(removalList);

                    // Uninstall all datasets that are no longer required
                    for(HSFDataSet dataSet : installedDataSets) {
                        deleteDataset(dataSet);
                    }

                    // The listener receives the datasets that were deleted. An empty list means
                    // nothing was stale.
                    ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                        @Override
                        public void onDone() {
                            if(listener != null)
                                listener.onDataSetsLoaded(installedDataSets);
                        }
                    });
                } catch (DownloadException e) {
                    // Code 5 means the discovery service failed.
                    reportError(5, "There was a problem accessing the dataset discovery service.");
                }
            }

            private void reportError(final int errorCode, final String errorMessage) {
                ThreadUtils.reportProgress(new ThreadUtils.ProgressCallback() {
                    @Override
                    public void onMessage(int status, String message) {
                        if(listener != null)
                            listener.onError(status, message);
                    }
                }, errorCode, errorMessage);
            }
        }, executor);
    }

    /**
     *  Downloads a given dataset async. the progress listener will inform the user of progress
     *  and callbacks will be through the listener too. Please note that datasets must be installed
     *  for offline search to work.
     *  @param dataset Dataset to download and install into the offline database
     *  @param listener Progress and callback for the install operation
     */
    public void downloadDataset(@NonNull final HSFDataSet dataset, @NonNull final InstallProgressListener listener) {
        ThreadUtils.runAsync(new DatasetDownloadTask(this, dataset, listener), executor);
    }

    /**
     *  Retrieves all the offline datasets currently available from the online service.
     *  This may not necessarily mean they are installed offline. Use the getDatasets method to check
     *  the datasets already installed offline.
     *  @return A list of HSFDataSet objects currently on the server available, not null
     */
    private @NonNull ArrayList<HSFDataSet> getOfflineDatasets() throws DownloadException
    {
        DatasetFetcher fetcher = new DatasetFetcher();
        try {
            ArrayList<HSFDataSet> list = fetcher.fetchDatasets();
            for(Iterator<HSFDataSet> iter = list.iterator(); iter.hasNext();) {
                HSFDataSet set = iter.next();
                // Only entries with file type 1 are kept as offline datasets. All other types are
                // removed in place through the iterator.
                if(set.getFileType() != 1)
                    iter.remove();
            }
            return list;
        } catch(DatabaseException e) {
            // The DatabaseException cause is dropped, and only the fixed message reaches callers.
            throw new DownloadException("There was a problem accessing the dataset discovery service.");
        }
    }

    /**
     * Gets all available offline datasets from the server, this method is async
     * and will notify result of the downloaded datasets on the listeners onDataSets method
     * @param listener Async callback for the downloaded datasets
     */
    public void getOfflineDatasetsAsync(final DataSetListener listener)
    {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                if(!networkMonitor.isConnected()) {
                    reportError(3, "Internet connection unavailable");
                    return;
                }

                try {
                    final ArrayList<HSFDataSet> list = getOfflineDatasets();
                    ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                        @Override
                        public void onDone() {
                            if(listener != null)
                                listener.onDataSets(list);
                        }
                    });
                } catch (DownloadException e) {
                    reportError(5, "There was a problem accessing the dataset discovery service.");
                }
            }

            private void reportError(final int code, final String message) {
                ThreadUtils.reportProgress(new ThreadUtils.ProgressCallback() {
                    @Override
                    public void onMessage(int status, String progressMessage) {
                        if(listener != null)
                            listener.onError(status, progressMessage);
                    }
                }, code, message);
            }
        }, executor);
    }

    /**
     *  Gets all the unique geolocations matching the name supplied in searchTerm. The online
     *  service is used when connected, otherwise the installed datasets are searched for the
     *  term and for its mapped search terms. Duplicate results (by unique search string,
     *  ignoring case) are removed.
     *
     *  @param searchTerm String we are searching geolocations for
     *  @param bounds A boundary area that confines the search, may be set to null to ignore.
     *  @param regionCodes Region filter, may be null
     *  @param categoryCodes Category filter, may be null
     *  @param listener Async notification of the search completing, whether successful or not
     */
    @SuppressWarnings({"StringConcatenationInsideStringBufferAppend", "UnnecessaryLocalVariable"})
    public void searchGeoLocations(@NonNull final String searchTerm,
                                   @Nullable final Location bounds,
                                   @Nullable final String regionCodes,
                                   @Nullable final String categoryCodes,
                                   @NonNull final GeoLocationListener listener)
    {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                // Code 10 means an empty term. This check runs before the connectivity check.
                if(StringUtils.isNullOrEmpty(searchTerm)) {
                    reportError(10, "Search Term may not be empty or null");
                    return;
                }

                ArrayList<HSFGeoLocation> searchResults = new ArrayList<>();

                try {
                    // Online search uses only the literal term. Offline search also runs every
                    // mapped term, so the same place may come back several times.
                    if(networkMonitor.isConnected()) {
                        PlacesSearchBase source = getSearchSource(SearchSource.SSOnlineService);
                        ArrayList<HSFGeoLocation> results = source.getGeoLocationsForSearchTerm(searchTerm, bounds, regionCodes, categoryCodes);
                        searchResults.addAll(results);
                    } else {
                        PlacesSearchBase source = getSearchSource(SearchSource.SSInstalledDatasets);

                        ArrayList<String> list = new ArrayList<>();
                        list.add(searchTerm);

                        // A null result from getMappedTerms means there are no mappings, and only
                        // the original term is searched.
                        SearchTermMapping mapping = SearchTermMapping.getInstance(AppContext.getContext());
                        ArrayList<String> mappedTerms = mapping.getMappedTerms(searchTerm);
                        if(mappedTerms != null)
                            list.addAll(mappedTerms);

                        for(String term : list) {
                            ArrayList<HSFGeoLocation> results = source.getGeoLocationsForSearchTerm(term, bounds, regionCodes, categoryCodes);
                            searchResults.addAll(results);
                        }
                    }

                    // Entries keep their first-seen order. A later entry whose unique string
                    // matches an earlier one ignoring case is dropped. Example: "Cafe" then "CAFE"
                    // keeps only "Cafe".
                    final ArrayList<HSFGeoLocation> list = new ArrayList<>();
                    if(!searchResults.isEmpty()) {
                        // Remove duplicates, comparing the unique search strings without regard to case
                        for(HSFGeoLocation location : searchResults) {
                            boolean canAdd = true;
                            for(HSFGeoLocation duplicate : list)
                                if(location != duplicate) {
                                    // A fixed locale keeps lower-casing the same whatever the
                                    // device locale is.
                                    String uniqueString1 = location.getUniqueSearchString().toLowerCase(Locale.UK);
                                    String uniqueString2 = duplicate.getUniqueSearchString().toLowerCase(Locale.UK);
                                    if(uniqueString1.equals(uniqueString2)) {
                                        canAdd = false;
                                    }
                                }

                            if(canAdd)
                                list.add(location);
                        }
                    }

                    ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                        @Override
                        public void onDone() {
                            if(listener != null)
                                listener.onLocations(list);
                        }
                    });
                    // This return skips the generic error 16 report below.
                    return;
                } catch (DatabaseException e) {
                    e.printStackTrace();

                    // Handles more "expected" errors sensibly
                    if(e.getErrorCode() == DatabaseException.ErrorCode.OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL) {
                        reportError(15, "No Offline Datasets are installed");
                        return;
                    }
                } catch (AbstractMethodError | Exception e) {
                    // Incase any other exceptions come through, we want to catch them quietly
                    e.printStackTrace();
                }

                // If we got here, its an unhandled error, report a generic error
                reportError(16, "An error occurred whilst searching for these results");
            }

            private void reportError(final int code, final String message) {
                ThreadUtils.reportProgress(new ThreadUtils.ProgressCallback() {
                    @Override
                    public void onMessage(int status, String progressMessage) {
                        if(listener != null)
                            listener.onError(status, progressMessage);
                    }
                }, code, message);
            }
        }, executor);
    }

    /**
     *  Gets the geolocations matching searchTerm from a single source: the online service when
     *  connected, otherwise the installed datasets. Results are passed on without mapping or
     *  removing duplicates.
     *  @param listener Async notification of the search completing, whether successful or not
     */
    @SuppressWarnings("StringConcatenationInsideStringBufferAppend")
    public void searchGeoLocationsBySource(@NonNull final  String searchTerm,
                                           @Nullable final Location bounds,
                                           @Nullable final String regionCodes,
                                           @Nullable final String categoryCodes,
                                           @NonNull final GeoLocationListener listener) {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                if(StringUtils.isNullOrEmpty(searchTerm)) {
                    reportError(10, "Search Term may not be empty or null");
                    return;
                }

                ArrayList<HSFGeoLocation> searchResults = new ArrayList<>();

                try {
                    // The source is chosen only from connectivity. Unlike searchGeoLocations, no
                    // term mapping or removal of duplicates is applied.
                    SearchSource source = networkMonitor.isConnected() ? SearchSource.SSOnlineService : SearchSource.SSInstalledDatasets;

                    PlacesSearchBase searchBase = getSearchSource(source);
                    ArrayList<HSFGeoLocation> results = searchBase.performAutoCompleteSearch(searchTerm, bounds, regionCodes, categoryCodes);
                    searchResults.addAll(results);

                    ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                        @Override
                        public void onDone() {
                            if (listener != null)
                                listener.onLocations(searchResults);
                        }
                    });
                    return;
                } catch (DatabaseException e) {
                    e.printStackTrace();

                    // Handles more "expected" errors sensibly
                    if(e.getErrorCode() == DatabaseException.ErrorCode.OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL) {
                        reportError(15, "No Offline Datasets are installed");
                        return;
                    }
                } catch (AbstractMethodError | Exception e) {
                    // Incase any other exceptions come through, we want to catch them quietly
                    e.printStackTrace();
                }

                // If we got here, its an unhandled error, report a generic error
                reportError(16, "An error occurred whilst searching for these results");
            }

            private void reportError(final int code, final String message) {
                ThreadUtils.reportProgress(new ThreadUtils.ProgressCallback() {
                    @Override
                    public void onMessage(int status, String progressMessage) {
                        if(listener != null)
                            listener.onError(status, progressMessage);
                    }
                }, code, message);
            }
        }, executor);
    }

    /**
     * Searches by the given term async on a background thread
     * and will notify result of the search on the listeners onResults method, if any errors occur
     * it will be notified on the onError method
     * @param searchTerm String to search for
     * @param searchSource Search source determines which search implementation is used
     * @param listener Async callback for the search results
     */
    public void searchByTerm(final String searchTerm,
                             final SearchSource searchSource,
                             final ResultSetListener listener)
    {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                // The connectivity check applies only to the online source. Offline and combined
                // searches run without a network.
                if(searchSource == SearchSource.SSOnlineService && !networkMonitor.isConnected()) {
                    reportError(3, "Internet connection unavailable");
                    return;
                }
                if(StringUtils.isNullOrEmpty(searchTerm)) {
                    reportError(10, "Search Term may not be empty or null");
                    return;
                }

                PlacesSearchBase source = getSearchSource(searchSource);
                // getSearchSource returns null for a null searchSource, which is reported as code
                // 9.
                if(source == null) {
                    reportError(9, "Invalid searchSource parameter was supplied");
                    return;
                }

                String errorMessage;
                try {
                    final HSFResultSet resultSet = source.searchByTerm(searchTerm);
                    ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                        @Override
                        public void onDone() {
                            if(listener != null)
                                listener.onResults(resultSet);
                        }
                    });
                    return;
                } catch (AbstractMethodError e) {
                    e.printStackTrace();
                    errorMessage = "An error occurred whilst searching for these results";
                } catch (DatabaseException e) {
                    e.printStackTrace();
                    // Handles more "expected" errors sensibly
                    if(e.getErrorCode() == DatabaseException.ErrorCode.TOO_MANY_RESULTS_INTERNAL) {
                        reportError(12, "Server returned too many results, please narrow your search bounds");
                        return;
                    }

                    if(e.getErrorCode() == DatabaseException.ErrorCode.URL_DATA_FETCH_ERROR) {
                        reportError(13, "Server could not be contacted");
                        return;
                    }

                    if(e.getErrorCode() == DatabaseException.ErrorCode.OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL) {
                        reportError(15, "No Offline Datasets are installed");
                        return;
                    }

                    if(e.getErrorCode() == DatabaseException.ErrorCode.INTERNET_CONNECTION_UNAVALIABLE) {
                        reportError(3, "Internet connection unavailable");
                        return;
                    }
                    errorMessage = "An error occured whilst searching for these results";
                }

                // If we got here, its an unhandled error, report a generic error
                reportError(16, errorMessage);
            }

            private void reportError(final int errorCode, final String errorMessage) {
                ThreadUtils.reportProgress(new ThreadUtils.ProgressCallback() {
                    @Override
                    public void onMessage(int status, String message) {
                        if(listener != null)
                            listener.onError(status, message);
                    }
                }, errorCode, errorMessage);
            }
        }, executor);
    }

    /**
     * Searches for multiple ID's in one go async on a background thread
     * and will notify result of the search on the listeners onResults method, if any errors occur
     * it will be notified on the onError method
     * @param identifiers A list of unique identifiers to search for details on
     * @param searchSource Search source determines which search implementation is used
     * @param listener Async callback for the search results
     */
    public void searchByIdentifiers(final ArrayList<String> identifiers,
                                     final SearchSource searchSource,
                                     final ResultSetListener listener)
    {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                if(searchSource == SearchSource.SSOnlineService && !networkMonitor.isConnected()) {
                    reportError(3, "Internet connection unavailable");
                    return;
                }
                // Code 11 covers both a null and an empty identifier list.
                if(identifiers == null || identifiers.size() == 0) {
                    reportError(11, "A list of unique identifiers must be supplied");
                    return;
                }

                PlacesSearchBase source = getSearchSource(searchSource);
                if(source == null) {
                    reportError(9, "Invalid searchSource parameter was supplied");
                    return;
                }

                String errorMessage;
                try {
                    final HSFResultSet resultSet = source.getDataByUIDs(identifiers);
                    ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                        @Override
                        public void onDone() {
                            if(listener != null)
                                listener.onResults(resultSet);
                        }
                    });
                    return;
                } catch (AbstractMethodError e) {
                    e.printStackTrace();
                    errorMessage = "An error occurred whilst searching for these results";
                } catch (DatabaseException e) {
                    e.printStackTrace();
                    if(e.getErrorCode() == DatabaseException.ErrorCode.OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL) {
                        reportError(15, "No Offline Datasets are installed");
                        return;
                    }

                    if(e.getErrorCode() == DatabaseException.ErrorCode.INTERNET_CONNECTION_UNAVALIABLE) {
                        reportError(3, "Internet connection unavailable");
                        return;
                    }
                    errorMessage = "An error occured whilst searching for these results";
                }

                // If we got here, its an unhandled error, report a generic error
                reportError(16, errorMessage);
            }

            private void reportError(final int errorCode, final String errorMessage) {
                ThreadUtils.reportProgress(new ThreadUtils.ProgressCallback() {
                    @Override
                    public void onMessage(int status, String message) {
                        if(listener != null)
                            listener.onError(status, message);
                    }
                }, errorCode, errorMessage);
            }
        }, executor);
    }

    /**
     * Searches an area between northEast and southWest
     * async on a background thread and will notify result of the search
     * on the listeners onResults method, if any errors occur it will be
     * notified on the onError method
     * @param northEast Top right point of the bounding box to search
     * @param southWest Lower left point of the bounding box to search
     * @param searchSource Search source determines which search implementation is used
     * @param listener Async callback for the search results
     */
    public void searchByArea(final Location northEast,
                             final Location southWest,
                             final SearchSource searchSource,
                             final ResultSetListener listener)
    {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                if(searchSource == SearchSource.SSOnlineService && !networkMonitor.isConnected()) {
                    reportError(3, "Internet connection unavailable");
                    return;
                }

                // The corner locations are not checked here. A null bound is passed straight on to
                // the search source.
                PlacesSearchBase source = getSearchSource(searchSource);
                if(source == null) {
                    reportError(9, "Invalid searchSource parameter was supplied");
                    return;
                }

                String errorMessage;
                try {
                    final HSFResultSet resultSet = source.findNearby(northEast, southWest);
                    ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                        @Override
                        public void onDone() {
                            if(listener != null)
                                listener.onResults(resultSet);
                        }
                    });
                    return;
                } catch (AbstractMethodError e) {
                    e.printStackTrace();
                    errorMessage = "An error occurred whilst searching for these results";
                } catch (DatabaseException e) {
                    e.printStackTrace();
                    // Handles more "expected" errors sensibly
                    if(e.getErrorCode() == DatabaseException.ErrorCode.TOO_MANY_RESULTS_INTERNAL) {
                        reportError(12, "Server returned too many results, please narrow your search bounds");
                        return;
                    }

                    if(e.getErrorCode() == DatabaseException.ErrorCode.URL_DATA_FETCH_ERROR) {
                        reportError(13, "Server could not be contacted");
                        return;
                    }

                    if(e.getErrorCode() == DatabaseException.ErrorCode.OFFLINE_DATASETS_NOT_INSTALLED_INTERNAL) {
                        reportError(15, "No Offline Datasets are installed");
                        return;
                    }

                    if(e.getErrorCode() == DatabaseException.ErrorCode.INTERNET_CONNECTION_UNAVALIABLE) {
                        reportError(3, "Internet connection unavailable");
                        return;
                    }
                    errorMessage = "An error occured whilst searching for these results";
                }

                // If we got here, its an unhandled error, report a generic error
                reportError(16, errorMessage);
            }

            private void reportError(final int errorCode, final String errorMessage) {
                ThreadUtils.reportProgress(new ThreadUtils.ProgressCallback() {
                    @Override
                    public void onMessage(int status, String message) {
                        if(listener != null)
                            listener.onError(status, message);
                    }
                }, errorCode, errorMessage);
            }
        }, executor);
    }

    /**
     * Performs a full update of all the installed datasets, this will go through
     * the process of getting the latest version of every single installed dataset
     * @param listener Async callbacks for the instalation process
     */
    public void performFullUpdate(final InstallListener listener) {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                if(!networkMonitor.isConnected()) {
                    reportError(3, "Internet connection unavailable");
                    return;
                }

                ArrayList<HSFDataSet> dataSets = datasets.readAllDataSets();
                if(dataSets == null || dataSets.size() == 0) {
                    reportError(15, "No offline datasets are installed, nothing to update");
                    return;
                }

                // Only one full update runs at a time, and code 20 rejects a second one. The check
                // and the later state change are not atomic with each other.
                if(updateStatus.getUpdateState() == UpdateManager.UpdateState.DSUpdateInProgress) {
                    reportError(20, "An update process is already in progress, you can only perform one update process at a given time.");
                    return;
                }

                updateManager.updateAsync(new UpdateListener() {
                    @Override
                    public void onStateChanged(final Stage state, final String details) {
                        // Every REQUESTING stage adds its details string as a pending request key.
                        // onComplete removes the key with the same details string.
                        if(state == Stage.REQUESTING) {
                            activeRequests.add(details);
                        }

                        ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                            @Override
                            public void onDone() {
                                if(listener != null)
                                    listener.onInstallStatus(state, details);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final float progress, final String detail) {
                        ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                            @Override
                            public void onDone() {
                                if(listener != null)
                                    listener.onInstallProgress(progress, detail);
                            }
                        });
                    }

                    @Override
                    public void onComplete(final boolean success, final String details, final Exception error) {
                        // The in-progress flag is cleared only when the last outstanding request
                        // completes. A completion whose details never matched a REQUESTING entry
                        // leaves the list unchanged.
                        activeRequests.remove(details);
                        // activeRequests is a plain ArrayList changed from update callbacks. No
                        // lock guards it here.
                        if(activeRequests.size() == 0)
                            updateStatus.setUpdateInProgress(false);

                        ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                            @Override
                            public void onDone() {
                                if (listener != null)
                                    listener.onInstallFinished(success, details, error == null ? null : error.getLocalizedMessage());
                            }
                        });
                    }
                });
            }

            private void reportError(final int errorCode, final String errorMessage) {
                ThreadUtils.reportProgress(new ThreadUtils.ProgressCallback() {
                    @Override
                    public void onMessage(int status, String message) {
                        if(listener != null)
                            listener.onError(status, message);
                    }
                }, errorCode, errorMessage);
            }
        }, executor);
    }

    /**
     * Reads the stored update state of the installed datasets
     * @return True if a full update is required, false otherwise
     */
    public boolean isFullUpdateRequired() { return updateStatus.getUpdateState() == UpdateManager.UpdateState.DSPerformFullUpdate; }

    /**
     * Retrieves information about what updates are available
     * @param listener Async callback for the information
     */
    public void getUpdateInfo(final d.e.a.errors.callbacks.UpdateListener listener) {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                if(!networkMonitor.isConnected()) {
                    reportError(3, "Internet connection unavailable");
                    return;
                }

                // Update info is fetched only when datasets are installed. Otherwise it reports
                // code 15.
                ArrayList<HSFDataSet> dataSets = datasets.readAllDataSets();
                if(dataSets == null || dataSets.size() == 0) {
                    reportError(15, "No offline datasets are installed, nothing to update");
                    return;
                }

                UpdateChecker checker = new UpdateChecker();
                try {
                    final HSFUpdateInfo info = checker.getUpdateInfo();
                    ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                        @Override
                        public void onDone() {
                            if(listener != null)
                                listener.onUpdateInfo(info);
                        }
                    });
                } catch (DatabaseException e) {
                    e.printStackTrace();
                    // Code 18 means update information could not be retrieved.
                    reportError(18, "An error occured trying to retrieve update information");
                }
            }

            private void reportError(final int errorCode, final String errorMessage) {
                ThreadUtils.reportProgress(new ThreadUtils.ProgressCallback() {
                    @Override
                    public void onMessage(int status, String message) {
                        if(listener != null)
                            listener.onError(status, message);
                    }
                }, errorCode, errorMessage);
            }
        }, executor);
    }

    /**
     *  Retrieves all the site categories
     *  @return An array of all the site categories available
     */
    public @NonNull ArrayList<HSFSiteCategory> getAllSiteCategories() throws PingException {
        MetaLookups manager = new MetaLookups();
        try {
            return manager.getAllCategories();
        } catch (DatabaseException e) {
            throw new PingException("Could not get all site categories");
        }
    }

    /**
     *  Retrieves all the site types
     *  @return An array of all the site types available
     */
    public @NonNull ArrayList<HSFSiteType> getAllSiteTypes() throws QueryException {
        MetaLookups manager = new MetaLookups();
        try {
            return manager.getAllTypes();
        } catch (DatabaseException e) {
            throw new QueryException("Could not get all site types");
        }
    }

    /**
     *  Retrieves all the countries
     *  @return An array of all the countries available
     */
    public @NonNull ArrayList<HSFCountry> getAllCountries() throws ServerException {
        MetaLookups manager = new MetaLookups();
        try {
            return manager.getAllCountries();
        } catch (DatabaseException e) {
            throw new ServerException("Could not get all countries");
        }
    }

    /**
     * Gets all the datasets installed on the offline database
     * @return Arraylist of the datasets
     */
    public @NonNull ArrayList<HSFDataSet> getDatasets()
    {
        return datasets.readAllDataSets();
    }

    /**
     * Removes the given dataset from the offline database if it is currently installed
     * @param dataset HSFDataset that wishes to be removed
     * @param listener Async listener for the removal process result
     */
    public void removeDataset(@Nullable final HSFDataSet dataset,
                               final ResultListener listener)
    {
        ThreadUtils.runAsync(new ThreadUtils.TaskCallback() {
            @Override
            public void call() {
                // An exact class match is required, so subclasses of HSFDataSet are rejected with
                // code 6.
                if(dataset == null || dataset.getClass() != HSFDataSet.class) {
                    reportError(6, "Dataset must be of type HSFDataset and not null");
                    return;
                }

                // Code 8 is used because uninstalling needs the installed path.
                if(StringUtils.isNullOrEmpty(dataset.getInstalledPath())) {
                    reportError(8, "Dataset does not have an installedPath value populated");
                    return;
                }

                final boolean success = deleteDataset(dataset);
                ThreadUtils.runOnMainThread(new ThreadUtils.DoneCallback() {
                    @Override
                    public void onDone() {
                        if(listener != null)
                            listener.onResult(success);
                    }
                });
            }
            private void reportError(final int code, final String message) {
                ThreadUtils.reportProgress(new ThreadUtils.ProgressCallback() {
                    @Override
                    public void onMessage(int status, String updateMessage) {
                        if(listener != null)
                            listener.onError(status, updateMessage);
                    }
                }, code, message);
            }
        }, executor);
    }

    //endregion

    //region -- Private Methods

    private boolean deleteDataset(HSFDataSet dataset) {
        // It returns false both when the uninstaller reports failure and when it throws. The
        // exception is only logged.
        try {
            return DatasetInstaller2.uninstallDataset(database, dataset.getInstalledPath());
        } catch (ResultException e) {
            AppLogger.log("removeDataset() request failed, %s", e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * The metadata database must exist before all the databases are attached. Reversing these
     * steps would attach with no metadata present.
     */
    private void prepareDatabase() throws UpdateException, ConfigException {
        try {
            if(!database.installIfMissing())
                throw new ConfigException("Meta Database could not be installed");
        } catch (DatabaseException e) {
            throw new ConfigException("Meta Database could not be installed :" + e.getLocalizedMessage());
        }

        try {
            // Attach all databases
            if(!database.attachAllDatabases())
                throw new UpdateException("Database could not be prepared properly, queries may not return results");
        } catch (DatabaseException e) {
            throw new UpdateException("Database could not be prepared properly, queries may not return results");
        }
    }

    /**
     * It returns null for a null or unhandled source, and callers must handle that. A new search
     * instance is created on every call.
     */
    private PlacesSearchBase getSearchSource(SearchSource searchSource)
    {
        PlacesSearchBase source = null;
        if(searchSource == SearchSource.SSOnlineService)
            source = new OnlineSearch("");
        else if(searchSource == SearchSource.SSInstalledDatasets)
            source = new OfflineSearch();
        else if(searchSource == SearchSource.SSCombined)
            source = new SearchAggregator();
        return source;
    }

    //endregion

    //region -- Members

    private final ArrayList<String> activeRequests = new ArrayList<>();

    private final ExecutorService executor;
    final DatasetStore datasets;
    final DatabaseHelper database;
    final UpdateManager updateStatus;
    final ConnectionCheck networkMonitor;
    final DataSetUpdater updateManager;

    //endregion
}
