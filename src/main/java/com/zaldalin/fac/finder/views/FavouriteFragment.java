/*
 * Lists the user's favourite hotspots sorted by distance, plus one extra row for stored favourites
 * that were not loaded. It supports opening details, multi-select delete with undo, and clearing
 * all. Favourite ids live in FavouritesManager; the hotspots are fetched by id from the online
 * service when connected and from installed datasets otherwise. onResume loads on first display
 * and otherwise prunes removed ids. Every change ends in refreshList or showNoFavourites, which
 * also set the clear-all menu state, and on large screens a local broadcast asks other list views
 * to redraw.
 */
package com.zaldalin.fac.finder.views;

import android.annotation.SuppressLint;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.view.ActionMode;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.finder.DistanceUtils;
import com.zaldalin.fac.finder.FavouritesManager;
import com.zaldalin.fac.finder.HotspotDistanceComparator;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.SiteTypeIconLookup;
import com.zaldalin.fac.finder.details.DetailsNavigator;
import com.zaldalin.fac.finder.search.DistanceFormatter;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.location.LocationTracker;
import com.zaldalin.fac.utils.strings.SiteTypeNames;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.utils.selection.ListSelection;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.CoreServiceHolder;
import com.zaldalin.fac.di.UiFactories;
import com.google.android.material.snackbar.Snackbar;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

import flavor.BuildFlavor;
import app.datasets.DatasetManager.SearchSource;
import d.e.a.errors.callbacks.ResultSetListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FavouriteFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener, ListSelection.MultiSelectListener {
    private final LocationTracker locationSource;
    private final BuildFlavor analytics;
    private FavouritesManager favouritesStore;
    /**
     * Holds the hotspots currently shown. It is null until onResume or restored state sets it, and
     * onResume uses that to choose between a first load and a prune.
     */
    private ArrayList<HSFHotspot> favourites;
    private ProgressBar progressBar;
    private TextView emptyText;
    private ListView listView;
    /**
     * While true, the clear-all menu item is hidden and disabled.
     */
    private boolean showingEmpty;
    private FavouriteAdapter adapter;
    private MenuItem clearAllItem;

    /**
     * Holds the hotspots removed by the last delete action so that the snackbar's undo can add
     * them back. It is cleared at the start of each delete.
     */
    private ArrayList<HSFHotspot> pendingDeletes = new ArrayList<>();

    /**
     * Default constructor, using the default dependencies.
     */
    public FavouriteFragment() {
        this(CoreServiceHolder.getCoreService(), UiFactories.createDefaultUiFactory());
    }

    /**
     * Create the Fragment with the specified dependencies.
     *
     * @param locationSource  injected location source
     * @param analytics       injected analytics instance
     */
    @SuppressLint("ValidFragment")
    public FavouriteFragment(LocationTracker locationSource, BuildFlavor analytics) {
        this.locationSource = locationSource;
        this.analytics = analytics;
    }

    /**
     * Shows the spinner and fetches every stored favourite id in one search. The source is fixed
     * when the search starts, so stale-id cleanup in onResults runs only for online results.
     */
    private void loadFavourites() {
        SearchSource source = mConnectionChecker.isConnected()
                ? SearchSource.SSOnlineService
                : SearchSource.SSInstalledDatasets;

        ResultSetListener resultListener = new ResultSetListener() {
            @Override
            public void onError(int limitExceedType, String message) {
                // An error of type 3 returns at once, leaving the loading state on screen.
                if (limitExceedType == 3) {
                    return;
                }
                showNoFavourites();
                // The fragment may have been detached before the search answered, and the alert
                // needs its activity.
                if (isAdded()) {
                    mBaseActivity.showAlertDialog(
                            getActivity().getString(R.string.failed_to_retrieve_favourites_please_try_again_later_));
                }
            }
            @Override
            public void onResults(HSFResultSet set) {
                // With no results, favourites keeps its old contents, which is empty on a first
                // load. refreshList then shows only the additional row if ids are stored; for
                // example, 3 stored ids and no results give one additional row.
                if (set != null && set.getCount() > 0) {
                    favourites = set.getResults();
                    if (!favourites.isEmpty() && source == SearchSource.SSOnlineService) {
                        // Drop stored favourite ids that the online service no longer returns.
                        removeStaleFavourites(favourites);
                    }
                }
                refreshList();
            }
        };

        showLoading();
        mHSFLibrary.searchByIdentifiers(favouritesStore.getFavouriteIds(), source, resultListener);
    }

    /**
     * Removes pendingDeletes from the store and the list, then offers undo in a long snackbar
     * whose label uses the plural form for the deleted count. If the view is gone no snackbar
     * appears, but the deletion still stands.
     */
    private void deleteSelected() {
        int deletedCount = pendingDeletes.size();
        String label = getResources().getQuantityString(R.plurals.deleted_favourite_count, deletedCount, deletedCount);

        removeHotspots(pendingDeletes);
        if (getView() != null){
            Snackbar snackbar = Snackbar.make(getView(), label, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.action_item_undo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    undoDelete();
                }
            });
            snackbar.setActionTextColor(androidx.core.content.ContextCompat.getColor(AppContext.getAppContext(), R.color.white));
            snackbar.show();
        }
    }

    /**
     * Returns checked positions, or an empty list before the view exists. The sparse array can
     * hold positions mapped to false, so each value is tested rather than taking every key.
     */
    private List<Integer> getCheckedPositions() {
        List<Integer> positions = new ArrayList<>();
        if (listView == null) {
            return positions;
        }

        SparseBooleanArray checked = listView.getCheckedItemPositions();

        for (int i = 0; i < checked.size(); ++i) {
            if (checked.valueAt(i)) {
                positions.add(checked.keyAt(i));
            }
        }
        return positions;
    }

    /**
     * Records the hotspot name with analytics, then opens details. When the details screen is
     * cancelled, pruneMissing drops any hotspot whose id is no longer stored.
     */
    private void openHotspotDetails(HSFHotspot hotspot) {
        analytics
                .getAnalyticsTracker()
                .trackHotspot(hotspot.getName());

        DetailsNavigator.showDetailsWithListener(hotspot, (BaseActivity) getActivity(), new SideMenuContainerActivity.CancelListener() {
            @Override
            public void onCancel() {
                pruneMissing();
            }
        });
    }

    /**
     * Keeps only hotspots whose UID equals a stored id, then refreshes. Stored ids must be decimal
     * longs, or parseLong throws. The id list is re-read and parsed for every hotspot, so the cost
     * grows with hotspots times ids.
     */
    private void pruneMissing() {
        Iterator<HSFHotspot> iter = favourites.iterator();
        while (iter.hasNext()) {
            HSFHotspot hotspot = iter.next();
            boolean found = false;
            for (String uidString : favouritesStore.getFavouriteIds()) {
                long uid = Long.parseLong(uidString);

                if (hotspot.getUID() == uid) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                iter.remove();
            }
        }

        refreshList();
    }

    /**
     * Removes each hotspot from both the store and the shown list, then redraws once after the
     * loop.
     */
    private void removeHotspots(ArrayList<HSFHotspot> hotspots){
        for (HSFHotspot hotspot : hotspots) {
            favouritesStore.removeFavourite(hotspot);
            favourites.remove(hotspot);
        }

        refreshList();
        // On large screens a synchronous local broadcast of invalidate_listviews_action lets
        // receivers redraw before this method returns.
        if (ScreenUtils.isLargeScreen()) {
            Intent intent = new Intent();
            intent.setAction("invalidate_listviews_action");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
        }
    }

    /**
     * Adds pendingDeletes back to the store and the list. Distance order is restored by the sort
     * in refreshList, not by the order of insertion here.
     */
    private void undoDelete() {
        if (pendingDeletes == null || pendingDeletes.isEmpty()) {
            return;
        }
        for (HSFHotspot hotspot : pendingDeletes) {
            favouritesStore.addFavourite(hotspot);
            favourites.add(hotspot);
        }

        refreshList();
        if (ScreenUtils.isLargeScreen()) {
            Intent intent = new Intent();
            intent.setAction("invalidate_listviews_action");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
        }
    }

    private void showNoFavourites() {
        // Views exist only after onCreateView, and this can be reached from search callbacks after
        // detach, so nothing is touched unless the fragment is added.
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.clear();
            }
            listView.invalidateViews();

            showingEmpty = true;
            updateClearAllMenu();
        }
    }

    /**
     * Chooses between the list and the empty state by the stored id count, not by favourites.
     * Stored ids with no loaded hotspot still show the list with an additional row; for example, 5
     * stored ids and 3 loaded hotspots give 3 sorted hotspot rows plus one additional row for the
     * 2 unseen.
     */
    private void refreshList() {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            if (favouritesStore.getFavouriteIds().size() > 0) {
                listView.setVisibility(View.VISIBLE);
                // Sorts favourites in place, so the field itself stays in comparator order.
                Collections.sort(favourites, new HotspotDistanceComparator());

                int unseenFavoritesCount = favouritesStore.getFavouriteIds().size() - favourites.size();
                ArrayList<ListItem> items = new ItemBuilder().buildItems(favourites, unseenFavoritesCount);
                adapter = new FavouriteAdapter(getActivity(), R.layout.hotspot_row_group, items);
                listView.setAdapter(adapter);

                emptyText.setVisibility(View.GONE);
                showingEmpty = false;
            } else {
                showNoFavourites();
                showingEmpty = true;
            }

            updateClearAllMenu();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the list and the empty text laid out while the spinner
     * shows.
     */
    private void showLoading() {
        if (isAdded()) {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.INVISIBLE);
        }
    }

    private void updateClearAllMenu() {
        if (isAdded()){
            clearAllItem.setEnabled(!showingEmpty);
            clearAllItem.setVisible(!showingEmpty);
        }
    }

    /**
     * Deletes from the store each id that no returned hotspot carries, so the store matches what
     * the online service returned. For example, stored ids 1, 2 and 3 with results for 1 and 3
     * remove id 2. The parameter hides the field of the same name.
     */
    private void removeStaleFavourites(ArrayList<HSFHotspot> favourites) {
        for (String uidString : favouritesStore.getFavouriteIds()) {
            long uid = Long.parseLong(uidString);

            boolean found = false;
            for (HSFHotspot hotspot : favourites) {
                if (uid == hotspot.getUID()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                favouritesStore.removeFavouriteId(Long.parseLong(uidString));
            }
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        List<Integer> positions = getCheckedPositions();
        int count = positions.size();
        actionMode.finish();

        // Only the delete item is handled. Any other item, or a delete with no hotspot rows
        // selected, falls through and returns false.
        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                pendingDeletes.clear();
                ListItem itemToBeRemoved;
                // Only hotspot rows are queued; a selected additional row is never deleted.
                for (int i = 0; i < count; i++) {
                    itemToBeRemoved = adapter.getItem(positions.get(i));
                    if (itemToBeRemoved != null && itemToBeRemoved.type == ItemType.HOTSPOT) {
                        pendingDeletes.add(i, itemToBeRemoved.hotspot);
                    }
                }
                if (!pendingDeletes.isEmpty()) {
                    deleteSelected();
                    return true;
                }
        }

        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.favourites_context_menu, menu);
        return true;
    }

    /**
     * Show "Clear All" confirmation dialog.
     */
    public void showClearAllDialog() {
        // The shared map hotspot is cleared before the dialog is shown, so it is dropped even if
        // the user cancels.
        HotspotFinderState.getInstance().setMapHotspot(null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.favourites_activity_title);
        builder.setMessage(R.string.favourites_alert_clear_all_message);

        builder.setPositiveButton(getString(android.R.string.ok),
            new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // Clears the store and the list directly and shows the empty state without
                    // going through refreshList.
                    favouritesStore.clearAll();
                    favourites.clear();
                    showNoFavourites();
                    if (ScreenUtils.isLargeScreen()) {
                        Intent intent = new Intent();
                        intent.setAction("invalidate_listviews_action");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
                    }
                }
            }
        );
        builder.setNegativeButton(getString(android.R.string.cancel),
            new DialogInterface.OnClickListener() {
                // Cancel only closes the dialog.
                public void onClick(DialogInterface dialog, int id) {
                }
            }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the hotspots saved in onSaveInstanceState, so onResume prunes them instead of
        // searching again.
        if (savedInstanceState != null) {
            favourites = savedInstanceState.getParcelableArrayList("favourites");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourites_fragment_layout, null);

        Toolbar tb = (Toolbar) view.findViewById(R.id.toolbar);
        tb.inflateMenu(R.menu.favourites_menu);

        tb.setTitle(R.string.favourites_activity_title);
        tb.setNavigationIcon(R.drawable.ab_back_arrow);
        tb.setNavigationContentDescription(R.string.back_button);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded()) {
                    getActivity().finish();
                }
            }
        });

        // The item is kept so that updateClearAllMenu can hide it while the list is empty.
        clearAllItem =  tb.getMenu().findItem(R.id.action_favourites_clear_all);

        tb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_favourites_clear_all) {
                    showClearAllDialog();
                    return true;
                }

                return false;
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        emptyText = (TextView) view.findViewById(R.id.no_favourites_text);

        listView = (ListView) view.findViewById(R.id.base_list_view);

        // The store is created here, so loadFavourites, refreshList and the other helpers that
        // read it must not run before onCreateView.
        favouritesStore = new FavouritesManager();

        listView.setOnItemClickListener(this);
        // This fragment is passed as the selection listener, which receives onItemChecked and the
        // action mode callbacks.
        ListSelection.createController(listView, (AppCompatActivity) getActivity(), this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item  = adapter.getItem(position);
        // Taps on the additional row are ignored; only hotspot rows open details.
        if (item == null || item.type != ItemType.HOTSPOT) {
            return;
        }
        openHotspotDetails(item.hotspot);
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics
                .getAnalyticsTracker()
                .trackScreen("Favourites");
        // On first display an empty store shows the empty state without a search; otherwise the
        // favourites are loaded. When the list already exists, for example on return from details,
        // only removed ids are pruned.
        if (favourites == null) {
            favourites = new ArrayList<>();
            if (favouritesStore.getFavouriteIds().isEmpty()) {
                showNoFavourites();
            } else {
                loadFavourites();
            }
        } else {
            pruneMissing();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("favourites", favourites);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Doesn't do anything.
    }

    @Override
    public void onItemChecked(ActionMode mode, int position, long id,
                boolean checked) {
        // The title counts every checked position, including a checked additional row.
        int selectCount = getCheckedPositions().size();

        mode.setTitle(getResources().getQuantityString(R.plurals.title_selected_favourites,
                selectCount, selectCount));
    }

    /**
     * Inflates a new row on each getView call without reusing convertView. A hotspot row shows the
     * site type icon, name, formatted address and distance; any other item shows the text about
     * more favourites available online.
     */
    private class FavouriteAdapter extends ArrayAdapter<ListItem> {
        FavouriteAdapter(Context context, int resource, List<ListItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = null;
            ListItem item = getItem(position);
            if (item == null || item.type != ItemType.HOTSPOT) {
                itemView = inflater.inflate(R.layout.favourites_additional_row, null);
                ((TextView) itemView.findViewById(R.id.additional_hotspots_text)).setText(
                        getString(R.string.favourites_additional_more_favourite_avaliable_online));
            } else {
                itemView = inflater.inflate(R.layout.hotspot_row_group, null);
                HSFHotspot hotspot = item.hotspot;

                int drawableID = SiteTypeIconLookup.getSiteTypeIcon(hotspot.getTypeUID());
                ((ImageView) itemView.findViewById(R.id.row_site_type_icon)).setImageResource(drawableID);
                String siteName = SiteTypeNames.getSiteTypeName(hotspot.getTypeUID());
                // The content description is set only when a site type name exists for the icon.
                if (!StringUtils.isBlank(siteName)) {
                    (itemView.findViewById(R.id.row_site_type_icon)).setContentDescription(siteName);
                }
                ((TextView) itemView.findViewById(R.id.row_title)).setText(hotspot.getName());

                // A new UI factory is created for each row, and it supplies an address formatter
                // for the hotspot's country.
                String address = UiFactories
                        .createDefaultUiFactory()
                        .getAddressFormatter(hotspot.getCountry())
                        .format(hotspot, getBaseActivity());

                ((TextView) itemView.findViewById(R.id.row_address)).setText(address);
                Location lastKnownLocation = locationSource.getLastLocation();
                // With no known location the distance is made INVISIBLE, so it keeps its space and
                // rows stay aligned.
                if (lastKnownLocation != null) {
                    DistanceFormatter df = DistanceUtils.calculateDistanceInfo(hotspot.getCoordinate(), lastKnownLocation, getContext());

                    ((TextView) itemView.findViewById(R.id.row_distance)).setText(df.getFormattedDistanceAbbr(getContext()));
                    itemView.findViewById(R.id.row_distance).setVisibility(View.VISIBLE);
                } else {
                    itemView.findViewById(R.id.row_distance).setVisibility(View.INVISIBLE);
                }
            }
            return itemView;
        }
    }

    private enum ItemType {
        HOTSPOT,
        ADDITIONAL
    }

    /**
     * A row is either a hotspot or the additional row, whose hotspot is null.
     */
    private class ListItem {
        ItemType type;
        HSFHotspot hotspot;

        ListItem(ItemType type, HSFHotspot hotspot, int unseenCount) {
            this.type = type;
            this.hotspot = hotspot;
        }
    }

    private class ItemBuilder {

        /**
         * Adds hotspot rows in the given order, then one additional row only if unseenCount is
         * positive. A zero or negative count, as when more hotspots are loaded than ids are
         * stored, adds nothing.
         */
        ArrayList<ListItem> buildItems(ArrayList<HSFHotspot> favourites, int unseenCount) {

            ArrayList<ListItem> result = new ArrayList<>();

            for (HSFHotspot hotspot : favourites) {
                result.add(new ListItem(ItemType.HOTSPOT, hotspot, 0));
            }

            if (unseenCount > 0) {
                result.add(new ListItem(ItemType.ADDITIONAL, null, unseenCount));
            }
            return result;
        }
    }
}
