/*
 * Drives the hotspot finder screen: a map and a hotspot list, shown side by side on large screens
 * or as two pager tabs otherwise, with a refine drawer and a search box in the action bar. User
 * actions (near-me button, typed text, suggestion taps, map searches, starting AR) become calls on
 * mHsfLibrary. Those listener callbacks update HotspotFinderState, MapViewState, snackbars and
 * dialogs. Local broadcasts registered in onCreate carry result-set, selection, favourites and
 * list-refresh changes back into the map and list child fragments. Views, the search adapter and
 * its handler exist only after onCreateView, so most callbacks check isAdded before touching the
 * UI. Subclasses supply onSearchResults and onLocationResult.
 */
package com.zaldalin.fac.finder.views;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.BaseFragment;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.MapViewState;
import com.zaldalin.fac.finder.MultiLocationsActivity;
import com.zaldalin.fac.finder.OnFinishListener;
import com.zaldalin.fac.finder.SiteFilter;
import com.zaldalin.fac.finder.augmentedreality.AugmentedRealityActivity;
import com.zaldalin.fac.finder.details.DetailsNavigator;
import com.zaldalin.fac.finder.maps.views.GoogleMapFragment;
import com.zaldalin.fac.di.CoreServiceHolder;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.settings.SearchHistory;
import com.zaldalin.fac.settings.SettingsManager;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.drawer.BadgedDrawerToggle;
import com.zaldalin.fac.utils.keyboard.KeyboardUtils;
import com.zaldalin.fac.utils.location.GeoUtils;
import com.zaldalin.fac.utils.location.LocationSettings;
import com.zaldalin.fac.utils.location.LocationTracker;
import com.zaldalin.fac.utils.paging.SlidingTabLayout;
import com.zaldalin.fac.utils.paging.SwipeSelectableViewPager;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFGeoLocation;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

import flavor.BuildFlavor;
import flavor.ConsentManager;
import d.e.a.errors.callbacks.GeoLocationListener;
import d.e.a.errors.callbacks.ResultSetListener;
import d.e.a.errors.callbacks.ToggleListener;
import app.datasets.DatasetManager.SearchSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base functionality for the finder fragments
 *
 */
public abstract class BaseFinderFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * The pager adapter, view pager and tab layout are created only on small screens and stay null
     * on large ones, which restoreLayout's null checks and the isLargeScreen guards allow for.
     */
    FinderPagerAdapter pagerAdapter;
    SwipeSelectableViewPager viewPager;
    SlidingTabLayout tabLayout;
    /**
     * Set either by FinderPagerAdapter.instantiateItem or by the tagged child transaction in
     * onCreateView; it can be null or not yet ready, so camera moves check isMapReady first.
     */
    GoogleMapFragment mapFragment;
    /**
     * Assigned the same two ways as mapFragment; several paths call it without a null check, so
     * they assume onCreateView has placed the list.
     */
    private HotspotListFragment hotspotList;
    /**
     * Injected through the constructor; onResume starts its updates, onPause stops them, and the
     * near-me, AR and offline startup flows ask it for one-off fixes.
     */
    private LocationTracker locationProvider;
    private DrawerLayout drawerLayout;
    private FrameLayout refineContainer;
    /**
     * Created in onCreateView; showDrawerError and resetDrawerIndicator switch its badge and the
     * home button's accessibility text together.
     */
    private BadgedDrawerToggle drawerToggle;
    private FloatingActionButton nearMeButton;
    /**
     * Both come from the same vector resource; only the active one is wrapped and tinted, and
     * nearMeShowingActive decides which one the button shows.
     */
    private Drawable nearMeIcon;
    private Drawable nearMeActiveIcon;
    private ActionBar actionBar;
    /**
     * Last query recorded through setCurrentSearchString and sent to analytics by area searches;
     * map searches reset it to an empty string when they finish.
     */
    private String currentSearchString;
    /**
     * Zoom thresholds read from dimension resources in onCreate and compared with the camera zoom
     * in performMapSearch.
     */
    private float maxZoom;
    private float maxZoomForTextSearch;
    private float minZoomForTextSearch;
    private RefineFragment refineFragment;
    /**
     * Pager position. It stays -1 on large screens, where no pager exists, so onLocationSelected
     * takes the map path and showNoResultsFound relies on its large-screen check.
     */
    private int currentPage = -1;
    /**
     * Kept in the fragment instance rather than the view, so a recreated view in onCreateView gets
     * the tinted icon back.
     */
    private boolean nearMeShowingActive = false;
    /**
     * Looked up again every time onPrepareOptionsMenu runs; null until the menu has been prepared,
     * which expandSearchView, collapseSearch and updateSuggestions check for.
     */
    private MenuItem searchMenuItem;
    private LocationSearchView searchView;
    /**
     * Built in onCreateView and set as the search view's adapter; it receives place suggestions
     * and reloads history through loadHistory.
     */
    private SearchLocationAdapter searchAdapter;
    /**
     * Delivers the history reload requested by saveLocationAsync's worker thread; created next to
     * searchAdapter in onCreateView.
     */
    private WeakAdapterHandler resultsHandler;

    /**
     * The framework uses this constructor when it recreates the fragment; the collaborators come
     * from the app-wide holders and factories.
     */
    public BaseFinderFragment() {
      this(
          CoreServiceHolder.getCoreService(),
          SettingsHolder.getSettings(),
          UiFactories.createDefaultUiFactory(),
          UiFactories.createFeatureFlags());
    }

    /**
     * Lets the collaborators be passed in directly. The lint suppression is needed because the
     * framework only recreates fragments through the no-argument constructor, which here delegates
     * to this one with the default holders.
     */
    @SuppressLint("ValidFragment")
    public BaseFinderFragment(LocationTracker locationProvider, SettingsManager settings,
      BuildFlavor analytics, ConsentManager featureFlags) {
      this.locationProvider = locationProvider;
      this.settings = settings;
      this.analytics = analytics;
      this.featureFlags = featureFlags;
    }

    /**
     * Stamped just before a text or place search is sent; the result callbacks subtract it to
     * report search time. Text searches and place searches share this one pair.
     */
    long searchStartTime = 0;
    long searchEndTime = 0;
    private Snackbar maxZoomSnackbar;
    private Snackbar noResultsSnackbar;
    /**
     * Large-screen layout flag: true means the list column has its full width. The resize menu
     * item flips it, and onPrepareOptionsMenu uses it to pick the icon.
     */
    private boolean mapExpanded = true;
    /**
     * Throttles place suggestions. It is set when a suggestion request goes out and cleared only
     * by a submit, by text of two characters or fewer, or by setCurrentSearchString, so one
     * request is sent until one of those happens.
     */
    private boolean textSearchPending = false;
    /**
     * Once the enable-location dialog has been shown, searchNearMe(true) stops offering it and
     * goes straight to requesting a fix; this also stops the dialog's own negative button from
     * reopening it.
     */
    private boolean locationDialogShown = false;
    /**
     * Query held back by searchLocationText while map labels are showing; startInitialSearch
     * replays it in its show-user-location branch.
     */
    private String pendingSearchQuery = null;
	/**
	 * Registered only when startInitialSearch finds no data. Whichever comes first,
	 * scheduleOfflineCheck after its delay or onPause, unregisters it, and the field is nulled
	 * even if unregistering throws.
	 */
	private ConnectionStatusReceiver connectionReceiver = null;
	/**
	 * Makes the onboarding profile-conflict check in handleMapResume run once per fragment
	 * instance.
	 */
	private boolean onboardingShown = false;
    /**
     * Stops performMapSearch from starting overlapping area searches; it is set after the request
     * is issued and cleared by both listener callbacks.
     */
    private boolean mapSearchInProgress = false;
    private final BuildFlavor analytics;

	private SettingsManager settings;
	private final ConsentManager featureFlags;
    
    /**
     * matches() needs the whole string to fit. For example "St. John's" passes and "cafe@home"
     * fails on the @. An empty string also passes, so searchLocationText checks for blank text
     * separately.
     */
    public final Pattern searchPattern = Pattern.compile("^[\\p{L}\\p{Nd}\\p{Pd} ,'.]*$");    //any unicode letter, digit, dash, space, comma, apostrophe or full stop.

    /**
     * Runs an area search around a fix and, if it finds anything, passes the results to the AR
     * screen. startAugmentedReality calls it once a location arrives and leaves the progress
     * indicator it showed for these callbacks to hide.
     */
    private void searchAroundLocation(final Location location) {

        // Creates a bounding box centred on the user's current location out of 'location'
        Location boundsNE = new Location("null");
        // The same 1500 goes in with opposite signs for the north-east and south-west corners, so
        // the box is symmetric about the fix; the longitude offset also takes the latitude.
        boundsNE.setLatitude(GeoUtils.offsetLatitude(location.getLatitude(), 1500));
        boundsNE.setLongitude(GeoUtils.offsetLongitude(location.getLongitude(), location.getLatitude(), 1500));

        Location boundsSW = new Location("null");
        boundsSW.setLatitude(GeoUtils.offsetLatitude(location.getLatitude(), -1500));
        boundsSW.setLongitude(GeoUtils.offsetLongitude(location.getLongitude(), location.getLatitude(), -1500));

        // Search the Bounding Box 'boundsNE <=> boundsSW' and check for result presence, if results found start the AR mode
        ResultSetListener listener = new ResultSetListener() {
            @Override
            public void onError(int error, String message) {
                hideProgress();
                // Code 15, or code 3 when no datasets are installed, gets the short
                // datasets-not-installed snackbar. Code 12 swaps in the too-many-results text, and
                // any other code gets the generic search error dialog.
                if (error == 15 || (error == 3 && mHsfLibrary.getDatasets().size() == 0)) {
                    showSnackbar(getString(R.string.error_message_offline_datasets_not_installed), Snackbar.LENGTH_SHORT);
                } else {
                    String errorMessage = getString(R.string.error_message_search_error);
                    if (error == 12) {
                        errorMessage = getString(R.string.error_message_too_many_results);
                    }
                    mActivity.showAlertDialog(errorMessage);
                }
            }

            @Override
            public void onResults(HSFResultSet resultSet) {
                // The activity may be gone by the time the library calls back, and getString and
                // getActivity need an attached fragment.
                if(!isAdded()){
                    return;
                }

                if (resultSet == null || resultSet.getCount() <= 0) {
                    hideProgress();
                    analytics.getAnalyticsTracker().trackAreaSearch(getCurrentSearchString(), 0);

                    // With a refine filter on, an empty result is reported as filtered out rather
                    // than as having no AR results.
                    if (SiteFilter.getInstance().hasActiveFilter()) {
                        showRefineNoResults();
                    } else {
                        showNoArResults();
                    }
                } else {
                    ((SideMenuContainerActivity)getActivity()).refreshNotifications();
                    analytics.getAnalyticsTracker().trackAreaSearch(getCurrentSearchString(), resultSet.getCount());
                    // The results reach the AR screen through the shared finder state as secondary
                    // results; the intent carries only the fix's latitude and longitude.
                    HotspotFinderState.getInstance().setSecondaryResults(resultSet);
                    Intent arIntent = new Intent(getActivity(), AugmentedRealityActivity.class);
                    arIntent.putExtra("lat", location.getLatitude());
                    arIntent.putExtra("long", location.getLongitude());
                    startActivity(arIntent);

                    // Progress is hidden 750 ms later instead of right away, so the spinner stays
                    // up while the AR activity starts; the isAdded check covers the fragment
                    // leaving in the meantime.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(isAdded()) {
                                hideProgress();
                            }
                        }
                    }, 750);
                }
            }
        };

        // Online service when connected, installed datasets otherwise; performMapSearch makes the
        // same choice.
        SearchSource sourceType = SearchSource.SSInstalledDatasets;
        if (mConnectionChecker.isConnected()){
            sourceType = SearchSource.SSOnlineService;
        }
        mHsfLibrary.searchByArea(boundsNE, boundsSW, sourceType, listener);
    }

    /**
     * Moves the camera back to the latitude, longitude and zoom saved in MapViewState;
     * requestLocationUpdate uses it when no fix can be had.
     */
    private void restoreMapPosition() {

        MapViewState mapState = MapViewState.getInstance();
        mapFragment.setCamera(0.0f, mapState.getLatitude(), mapState.getLongitude(), mapState.getZoomLevel());
    }

    /**
     * searchLocationText rejects the term when this returns false.
     */
    private boolean matchesSearchPattern(final String searchTerm){
        Matcher pattern = searchPattern.matcher(searchTerm);
        return pattern.matches();

    }

    /**
     * Gives a just-registered ConnectionStatusReceiver 3 seconds. If no data is available by then,
     * the offline alert is shown, and either way the receiver is removed. The catch covers
     * getActivity returning null after detach.
     */
    private void scheduleOfflineCheck() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!hasDatasetsAvailable() && isAdded()) {
                    mActivity.showAlertDialog(getActivity().getString(R.string.error_message_offline_and_no_datasets_installed));
                }

                try {
                    if (connectionReceiver != null) {
                        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(connectionReceiver);
                        connectionReceiver = null;
                    }
                } catch(Exception e){
                    connectionReceiver = null;
                }
            }
        }, 3000);
    }

    /**
     * A live connection is enough. Offline, at least one installed dataset is needed, and a null
     * list counts as none.
     */
    private boolean hasDatasetsAvailable() {

        // Always assume hotspots available if connected to the Internet.
        if (mConnectionChecker.isConnected()) {
            return true;
        }

        final ArrayList<HSFDataSet> datasets = mHsfLibrary.getDatasets();
        return !(datasets == null || datasets.isEmpty());
    }

    /**
     * Near-me button handler. With location permission it searches at once; otherwise it asks for
     * permission and searches only if granted. Passing false means searchNearMe never shows the
     * enable-location dialog and, on a null fix, offers the passive location instead.
     */
    private void onNearMeClicked(View v) {
        if (mPermissionsManager.hasLocationPermission()) {
            analytics.getAnalyticsTracker().trackNearMe();
            searchNearMe(false);
        } else {
            if (isAdded()) {
                getBaseActivity().checkAndGetLocationPermissions(new ToggleListener() {
                    @Override
                    public void onStateChanged(boolean on, boolean suppressed) {
                        if (on) {
                            searchNearMe(false);
                        } else {
                            // A denial flagged as suppressed gets an explanation dialog; a plain
                            // denial does nothing further.
                            if(suppressed) {
                                if (isAdded()) {
                                    getBaseActivity().showSuppressedPermissionDialog(getString(R.string.permissions_near_me_title), getString(R.string.permissions_near_me_message));
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the search box the same way collapseSearch closes it. Large screens de-iconify the
     * view, because the menu item's expand listener blocks action-view expansion there; other
     * screens expand the menu item. Used by the no-location dialog in searchNearMe.
     */
    private void expandSearchView() {
        if(isAdded()) {
            if (ScreenUtils.isLargeScreen()) {
                if (searchView != null){
                    searchView.setIconified(false);
                }
            } else {
                if (searchMenuItem != null) {
                    searchMenuItem.expandActionView();
                    if (searchView != null){
                        searchView.onActionViewExpanded();
                    }
                }
            }
        }
    }

    /**
     * Small-screen pager with two pages: 0 is the map and 1 is the list. Tab titles are the string
     * resources upper-cased in the default locale, and any other position gets a null title.
     */
    private class FinderPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        FinderPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();

            switch (position) {
                case 0:
                    return getResources().getString(R.string.map_title).toUpperCase(l);
                case 1:
                    return getResources().getString(R.string.list_title).toUpperCase(l);
            }

            return null;
        }

        /**
         * The pager may restore existing fragments instead of calling getItem, so the fields are set
         * here, where both new and restored instances pass. Any position other than 1 is treated
         * as the map.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 1)
                hotspotList = (HotspotListFragment) fragment;
            else
                mapFragment = (GoogleMapFragment) fragment;

            return fragment;
        }

        /**
         * Anything other than 1 yields the map, which matches the cast in instantiateItem.
         */
        @Override
        public Fragment getItem(int i) {
            if (i == 1) {
                return new HotspotListFragment();
            } else {
                return new GoogleMapFragment();
            }

        }
    }

    /**
     * Listens for the local connection-status broadcast while startInitialSearch waits for data; a
     * connected state starts a near-me search, and a disconnected one is ignored.
     */
    private class ConnectionStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(mConnectionChecker.isConnected()){
                searchNearMe(true);
            }
        }
    }

    /**
     * Requests place suggestions for the text typed so far, passing the tracker's last location
     * along with the query. Results reach the adapter only while the fragment is attached and the
     * finder screen is showing; errors are dropped.
     */
    private void fetchPlaceSuggestions(final String query) {

        GeoLocationListener geoListener = new GeoLocationListener() {
            @Override
            public void onError(int error, String message) {

            }

            @Override
            public void onLocations(ArrayList<HSFGeoLocation> locations) {

                if (locations != null && isAdded() && ((SideMenuContainerActivity)getActivity()).isFinderShowing()){
                    analytics.getAnalyticsTracker().trackPlaceSuggestions(query, locations.size());
                    updateSuggestions(locations);
                }
            }
        };

        mHsfLibrary.searchGeoLocationsBySource(query, locationProvider.getLastLocation(), "YOUR_GOOGLE_PLACES_API_KEY", getString(R.string.google_place_language_code), geoListener);
    }

    /**
     * Used for offline place matches and saved locations; passing true makes doTextSearch try
     * installed datasets first and then go online.
     */
    private void runTextSearch(final String query) {
        hideKeyboard();
        collapseSearch();
        doTextSearch(query, true);
    }

    /**
     * Called from onResume, onMapVisible and onHotspotsChanged, each only while MapViewState shows
     * map labels. Nothing happens until the map is ready. With onboarding enabled, the first call
     * runs the profile-conflict check and stops there if the intro screen hasn't been shown; later
     * calls go straight to startInitialSearch.
     */
    private void handleMapResume() {

        if (mapFragment != null && mapFragment.isMapReady()) {
            SideMenuContainerActivity container = (SideMenuContainerActivity) getActivity();

            if (featureFlags.isOnboardingEnabled() && !onboardingShown) {
                onboardingShown = true;
                container.checkProfileConflict();

                if(!settings.isIntroScreenShown()){
                    return;
                }
            }
            startInitialSearch(container);
        }
    }

    /**
     * Search by text (e.g. Ryerson University)
     *
     * @param searchString term to search with
     * @param onlineOnly true to search the installed datasets first and fall back to an online search if that finds nothing
     */
    private void doTextSearch(final String searchString, final boolean onlineOnly) {

        // Blank terms are rejected before any state changes. Trace with true: installed datasets
        // are searched. An empty result or error 15 calls searchPlaceOnline, which repeats this
        // with false against the online service. There, an empty result ends in the
        // geo-location-failed dialog.
        if(StringUtils.isBlank(searchString)){
            mActivity.showAlertDialog(getActivity().getString(R.string.error_message_invalid_search_term));
            return;
        }

        // set up results listener
        ResultSetListener resultSetListener = new ResultSetListener() {
            @Override
            public void onError(int error, String message) {

                // do online search if offline search returns no results, but may be available online
                if (error == 15) {
                    if (onlineOnly) {
                        searchPlaceOnline(searchString);
                    }

                } else {
                    // else, the request failed and we should just alert the user
                    String errorMessage = getString(R.string.error_message_search_error);
                    // Codes 3 and 12 pick the no-connection and too-many-results texts; other
                    // codes keep the generic error.
                    if (error == 3) {
                        errorMessage = getString(R.string.error_message_no_internet_connection_available);
                    } else if (error == 12) {
                        errorMessage = getString(R.string.error_message_too_many_results);
                    }
                    mActivity.showAlertDialog(errorMessage);
                }
            }

            @Override
            public void onResults(HSFResultSet resultSet) {
                // Search time is reported before the isAdded check, so it is recorded even if the
                // fragment has left.
                searchEndTime = System.currentTimeMillis();
                long diffTime = searchEndTime - searchStartTime;
                boolean isConnected = mConnectionChecker.isConnected();
                analytics.getAnalyticsTracker().trackSearchTime(diffTime, isConnected);

                if (!isAdded()) {
                    return;
                }
                
                if (resultSet == null || resultSet.getCount() <= 0) {
                    // no hotspot or location found based on the search string so not an error
                    if (onlineOnly) {
                        searchPlaceOnline(searchString);
                    } else {
                        mActivity.showAlertDialog(getString(R.string.error_message_geo_location_search_failed));
                    }
                } else {
                    onSearchResults(resultSet);
                }
            }
        };



        // rerun search on the given search string
        HotspotFinderState.getInstance().selectHotspot(-1L, (BaseActivity) getActivity());
        // true selects installed datasets and false the online service, which is how
        // searchPlaceOnline's false reaches the online stage.
        SearchSource sourceType = SearchSource.SSOnlineService;
        if (onlineOnly) {
            sourceType = SearchSource.SSInstalledDatasets;
        }
        // The selection is cleared, the list is set to show results and progress is shown before
        // the request goes out; the start time is stamped last, right before the call.
        hotspotList.showResults(true);
        showProgress(getActivity().getString(R.string.progress_dialog_searching));
        searchStartTime = System.currentTimeMillis();
        mHsfLibrary.searchByTerm(searchString, sourceType, resultSetListener);
    }

    /**
     * Second stage of doTextSearch. Passing false selects the online service and makes an empty
     * result end in a dialog instead of another retry, so the chain stops after two searches.
     */
    private void searchPlaceOnline(final String query) {
        doTextSearch(query, false);
    }

    /**
     * Sets locationDialogShown so the negative button's searchNearMe(true) requests a fix instead
     * of reopening this dialog. The positive button opens the system location settings with
     * request code 200, and onActivityResult answers that with searchNearMe(false).
     */
    private void showEnableLocationDialog() {

        if(isAdded()) {
            locationDialogShown = true;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(R.string.location_title);
            alertDialog.setMessage(getString(R.string.location_settings_alert_body));
            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(i, 200);
                }
            });
            alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    searchNearMe(true);
                }
            });
            alertDialog.create().show();
        }
    }

    /**
     * AR version of the location dialog: code 201 brings the user back into startAugmentedReality,
     * and declining hides the progress that startAugmentedReality showed.
     */
    private void showEnableLocationForArDialog() {
        if(isAdded()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                getActivity());

            // Setting Dialog Title
            alertDialog.setTitle(R.string.location_title);

            // Setting Dialog Message
            alertDialog.setMessage(getString(R.string.location_settings_alert_body));

            alertDialog.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(i, 201);
                    }
                });

            alertDialog.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideProgress();
                    }
                });

            alertDialog.create().show();
        }
    }

    /**
     * Offline startup path. When location services are on, it centres the map on a fresh fix, or
     * on the saved MapViewState camera if none arrives; when they are off, nothing happens.
     */
    private void requestLocationUpdate(){
        if(LocationSettings.isLocationEnabled()) {
            locationProvider.requestLocation(new LocationTracker.UserLocationListener() {
                @Override
                public void onLocationUnavailable() {
                    if(isAdded()) {
                        restoreMapPosition();
                    }
                }

                @Override
                public void onLocationReceived(Location location) {

                    if(isAdded()) {
                        if (location != null) {
                            showLocationOnMap(location);
                        } else {
                            restoreMapPosition();
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes the location to SearchHistory on a new thread, then sends message 0 to resultsHandler
     * so the adapter reloads its history on the handler's thread. resultsHandler is created in
     * onCreateView, so this must not run before the view exists.
     */
    private void saveLocationAsync(final HSFGeoLocation location) {
        Runnable saveLocation = new Runnable() {
            @Override
            public void run() {
                SearchHistory.getInstance().addLocation(location);
                resultsHandler.sendEmptyMessage(0);
            }
        };
        Thread th = new Thread(saveLocation);
        th.start();
    }

    /**
     * Does nothing until the map is ready. Otherwise the near-me button switches to its tinted
     * icon, which resetNearMeIcon undoes when moveMapToLocation later moves elsewhere.
     */
    private void showLocationOnMap(Location location) {
        if (mapFragment != null && mapFragment.isMapReady()) {
            nearMeShowingActive = true;
            nearMeButton.setImageDrawable(nearMeActiveIcon);
            mapFragment.moveCameraTo(location);
        }
    }

    /**
     * @return if a subclass allows the finder options drawer to allow refining
     * of the finder content
     */
    public boolean allowsRefine() {
        return false;
    }

    /**
     * color is a color resource id resolved through ContextCompat; the whole call is skipped when
     * there is no context. resetDrawerIndicator undoes both the badge and the description.
     */
    public void showDrawerError(int color) {
      if(getContext() != null) {
          drawerToggle.setBadgeColor(ContextCompat.getColor(getContext(), color));
          drawerToggle.setBadgeVisible(true);
          if (actionBar != null) {
              actionBar.setHomeActionContentDescription(R.string.drawer_open_wifi_profile_error);
          }
      }
    }

    /**
     * On small screens the snackbar appears only while the map tab is current; on the list tab
     * nothing is shown.
     */
    public void showNoResultsFound() {
        if (ScreenUtils.isLargeScreen() || currentPage == 0) {
            showSnackbar(getResources().getString(R.string.error_message_no_results_found), Snackbar.LENGTH_SHORT);
        }
    }

    public void showNoArResults() {
        if(isAdded()) {
            mActivity.showAlertDialog(getActivity().getString(R.string.error_message_no_ar_results_found));
        }
    }

    /**
     * Skipped while map labels show or when there is no view. Otherwise it empties the shared
     * results, hides progress and keeps the indefinite snackbar in maxZoomSnackbar, so
     * dismissSnackbar can remove it on the next selection or valid zoom.
     */
    public void showMaxZoomMessage() {

        if (MapViewState.getInstance().isShowMapLabels() || !isAdded() || getView() == null){
            return;
        }

        HotspotFinderState.getInstance().applyResults(null, getContext());
        hideProgress();
        maxZoomSnackbar = showSnackbar(getResources().getString(R.string.max_zoom), Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Kept in noResultsSnackbar so dismissNoResultsSnackbar can close it early.
     */
    public void showRefineNoResults() {
        hideProgress();
        noResultsSnackbar = showSnackbar(getResources().getString(R.string.message_no_results_shown_refine_is_active), Snackbar.LENGTH_LONG);
    }

    /**
     * Prefers the location's bounding box, then its placemark. With neither, it returns before
     * resetNearMeIcon, so the near-me icon keeps its state.
     */
    protected void moveMapToLocation(HSFGeoLocation location) {

        if (mapFragment == null || !mapFragment.isMapReady()) {
            return;
        }

        // if location has a bounding box, then try to locate it or find some surrounding hotspots
        if (location.getNeRegionBound() != null && location.getSwRegionBound() != null) {
            mapFragment.animateToBounds(location.getNeRegionBound(), location.getSwRegionBound());
        } else if (location.getPlacemark() != null) {
            mapFragment.animateToLocationWithZoom(location.getPlacemark());
        } else {
            return;
        }

        resetNearMeIcon();
    }

    protected abstract void onSearchResults(HSFResultSet resultSet);

    protected abstract void onLocationResult(HSFGeoLocation location);

    /**
     * Returns true only when a small-screen pager was on the list tab and has been moved to the
     * map.
     */
    public boolean switchToMapTabIfNeeded() {
        if (!ScreenUtils.isLargeScreen() && currentPage == 1) {
            currentPage = 0;
            viewPager.setCurrentItem(0);
            return true;
        }

        return false;
    }

    /**
     * Show a Snackbar with the given message after a 250 ms delay
     *
     * @param message Message to show in the snackbar
     * @param duration Snackbar duration
     */
    public Snackbar showSnackbar(final String message, final int duration) {
        // The snackbar is built and returned at once but shown 250 ms later. Callers get null when
        // there is no view, so fields such as maxZoomSnackbar can hold null and are null-checked
        // before use.
        if (isAdded() && getView() != null) {
            final Snackbar snack = Snackbar.make(getView().findViewById(R.id.content_frame), message, duration);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isAdded()) {
                        snack.show();
                    }
                }

            }, 250);
            return snack;
        }
        return null;
    }

    /**
     * currentPage 1 means the list tab, so the subclass handles the location. Any other value,
     * including -1 on large screens, moves the map to it.
     */
    public void onLocationSelected(HSFGeoLocation location) {
        
        // auto collapse snackbar when next selection is made
        dismissSnackbar();

        if (currentPage == 1) {
            onLocationResult(location);
        } else {
            moveMapToLocation(location);
        }
    }

    /**
     * Hide the keyboard and close the filter drawer
     *
     * @return true if the drawer layout was closed.
     */
    public boolean hideKeyboard() {
        boolean status = false;
        if (isAdded()) {

            KeyboardUtils.hideKeyboard(getActivity());
            // refineContainer is the drawer view itself, so only an open refine drawer makes this
            // return true.
            if (drawerLayout.isDrawerOpen(refineContainer)) {
                drawerLayout.closeDrawers();
                status = true;
            }
        }

        return status;
    }

    /**
     * Collapse the search bar/menu
     * @return true if the search menu was actually collapsed
     */
    public boolean collapseSearch() {

        // Clears the query without submitting it before collapsing, so the next expansion starts
        // empty. Large screens iconify the view; others collapse the menu item and rebuild the
        // menu. The result says whether anything was actually collapsed.
        boolean status = false;
        if(isAdded()){

            if(searchView != null) {
                searchView.setQuery("", false);
            }

            KeyboardUtils.hideKeyboard(getActivity());

            if (ScreenUtils.isLargeScreen()) {
                if (searchView != null && !searchView.isIconified()) {
                    searchView.setIconified(true);
                    status = true;
                }
            } else {
                if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
                    searchMenuItem.collapseActionView();
                    getActivity().invalidateOptionsMenu();
                    status = true;
                }
            }
        }

        return status;
    }

    public String getCurrentSearchString() {
        return currentSearchString;
    }

    /**
     * Ensure the max zoom Snackbar is dismissed if shown.
     */
    public void dismissSnackbar() {

        if (maxZoomSnackbar != null && maxZoomSnackbar.isShown()) {
            maxZoomSnackbar.dismiss();
        }

    }

    public void dismissNoResultsSnackbar() {

        if (noResultsSnackbar != null && noResultsSnackbar.isShown()) {
            noResultsSnackbar.dismiss();
        }

    }

    public void resetDrawerIndicator() {
        drawerToggle.setBadgeVisible(false);
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(R.string.drawer_open);
        }
    }

    public void refreshHotspotList() {
        if (hotspotList != null) {
            hotspotList.refreshAdapter();
        }
    }

    /**
     * Startup decision tree. A pending action or a version-upgrade screen ends it; the
     * anonymous-usage dialog does not. If the finder is showing, map labels go off and the profile
     * status is refreshed. With data, it either replays a deferred text search (when the
     * show-user-location flag was set, which it clears) or starts a near-me search. Without data,
     * a connection receiver waits, a 3 second offline check is scheduled and the map is centred on
     * the user if possible.
     */
    public void startInitialSearch(SideMenuContainerActivity container) {

        if (container.showPendingAction()) {
            return;
        }

        if (container.handleVersionUpgrade()) {
            return;
        }

        if(settings.isAskAnonymousUsage()){
            container.showAnonymousUsageDialog();
        }

        if(container.isFinderShowing()){
            MapViewState state = MapViewState.getInstance();
            state.setShowMapLabels(false);
            container.updateProfileStatus();

            if (hasDatasetsAvailable()) {
                if(state.isShowUserLocation()) {
                    state.setShowUserLocation(false);

                    // run a deferred text search if there is one
                    if (pendingSearchQuery != null) {
                        searchLocationText(pendingSearchQuery);
                    }

                } else {
                    searchNearMe(true);
                }
            } else {
                // Registered once; a repeat call while the receiver is still alive adds no second
                // one.
                if (connectionReceiver == null) {
                    final IntentFilter filter = new IntentFilter("device_connection_status_update");
                    connectionReceiver = new ConnectionStatusReceiver();
                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(connectionReceiver, filter);
                }

                scheduleOfflineCheck();
                requestLocationUpdate();
            }
        }
    }

    public boolean getMapSearchInProgress(){
        return mapSearchInProgress;
    }

    /**
     * Saves the current tab as MapViewState's sort order, which onCreateView reads to reopen the
     * same pager page; cancelling the details runs the list's onResume again.
     */
    public void showHotspotDetails(HSFHotspot hs) {
        hideKeyboard();
        collapseSearch();
        ((SideMenuContainerActivity)getActivity()).refreshNotifications();
        DetailsNavigator.showDetailsWithListener(hs, (BaseActivity) getActivity(), new SideMenuContainerActivity.CancelListener() {
            @Override
            public void onCancel() {
                hotspotList.onResume();
            }
        });
        MapViewState.getInstance().setSortOrder(currentPage);
    }

    /**
     * Show the details for a variable length list of hotspots
     * @param list Hotspots to display
     */
    public void showHotspotDetailsList(ArrayList<HSFHotspot> list){
        hideKeyboard();
        collapseSearch();
        ((SideMenuContainerActivity)getActivity()).refreshNotifications();
        DetailsNavigator.showMultiHotspots(list, (BaseActivity) getActivity());
    }

    /**
     * Counterpart of showLocationOnMap; the button needs to exist, so this assumes onCreateView
     * has run.
     */
    public void resetNearMeIcon() {
        nearMeShowingActive = false;
        nearMeButton.setImageDrawable(nearMeIcon);
    }

    /**
     * Replays the location stored in HotspotFinderState, such as the one picked in the
     * multi-location dialog. It is added to history first. Coordinates then go to
     * onLocationSelected, and any other type runs a text search on its search string.
     */
    public void resumeSavedLocation() {
        HSFGeoLocation location = HotspotFinderState.getInstance().getGeoLocation();
        if (location != null) {
            saveLocationAsync(location);
            if (location.getType() == HSFGeoLocation.HSFGeoLocationType.GLTCoordinate) {
                onLocationSelected(location);
            } else {
                String searchText = location.getUniqueSearchString();
                setCurrentSearchString(searchText);
                runTextSearch(searchText);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Skipped until the menu has created the search view; the adapter gets the current query along
     * with the results.
     */
    public void updateSuggestions(ArrayList<HSFGeoLocation> locations){

        if (searchAdapter != null && searchView != null){
            searchAdapter.setResults(locations);
            searchAdapter.setQuery(searchView.getQuery());
        }
    }

    /**
     * onMapVisible and onHotspotsChanged both act only while map labels are showing and leave the
     * rest to handleMapResume.
     */
    public void onMapVisible() {
        if (MapViewState.getInstance().isShowMapLabels()) {
            handleMapResume();
        }
    }

    public void refreshRefineOptions() {
        refineFragment.resetFilters();
    }

    public void onHotspotsChanged() {
        if (MapViewState.getInstance().isShowMapLabels()) {
            handleMapResume();
        }
    }

    /**
     * Run by the result-set broadcast. It redraws the map and list from the shared state and
     * rebuilds the menu, so onPrepareOptionsMenu can reapply the filter icon.
     */
    protected void onResultSetChanged() {

        if (mapFragment != null) {
            mapFragment.refreshHotspots();
        }

        if (hotspotList != null) {
            hotspotList.loadHotspots();
        }

        if (isAdded()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Run by the selection broadcast so the map's info window and the list's highlighted row
     * follow the shared selection.
     */
    protected void onSelectedResultChanged() {
        if (mapFragment != null) {
            mapFragment.showSelectedInfoWindow();
        }

        if (hotspotList != null) {
            hotspotList.syncSelection();
        }
    }

    /**
     * Get the hotspots in the current map view and perform a search.
     * 
     * @param zoomIn setting this to true means that we're zooming in meaning we can
     * perform a bounded search and set a max zoom level. Setting zoomIn to false means that
     * we can't enforce those rules on an area search
     */
    public void performMapSearch(boolean zoomIn) {

        hideKeyboard();
        collapseSearch();

        // Nothing to do if the map is not ready or a map search is already running
        if (mapFragment == null || !mapFragment.isMapReady() || mapSearchInProgress) {
            return;
        }

        // zoomIn picks between bounded and free searches. Suppose, for example, the dimens gave
        // min 10 and max 14. A zoom of 12 moves the camera to 14 around its target and searches
        // nothing. A zoom of 10 or less clears the list and map and shows the max zoom message. A
        // zoom of 14 or more goes on to the search. Without zoomIn, anything below maxZoom only
        // hides progress.
        float newZoom = mapFragment.getCameraZoom();

        // Protect against searching outside of predefined zoom levels.
        if (zoomIn) {
            if (newZoom > minZoomForTextSearch && newZoom < maxZoomForTextSearch) {
                // hide the snackbar if it's being displayed
                dismissSnackbar();

                mapFragment.clearBounds();

                mapFragment.zoomToPosition(maxZoomForTextSearch, mapFragment.getCameraTarget());
                return;
            } else if (newZoom < maxZoomForTextSearch) {
                // too far out to search: clear the results and show the max zoom message
                hotspotList.clearList();
                mapFragment.clearMapState();
                showMaxZoomMessage();
                return;
            }

        } else if (newZoom < maxZoom) {
            hideProgress();
            return;
        }

        ResultSetListener resultListener = new ResultSetListener() {
            @Override
            public void onError(int error, String message) {
                hideProgress();

                if (error == 15) {
                    showSnackbar(getString(R.string.error_message_offline_datasets_not_installed), Snackbar.LENGTH_SHORT);
                } else {
                    String errorMessage = getString(R.string.error_message_search_error);
                    if (error == 3) {
                        errorMessage = getString(R.string.error_message_no_internet_connection_available);
                    } else if (error == 12) {
                        errorMessage = getString(R.string.error_message_too_many_results);
                    }
                    mActivity.showAlertDialog(errorMessage);
                }

                // Undoes the gesture lock and in-progress flag set before the request, and resets
                // the search string for the next search.
                mapFragment.enableMapGestures();
                mapSearchInProgress = false;
                setCurrentSearchString("");
            }

            @Override
            public void onResults(HSFResultSet resultSet) {

                // Results are applied to the shared state even when empty, replacing what it held
                // before.
                if (isAdded()) {
                    HotspotFinderState.getInstance().applyResults(resultSet, getContext());

                    if (resultSet == null || resultSet.getCount() <= 0) {
                        analytics.getAnalyticsTracker().trackAreaSearch(getCurrentSearchString(), 0);
                        // no hotspot found in the map area so not an error

                        hideProgress();
                        // For an empty result, an active filter message comes first, then the
                        // offline message, then the plain no-results snackbar.
                        if (SiteFilter.getInstance().hasActiveFilter()) {
                            showRefineNoResults();
                        } else if (!mConnectionChecker.isConnected()) {
                            showSnackbar(getString(R.string.toast_no_results_offline), Snackbar.LENGTH_SHORT);
                        } else {
                            showNoResultsFound();
                        }

                    } else {
                        analytics.getAnalyticsTracker().trackAreaSearch(getCurrentSearchString(), resultSet.getCount());
                        ((SideMenuContainerActivity)getActivity()).refreshNotifications();
                    }
                }

                // Cleared even when the fragment is no longer attached, so a later
                // performMapSearch isn't blocked.
                mapSearchInProgress = false;
                setCurrentSearchString("");
            }
        };

        // Find the view port bounds.
        Location northEastBound = mapFragment.getNorthEastLocation();
        Location southWestBound = mapFragment.getSouthWestLocation();
        // If either corner is missing, the search stops with an alert; nothing is cleared and no
        // progress is shown.
        if (northEastBound == null || southWestBound == null) {

            mActivity.showAlertDialog(getActivity().getString(R.string.unable_to_perform_map_search_please_provide_coordinates));
            setCurrentSearchString("");

        } else {
            // The old results and selection are wiped before the new search, so the map and list
            // don't show stale hotspots while it runs.
            HotspotFinderState.getInstance().applyResults(null, getContext());
            HotspotFinderState.getInstance().selectHotspot(-1L, getActivity());

            // determine which dataset source to use
            SearchSource sourceType = SearchSource.SSInstalledDatasets;
            if (mConnectionChecker.isConnected()){
                sourceType = SearchSource.SSOnlineService;
            }

            // display the progress dialog
            showProgress(getActivity().getString(R.string.progress_dialog_searching));

            // Clear hotspots and filters currently displayed
            hotspotList.showResults(true);
            mapFragment.clearMapState();

            // disable map gestures until search has finished
            mapFragment.disableMapGestures();

            mHsfLibrary.searchByArea(northEastBound, southWestBound, sourceType, resultListener);
            // Set only once a request has gone out; the early returns above leave it false.
            mapSearchInProgress = true;
        }
    }

    /**
     * true is the automatic path (startup, connection broadcast, a declined location dialog) and
     * false the user-driven one (button, return from settings). With true, disabled location
     * services get the enable dialog once, and a null fix then offers to type a search. With
     * false, a null fix falls back to the passive location and offers to move the map there, or
     * alerts when that is missing too.
     */
    public void searchNearMe(boolean lastKnownLocation) {
        // Hide keyboard, and collapse action bar view search, if appropriate
        hideKeyboard();
        collapseSearch();
        HotspotFinderState finderState = HotspotFinderState.getInstance();
        finderState.selectHotspot(-1L, (BaseActivity) getActivity());
        //check to see if location is enabled


        if (lastKnownLocation && !LocationSettings.isLocationEnabled() && !locationDialogShown) {
            showEnableLocationDialog();
        } else {
            locationProvider.requestLocation(new LocationTracker.UserLocationListener() {
                @Override
                public void onLocationUnavailable() {
                    if(isAdded()) {
                        mActivity.showAlertDialog(getString(R.string.progress_dialog_unable_to_obtain_users_location));

                        // force a reload to remove any spinners in the list
                        if (hotspotList != null) {
                            hotspotList.loadHotspots();
                        }
                    }
                }

                @Override
                public void onLocationReceived(final Location location) {

                    if(isAdded()) {
                        if (location == null) {
                            hideProgress();

                            AlertDialog alert;
                            if (lastKnownLocation) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                // Not cancelable, so the user has to take the enter-search button.
                                builder.setCancelable(false);
                                builder.setTitle(R.string.search_title);
                                builder.setMessage(R.string.no_location_dialog_nobackup_message);
                                builder.setPositiveButton(R.string.dialog_option_enter_search, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        expandSearchView();
                                    }
                                });
                                alert = builder.create();
                            } else {
                                final Location lastLocation = locationProvider.getPassiveLocation();
                                if (lastLocation == null) {
                                    mActivity.showAlertDialog(getString(R.string.progress_dialog_unable_to_obtain_users_location));
                                    // force a reload to remove any spinners in the list
                                    if (hotspotList != null) {
                                        hotspotList.loadHotspots();
                                    }
                                    return;
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setCancelable(false);
                                builder.setTitle(R.string.search_title);
                                builder.setMessage(R.string.no_location_message_last_location_known);
                                builder.setPositiveButton(R.string.dialog_option_last_location, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The map is checked again because it may have gone or not
                                        // be ready by the time the button is pressed.
                                        if (mapFragment != null && mapFragment.isMapReady()) {
                                            mapFragment.animateToLocation(lastLocation);
                                        } else {
                                            Timber.e("Unable to retrieve last known location");
                                            hideProgress();
                                        }
                                    }
                                });
                                alert = builder.create();
                            }
                            alert.show();
                        } else {
                            // starts the map tracking user's location
                            if (mapFragment != null && mapFragment.isMapReady()) {
                                showLocationOnMap(location);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Return from location settings: 200 retries near-me with false, which can't reopen the
     * dialog, and 201 restarts the AR flow, which checks the location setting again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            searchNearMe(false);
        } else if (requestCode == 201) {
            startAugmentedReality();
        }
    }

    /**
     * Registers the four local receivers against the activity; onDestroy unregisters the same
     * four.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter rsFilter = new IntentFilter("result_set_changed_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultSetReceiver, rsFilter);

        IntentFilter rFilter = new IntentFilter("selected_result_changed_action");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(selectedResultReceiver, rFilter);

        IntentFilter favouritesChangedFilter = new IntentFilter("favourites_changed_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(favouritesReceiver, favouritesChangedFilter);

        IntentFilter invalidateLVFilter = new IntentFilter("invalidate_listviews_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(invalidateListReceiver, invalidateLVFilter);

        // Get the maximum zoom level & text search zoom levels from dimens
        TypedValue zoom = new TypedValue();
        // Each dimen is read as a float through TypedValue with references resolved. The single
        // TypedValue is overwritten by every getValue call, so each float is copied out before the
        // next read.
        getResources().getValue(R.dimen.max_zoom, zoom, true);
        maxZoom = zoom.getFloat();
        getResources().getValue(R.dimen.max_zoom_for_text_search, zoom, true);
        maxZoomForTextSearch = zoom.getFloat();
        getResources().getValue(R.dimen.min_zoom_for_text_search, zoom, true);
        minZoomForTextSearch = zoom.getFloat();
    }

    private BroadcastReceiver resultSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onResultSetChanged();
        }
    };

    /**
     * Acts only while attached, because it casts getActivity to SideMenuContainerActivity.
     */
    private BroadcastReceiver favouritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isAdded()) {
                refreshHotspotList();

                if (mapFragment != null) {
                    mapFragment.refreshInfoWindow();
                }

                ((SideMenuContainerActivity)getActivity()).refreshNotifications();
            }
        }
    };

    private BroadcastReceiver selectedResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSelectedResultChanged();
        }
    };

    private BroadcastReceiver invalidateListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshHotspotList();
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.finder_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The fragment's own toolbar then becomes the activity's
        // support action bar, so actionBar refers to it from here on.
        View rootView = inflater.inflate(R.layout.finder_fragment_layout, null);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // set up the drawer toggle for the Action Bar
        actionBar =((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.side_menu_child_finder);
        }

        setHasOptionsMenu(true);

        // initialize the FAB
        nearMeButton = (FloatingActionButton) rootView.findViewById(R.id.near_me_button);
        // Two separate instances are created, so tinting the active one cannot change the normal
        // one; mutate keeps the tint off any state shared through the resource.
        nearMeIcon = VectorDrawableCompat.create(getResources(), R.drawable.fab_near_me, null);
        nearMeActiveIcon = VectorDrawableCompat.create(getResources(), R.drawable.fab_near_me, null);

        if (nearMeActiveIcon != null) {
            nearMeActiveIcon = DrawableCompat.wrap(nearMeActiveIcon);
            DrawableCompat.setTint(nearMeActiveIcon.mutate(), ContextCompat.getColor(getContext(), R.color.brand_color));
        }

        if (nearMeShowingActive) {
            nearMeButton.setImageDrawable(nearMeActiveIcon);
        } else {
            nearMeButton.setImageDrawable(nearMeIcon);
        }

        nearMeButton.setOnClickListener(v -> onNearMeClicked(v));

        MapViewState state = MapViewState.getInstance();

        // set up the fragments
        if (ScreenUtils.isLargeScreen()) {
            // Children are looked up by tag first, so a recreated view reuses fragments the child
            // manager already holds instead of adding new ones.
            FragmentManager fragmentManager = getChildFragmentManager();
            String mapTag = "BSGmaptag";
            mapFragment = (GoogleMapFragment) fragmentManager.findFragmentByTag(mapTag);

            if (mapFragment == null) {
                mapFragment = new GoogleMapFragment();
            }

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.map_content_frame, mapFragment, mapTag);
            transaction.commit();

            // set up the hotspot list fragment
            FragmentManager listFragmentManager = getChildFragmentManager();
            String listTag = "HotspotListTag";
            hotspotList = (HotspotListFragment) listFragmentManager.findFragmentByTag(listTag);

            if (hotspotList == null) {
                hotspotList = new HotspotListFragment();
            }
            FragmentTransaction listTransaction = getChildFragmentManager().beginTransaction();
            listTransaction.replace(R.id.list_content_frame, hotspotList, listTag);
            listTransaction.commit();

        } else {
            // set up the view pager
            FragmentManager fragmentManager = getChildFragmentManager();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                pagerAdapter = new FinderPagerAdapter(fragmentManager, 0);
            } else {
                pagerAdapter = new FinderPagerAdapter(fragmentManager, 1);
            }

            viewPager = (SwipeSelectableViewPager) rootView.findViewById(R.id.finder_view_pager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setSwipePagingEnabled(false);

            // Restores the tab that showHotspotDetails saved through MapViewState's sort order.
            currentPage = state.getSortOrder();
            viewPager.setCurrentItem(currentPage);
            viewPager.addOnPageChangeListener(this);

            tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.finder_tabs);

            tabLayout.setTabHint(0, getString(R.string.map_view_hint));
            tabLayout.setTabHint(1, getString(R.string.list_view_hint));

            tabLayout.setDistributeEvenly(true);
            tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.tab_indicator));
            tabLayout.setViewPager(viewPager);
        }

        // Reused when the view is recreated, because the field outlives the view.
        if (refineFragment == null) {
            refineFragment = new RefineFragment();
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.refine_layout, refineFragment);
        transaction.commit();

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.finder_drawer);
        drawerLayout.setScrimColor(ContextCompat.getColor(getContext(), R.color.translucent_black));
        refineContainer = (FrameLayout) rootView.findViewById(R.id.refine_layout);

        // The drawer callbacks blank the title while refine is open and restore it on close;
        // opening also collapses the search box, and closing hides the keyboard.
        drawerToggle = new BadgedDrawerToggle(getActivity(), drawerLayout, null, R.string.drawer_open, R.string.side_menu_child_finder) {

            @Override
            public void onDrawerClosed(View view) {
                if (isAdded() && actionBar != null) {
                    actionBar.setTitle(R.string.side_menu_child_finder);
                }

                hideKeyboard();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                analytics.getAnalyticsTracker().trackScreen("Refine");
                if (isAdded() && actionBar != null) {
                    actionBar.setTitle(R.string.empty_text);
                    collapseSearch();
                }
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerToggle.setBadgeVisible(false);

        // Created last here; onResume, onPrepareOptionsMenu and saveLocationAsync use these, so
        // they assume the view has been created.
        searchAdapter = new SearchLocationAdapter(getActivity(), 0);
        resultsHandler = new WeakAdapterHandler(searchAdapter);

        return rootView;
    }

    /**
     * Static and holding only a weak reference, so a queued message doesn't keep the adapter
     * alive. Its no-argument Handler binds to the looper of the creating thread, the UI thread in
     * onCreateView, so loadHistory runs there even though saveLocationAsync sends from a worker.
     */
    private static class WeakAdapterHandler extends Handler {
        private final WeakReference<SearchLocationAdapter> adapterRef;

        WeakAdapterHandler(SearchLocationAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchLocationAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.loadHistory();
            }
        }
    }

    /**
     * The receiver fields are set once at construction and never reassigned, so all four are
     * unregistered; any exception, such as a missing activity, is logged and ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (resultSetReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultSetReceiver);
            }

            if (selectedResultReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(selectedResultReceiver);
            }

            if (favouritesReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(favouritesReceiver);
            }

            if (invalidateListReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(invalidateListReceiver);
            }


        } catch (Exception e) {
            Timber.i("Failed to unregister receiver on Detach");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refine:
                if (drawerLayout != null && refineContainer != null) {
                    // With 5000 or more filtered hotspots and no active filter, the map's bounds
                    // are cleared before the refine drawer opens.
                    ArrayList<HSFHotspot> filteredSpots = HotspotFinderState.getInstance().getFilteredHotspots();
                    if (filteredSpots  != null && filteredSpots.size() >= 5000 && !SiteFilter.getInstance().hasActiveFilter()) {
                        clearMapZoom();
                    }
                    KeyboardUtils.hideKeyboard(getActivity());
                    drawerLayout.openDrawer(refineContainer);
                }
                return true;

            case R.id.action_map_resize:
                // Large-screen width toggle. Collapsing sets the list column to zero width and
                // hides the separator; expanding restores side_menu_width. The icon set here
                // matches the one onPrepareOptionsMenu picks from mapExpanded.
                int listWidth;
                View seperator = getView().findViewById(R.id.list_separator);
                if (mapExpanded) {
                    item.setIcon(R.drawable.ab_map_contract);
                    listWidth = 0;
                    seperator.setVisibility(View.GONE);
                    mapExpanded = false;
                } else {
                    item.setIcon(R.drawable.ab_map_expand);
                    listWidth = (int) getResources().getDimension(R.dimen.side_menu_width);
                    seperator.setVisibility(View.VISIBLE);
                    mapExpanded = true;
                }

                if(getView() != null) {
                    FrameLayout listFrame = (FrameLayout) getView().findViewById(R.id.list_content_frame);
                    LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(listWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    listFrame.setLayoutParams(listParams);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Matches onResume's startLocationUpdates and drops the connection receiver, so a broadcast
     * can't start a search while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        locationProvider.stopLocationUpdates();

        try {
        if (connectionReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        } catch(Exception e){
            connectionReceiver = null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs on every menu invalidation, which several methods here trigger, so the search view,
        // its listeners and adapter are wired again each time and searchView and searchMenuItem
        // are refreshed.
        if(isAdded()) {
            if (SiteFilter.getInstance().hasActiveFilter()) {
                MenuItem refineItem = menu.findItem(R.id.action_refine);
                if (refineItem != null) {
                    refineItem.setIcon(R.drawable.action_bar_filter_active);
                }
            }

            if (ScreenUtils.isLargeScreen()) {
                MenuItem resizeItem = menu.findItem(R.id.action_map_resize);
                if (resizeItem != null) {
                    resizeItem.setIcon(mapExpanded ? R.drawable.ab_map_expand : R.drawable.ab_map_contract);
                }
            }

            searchMenuItem = menu.findItem(R.id.action_text_search);

            if (searchMenuItem != null) {

                searchView = (LocationSearchView)searchMenuItem.getActionView();

                if (ScreenUtils.isLargeScreen()) {
                    // Returning false blocks action-view expansion and collapse, so on large
                    // screens only setIconified in expandSearchView and collapseSearch drives the
                    // search view.
                    searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return false;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            return false;
                        }
                    });
                } else {
                    // Small screens hide the refine item while the search field is expanded and
                    // bring it back, with a menu rebuild, on collapse.
                    final MenuItem refineItem = menu.findItem(R.id.action_refine);

                    searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {

                            if (refineItem != null) {
                                refineItem.setVisible(false);
                            }

                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {

                            if (refineItem != null) {
                                refineItem.setVisible(true);
                            }

                            getActivity().invalidateOptionsMenu();

                            return true;
                        }
                    });
                }

                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                searchView.setIconifiedByDefault(true);
                searchView.setQueryHint(getString(R.string.search_bar_hint_search_here));
                searchView.setIconified(true);
                searchView.setFocusable(false);
                searchView.clearFocus();
                searchView.setAdapter(searchAdapter);

                // Without the text-search flag no query listener is set, so submitting and typing
                // trigger nothing here; suggestion clicks are still handled below.
                if (featureFlags.isTextSearchEnabled()) {
                  searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                      if (query != null && !query.isEmpty()) {
                        setCurrentSearchString(query);
                        searchLocationText(query);
                        collapseSearch();
                      }
                      textSearchPending = false;
                      return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {

                      // Three or more characters fetch suggestions: "Tor" does, while "To" clears
                      // them and resets the throttle. Returning false lets the SearchView continue
                      // with its default handling.
                      if (newText.length() > 2) {
                        if (isAdded() && !textSearchPending) {
                          textSearchPending = true;
                          fetchPlaceSuggestions(newText);
                        }
                      } else {
                        searchAdapter.setResults(null);
                        textSearchPending = false;
                      }

                      return false;
                    }
                  });
                }

                searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        SearchLocationAdapter.SearchLocationItem sugg = (SearchLocationAdapter.SearchLocationItem) searchAdapter.getItem(position);
                        if (sugg != null) {
                            HSFGeoLocation location = sugg.getLocation();

                            if (location != null) {
                                HotspotFinderState.getInstance().selectHotspot(-1L, (BaseActivity) getActivity());

                                // A search-string suggestion is resubmitted through setQuery with
                                // submit true, which reaches onQueryTextSubmit when that listener
                                // is set; a coordinate suggestion goes straight to
                                // onLocationSelected.
                                if (location.getType() == HSFGeoLocation.HSFGeoLocationType.GLTSearchString) {
                                    searchView.setQuery(location.getUniqueSearchString(), true);
                                } else if (location.getType() == HSFGeoLocation.HSFGeoLocationType.GLTCoordinate) {
                                    collapseSearch();
                                    hotspotList.showResults(false);
                                    onLocationSelected(location);
                                }

                                // Runs for both types, which also collapses the search and resets
                                // the suggestion throttle.
                                setCurrentSearchString(location.getUniqueSearchString());
                            }
                        }
                    }
                });

                // 150 ms after the menu is prepared, the search box is collapsed again, so a
                // rebuilt menu starts with it closed.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                collapseSearch();
                            }
                        }, 150
                );
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Needs onCreateView to have run, since searchAdapter is created there; the keyboard is hidden
     * after 150 ms instead of at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        analytics.getAnalyticsTracker().trackScreen("Find Hotspots");
        locationProvider.startLocationUpdates();
        searchAdapter.loadHistory();

        new Handler().postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }, 150);

        if (MapViewState.getInstance().isShowMapLabels()) {
            handleMapResume();
        }
    }

    /**
     * The only place a user's tab change updates currentPage; going back to the map refreshes its
     * info window and cached-map warning.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;

        if (position == 0) {
            // When the user changes the current pager to the map
            if (mapFragment != null) {
                mapFragment.warnCachedMapsUnavailable();
                mapFragment.refreshInfoWindow();
            }
        }
    }

    public void searchLocationText(final String locationText) {

        hideKeyboard();
        collapseSearch();

        // Blank or pattern-failing text is rejected with an alert before anything is deferred or
        // sent.
        if(StringUtils.isBlank(locationText) || !matchesSearchPattern(locationText)){
            hideProgress();
            mActivity.showAlertDialog(getActivity().getString(R.string.error_message_invalid_search_term));
            return;
        }

        // keep the query and run it later
        MapViewState state = MapViewState.getInstance();
        // While map labels show, the query is stored in pendingSearchQuery and nothing is
        // searched; a later call that does search clears it.
        if (state.isShowMapLabels()) {
            pendingSearchQuery = locationText;
            return;
        }

        pendingSearchQuery = null;
        GeoLocationListener geoListener = new GeoLocationListener() {
            @Override
            public void onError(int error, String message) {
                if (!isAdded()) {
                    return;
                }
                hideProgress();

                // 15 gets the datasets snackbar and 10 the invalid-term text. 14 gets the
                // geo-location-failed text when connected. Offline, 14 gets the offline
                // invalid-term text and switches MapViewState to list view, but only the first
                // time: a second offline 14 finds list view already on and keeps the generic text.
                if (error == 15) {
                    showSnackbar(getString(R.string.error_message_offline_datasets_not_installed), Snackbar.LENGTH_SHORT);
                } else {
                    String errorMessage = getString(R.string.error_message_search_error);
                    if (error == 10) {
                        errorMessage = getString(R.string.error_message_invalid_search_term);
                    } else if (error == 14) {
                        if (mConnectionChecker.isConnected()) {
                            errorMessage = getActivity().getString(R.string.error_message_geo_location_search_failed);
                        } else if (!MapViewState.getInstance().isListView()) {
                            errorMessage = getActivity().getString(R.string.error_message_invalid_search_term_offline);

                            MapViewState.getInstance().setListView(true);
                        }
                    }

                    mActivity.showAlertDialog(errorMessage);
                }
            }

            @Override
            public void onLocations(ArrayList<HSFGeoLocation> hsfGeoLocations) {
                // Search time is recorded before the isAdded check, so it is reported even after
                // detach.
                searchEndTime = System.currentTimeMillis();
                boolean isConnected = mConnectionChecker.isConnected();
                long diffTime = searchEndTime - searchStartTime;
                analytics.getAnalyticsTracker().trackSearchTime(diffTime, isConnected);

                if (!isAdded()) {
                    return;
                }

                if (hsfGeoLocations == null || hsfGeoLocations.isEmpty()) {
                    hideProgress();

                    String errorMessage = getActivity().getString(R.string.error_message_geo_location_search_failed);
                    if (!isConnected && !MapViewState.getInstance().isListView()) {
                        errorMessage = getActivity().getString(R.string.error_message_invalid_search_term_offline);

                        MapViewState.getInstance().setListView(true);
                    }

                    mActivity.showAlertDialog(errorMessage);

                } else {

                    // A single match is used directly. It is saved to history and, when online,
                    // shown on the map or list; offline, its search string goes through
                    // runTextSearch against installed datasets. Several matches are stored in
                    // HotspotFinderState for a picker: a dialog on large screens, whose positive
                    // finish replays the choice through resumeSavedLocation, or an activity
                    // started with request code 999 elsewhere.
                    if (hsfGeoLocations.size() == 1) {

                        HSFGeoLocation selectedLocation = hsfGeoLocations.get(0);
                        saveLocationAsync(selectedLocation);

                        HotspotFinderState.getInstance().selectHotspot(-1L, (BaseActivity) getActivity());
                        if (isConnected) {
                            onLocationSelected(selectedLocation);
                        } else {
                            // offline: run a text search with the location's search string
                            String searchText = selectedLocation.getUniqueSearchString();
                            setCurrentSearchString(searchText);
                            runTextSearch(searchText);
                        }
                    } else {
                        hideProgress();

                        HotspotFinderState.getInstance().setGeoLocations(hsfGeoLocations);

                        if (ScreenUtils.isLargeScreen()) {
                            MultiLocationsFragment multiLocations = new MultiLocationsFragment();
                            multiLocations.setListener(new OnFinishListener() {
                                @Override
                                public void onFinished(boolean resultSelected) {

                                    if (resultSelected) {
                                        resumeSavedLocation();
                                    }
                                }
                            });
                            multiLocations.show(getActivity().getSupportFragmentManager(), "MultiLocationsFragment");
                        } else {
                            Intent intent = new Intent(getActivity(), MultiLocationsActivity.class);
                            getActivity().startActivityForResult(intent, 999);
                        }
                    }
                }
            }
        };

        // clear the selected hotspot
        HotspotFinderState.getInstance().selectHotspot(-1L, (BaseActivity) getActivity());
        // Place searches pass false to showResults, while doTextSearch and performMapSearch pass
        // true.
        hotspotList.showResults(false);
        showProgress(getActivity().getString(R.string.progress_dialog_searching));
        searchStartTime = System.currentTimeMillis();
        mHsfLibrary.searchGeoLocations(locationText, locationProvider.getLastLocation(), "YOUR_GOOGLE_PLACES_API_KEY", this.getString(R.string.google_place_language_code), geoListener);
    }

    /**
     * Reapplies the title, tab binding, list layout, refine labels and map clusters; each part is
     * null-checked, so it works on either screen size.
     */
    public void restoreLayout() {

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.side_menu_child_finder);
        }

        if (tabLayout != null && viewPager != null) {
            tabLayout.setViewPager(viewPager);
        }

        if (hotspotList != null) {
            hotspotList.refreshLayout();
        }

        if (refineFragment != null) {
            refineFragment.updateLabels();
        }
        if (mapFragment != null) {
            mapFragment.refreshClusterItems();
        }
    }

    public void clearMapZoom() {
        if (mapFragment != null) {
            mapFragment.clearBounds();
        }
    }
    
    /**
     * Progress is shown before location services are checked. When they are off, the dialog's
     * negative button hides it; a missing or unavailable fix hides it here before alerting.
     * Otherwise searchAroundLocation takes over.
     */
    public void startAugmentedReality() {

        if(isAdded()) {
            showProgress(getActivity().getString(R.string.loading));
            final boolean isLocationEnabled = LocationSettings.isLocationEnabled();
            if(!isLocationEnabled ){
                showEnableLocationForArDialog();
                return;
            }

            hideKeyboard();
            collapseSearch();
            locationProvider.requestLocation(new LocationTracker.UserLocationListener() {
                @Override
                public void onLocationUnavailable() {
                    if(isAdded()) {
                        hideProgress();
                        mActivity.showAlertDialog(getActivity().getString(R.string.no_user_location_found_unable_to_continue_to_augmented_reality_));
                    }
                }

                @Override
                public void onLocationReceived(Location location) {

                    if(isAdded()) {
                        if (location == null) {
                            hideProgress();
                            mActivity.showAlertDialog(getActivity().getString(R.string.no_user_location_found_unable_to_continue_to_augmented_reality_));
                        } else {
                            searchAroundLocation(location);
                        }
                    }
                }
            });
        }
    }

    /**
     * Setting the string also collapses the search box, hides the keyboard and resets the
     * suggestion throttle, so callers get these side effects even when map searches pass an empty
     * string.
     */
    public void setCurrentSearchString(String query){
        this.currentSearchString = query;
        collapseSearch();
        hideKeyboard();
        textSearchPending = false;
    }
}
