/*
 * Process-wide singleton holding hotspot search state: the last raw result set and its filtered
 * view, a separately stored hotspot list, geo locations, secondary results, and the selected and
 * map hotspots. applyResults clears the selection, then on one background thread sorts the
 * results, filters them against the types, categories and keyword selected in SiteFilter, stores
 * them and sends the local broadcast "result_set_changed_action". reload reruns that on the last
 * raw set. selectHotspot looks the UID up in the filtered view and sends
 * "selected_result_changed_action". The lookups and counts read the filtered view, except
 * hasAmenities and getRawCount, which read the raw set.
 */
package com.zaldalin.fac.finder;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.datasets.DatasetManager;
import app.datasets.PingException;
import app.datasets.QueryException;

import com.zaldalin.fac.utils.strings.StringUtils;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteCategory;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory state manager for the hotspot finder.
 */
public class HotspotFinderState {

    /**
     * Predicate deciding whether one hotspot passes the selected type UIDs, category UIDs and
     * keyword string.
     */
    interface HotspotMatcher<T> {

        boolean matches(T hotspot, ArrayList<String> typeUids, ArrayList<String> categoryUids, String keywords);

    }

    private static HotspotFinderState sInstance;

    final private DatasetManager settings;

    private ExecutorService executor;

    /**
     * A hotspot passes only when its type, category and keywords all match. An empty UID list puts
     * no limit on that field. A blank keyword string matches anything, but a non-blank one never
     * matches a hotspot with a blank name. Example: keywords "Coffee Shop" against the name "The
     * coffee shop" lowercases both under the UK locale and finds "coffee" and "shop", so the
     * keyword test passes.
     */
    private HotspotMatcher<HSFHotspot> hotspotMatcher = new HotspotMatcher<HSFHotspot>() {

        public boolean matches(HSFHotspot hotspot, ArrayList<String> typeUids, ArrayList<String> categoryUids, String keywords) {

            boolean matchType = false;
            boolean matchCategory = false;
            boolean matchKeywords = false;

            if (typeUids.size() == 0 || typeUids.contains(hotspot.getTypeUID())) {
                matchType = true;

            }
            if (categoryUids.size() == 0 || categoryUids.contains(hotspot.getCategoryUID())) {
                matchCategory = true;
            }

            if (!StringUtils.isBlank(keywords)) {
                if (!StringUtils.isBlank(hotspot.getName())) {
                    // every keyword must appear in the hotspot name
                    matchKeywords = true;
                    // Splits on single spaces, so a doubled space gives an empty token, which
                    // every name contains.
                    for (String k : keywords.split(" ")) {
                        if (hotspot.getName().toLowerCase(Locale.UK).contains(k.toLowerCase(Locale.UK))) {

                        } else {
                            matchKeywords = false;
                            break;
                        }
                    }
                }
            } else {
                matchKeywords = true;
            }
            return matchType && matchCategory && matchKeywords;
        }

    };

    /**
     * Builds a new list, in input order, of the hotspots the matcher accepts, leaving the input
     * collection unchanged.
     */
    private static ArrayList<HSFHotspot> filterHotspots(Collection<HSFHotspot> hotspots, HotspotMatcher<HSFHotspot> hotspotMatcher, ArrayList<String> typeUids, ArrayList<String> categoryUids, String keywords) {

        ArrayList<HSFHotspot> filteredHotspots = new ArrayList<HSFHotspot>();

        for (HSFHotspot hotspot : hotspots) {
            if (hotspotMatcher.matches(hotspot, typeUids, categoryUids, keywords)) {
                filteredHotspots.add(hotspot);
            }
        }
        return filteredHotspots;
    }

    /**
     * Last set handed to filterResults, kept unfiltered so reload can apply the current filter
     * again and the raw and filtered counts can be compared.
     */
    private HSFResultSet rawResults;

    /**
     * Output of the latest filterResults run, assigned on the executor thread and read by the
     * lookups, the counts and selectHotspot.
     */
    private HSFResultSet filteredResults;

    /**
     * Set only through setHotspotList and independent of the raw and filtered result sets.
     */
    private ArrayList<HSFHotspot> hotspotList;

    private ArrayList<HSFGeoLocation> geoLocations;

    private HSFResultSet secondaryResults;
    private HSFHotspot selectedHotspot;
    private HSFHotspot mapHotspot;
    private HSFGeoLocation geoLocation;

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static HotspotFinderState getInstance() {
        if (sInstance == null) {
            synchronized (HotspotFinderState.class) {
                if (sInstance == null) {
                    sInstance = new HotspotFinderState();
                }
            }
        }
        return sInstance;
    }

    /**
     * The single-thread executor runs the queued filtering tasks one at a time, in the order they
     * were submitted.
     */
    private HotspotFinderState() {
        settings = com.zaldalin.fac.di.SdkHolder.getSdk();
        executor = Executors.newSingleThreadExecutor();
    }


    /**
     * Records the input as rawResults, then reads the type and category selections from
     * SiteFilter. If any type, category or keyword is selected, it returns a new set holding only
     * the matching hotspots. Otherwise, or if the dataset lookups throw, it returns the input set
     * itself, so a null input gives null.
     */
    private HSFResultSet filterResults(HSFResultSet hsfResultSet) {
        rawResults = hsfResultSet;
        HSFResultSet filteredSet = new HSFResultSet();

        if (hsfResultSet != null && hsfResultSet.getResults() != null) {
            try {
                SiteFilter siteFilter = SiteFilter.getInstance();

                ArrayList<HSFSiteType> selectedTypes = siteFilter.filterTypes(
                        settings.getAllSiteTypes());
                ArrayList<String> typeIds = new ArrayList<String>();
                for (HSFSiteType siteType : selectedTypes) {
                    typeIds.add(siteType.getIdentifier());
                }

                ArrayList<HSFSiteCategory> selectedCategories = siteFilter.filterCategories(
                        settings.getAllSiteCategories());
                ArrayList<String> categoryIds = new ArrayList<String>();
                for (HSFSiteCategory category : selectedCategories) {
                    categoryIds.add(category.getIdentifier());
                }

                // A filtered copy is built only when at least one filter is selected; with none,
                // the unfiltered input is returned below.
                if (typeIds.size() > 0 || categoryIds.size() > 0 || !StringUtils.isBlank(siteFilter.getKeyword())) {
                    // these sizes indicate a filter has been set
                    filteredSet.setResults(filterHotspots(hsfResultSet.getResults(), hotspotMatcher, typeIds, categoryIds, siteFilter.getKeyword()));
                    return filteredSet;
                }
            } catch (QueryException e) {
                e.printStackTrace();
            } catch (PingException e) {
                e.printStackTrace();
            }
        }
        return hsfResultSet;
    }

    /**
     * Answers from the unfiltered set, and is false before any results have been applied.
     */
    public boolean hasAmenities(){
        if (rawResults != null)
            return rawResults.containsAmenity();
        return false;
    }

    public ArrayList<HSFGeoLocation> getGeoLocations() {
        return geoLocations;
    }

    public HSFResultSet getSecondaryResults() {
        return secondaryResults;
    }

    public HSFHotspot getSelectedHotspot() {
        return selectedHotspot;
    }

    public HSFHotspot getMapHotspot() {
        return mapHotspot;
    }

    /**
     * Searches only the filtered view, one hotspot at a time. Returns null when there are no
     * results or no UID matches, even if the raw set holds that hotspot.
     */
    public HSFHotspot getHotspotByUid(long uid) {
        if (filteredResults == null || filteredResults.getResults() == null) {
            return null;
        }

        for (HSFHotspot hotspot : filteredResults.getResults()) {

            if (hotspot.getUID() == uid) {
                return hotspot;
            }
        }
        return null;
    }

    public ArrayList<HSFHotspot> getHotspotList() {
        return hotspotList;
    }


    public int getFilteredCount(){
        if (filteredResults != null)
            return filteredResults.getCount();
        else
            return 0;
    }

    public ArrayList<HSFHotspot> getFilteredHotspots(){
        if (filteredResults != null)
            return filteredResults.getResults();
        return null;
    }


    public HSFGeoLocation getGeoLocation() {
        return geoLocation;
    }

    public int getRawCount(){
        if (rawResults != null)
            return rawResults.getCount();
        else
            return 0;
    }

    public void reload(Context context){
        applyResults(rawResults, context);
    }

    /**
     * True only when results exist and filtering changed the count: 10 raw and 4 filtered gives
     * true, 10 and 10 gives false, and 0 raw always gives false.
     */
    public boolean isFiltered(){
        if (getRawCount() > 0) {
            if (getFilteredCount() != getRawCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the list of geo locations for the state, clears any selected geo location. Does not persist state.
     *
     * @param geoLocations the list of geo locations to set
     */
    public void setGeoLocations(ArrayList<HSFGeoLocation> geoLocations) {
        setGeoLocation(null);
        this.geoLocations = geoLocations;
    }

    /**
     * Sets the secondary results for the state. Does not persist state.
     *
     * @param hsfResultSet the results set to set, can be null
     */
    public void setSecondaryResults(HSFResultSet hsfResultSet) {
        this.secondaryResults = hsfResultSet;
    }

    /**
     * Set state so map will display a particular hotspot.
     *
     * @param hotspot the hotspot to set, can be null
     */
    public void setMapHotspot(HSFHotspot hotspot) {
        this.mapHotspot = hotspot;
    }

    /**
     * Sorts the given list in place with HotspotDistanceComparator before storing it; null is
     * stored as it is.
     */
    public void setHotspotList(ArrayList<HSFHotspot> hotspotList, Context context) {

        if (hotspotList != null)
            Collections.sort(hotspotList, new HotspotDistanceComparator());
        this.hotspotList = hotspotList;
    }

    /**
     * The selection is cleared at once, but sorting, filtering and the broadcast run later on the
     * executor. Listeners should read the filtered view after "result_set_changed_action" arrives,
     * not when this method returns.
     */
    public void applyResults(final HSFResultSet hsfResultSet, final Context context) {

        //clear selection
        selectHotspot(-1, context);

        executor.submit(new Runnable() {
            public void run() {
                if (hsfResultSet != null) {
                    // Sorts the result set's own list in place, so the stored raw set ends up
                    // sorted as well.
                    Collections.sort(hsfResultSet.getResults(), new HotspotDistanceComparator());
                }
                // filterResults also replaces rawResults, so a null set clears both the raw and
                // filtered views.
                filteredResults = filterResults(hsfResultSet);
                Intent intent = new Intent();
                intent.setAction("result_set_changed_action");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    /**
     * Select a geo location. Does not persist state.
     *
     * @param geoLocation the geo location to select, can be null
     */
    public void setGeoLocation(HSFGeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }


    /**
     * Select a new hotspot. Does not persist state.
     *
     * @param hotspotUid the UID of the hotspot to select, or -1 to clear selection
     */
    public void selectHotspot(long hotspotUid, Context context) {
        // -1 clears the selection. Any other UID replaces it only when found in the filtered view;
        // otherwise the previous selection stays.
        if (hotspotUid == -1) {
            selectedHotspot = null;

        }
        if (filteredResults != null) {

            for (HSFHotspot hotspot : filteredResults.getResults()) {

                if (hotspot.getUID() == hotspotUid) {
                    selectedHotspot = hotspot;
                    break;
                }
            }
        }
        // The broadcast goes out whether or not the selection changed.
        Intent intent = new Intent();
        intent.setAction("selected_result_changed_action");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
