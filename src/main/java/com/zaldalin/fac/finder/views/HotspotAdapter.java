/*
 * Binds a list of hotspots into RecyclerView rows showing the name, a country-specific address,
 * the distance from the last known location, a site-type icon and the favourite state. Each row's
 * clicks go to a RowClickListener created in onCreateViewHolder. Taps on the row, the overflow
 * icon or the star update selectedPosition, write the chosen hotspot's UID into the shared
 * HotspotFinderState, and call back through HotspotAdapterListener. The overflow menu is a
 * PopupMenu whose item icons are turned on through reflection. Selected rows are highlighted only
 * when showSelection is set.
 */
package com.zaldalin.fac.finder.views;

import timber.log.Timber;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldalin.fac.di.CoreServiceHolder;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.finder.DistanceUtils;
import com.zaldalin.fac.finder.FavouritesManager;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.SiteTypeIconLookup;
import com.zaldalin.fac.finder.search.DistanceFormatter;
import com.zaldalin.fac.settings.models.PreferenceConstants;
import com.zaldalin.fac.utils.location.LocationTracker;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.strings.SiteTypeNames;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import flavor.BuildFlavor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This adapter displays a recyclerview of hotspots,
 *     with an open popupmenu,
 */
class HotspotAdapter extends RecyclerView.Adapter<HotspotAdapter.HotspotViewHolder> {

    /**
     * Held as passed in; every position given to the click callbacks indexes straight into this
     * list.
     */
    private final List<HSFHotspot> hotspots;
    private final Context context;
    private final HotspotAdapterListener listener;
    private final boolean showSelection;
    private final LocationTracker locationTracker;
    private final BuildFlavor flavor;

    /**
     * Because it starts at construction time, a tap within 100 ms of creating the adapter is
     * dropped, as is any tap within 100 ms of the previous accepted one.
     */
    private long lastClickTime = System.currentTimeMillis(); // stores time of click, not years

    // cache these
    private final FavouritesManager favouritesManager;
    private final DistanceFormatter distanceFormatter;

    /**
     * The most recently built overflow menu, kept so dismissPopup can close it; null until the
     * first overflow tap.
     */
    private PopupMenu popupMenu = null;
    /**
     * Adapter position of the highlighted row, or NO_POSITION when nothing is selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Fills the location tracker and build flavor from the default core service and UI factory.
     */
    HotspotAdapter(final ArrayList<HSFHotspot> hotspots, final Context context,
                   final HotspotAdapterListener listener, boolean showSelection) {

        this(
            hotspots,
            context,
            CoreServiceHolder.getCoreService(),
            UiFactories.createDefaultUiFactory(),
            listener,
            showSelection
        );
    }

    private HotspotAdapter(final ArrayList<HSFHotspot> hotspots, final Context context,
                           final LocationTracker locationTracker, @NotNull BuildFlavor flavor,
                           final HotspotAdapterListener listener, boolean showSelection) {

        this.hotspots = hotspots;
        this.listener = listener;
        this.showSelection = showSelection;
        this.context = context;
        this.locationTracker = locationTracker;
        this.flavor = flavor;
        favouritesManager = new FavouritesManager();

        // The stored string is parsed as an index into Units.values(), so the default "0" picks
        // the first constant.
        String units = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_unit_type", "0");

        /* When we come back, sync up with the setting in prefs */
        PreferenceConstants.Units prefUnits = PreferenceConstants.Units.values()[Integer.parseInt(units)];

        // The formatter comes from the build flavor. Only IMPERIAL selects imperial units; every
        // other Units value uses metric.
        distanceFormatter = flavor.createFinderQuery();

        if (prefUnits == PreferenceConstants.Units.IMPERIAL) {
            distanceFormatter.setUnitSystem(DistanceUtils.MeasurementSystem.IMPERIAL);
        } else {
            distanceFormatter.setUnitSystem(DistanceUtils.MeasurementSystem.METRIC);
        }
    }

    /**
     * Unlike setSelectedPosition, this also records the hotspot's UID in HotspotFinderState. The
     * index must be valid for hotspots. The old and new rows are redrawn only when showSelection
     * is on.
     */
    private void selectPosition(int newSelectedPosition) {
        int prevSelectedPosition = selectedPosition;
        selectedPosition = newSelectedPosition;
        HSFHotspot selectedHotspot = hotspots.get(newSelectedPosition);
        HotspotFinderState.getInstance().selectHotspot(selectedHotspot.getUID(), context);

        if (showSelection) {
            if (prevSelectedPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(prevSelectedPosition);
            }
            notifyItemChanged(selectedPosition);
        }
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Mirrors a selection made elsewhere without touching HotspotFinderState. A negative value
     * clears the selection without redrawing the old row, and the current value does nothing. Any
     * other value redraws the previous row, if there was one, and the new row: moving from 2 to 5
     * notifies items 2 and 5.
     */
    void setSelectedPosition(int newSelectedPosition) {
        if (newSelectedPosition < 0) {
            selectedPosition = RecyclerView.NO_POSITION;
        } else if (selectedPosition != newSelectedPosition) {
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = newSelectedPosition;
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Redraws all rows after the screen layout changed.
     */
    void notifyLayoutChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NotNull HotspotViewHolder holder, int position) {

        // Only touched when showSelection is on; otherwise the row's selected state is left as it
        // is.
        if (showSelection) {
            holder.itemView.setSelected(position == selectedPosition);
        }

        final HSFHotspot hotspot = hotspots.get(position);

        holder.titleView.setText(hotspot.getName());
        // A UI factory is created on every bind and asked for an address formatter matching the
        // hotspot's country.
        String address = UiFactories.createDefaultUiFactory().getAddressFormatter(hotspot.getCountry()).format(hotspot, context);
        holder.addressView.setText(address);

        // With no known location the distance view is made INVISIBLE, not GONE, so it keeps its
        // space in the row.
        Location lastLocation = locationTracker.getLastLocation();

        if (lastLocation != null) {

            // The unit preference is read again on each bind, so a unit change made in settings
            // shows up when rows are rebound, without rebuilding the adapter.
            String units = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_unit_type", "0");

            /* When we come back, sync up with the setting in prefs */
            PreferenceConstants.Units prefUnits = PreferenceConstants.Units.values()[Integer.parseInt(units)];

            if (prefUnits == PreferenceConstants.Units.IMPERIAL) {
                distanceFormatter.setUnitSystem(DistanceUtils.MeasurementSystem.IMPERIAL);
            } else {
                distanceFormatter.setUnitSystem(DistanceUtils.MeasurementSystem.METRIC);
            }
            // The formatter is shared by all rows, so units and distance are set on it right
            // before the formatted text is read.
            float distance = DistanceUtils.distanceMeters(hotspot.getCoordinate(), lastLocation);
            distanceFormatter.setDistance(distance);

            holder.distanceView.setText(distanceFormatter.getFormattedDistanceAbbr(context));
            holder.distanceView.setVisibility(View.VISIBLE);
        } else {
            holder.distanceView.setVisibility(View.INVISIBLE);
        }

        int siteTypeIcon = SiteTypeIconLookup.getSiteTypeIcon(hotspot.getTypeUID());
        holder.siteTypeIcon.setImageResource(siteTypeIcon);

        String siteTypeName = SiteTypeNames.getSiteTypeName(hotspot.getTypeUID());
        // A blank type name leaves the icon's content description as it was.
        if (!StringUtils.isBlank(siteTypeName)) {
            holder.siteTypeIcon.setContentDescription(siteTypeName);
        }

        // figure out if it's already a fav
        if (favouritesManager.isFavourite(hotspot)) {
            holder.favouritesIndicator.setImageResource(R.drawable.ic_favourites_starred);
            holder.favouritesIndicator.setContentDescription(context.getString(R.string.unfavourite_this_hotspot_content_desc));
        } else {
            holder.favouritesIndicator.setContentDescription(context.getString(R.string.favourite_this_hotspot_content_desc));
            holder.favouritesIndicator.setImageResource(R.drawable.ic_favourites_off);
        }
    }

    @NotNull
    @Override
    public HotspotAdapter.HotspotViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType)
    {
        // create a new view
        View row = LayoutInflater.from(parent.getContext())
                                 .inflate(R.layout.hotspot_list_row, parent, false);

        // A new listener is made for each holder, but it reads the adapter's fields at click time,
        // so selection and click timing are shared by all rows.
        HotspotViewHolder vh = new HotspotViewHolder(row, new RowClickListener() {
            @Override
            public void onRowClicked(int position) {
                long clickTime = System.currentTimeMillis();

                // Example: taps at 1000 ms and 1050 ms are 50 ms apart, so the second one returns
                // here and lastClickTime stays 1000.
                if (clickTime - lastClickTime < 100) {
                    return;
                }
                lastClickTime = clickTime;

                // Tapping another row selects it. Tapping the selected row clears the selection
                // only on large screens with showSelection on, and then passes NO_ID to
                // HotspotFinderState; in every other case the selection is kept.
                if (position != selectedPosition) {
                    selectPosition(position);
                } else {
                    // only do this for large screens
                    if (ScreenUtils.isLargeScreen() && showSelection) {
                        // just will pretend deselecting it.

                        selectedPosition = RecyclerView.NO_POSITION;
                        notifyItemChanged(position);
                        HotspotFinderState.getInstance().selectHotspot(RecyclerView.NO_ID, context);
                    }
                }
                // Runs for every accepted tap, including one that left the selection unchanged.
                listener.refreshSelection();
            }

            @Override
            public void onOverflowClicked(View popupMenuAnchor, int position)
            {
                // The menu actions work on the selected hotspot, so the tapped row is selected
                // first.
                if (position != selectedPosition) {
                    selectPosition(position);
                }
                // A new menu is built on each tap, aligned to the end edge of the overflow icon
                // and styled with HotspotOverflowMenu; the field just points to the newest one.
                popupMenu = new androidx.appcompat.widget.PopupMenu(context, popupMenuAnchor, GravityCompat.END, 0, R.style.HotspotOverflowMenu);
                Menu menu = popupMenu.getMenu();
                popupMenu.getMenuInflater().inflate(R.menu.finder_list_contextual, menu);

                popupMenu.setOnMenuItemClickListener(this::onMenuItemClicked);

                // Item icons are switched on by reading PopupMenu's private mPopup field and
                // calling setForceShowIcon(true) on it through reflection. If any step throws, a
                // warning is logged and the menu is still shown.
                try {
                    @SuppressWarnings("JavaReflectionMemberAccess")
                    Field field = PopupMenu.class.getDeclaredField("mPopup");
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?>[] classType = { boolean.class };

                    if (menuPopupHelper != null) {
                        //noinspection JavaReflectionMemberAccess
                        Method setForceShowIcon = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", classType);
                        setForceShowIcon.invoke(menuPopupHelper, true);
                    }
                } catch (Exception ignored) {
                    Timber.w("Problem showing Overflow menu icons");
                }

                popupMenu.show();
                flavor.getAnalyticsTracker().trackOverflowMenuShown();
            }

            // Each known item id maps to one listener call, which acts on the hotspot selected in
            // onOverflowClicked. Unknown ids fall through, and true is returned in every case, so
            // the click counts as handled.
            private boolean onMenuItemClicked(@NotNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_hotspot_details: {
                        listener.restoreSelection();
                        break;
                    }
                    case R.id.action_hotspot_directions: {
                        listener.openDirections();
                        break;
                    }
                    case R.id.action_hotspot_share: {
                        listener.showRoute();
                        break;
                    }
                    case R.id.action_hotspot_copy: {
                        listener.copyHotspotInfo();
                        break;
                    }
                    case R.id.action_rap: {
                        listener.reportProblem();
                        break;
                    }
                }
                return true;
            }

            @Override
            public void onFavouriteClicked(int position) {
                if (position != selectedPosition) {
                    selectPosition(position);
                }
                // The row's hotspot is handed over directly; the star image changes only when the
                // row is next bound.
                listener.addToFavourites(hotspots.get(position));
            }
        });

        return vh;
    }

    /**
     * Does nothing if no overflow menu has been built yet.
     */
    void dismissPopup() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        return hotspots.size();
    }

    static class HotspotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RowClickListener listener;

        ImageView siteTypeIcon;
        TextView titleView;
        TextView addressView;
        TextView distanceView;
        ImageView favouritesIndicator;
        ImageView overflowMenu;
        View listBackground;

        HotspotViewHolder(View view, RowClickListener listener) {
            super(view);
            this.listener = listener;
            siteTypeIcon = (ImageView) view.findViewById(R.id.row_site_type_icon);
            titleView = (TextView) view.findViewById(R.id.row_title);
            addressView = (TextView) view.findViewById(R.id.row_address);
            distanceView = (TextView) view.findViewById(R.id.row_distance);
            favouritesIndicator =  view.findViewById(R.id.favourites_indicator);
            overflowMenu = view.findViewById(R.id.overflow_menu);
            listBackground = view.findViewById(R.id.list_background);

            // The row, the overflow icon and the star all use this holder as their click listener;
            // onClick tells them apart by view id.
            view.setOnClickListener(this);
            overflowMenu.setOnClickListener(this);
            favouritesIndicator.setOnClickListener(this);

            // Drawable.setHotspot exists from API 21, so the touch listener is attached only on
            // those versions.
            if (Build.VERSION.SDK_INT >= 21) {
                view.setOnTouchListener((v, event) -> setRippleHotspot(v, event));
            }
        }

        /**
         * Moves the ripple origin of the row background to the touch point. Returning false leaves
         * the touch unconsumed, so the click still fires.
         */
        private boolean setRippleHotspot(View v, MotionEvent motionEvent) {

            listBackground.getBackground().setHotspot(motionEvent.getX(), motionEvent.getY());
            return false;
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped while the holder has no adapter position, such as during removal
            // or a pending data change.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                if (view.getId() == overflowMenu.getId()) {
                    listener.onOverflowClicked(view, position);
                } else if (view.getId() == favouritesIndicator.getId()) {
                    listener.onFavouriteClicked(position);
                } else{
                    listener.onRowClicked(position);
                }
            }
        }
    }

    interface RowClickListener {
        void onRowClicked(int position);

        void onOverflowClicked(View v, int position);

        void onFavouriteClicked(int position);
    }

    interface HotspotAdapterListener {
        void restoreSelection();

        void openDirections();

        void showRoute();

        void copyHotspotInfo();

        void reportProblem();

        void refreshSelection();

        void addToFavourites(HSFHotspot hotspot);
    }
}
