/*
 * Runs as a WorkManager job that asks the updater for a non-forced profile update and broadcasts
 * the result through the response dispatcher. If an update is already in progress, it only logs
 * and skips. It returns success in both cases, so WorkManager never retries it.
 */
package com.velvitia.profilemanager.core;

import timber.log.Timber;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velvitia.profilemanager.ProfileUpdater;
import com.velvitia.profilemanager.SdProfileUpdateResponse;
import com.velvitia.profilemanager.WifiProfileManager;
import com.velvitia.profilemanager.provider2.RepositoryProvider;
import com.velvitia.profilemanager.net.NetworkHelper;

public class PolicyUpdateWorker extends Worker {

    public final WifiProfileManager responseDispatcher;
    public final ProfileUpdater updater;

    /**
     * WorkManager's default factory calls this two-argument constructor. It fetches the shared
     * service and repository, while the four-argument form lets both be injected.
     */
    public PolicyUpdateWorker(Context context, WorkerParameters workerParams)
    {
        this(NetworkHelper.getService(), RepositoryProvider.getRepository(), context, workerParams);
    }

    public PolicyUpdateWorker(WifiProfileManager responseDispatcher, ProfileUpdater updater, Context context, WorkerParameters workerParams)
    {
        super(context, workerParams);
        this.responseDispatcher = responseDispatcher;
        this.updater = updater;
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!updater.updateInProgress) {
            SdProfileUpdateResponse response = updater.requestProfileUpdate(false);
            responseDispatcher.broadcastResponse(response);
        }
        else
        {
            Timber.i("doWork():- UpdateManager is busy");
        }
        return Worker.Result.success();

    }

}
