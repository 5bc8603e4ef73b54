/*
 * Lazily created singleton that stores dataset titles in the private preferences file
 * offlineDatasetsCache, one string per dataset ID. An unknown ID loads as an empty string. Both
 * methods reopen the file from the application context on every call.
 */
package com.zaldalin.fac.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldalin.fac.di.AppContext;

public class OfflineDatasetsCache {

    private static OfflineDatasetsCache instance;
    private SharedPreferences preferences;

    public static OfflineDatasetsCache getInstance() {
        if (instance == null) {
            instance = new OfflineDatasetsCache();
        }
        return instance;
    }

    String loadTitle(String id) {
        preferences = AppContext.getAppContext().getSharedPreferences("offlineDatasetsCache", Context.MODE_PRIVATE);

        return preferences.getString(id, "");

    }

    void saveTitle(String title, String id) {
        preferences = AppContext.getAppContext().getSharedPreferences("offlineDatasetsCache", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        // Saving under an ID that already exists replaces its title.
        editor.putString(id, title);
        editor.apply();

    }
}
