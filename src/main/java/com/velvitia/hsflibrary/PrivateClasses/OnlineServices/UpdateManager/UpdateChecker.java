/*
 * Checks the update-info service for a newer amenity file, the entry with file type 3, and
 * downloads and installs it, reporting through an UpdateListener. checkForUpdate fetches and
 * parses the info on the calling thread. If a type-3 entry is newer than the first stored dataset,
 * or no dataset is stored, it starts a download through DatasetInstaller with this object as the
 * callback and returns true. After that the DatasetCallback methods take over: an error reports
 * failure, and completion moves installDownload onto the primary pool. datasetId is set by
 * downloadFile and read by those callbacks, so each instance tracks one download.
 */
package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager;

import com.google.gson.Gson;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.models.UpdateInfo.FileList;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.models.UpdateInfo.Results;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.models.UpdateInfo.UpdateInfo;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import app.core.DatabaseException;
import app.concurrent.ThreadPools;
import d.e.a.database.DatabaseHelper;
import d.e.a.database.DatasetCallback;
import d.e.a.database.DatasetInstaller;
import d.e.a.database.SupplementaryDatasetInstaller;
import app.discovery.endpoint.ServiceEndpoint;
import app.discovery.endpoint.ServiceUrls;
import app.auth.ApiKeyHolder;
import app.core.services.DatabaseProvider;
import app.core.services.ServiceLocator;
import app.core.store.DatasetStore;
import app.datasets.IoException;
import app.datasets.SyncException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;

public class UpdateChecker implements DatasetCallback {

    private final UpdateListener listener;
    private final DatabaseHelper databaseManager;
    private final DatasetStore dataSetStore;
    private final DatasetInstaller downloader;
    private final String updateUrl;
    private String datasetId;


    public UpdateChecker(UpdateListener listener) {
       this(listener, ServiceLocator.getDatasetStore(), DatabaseProvider.getDatabaseHelper(),
               new DatasetInstaller(), ServiceUrls.getUrl(ServiceEndpoint.getUpdateInfoService));
    }

    protected UpdateChecker(UpdateListener listener, DatasetStore dataSetStore, DatabaseHelper databaseManager,
                         DatasetInstaller downloader, String updateUrl) {
        this.listener = listener;
        this.dataSetStore = dataSetStore;
        this.databaseManager = databaseManager;
        this.downloader = downloader;
        this.updateUrl = updateUrl;
    }

    /**
     * A blocking GET with api_key and api_version query parameters. It returns null for a non-2xx
     * status, a missing body, success false, or any exception, including parse errors, so the
     * caller only has to check for null.
     */
    private UpdateInfo fetchUpdateInfo() {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(updateUrl).newBuilder();
        urlBuilder.addQueryParameter("api_key", ApiKeyHolder.getInstance().getApiKey());
        urlBuilder.addQueryParameter("api_version", "2.0");

        HttpUrl url = urlBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();

        OkHttpClient client = new OkHttpClient();

        try {
            Response response = client.newCall(request).execute();

            if(response.isSuccessful() && response.body() != null) {
                String jsonString = response.body().string();
                Gson gson = new Gson();
                UpdateInfo updateInfo = gson.fromJson(jsonString, UpdateInfo.class);
                if(updateInfo.getSuccess()) {
                    return updateInfo;
                } else return null;
            } else return null;
        }catch(Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private void downloadFile(String fileBaseLocation, FileList fileListData) {
        // For example, a base ending in updates and the file name a.db give updates/a.db on
        // Android, where File.separator is "/".
        String completeDownloadPath = fileBaseLocation + File.separator + fileListData.getFileName();

        // Saved in a field because the DatasetCallback methods receive only a file name, and they
        // report under this id.
        datasetId = String.valueOf(fileListData.getId());

        HSFDataSet dataset = new HSFDataSet();
        dataset.setDatasetID(datasetId);
        dataset.setFileName(fileListData.getFileName());
        dataset.setFileSize((long) fileListData.getFileSize());
        dataset.setDownloadPath(completeDownloadPath);

        downloader.downloadDataset(dataset, this);
    }


    @Override
    public void onError(Exception e, String fileName) {
        // The exception and file name are not passed on; the listener receives a generic
        // SyncException under the saved id.
        listener.onComplete(false, datasetId, new SyncException("Amenity Update failed to download"));
    }

    @Override
    public void onComplete(String downloadDir, String fileName) {
        // Moves installation off the downloader's callback thread onto the primary pool.
        ThreadPools.getInstance().submitPrimary(new Runnable() {
            @Override
            public void run() {
                installDownload(downloadDir);

            }
        });
    }

    @Override
    public void onProgress(float percentComplete, String fileName) {}


    /**
     * Returns true only when a download has been started; then the listener's onComplete will
     * report the outcome. The first type-3 entry in the list is used. It must be strictly newer
     * than the local one: remote 200 against local 200 gives false, while 201 starts a download.
     */
    public boolean checkForUpdate() {
        UpdateInfo updateInfo = fetchUpdateInfo();
        if(updateInfo != null) {

            Results results = updateInfo.getResults();

            FileList amenityUpdateFileInfo = null;

            if(!results.getFileList().isEmpty()) {
                for(FileList fileListData : results.getFileList()) {
                    if(fileListData.getFileType() == 3) {
                        amenityUpdateFileInfo = fileListData;
                        break;
                    }
                }
            }

            if(amenityUpdateFileInfo != null) {
                HSFDataSet amenityDataset = dataSetStore.readFirstDataSet();

                if(amenityDataset == null || amenityUpdateFileInfo.getLastUpdated() > amenityDataset.getLastUpdated()) {
                    downloadFile(results.getBaseUrl(), amenityUpdateFileInfo);
                } else return false;

            } else return false;
        } else return false;
        return true;
    }

    /**
     * Sends INSTALLING, then attaches the downloaded file as supplementary file type 3. A false
     * result or a DatabaseException both end as an IoException failure.
     */
    protected void installDownload(String downloadDir) {
        listener.onStateChanged(UpdateListener.Stage.INSTALLING, datasetId);
        try {
            if (!SupplementaryDatasetInstaller.installSupplementary(dataSetStore, databaseManager,
                    downloadDir, 3)) {
                throw new DatabaseException(DatabaseException.ErrorCode.DATASET_ATTACH_ERROR, "");
            }
            listener.onComplete(true, datasetId, null);
        } catch (DatabaseException e) {
            listener.onComplete(false, datasetId, new IoException("Amenity Update downloaded but operation failed on final install process"));
        }
    }



}
