/*
 * Brings the meta database and every stored dataset up to date against the update service.
 * updateAsync runs runMetaUpdate on a new thread, which first calls updateMeta; only if that
 * returns true does requestDataSetUpdates send one request per dataset. updateMeta posts the meta
 * dataset's last update time, downloads the returned file, swaps it in for the meta database file
 * on the secondary pool, and reattaches all databases. Each dataset response is then handled by
 * its updateType: "empty" completes at once, "full" goes to an UpdateDownloader and "delta" to an
 * UpdateInstaller. The listener field is shared by all these steps and is set by runMetaUpdate, so
 * the dataset methods rely on that call having run first.
 */
package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager;

import timber.log.Timber;

import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.Tasks.Delta.UpdateInstaller;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.Tasks.Download.UpdateDownloader;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import app.core.DatabaseException;
import app.concurrent.ThreadPools;
import d.e.a.database.DatabaseHelper;
import app.discovery.endpoint.ServiceEndpoint;
import app.discovery.endpoint.ServiceUrls;
import app.auth.ApiKeyHolder;
import app.net.BooleanFlag;
import app.net.HttpRequest;
import app.net.HttpResponse;
import com.zaldalin.fac.utils.strings.StringUtils;
import app.update.UpdateManager;
import app.core.services.DatabaseProvider;
import app.core.services.ServiceLocator;
import app.core.services.UpdateManagerProvider;
import app.core.store.DatasetStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSetUpdater {

    /**
     * Set by runMetaUpdate and read from the per-dataset threads and pool tasks, so several of
     * them may call it at the same time.
     */
    private UpdateListener listener;
    private final DatabaseHelper databaseManager;
    private final DatasetStore dataSetStore;
    /**
     * The shown code only ever sets the in-progress flag to true, at the start of runMetaUpdate.
     */
    private final UpdateManager updateState;

    /**
     * Takes the store, database helper and update manager from their service locators; the
     * protected constructor accepts them directly.
     */
    public DataSetUpdater() {
        this(ServiceLocator.getDatasetStore(), DatabaseProvider.getDatabaseHelper(), UpdateManagerProvider.getUpdateManager());
    }

    protected DataSetUpdater(DatasetStore dataSetStore, DatabaseHelper databaseManager,
                             UpdateManager updateState) {
        this.dataSetStore = dataSetStore;
        this.databaseManager = databaseManager;
        this.updateState = updateState;
    }

    /**
     * The first loop reports REQUESTING for every dataset before any request starts, so the
     * listener sees all of them as pending before any result arrives. The second loop then gives
     * each dataset its own thread, which checks the timestamp and queues the HTTP request on the
     * primary pool.
     */
    private void requestDataSetUpdates() {
        ArrayList<HSFDataSet> datasetList = dataSetStore.readAllDataSets();

        for (HSFDataSet dataset : datasetList) {
            listener.onStateChanged(UpdateListener.Stage.REQUESTING, dataset.getDatasetID());
        }

        for (HSFDataSet dataset : datasetList) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A dataset whose last update time equals the malformed sentinel is failed
                    // with DATASET_LUT_NULL and no request is sent for it.
                    if (dataset.getLastUpdated() == HSFDataSet.LAST_UPDATED_MALFORMED_VALUE) {
                        listener.onComplete(false,
                                dataset.getDatasetID(),
                                new DatabaseException(DatabaseException.ErrorCode.DATASET_LUT_NULL, "Database Last Updated Time is malformed, can not continue."));

                    } else {
                        fetchDataSetUpdate(dataset, dataset.getLastUpdated());
                    }

                }
            }).start();
        }
    }

    /**
     * Any exception from getJson becomes INVALID_RESPONSE_FROM_SERVER; the original cause is not
     * attached to the new exception.
     */
    private JSONObject readResponse(HttpResponse response) throws DatabaseException {

        try {
            return response.getJson();

        } catch (Exception e) {
            throw new DatabaseException(DatabaseException.ErrorCode.INVALID_RESPONSE_FROM_SERVER,
                    "Server returned invalid response");
        }
    }

    /**
     * Dispatches on results.updateType. An updateType other than empty, full or delta matches no
     * branch, and no callback is sent from here for that dataset.
     */
    private void handleUpdateResponse(JSONObject response, HSFDataSet dataset) {
        try {

            JSONObject resultsObject = response.getJSONObject("results");
            String updateType = resultsObject.getString("updateType");

            if (updateType.equals("empty")) {
                listener.onComplete(true, dataset.getDatasetID(), null);

            } else if (updateType.equals("full")) {
                JSONObject fileInfo = response.getJSONObject("results").getJSONObject("fileInfo");
                UpdateDownloader dataSetDownload = new UpdateDownloader();

                dataSetDownload.setListener(listener);
                dataSetDownload.setDatasetId(dataset.getDatasetID());
                // The numbers arrive as JSON strings and are parsed with Integer.parseInt, so a
                // non-numeric value or one above 2147483647 throws NumberFormatException and is
                // reported by the catch below.
                dataSetDownload.setLastModified(Integer.parseInt(resultsObject.getString("lastUpdated")));
                dataSetDownload.setResultCount(Integer.parseInt(resultsObject.getString("resultCount")));
                dataSetDownload.setFileName(fileInfo.getString("name"));
                dataSetDownload.setFileSize(Integer.parseInt(fileInfo.getString("fileSize")));
                dataSetDownload.setTransferSize(Integer.parseInt(fileInfo.getString("txSize")));
                dataSetDownload.setDownloadPath(fileInfo.getString("url"));
                dataSetDownload.startDownload();

            } else if (updateType.equals("delta")) {

                JSONObject dataObject = resultsObject.getJSONObject("data");
                UpdateInstaller deltaUpdate = new UpdateInstaller();

                deltaUpdate.setListener(listener);
                deltaUpdate.setDatasetId(dataset.getDatasetID());
                deltaUpdate.setLastModified(Integer.parseInt(resultsObject.getString("lastUpdated")));
                deltaUpdate.setResultCount(Integer.parseInt(resultsObject.getString("resultCount")));
                // The create, update and delete arrays must all be present, even if empty; if any
                // one is missing, getJSONArray throws and the dataset is failed.
                deltaUpdate.setInsertArray(dataObject.getJSONArray("create"));
                deltaUpdate.setUpdateArray(dataObject.getJSONArray("update"));
                deltaUpdate.setDeleteArray(dataObject.getJSONArray("delete"));
                deltaUpdate.install();
            }

        } catch (JSONException | NumberFormatException e) {
            // Both parse errors end here: the detail goes only to the log, and the listener
            // receives a generic INVALID_RESPONSE_FROM_SERVER error.
            Timber.e("Exception processing JSON during data set update response: %s", e.getLocalizedMessage());
            listener.onComplete(false,
                    dataset.getDatasetID(),
                    new DatabaseException(DatabaseException.ErrorCode.INVALID_RESPONSE_FROM_SERVER,
                            "Invalid Server Response for update request, cannot continue"));
        }
    }

    /**
     * Posts the dataset id and its last update time as form properties. The long is turned into
     * decimal text, so 1700 is sent as "1700". The request runs on the primary pool, so this
     * method returns as soon as it is queued.
     */
    private void fetchDataSetUpdate(final HSFDataSet dataset, final long lastUpdate) {
        Properties requestProperties = new Properties();

        requestProperties.setProperty("api_key", ApiKeyHolder.getInstance().getApiKey());
        requestProperties.setProperty("file_id", dataset.getDatasetID());
        requestProperties.setProperty("last_update", "" + lastUpdate);
        requestProperties.setProperty("api_version", "2.0");

        ThreadPools.getInstance().submitPrimary(new Runnable() {
            @Override
            public void run() {

                try {
                    // Allows 30000 for the dataset request, twice the 15000 that updateMeta allows
                    // for the meta request.
                    HttpResponse response = HttpRequest.post(ServiceUrls.getUrl(ServiceEndpoint.updateService), requestProperties, 30000);
                    try {
                        JSONObject jsonResponse = readResponse(response);

                        // checkSuccess either returns true or throws, so an unsuccessful response
                        // reaches the catch below as the exception it throws.
                        if (!checkSuccess(jsonResponse)) {
                            throw new DatabaseException(DatabaseException.ErrorCode.INVALID_RESPONSE_FROM_SERVER, "");
                        }

                        handleUpdateResponse(jsonResponse, dataset);

                    } catch (DatabaseException e) {
                        // Every DatabaseException, including JSON_RETURNED_SUCCESS_FALSE, is
                        // reported as a new INVALID_RESPONSE_FROM_SERVER error, so the listener
                        // cannot tell these causes apart.
                        listener.onComplete(false,
                                dataset.getDatasetID(),
                                new DatabaseException(DatabaseException.ErrorCode.INVALID_RESPONSE_FROM_SERVER,
                                        "Invalid Server Response for update request, cannot continue"));
                    }

                } catch (IOException e) {

                    e.printStackTrace();
                    // Network failures are passed to the listener unchanged, unlike the response
                    // errors above.
                    listener.onComplete(false, dataset.getDatasetID(), e);
                }
            }
        });
    }


    /**
     * A missing or non-boolean "success" key gives INVALID_RESPONSE_FROM_SERVER. An explicit false
     * gives JSON_RETURNED_SUCCESS_FALSE.
     */
    private boolean checkSuccess(JSONObject jsonObject) throws DatabaseException {

        try {
            if (!jsonObject.getBoolean("success")) {
                throw new DatabaseException(DatabaseException.ErrorCode.JSON_RETURNED_SUCCESS_FALSE, "Server returned JSON with 'Success = FALSE'");
            }

            return true;

        } catch (JSONException e) {
            throw new DatabaseException(DatabaseException.ErrorCode.INVALID_RESPONSE_FROM_SERVER, "Server returned invalid response");
        }
    }

    /**
     * Copies the connection body to pathOfDownload in 1024-byte chunks until read returns -1. It
     * returns true only if the copy, flush and close all finish; any IOException is logged and
     * gives false.
     */
    private boolean writeResponseToFile(HttpURLConnection connection, String pathOfDownload) {
        InputStream input;
        FileOutputStream dbOutputStream;

        try {

            input = connection.getInputStream();
            dbOutputStream = new FileOutputStream(pathOfDownload);

            byte[] data = new byte[1024];
            int readCount;

            while ((readCount = input.read(data)) != -1) {
                dbOutputStream.write(data, 0, readCount);
            }

            input.close();

            dbOutputStream.flush();
            dbOutputStream.close();

            return true;

        } catch (IOException e) {
           Timber.e("Exception writing DB response to file.");
        }

        return false;
    }

    /**
     * The caller returns at once, and every listener callback arrives on other threads.
     */
    public void updateAsync(final UpdateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runMetaUpdate(listener);
            }
        }).start();
    }

    /**
     * Stores the listener first, because requestDataSetUpdates and its tasks read it from the
     * field, not from a parameter.
     */
    protected void runMetaUpdate(UpdateListener listener) {
        this.listener = listener;
        updateState.setUpdateInProgress(true);

        // updateMeta gets null here, so it sends no callbacks itself. Its failure is reported once
        // below, using the meta dataset id and a generic META_DATABASE_UPDATE_ERROR whatever the
        // real cause.
        if(updateMeta(null)) {
            requestDataSetUpdates();

        } else {
            this.listener.onComplete(false,
                    dataSetStore.readMetaDataSet().getDatasetID(),
                    new DatabaseException(DatabaseException.ErrorCode.META_DATABASE_UPDATE_ERROR, "Metadata update failed for unknown reason"));
        }
    }

    /**
     * Returns true only when the download, the file swap and the reattach of all databases all
     * succeed. When listener is non-null, it gets REQUESTING, then INSTALLING after a successful
     * download. Each path that returns also sends one onComplete whose success value matches the
     * return value.
     */
    public boolean updateMeta(final UpdateListener listener) {
        HttpURLConnection metaUrlConnection = null;
        final HSFDataSet metaDataSet = dataSetStore.readMetaDataSet();

        if (listener != null) {
            listener.onStateChanged(UpdateListener.Stage.REQUESTING, metaDataSet.getDatasetID());
        }

        Properties requestProperties = new Properties();

        requestProperties.setProperty("api_key", ApiKeyHolder.getInstance().getApiKey());
        requestProperties.setProperty("file_id", metaDataSet.getDatasetID());
        requestProperties.setProperty("last_update", "" + metaDataSet.getLastUpdated());
        requestProperties.setProperty("api_version", "2.0");

        HttpResponse response;

        try {
            response = HttpRequest.post(ServiceUrls.getUrl(ServiceEndpoint.updateService), requestProperties, 15000);

            // An empty body is rejected before JSON parsing, so it gets its own message and never
            // reaches readResponse.
            if (StringUtils.isEmpty(response.getBody())) {
                if (listener != null)
                    listener.onComplete(false,
                            metaDataSet.getDatasetID(),
                            new DatabaseException(DatabaseException.ErrorCode.META_DATABASE_UPDATE_ERROR,
                                    "Server returned unexpected response for meta update request"));
                return false;
            }

            JSONObject jsonObject;

            try {
                jsonObject = readResponse(response);
                // The boolean result is not needed, because a failed check throws into the catch
                // below.
                checkSuccess(jsonObject);
            } catch (DatabaseException e) {
                if (listener != null) {
                    listener.onComplete(false, metaDataSet.getDatasetID(), e);
                }
                return false;
            }

            try {
                String urlLocation = jsonObject.getJSONObject("results").getJSONObject("fileInfo").getString("url");

                URL url = new URL(urlLocation);
                metaUrlConnection = (HttpURLConnection) url.openConnection();
                metaUrlConnection.setRequestMethod("GET");
                metaUrlConnection.setReadTimeout(15000);
                metaUrlConnection.setConnectTimeout(15000);
                // Redirects are not followed, so the file is read from this URL's own response.
                metaUrlConnection.setInstanceFollowRedirects(false);
                metaUrlConnection.setDoInput(true);
                metaUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                metaUrlConnection.connect();

                String downloadsDir = dataSetStore.getDownloadsDir();
                // The local file name is the text after the last "/" in the URL, query string
                // included. For example, a URL ending in /files/meta.sqlite gives meta.sqlite.
                // concat adds no separator, so downloadsDir must already end with one.
                String[] fileName = urlLocation.split("/");
                String pathOfDownload = downloadsDir.concat(fileName[fileName.length-1]);

                if (writeResponseToFile(metaUrlConnection, pathOfDownload)) {
                    if (listener != null)
                        listener.onStateChanged(UpdateListener.Stage.INSTALLING, metaDataSet.getDatasetID());

                    // A mutable holder, because the pool task below cannot assign a local
                    // variable; it is read only after writeFuture.get() has returned.
                    final BooleanFlag attachSuccessful = new BooleanFlag(false);

                    // Swap the downloaded file in for the meta database, keeping a backup until the swap succeeds
                    Future<?> writeFuture = ThreadPools.getInstance().submitSecondary(new Runnable() {
                        @Override
                        public void run() {
                            String metaDatabaseLocation = databaseManager.getDatabasePath();
                            String backupMetaDatabaseLocation = dataSetStore.getDatabaseDir() + "metadata_backup.sqlite";

                            File metaDatabaseFile = new File(metaDatabaseLocation);
                            File backupDatabaseFile = new File(backupMetaDatabaseLocation);

                            // Moves the current meta file to the backup name first. If that rename
                            // fails, nothing else is touched and the flag stays false. If the
                            // downloaded file then takes its place, the backup is deleted; if not,
                            // the meta path is cleared and the backup is moved back.
                            if (metaDatabaseFile.renameTo(backupDatabaseFile)) {
                                File newMetaDatabase = new File(pathOfDownload);
                                attachSuccessful.setFlag(newMetaDatabase.renameTo(metaDatabaseFile));

                                if (attachSuccessful.getFlag()) {
                                    if (!backupDatabaseFile.delete()) {
                                        Timber.e("Failure to delete the backup metadata file");
                                    }
                                } else {
                                    if (!metaDatabaseFile.delete()) {
                                        Timber.e("Failure to delete the failed new metadata file");
                                    }

                                    if (!backupDatabaseFile.renameTo(metaDatabaseFile)) {
                                        Timber.e("We have failed to update MetaData and failed to restore the Backup. Try re-installing the app");
                                    }
                                }
                            } else attachSuccessful.setFlag(false);
                        }
                    });

                    try {
                        // Blocks until the swap task ends, so attachAllDatabases below never runs
                        // while the file is being replaced.
                        writeFuture.get();
                    } catch (InterruptedException | ExecutionException e) {

                        if(listener != null) {
                            listener.onComplete(false, metaDataSet.getDatasetID(), e);
                        }
                        return false;
                    }

                    // Reattach runs even after a failed swap, so the databases are attached again
                    // to whichever meta file is now in place. A DatabaseException counts the same
                    // as a false result.
                    boolean metaPreWrite = false;
                    try {
                        metaPreWrite = databaseManager.attachAllDatabases();
                    } catch (DatabaseException ignored) {
                    }

                    if (!metaPreWrite) {
                        if (listener != null)
                            listener.onComplete(false,
                                    metaDataSet.getDatasetID(),
                                    new DatabaseException(DatabaseException.ErrorCode.META_DATABASE_UPDATE_ERROR, "Could not reattach all databases to meta database"));
                        return false;
                    }

                    // Reached only after a successful reattach. A failed swap here is still
                    // reported as failure, with a null exception.
                    if (attachSuccessful.getFlag()) {
                        if (listener != null) listener.onComplete(true, metaDataSet.getDatasetID(), null);
                        return true;
                    } else {
                        if (listener != null) listener.onComplete(false, metaDataSet.getDatasetID(), null);
                        return false;
                    }
                } else {
                    if (listener != null)
                        listener.onComplete(false,
                                metaDataSet.getDatasetID(),
                                new DatabaseException(DatabaseException.ErrorCode.META_DATABASE_UPDATE_ERROR,
                                        "Update for meta database could not be downloaded, cannot continue"));
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (listener != null)
                    listener.onComplete(false,
                            metaDataSet.getDatasetID(),
                            new DatabaseException(DatabaseException.ErrorCode.META_DATABASE_UPDATE_ERROR,
                                    "Server returned unexpected response for meta update request"));
                return false;
            }
        } catch (IOException e) {
           if(listener != null) {
               listener.onComplete(false,
                       metaDataSet.getDatasetID(),
                       new DatabaseException(DatabaseException.ErrorCode.META_DATABASE_UPDATE_ERROR, "Server returned unexpected response for meta update request"));
           }
           return false;
        } finally {
            // Runs on every exit; the null check covers returns that happen before the connection
            // is opened.
            if (metaUrlConnection != null) {
                metaUrlConnection.disconnect();
            }
        }
    }
}
