/*
 * Keeps favourite hotspots in a FavouritesStore as their numeric UIDs turned into strings, e.g.
 * UID 42 is stored as "42". The hotspot-based add, remove and toggle also report the change to the
 * analytics tracker; the id-only variants touch storage alone.
 */
package com.zaldalin.fac.finder;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.zaldalin.fac.di.UiFactories;
import flavor.BuildFlavor;

import java.util.ArrayList;

public class FavouritesManager {

    private FavouritesStore store;
    private BuildFlavor settingsProvider;

    public FavouritesManager() {
        this(UiFactories.createDefaultUiFactory());
    }

    private FavouritesManager(BuildFlavor settingsProvider) {
        this.settingsProvider = settingsProvider;
        // Each manager builds its own store, but every store reads the same preferences file, so
        // managers see each other's changes.
        store = new FavouritesStore();
    }

    public void clearAll() {
        store.clear();
    }

    public ArrayList<String> getFavouriteIds() {
        return store.getAll();
    }

    public boolean isFavourite(HSFHotspot site) {
        return containsId(String.valueOf(site.getUID()));
    }

    public boolean containsId(String identifier) {
        return store.getAll().contains(identifier);
    }

    public void removeFavourite(HSFHotspot site) {
        removeFavouriteId(site.getUID());
        settingsProvider.getAnalyticsTracker().trackFavourite(false, site.getName());
    }

    public void removeFavouriteId(long siteID) {
        store.remove(String.valueOf(siteID));
    }

    public void addFavourite(HSFHotspot site) {
        addFavouriteId(site.getUID());
        settingsProvider.getAnalyticsTracker().trackFavourite(true, site.getName());
    }

    public void addFavouriteId(long siteID) {
        store.add(String.valueOf(siteID));
    }

    public void toggleFavourite(HSFHotspot site) {
        // Decides from the stored ids, so adding and then toggling the same hotspot removes it
        // again.
        if (isFavourite(site)) {
            removeFavourite(site);
        } else {
            addFavourite(site);
        }
    }
}
