package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager;

import com.google.gson.Gson;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.models.UpdateInfo.FileList;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.models.UpdateInfo.Results;
import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.models.UpdateInfo.UpdateInfo;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import app.core.DatabaseException;
import app.concurrent.ThreadPools;
import d.e.a.database.DatabaseHelper;
import lib.shared.common.core.database.DatasetCallback;
import d.e.a.database.DatasetInstaller;
import d.e.a.database.SupplementaryDatasetInstaller;
import app.discovery.endpoint.ServiceEndpoint;
import app.discovery.endpoint.ServiceUrls;
import app.auth.ApiKeyHolder;
import lib.shared.common.core.services.DatabaseProvider;
import lib.shared.common.core.services.ServiceLocator;
import app.core.store.DatasetStore;
import app.datasets.IoException;
import app.datasets.SyncException;

import h.a0;
import h.c0;
import h.e0;
import h.x;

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

    private UpdateInfo fetchUpdateInfo() {
        x.a urlBuilder = x.l(updateUrl).j();
        urlBuilder.c("api_key", ApiKeyHolder.getInstance().getApiKey());
        urlBuilder.c("api_version", "2.0");

        x url = urlBuilder.d();

        c0.a requestBuilder = new c0.a();
        requestBuilder.h(url);
        c0 request = requestBuilder.b();

        a0 client = new a0();

        try {
            e0 response = client.u(request).b();

            if(response.O() && response.b() != null) {
                String jsonString = response.b().L();
                Gson gson = new Gson();
                UpdateInfo updateInfo = gson.fromJson(jsonString, UpdateInfo.class);
                if(updateInfo.isSuccess()) {
                    return updateInfo;
                } else return null;
            } else return null;
        }catch(Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private void downloadFile(String fileBaseLocation, FileList fileListData) {
        String completeDownloadPath = fileBaseLocation + File.separator + fileListData.getFileName();

        datasetId = String.valueOf(fileListData.getFileId());

        HSFDataSet dataset = new HSFDataSet();
        dataset.setDatasetID(datasetId);
        dataset.setFileName(fileListData.getFileName());
        dataset.setFileSize((long) fileListData.getFileSize());
        dataset.setDownloadPath(completeDownloadPath);

        downloader.downloadDataset(dataset, this);
    }


    @Override
    public void onError(Exception e, String fileName) {
        listener.onComplete(false, datasetId, new SyncException("Amenity Update failed to download"));
    }

    @Override
    public void onComplete(String downloadDir, String fileName) {
        ThreadPools.getInstance().submitPrimary(new Runnable() {
            @Override
            public void run() {
                installDownload(downloadDir);

            }
        });
    }

    @Override
    public void onProgress(float percentComplete, String fileName) {}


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
                    downloadFile(results.getFileBaseLocation(), amenityUpdateFileInfo);
                } else return false;

            } else return false;
        } else return false;
        return true;
    }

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
