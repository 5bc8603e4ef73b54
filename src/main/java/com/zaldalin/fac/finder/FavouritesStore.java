/*
 * Saves each favourite id as a key in a private preferences file with the value true, so the list
 * of favourites is just the set of keys.
 */
package com.zaldalin.fac.finder;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldalin.fac.di.AppContext;

import java.util.ArrayList;

/**
 * Responsible for storing the list of user marked favourites using shared preferences
 */
public class FavouritesStore {
    private SharedPreferences preferences;

    FavouritesStore() {
        preferences = AppContext.getAppContext().getSharedPreferences("UserFavouritesFile", Context.MODE_PRIVATE);
    }

    void clear() {
        // Removes every key in the file at once; apply writes the change in the background.
        preferences.edit().clear().apply();
    }

    ArrayList<String> getAll() {
        if (preferences == null) {
            preferences = AppContext.getAppContext().getSharedPreferences("UserFavouritesFile", Context.MODE_PRIVATE);
        }
        // Returned in no guaranteed order, as a fresh list that callers can change without
        // touching storage.
        return new ArrayList<>(preferences.getAll().keySet());
    }

    void remove(String identifier) {
        preferences.edit().remove(identifier).apply();
    }

    public void add(String identifier) {
        preferences.edit().putBoolean(identifier, true).apply();
    }

}
