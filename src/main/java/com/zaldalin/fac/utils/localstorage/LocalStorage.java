package com.zaldalin.fac.utils.localstorage;

import android.os.AsyncTask;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.providers.AppPreferences;

/**
 * The connect part's locally kept data: stored product details and the usage history.
 */
public class LocalStorage {

    /**
     * Clears the stored product details at once and the usage history in the background.
     */
    public static void clear() {
        // Done on the calling thread, before the background task starts.
        AppPreferences.getSettings().setProductDataJson(null);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Room's clearAllTables may not run on the main thread, hence the background task.
                ProductInfoDatabase.getInstance(AppContext.getAppContext()).clearAllTables();
            }
        });
    }
}
