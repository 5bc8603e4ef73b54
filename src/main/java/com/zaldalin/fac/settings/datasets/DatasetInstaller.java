/*
 * Starts dataset downloads through the SDK's DatasetManager and relays its install callbacks to a
 * single replaceable listener. startDownload records the dataset ID before handing the dataset
 * over. onFinished removes the ID, sends a local "dataset_download_complete_action" broadcast and
 * then notifies the listener. So installingIds holds the downloads that have started and have not
 * yet finished.
 */
package com.zaldalin.fac.settings.datasets;

import timber.log.Timber;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldalin.fac.settings.datasets.model.DatasetItem;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.SdkHolder;

import d.e.a.errors.callbacks.InstallProgressListener;
import app.datasets.DatasetManager;

import java.util.ArrayList;

public class DatasetInstaller implements InstallProgressListener {

    private static DatasetInstaller instance;
    private DatasetProgressListener listener;
    /**
     * getInstallingIds exposes this live list, not a copy.
     */
    private ArrayList<String> installingIds = new ArrayList<>();
    private final DatasetManager downloader;

    private DatasetInstaller() {
        downloader = SdkHolder.getSdk();
    }

    /**
     * The null test is repeated inside the lock so that two threads racing past the first test
     * create only one instance.
     */
    public static DatasetInstaller getInstance() {
        if (instance == null) {
            synchronized (DatasetInstaller.class) {
                if (instance == null) {
                    instance = new DatasetInstaller();
                }
            }
        }
        return instance;
    }

    @Override
    public void onError(int errorCode, String message) {

    }

    @Override
    public void onPhaseStarted(InstallPhase phase, String datasetId) {
        // Exceptions thrown by the listener are logged and swallowed, so they do not propagate out
        // of this SDK callback.
        try {
            if (listener != null) {
                listener.onStageChanged(phase, datasetId);
            }
        } catch (Exception e) {
            Timber.e("Failed to update Install Stage");
        }
    }

    @Override
    public void onProgress(float progressPercent, String datasetId) {
        try {
            if (listener != null) {
                listener.onProgress(progressPercent, datasetId);
            }
        } catch (Exception e) {
            Timber.e("download Progress error");
        }
    }

    @Override
    public void onFinished(boolean error, String datasetId, Exception e) {
        try {
            getInstallingIds().remove(datasetId);
            Intent broadcast = new Intent();
            broadcast.setAction("dataset_download_complete_action");
            LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(broadcast);
        } catch (Exception ex) {
            Timber.i("Failed to notify of finish");
        } finally {
            // This runs in finally, so the listener is told about completion even if removing the
            // ID or sending the broadcast failed.
            if (listener != null) {
                listener.onFinished(error, datasetId, e);
            }
        }
    }

    public void clearListener() {
        listener = null;
    }

    public void startDownload(DatasetItem item) {
        installingIds.add(item.getDataset().getDatasetID());
        downloader.downloadDataset(item.getDataset(), this);
    }

    public ArrayList<String> getInstallingIds() {
        return installingIds;
    }

    public void setListener(DatasetProgressListener listener) {
        this.listener = listener;
    }
}
