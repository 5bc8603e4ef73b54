/*
 * Feeds a location search dropdown from two sources: saved search history and locations found by a
 * search, each row marked with a history or results icon. setQuery runs LocationFilter, which
 * matches the query against snapshots of both lists and publishes history matches ahead of found
 * ones as the adapter's items. History is loaded and sorted by search string at construction and
 * again on each loadHistory call.
 */
package com.zaldalin.fac.finder.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalin.fac.settings.SearchHistory;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class SearchLocationAdapter extends ArrayAdapter<SearchLocationAdapter.SearchLocationItem> {

    /**
     * Locations from searches; setResults adds to this list, and a null argument empties it.
     */
    private ArrayList<HSFGeoLocation> resultLocations;
    private ArrayList<HSFGeoLocation> historyLocations;
    private LayoutInflater inflater;

    private Filter filter;

    /**
     * Pairs a location with its source so getView can pick the icon.
     */
    class SearchLocationItem {
        private boolean fromHistory;
        private HSFGeoLocation location;

        SearchLocationItem(boolean fromHistory, HSFGeoLocation location) {
            this.fromHistory = fromHistory;
            this.location = location;
        }

        public HSFGeoLocation getLocation() {
            return location;
        }

        boolean isFromHistory() {
            return fromHistory;
        }
    }

    SearchLocationAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        resultLocations = new ArrayList<>();
        historyLocations = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadHistory();
    }

    void setQuery(CharSequence query) {
        getFilter().filter(query);
    }

    /**
     * A non-null list is added to what is already held; only null clears it. The shown rows come
     * from the filter, so new results appear after the next setQuery.
     */
    synchronized void setResults(ArrayList<HSFGeoLocation> results) {

        if (results == null) {
            resultLocations.clear();
        } else {
            resultLocations.addAll(results);
        }
        notifyDataSetChanged();
    }

    synchronized void loadHistory() {

        // Any history entry without a search string wipes both the stored history and this list,
        // and returns before sorting or notifying.
        ArrayList<HSFGeoLocation> history = SearchHistory.getInstance().getHistory();

        historyLocations.clear();
        if (history != null) {
            for (HSFGeoLocation location : history) {
                if (location.getUniqueSearchString() == null) {
                    SearchHistory.getInstance().clearHistory();
                    historyLocations.clear();
                    return; // Finished
                }
                historyLocations.add(location);
            }
            // Sorted by search string, so history matches come out in that order.
            Collections.sort(historyLocations, new LocationNameComparator());
        }
        notifyDataSetChanged();

    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so every setQuery runs through the same LocationFilter.
        if (filter == null) {
            filter = new LocationFilter();
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_location, parent, false);
        }

        SearchLocationItem item = getItem(position);
        // The row's tag carries its location.
        convertView.setTag(item.getLocation());

        ((TextView) convertView.findViewById(R.id.search_location))
                .setText(item.getLocation().getUniqueSearchString());
        ((ImageView) convertView.findViewById(R.id.search_type))
                .setImageResource(item.isFromHistory() ? R.drawable.searchview_history_icon
                        : R.drawable.searchview_results_icon);

        return convertView;
    }

    private class LocationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            ArrayList<SearchLocationItem> matchedLocations = new ArrayList<>();

            FilterResults results = new FilterResults();
            String searchQuery;
            // The filter runs on a worker thread, so it reads copies taken under the lock that
            // setResults and loadHistory hold while they change the lists on the UI thread.
            ArrayList<HSFGeoLocation> history;
            ArrayList<HSFGeoLocation> found;
            synchronized (SearchLocationAdapter.this) {
                history = new ArrayList<>(historyLocations);
                found = new ArrayList<>(resultLocations);
            }

            // A null or empty query lists every history entry and none of the found locations.
            if (constraint == null || constraint.length() == 0) {
                // No criteria so return the list of all history items
                for (HSFGeoLocation location : history) {
                    matchedLocations.add(new SearchLocationItem(true, location));
                }
            } else {
                // Construct match string for comparing to each location
                searchQuery = constraint.toString().toLowerCase();

                // Query and names are both lowercased. For example, "t" matches "Toronto" but not
                // "Ottawa", while "ta" matches "Ottawa" as a substring.
                for (HSFGeoLocation location : history) {
                    String searchString = location.getUniqueSearchString();

                    // Only match on starts with if search only has one character
                    if ((searchQuery.length() == 1 && searchString.toLowerCase().startsWith(searchQuery)) ||
                            (searchQuery.length() > 1 && searchString.toLowerCase().contains(searchQuery))) {
                        matchedLocations.add(new SearchLocationItem(true, location));
                    }
                }

                // Found locations are added after all history matches, so a location present in
                // both lists appears twice.
                for (HSFGeoLocation location : found) {
                    String searchString = location.getUniqueSearchString();

                    // Only match on starts with on search location if search only has one character
                    if ((searchQuery.length() == 1 && searchString.toLowerCase().startsWith(searchQuery)) ||
                            (searchQuery.length() > 1 && searchString.toLowerCase().contains(searchQuery))) {
                        matchedLocations.add(new SearchLocationItem(false, location));
                    }
                }
            }

            results.values = matchedLocations;
            results.count = matchedLocations.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence searchText, FilterResults filterResults) {
            // Clearing first means a query with no matches leaves the dropdown empty.
            clear();
            if (filterResults.count > 0) {
                addAll((ArrayList<SearchLocationItem>) filterResults.values);
            }
        }
    }

    /**
     * Uses plain String order, which is case-sensitive, so uppercase names sort before lowercase
     * ones.
     */
    private class LocationNameComparator implements Comparator<HSFGeoLocation> {
        @Override
        public int compare(HSFGeoLocation o1, HSFGeoLocation o2) {
            String s1 = o1.getUniqueSearchString();
            String s2 = o2.getUniqueSearchString();

            return s1.compareTo(s2);
        }
    }
}
