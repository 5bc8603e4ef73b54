/*
 * Registers the amenity update check as a periodic background job that runs only while a network
 * connection is available.
 */
package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class UpdateScheduler {

    public static void scheduleUpdates(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Runs every 6 hours, and the first run is also delayed 6 hours, so scheduling does not
        // trigger an immediate check.
        PeriodicWorkRequest updateWork = new PeriodicWorkRequest.Builder(AmenityUpdateWorker.class, 6, TimeUnit.HOURS)
                .setInitialDelay(6, TimeUnit.HOURS)
                .setConstraints(constraints)
                .build();

        // Because the work has a unique name and uses REPLACE, calling this again replaces the
        // existing schedule, and its 6-hour delay, instead of adding a second job.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("amenityUpdateWork", ExistingPeriodicWorkPolicy.REPLACE, updateWork);
    }

}
