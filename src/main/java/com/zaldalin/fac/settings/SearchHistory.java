/*
 * Keeps up to 100 searched locations in memory and mirrors them as JSON in the private preferences
 * file SearchHistory, converting entries with HSFGeoLocationTypeAdapter. The singleton loads and
 * cleans the stored list once, on first access. addLocation appends new entries and rewrites the
 * whole JSON, while clearHistory empties both the list and the stored value.
 */
package com.zaldalin.fac.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldalin.fac.di.AppContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class handles the storage/retrieval of the search history list
 */
public class SearchHistory {

    private static SearchHistory instance;
    private ArrayList<HSFGeoLocation> history;
    private static SharedPreferences preferences;

    private SearchHistory() {

        history = new ArrayList<>();

        history.clear();
        preferences = AppContext.getAppContext().getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);

        String jsonHistory = preferences.getString("search_history", null);
        if (jsonHistory != null) {
            Type type = new TypeToken<ArrayList<HSFGeoLocation>>() {
            }.getType();
            Gson gson;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(HSFGeoLocation.class, new HSFGeoLocationTypeAdapter());
            gson = gsonBuilder.create();

            try {
                // On malformed JSON the assignment never happens, so history stays the empty list
                // created above, and clearHistory also removes the bad stored string.
                history = gson.fromJson(jsonHistory, type);
            } catch (JsonSyntaxException e) {
                clearHistory();
            }

            // Removing entries that lack a search string keeps every stored item non-null there,
            // which the comparison in addLocation relies on; the cleaned list is written back at
            // once.
            if (history.size() > 0) {
                // remove search history items whose uniqueSearchString is null
                List<HSFGeoLocation> markedToDelete = new ArrayList<>();
                for (HSFGeoLocation a : history) {
                    if (a.getUniqueSearchString() == null) {
                        markedToDelete.add(a);
                    }
                }
                history.removeAll(markedToDelete);
                saveHistory();
            }
        }
    }

    public static SearchHistory getInstance() {
        if (instance == null) {
            synchronized (SearchHistory.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null)
                    instance = new SearchHistory();
            }
        }

        return instance;
    }

    private void saveHistory() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HSFGeoLocation.class, new HSFGeoLocationTypeAdapter());
        Gson gson = gsonBuilder.create();

        Type type = new TypeToken<ArrayList<HSFGeoLocation>>() {
        }.getType();
        String jsonHistory = gson.toJson(history, type);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("search_history", jsonHistory);
        editor.apply();
    }

    public void clearHistory() {
        history.clear();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("search_history", null);
        editor.apply();
    }

    /**
     * Returns the live list; changes callers make reach storage only on the next saveHistory.
     */
    public ArrayList<HSFGeoLocation> getHistory() {
        return history;
    }

    public void addLocation(HSFGeoLocation location) {
        // entries without a unique search string are not stored
        if (location.getUniqueSearchString() == null) {
            return;
        }

        boolean notFound = true; //so it can be added below

        for (HSFGeoLocation s : history) {

            // Duplicates are compared ignoring case under UK locale rules, so "Paris" and "PARIS"
            // count as one entry and the older one is kept.
            if (s.getUniqueSearchString().toLowerCase(Locale.UK).equals(location.getUniqueSearchString().toLowerCase(Locale.UK))) {
                notFound = false;
                break;
            }
        }
        if (notFound) {
            // When the list is full, the oldest entry at index 0 is removed before appending, so
            // 100 entries stay 100 after a new add.
            if (history.size() >= 100) {
                history.remove(0);
            }

            history.add(location);
            saveHistory();
        }
    }
}
