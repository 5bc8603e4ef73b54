/*
 * Shows the details screen for the hotspot held by HotspotFinderState. The top is a collapsing app
 * bar with a map, and below it a scrolling list with the name, address, distance, action buttons
 * and info rows. The map loads on its own schedule while the app bar is laid out. Each path sets
 * its own flag (mapReady or viewLaidOut), and whichever finishes second calls populateMap to add
 * the marker, apply the stored map type, maybe request a route and move the camera. Scroll and
 * app-bar offset callbacks pin the name, fade the address and distance, and show the toolbar
 * directions item near full collapse. Favourite state is re-read on start and after each toggle to
 * refresh the button and the marker's info window.
 */
package com.zaldalin.fac.finder.details.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.finder.DirectionsLauncher;
import com.zaldalin.fac.finder.DistanceUtils;
import com.zaldalin.fac.finder.FavouritesManager;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.details.HotspotLabels;
import com.zaldalin.fac.finder.details.items.DetailsItem;
import com.zaldalin.fac.finder.maps.ClusterRenderer;
import com.zaldalin.fac.finder.reportaproblem.ReportAProblemActivity;
import com.zaldalin.fac.finder.search.DistanceFormatter;
import com.zaldalin.fac.finder.streetview.StreetViewActivity;
import com.zaldalin.fac.settings.models.PreferenceConstants;
import com.zaldalin.fac.utils.BsgNestedScrollView;
import com.zaldalin.fac.utils.FixAppBarLayoutBehavior;
import com.zaldalin.fac.utils.ToastHelper;
import com.zaldalin.fac.utils.dialer.PhoneDialer;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.zaldalin.fac.utils.location.LocationTracker;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.utils.share.ClipboardHelper;
import com.zaldalin.fac.utils.share.ShareDialog;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.CoreServiceHolder;
import com.zaldalin.fac.di.UiFactories;
import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import flavor.BuildFlavor;
import flavor.ConsentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for the map, marker clicks, app-bar offsets, scroll changes, app-bar layout
 * changes and route results, so the same fields are read and written from all of these callbacks.
 */
public class DetailsFragment extends BaseDialogFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMapClickListener, AppBarLayout.OnOffsetChangedListener, BsgNestedScrollView.OnScrollChangeListener, View
		.OnLayoutChangeListener, RoutingListener {
	private final Context context;
	private LayoutInflater inflater;
	private MarkerInfoWindowAdapter infoWindowAdapter;
	/**
	 * Set once the app bar's first global layout has finished; together with mapReady it decides
	 * which callback runs populateMap.
	 */
	private boolean viewLaidOut = false;
	/**
	 * Set in onMapReady; if the view is already laid out, populateMap runs there instead.
	 */
	private boolean mapReady = false;
	private HSFHotspot hotspot;
	private View mapMask;
	private View toolbarGradient;
	private DetailsAppBarLayout appBar;
	private GoogleMap map;
	/**
	 * The route drawn on the map, kept so a later routing result can remove it before drawing its
	 * own.
	 */
	private Polyline routePolyline;
	private Marker marker;
	/**
	 * Set by onMarkerClick and cleared by the next map click or by populateMap, so the map click
	 * that follows a marker tap does not re-expand the app bar.
	 */
	private boolean markerClicked;
	private BsgNestedScrollView scrollView;
	private FrameLayout nameWrapper;
	private TextView addressView;
	private TextView distanceView;
	/**
	 * Measured height of the address view, captured after first layout; onScrollChange subtracts
	 * it so the distance starts fading only after the address has scrolled past.
	 */
	private int addressHeight;
	private CoordinatorLayout coordinator;
	/**
	 * Latest app-bar offset, zero or negative, stored even when detached because onLayoutChange
	 * adds it to its height correction.
	 */
	private int appBarOffset;
	/**
	 * True whenever the app bar is off its fully expanded position; the map click and sticky name
	 * handlers branch on it.
	 */
	private boolean appBarScrolled;
	private View anchor;
	private MenuItem directionsItem;
	/**
	 * Stays null when no hotspot is found in onCreateView; populateMap checks for null before
	 * using it.
	 */
	private DistanceFormatter distanceInfo;
	private final LocationTracker locationProvider;
	/**
	 * Created on first share and cleared in onDestroyView, so each new view builds its dialog
	 * against the current activity.
	 */
	private ShareDialog shareHelper;
	private final ClusterRenderer markerIcons;
	private DetailsCollapsingToolbarLayout collapsingToolbar;
	private final BuildFlavor appServices;
	private final ConsentManager featureFlags;

	/**
	 * Public no-argument constructor the framework uses when it recreates the fragment; it pulls
	 * each dependency from the app-wide holders and passes them to the injecting constructor.
	 */
	public DetailsFragment() {
		this(AppContext.getAppContext(), CoreServiceHolder.getCoreService(), UiFactories.createDefaultUiFactory(),
				UiFactories.createFeatureFlags());
	}

	/**
	 * Builds markerIcons from appServices right away, so appServices must be non-null when this
	 * runs.
	 */
	@SuppressLint("ValidFragment")
	public DetailsFragment(Context context, LocationTracker locationProvider, BuildFlavor appServices,
	                       ConsentManager featureFlags) {
		this.context = context;
		this.locationProvider = locationProvider;
		this.appServices = appServices;
		this.featureFlags = featureFlags;
		markerIcons = appServices.createMapsController();
	}

	/**
	 * Sets how far the scroll view may scroll. A wrapper taller than the window gives max(content
	 * - range, appBar - range), otherwise max(0, content - range). Example: wrapper 1500 in window
	 * 1800, content 1200, range 600 gives 600; wrapper 2400, content 2000, appBar 900, range 600
	 * gives max(1400, 300) = 1400.
	 */
	private void updateMaxScrollRange() {
		if (getView() == null)
			return;

		int windowHeight = getWindowHeight();
		FrameLayout wrapperLayout = getView().findViewById(R.id.wrapper);
		wrapperLayout.setMinimumHeight(windowHeight);
		View content = getView().findViewById(R.id.scroll_content);
		int wrapperOffset = wrapperLayout.getHeight() > windowHeight ? content.getHeight() - appBar.getTotalScrollRange() :
			0;
		int toNumber = wrapperLayout.getHeight() > windowHeight ? appBar.getHeight() : content.getHeight();
		int maxScrollRange = Math.max(wrapperOffset, toNumber - appBar.getTotalScrollRange());
		scrollView.setMaxScrollRange(maxScrollRange);
	}

	/**
	 * Shows the directions item once the collapse passes the scrim trigger: with range 600 and
	 * trigger 150, offset -500 shows it (500 > 450) and -400 hides it.
	 */
	private void updateToolbarVisibility(int offset, int totalScrollRange, int scrimVisibleHeightTrigger) {
		boolean visible = Math.abs(offset) > totalScrollRange - scrimVisibleHeightTrigger;
		directionsItem.setVisible(visible);
	}

	@Override
	public void onRoutingSuccess(List<Route> routes, int shortestRouteIndex) {
		if (!isAdded() || map == null || routes.isEmpty()) {
			return;
		}
		if (routePolyline != null) {
			routePolyline.remove();
		}
		routePolyline = null;

		final PolylineOptions options = new PolylineOptions();
		options.color(ContextCompat.getColor(context, R.color.brand_color));
		options.width(10);
		Route route = routes.get(shortestRouteIndex);
		options.addAll(route.getPoints());
		routePolyline = map.addPolyline(options);
	}

	@Override
	public void onRoutingFailure(RouteException exception) {
		exception.getMessage();
	}

	@Override
	public void onRoutingStart() {
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
		appBarOffset = offset;

		if (!isAdded()) return;
		appBarScrolled = Math.abs(offset) > 0;

		final int scrimVisibleHeightTrigger = collapsingToolbar.getScrimVisibleHeightTrigger();
		final int totalScrollRange = appBar.getDetailsAppBarHeight();

		appBarLayout.post(() -> updateToolbarVisibility(offset, totalScrollRange, scrimVisibleHeightTrigger));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes while its view is rebuilt, so fields
		// set outside onCreateView outlive the view.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.base_details_layout, null);
		this.inflater = inflater;
		// The inflater is kept for addStreetViewRow and addReportProblemRow, which are called
		// later in this method.
		infoWindowAdapter = new MarkerInfoWindowAdapter(inflater);
		Toolbar toolbar;
		FloatingActionButton button;
		
		View mapFrame = view.findViewById(R.id.map_frame);
		CollapsingToolbarLayout.LayoutParams toolbarParams = ((CollapsingToolbarLayout
				.LayoutParams) mapFrame.getLayoutParams());
		// A parallax multiplier of 0.5 moves the map frame at half the scroll speed while the
		// toolbar collapses.
		toolbarParams.setParallaxMultiplier(0.5f);
		mapFrame.setLayoutParams(toolbarParams);
		collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
		mapMask = view.findViewById(R.id.google_map_mask);
		coordinator = view.findViewById(R.id.coordinator);
		appBar = view.findViewById(R.id.appbar);
		this.appBar.addOnLayoutChangeListener(this);
		toolbarGradient = view.findViewById(R.id.toolbar_gradient);
		// Starts fully transparent; animateMaskAndGradient fades it in once the map is populated.
		toolbarGradient.setAlpha(0);
		//set up map
		GoogleMapOptions mapOptions = new GoogleMapOptions();
		mapOptions.zoomControlsEnabled(false);
		// The map fragment is added as a child of this fragment; getMapAsync later calls
		// onMapReady on this object.
		final SupportMapFragment mapFragment = SupportMapFragment.newInstance(mapOptions);
		final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.google_map_fragment_container, mapFragment);
		transaction.commit();
		mapFragment.getMapAsync(this);

		//set up toolbar
		toolbar = view.findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.details_menu);
		directionsItem = toolbar.getMenu().findItem(R.id.action_details_directions);
		// Hidden at first; updateToolbarVisibility shows it as the app bar collapses.
		directionsItem.setVisible(false);
		toolbar.setOnMenuItemClickListener(item -> onToolbarItemSelected(item));
		toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
		toolbar.setNavigationContentDescription(R.string.back_button);
		toolbar.setNavigationOnClickListener(v -> onBackClicked(v));

		//set up main info
		scrollView = view.findViewById(R.id.scroll_view);
		scrollView.setOnScrollChangeListener(this);
		nameWrapper = view.findViewById(R.id.name_wrapper);
		anchor = view.findViewById(R.id.anchor);
		addressView = view.findViewById(R.id.address);
		distanceView = view.findViewById(R.id.distance);
		// Re-runs the scroll handler after every layout so the pinned name and the fades match the
		// current scroll position.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> onGlobalScrollLayout());

		// Finish the setup once the app bar has been laid out
		appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs once: the app bar is first collapsed to its starting offset, scrolling is
				// reset, and the address height is measured before the scroll range is worked out.
				// Then the listener is removed and the flag is set, so populateMap runs here only
				// if the map arrived first.
				setupAppBarBehavior();
				scrollView.setScrollY(0);
				// Remember the height of the address TextView
				TextView address = scrollView.findViewById(R.id.address);
				addressHeight = address.getHeight();
				updateMaxScrollRange();
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				viewLaidOut = true;
				if (mapReady) {
					// the map is ready as well, so populate it
					populateMap();
				}
			}
		});

		button = view.findViewById(R.id.details_button_directions);
		button.setImageResource(R.drawable.ic_details_directions);
		button.setOnClickListener(v -> onDirectionsClicked(v));
		HotspotFinderState finderState = HotspotFinderState.getInstance();
		// The hotspot is read from the shared finder state; when it is null the view is returned
		// with only the frame wired up, and populateMap later closes the activity on non-xlarge
		// screens.
		hotspot = finderState.getMapHotspot();

		if (hotspot == null) {
			return view;
		}

		//sticky name
		TextView stickyName = view.findViewById(R.id.sticky_name);
		if (!StringUtils.isBlank(hotspot.getName())) {
			stickyName.setText(hotspot.getName());
		}
		stickyName.setOnClickListener(v -> onStickyNameClicked(v));

		// Address
		String address = UiFactories.createDefaultUiFactory().getAddressFormatter(hotspot
				.getCountry()).format(hotspot, getBaseActivity());
		if (StringUtils.isBlank(address)) {
			addressView.setVisibility(View.GONE);
		}
		else {
			addressView.setText(address);
			// Long-pressing the address copies the formatted text shown.
			addressView.setOnLongClickListener(v -> copyAddress(address, v));
		}
		//distance
		distanceInfo = DistanceUtils.calculateDistanceInfo(hotspot.getCoordinate(), locationProvider
				.getLastLocation(), getActivity());
		// The distance text is only set for a positive distance; otherwise the view keeps its
		// layout content.
		if (distanceInfo.getDistance() > 0) {
			String distance = getString(R.string.callout_text_away, distanceInfo.getFormattedDistance(context));
			if (StringUtils.isBlank(distance)) {
				distanceView.setVisibility(View.GONE);
			}
			else {
				distanceView.setText(distance);
			}
		}

		//call button
		Button callButton = view.findViewById(R.id.details_call_button);
		Drawable callButtonDrawable = createBrandTintedImage(R.drawable.ic_details_call);
		callButton.setCompoundDrawablesWithIntrinsicBounds(null, callButtonDrawable, null, null);

		// If telephony is not available don't show the call button.
		PackageManager pm = context.getPackageManager();
		// The call button is hidden when there is no phone number or the device lacks telephony,
		// so callHotspot only runs with both present.
		if (StringUtils.isBlank(hotspot.getPhoneNumber()) || !pm.hasSystemFeature(PackageManager
				.FEATURE_TELEPHONY)) {
			callButton.setVisibility(View.GONE);
		}
		else {
			callButton.setOnClickListener(v -> callHotspot(v));
		}

		//fav button
		Button favButton = view.findViewById(R.id.details_fav_button);
		favButton.setOnClickListener(v -> onFavouriteClicked(v));

		//share button
		Button shareButton = view.findViewById(R.id.details_share_button);
		Drawable shareDrawable = createBrandTintedImage(R.drawable.ic_details_share);
		shareButton.setCompoundDrawablesWithIntrinsicBounds(null, shareDrawable, null, null);
		shareButton.setOnClickListener(v -> onShareClicked(v));

		ArrayList<DetailsItem> items = null;
		try {
			// A failure while building items is printed and leaves items null, so the screen still
			// shows the fixed street view and report rows.
			items = appServices.createDetailsView().buildItems(hotspot);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout content = view.findViewById(R.id.description_content);
		LinearLayout additionalContent = view.findViewById(R.id.additional_content);
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				View detailsRow = inflater.inflate(R.layout.details_info_row, null);
				LinearLayout row = detailsRow.findViewById(R.id.details_row);
				ImageView rowIcon = detailsRow.findViewById(R.id.details_row_icon);
				// The item's getPosition value is used as the icon's drawable resource.
				rowIcon.setImageResource(items.get(i).getPosition());
				TextView rowType = detailsRow.findViewById(R.id.details_row_text);
				rowType.setText(items.get(i).getText());
				Runnable action = items.get(i).getAction();

				if (action != null) {
					// The item's action is posted to a new Handler, so it runs after the click has
					// been handled; rows with an action also copy their text on long press.
					detailsRow.setOnClickListener(v -> new Handler().post(action));
					detailsRow.setOnLongClickListener(v -> onCopyRowLongClick(v));
				}
				else {
					// Rows without an action get a transparent background and no click handling.
					row.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
				}

				// DESCRIPTION items go to description_content; all other types go to
				// additional_content.
				if (items.get(i).getType() == DetailsItem.ItemType.DESCRIPTION) {
					content.addView(detailsRow);
				}
				else {
					additionalContent.addView(detailsRow);
				}
			}
		}

		// Street view is always added after the built rows, followed by the report row when its
		// flag is on, so these two stay at the end of the list.
		addStreetViewRow(additionalContent);

		if (featureFlags.isReportAProblemEnabled()) {
			addReportProblemRow(additionalContent);
		}

		appServices.getAnalyticsTracker().trackDetails(hotspot.getName());
		return view;
	}

	private void addReportProblemRow(LinearLayout additionalContent) {
		// Uses the inflater saved in onCreateView, so it must only be called after that field is
		// set.
		View detailsRow = inflater.inflate(R.layout.details_info_row, null);
		ImageView rowIcon = detailsRow.findViewById(R.id.details_row_icon);
		rowIcon.setImageResource(R.drawable.ic_details_rap);
		TextView rowType = detailsRow.findViewById(R.id.details_row_text);
		String reportProblemLabel = getString(R.string.details_report_a_problem);
		rowType.setText(reportProblemLabel);
		detailsRow.setOnClickListener(v -> onReportProblemClicked(v));
		additionalContent.addView(detailsRow);
	}

	private void addStreetViewRow(LinearLayout detailsContent) {
		// Same row layout as the built items, but with a fixed icon, label and click handler.
		View detailsRow = inflater.inflate(R.layout.details_info_row, null);
		ImageView rowIcon = detailsRow.findViewById(R.id.details_row_icon);
		rowIcon.setImageResource(R.drawable.ic_details_streetview);
		TextView rowType = detailsRow.findViewById(R.id.details_row_text);
		String streetViewLabel = getString(R.string.details_streetview);
		rowType.setText(streetViewLabel);
		detailsRow.setOnClickListener(v -> openStreetView(v));
		detailsContent.addView(detailsRow);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int
			bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// (top - bottom) is minus the height, so this equals oldHeight - newHeight: growing from
		// 800 to 900 gives -100, and with appBarOffset -300 the behaviour is moved to -400.
		int diffInLayoutHeight = (top - bottom) - (oldTop - oldBottom);
		if (diffInLayoutHeight != 0) {
			diffInLayoutHeight += appBarOffset;
			FixAppBarLayoutBehavior behavior = (FixAppBarLayoutBehavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams
					()).getBehavior();
			if (behavior != null) {
				behavior.setTopAndBottomOffset(diffInLayoutHeight);
				behavior.onNestedPreScroll(coordinator, appBar, null, 0, diffInLayoutHeight, new
						int[2], 1);
			}
			// Only recomputed when the height really changed, since unchanged layouts skip this
			// block.
			updateMaxScrollRange();
		}
	}

	@Override
	public void onMapClick(LatLng ignoredLatLng) {
		// A map tap re-expands a scrolled app bar unless a marker tap came just before; the flag
		// is cleared either way.
		if (appBarScrolled && !markerClicked) {
			appBar.setExpanded(true, true);
		}
		markerClicked = false;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Mirrors the check in the app bar's layout listener, so populateMap runs exactly when
		// both map and layout are ready.
		map = googleMap;
		mapReady = true;
		if (viewLaidOut) {
			populateMap();
		}
	}

	@Override
	public boolean onMarkerClick(final Marker clickedMarker) {
		if (getActivity() != null) {
			// The camera animation is posted to the UI thread; returning true consumes the event,
			// so the map's default centring and info window are skipped and the info window is
			// shown here instead.
			getActivity().runOnUiThread(() -> centerOnMarker(clickedMarker));
		}
		markerClicked = true;
		clickedMarker.showInfoWindow();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		appServices.getAnalyticsTracker().trackScreen("Details");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-reads favourite state on each start so a change made on another screen is reflected.
		updateFavouriteButton();
		// The offset listener is attached in onStart. As a result, offsets reported before the
		// first start do not reach onOffsetChanged.
		appBar.addOnOffsetChangedListener(this);
	}

	@Override
	public void onDestroyView() {
		// Cleared so share builds a new dialog for the next view's activity.
		shareHelper = null;
		super.onDestroyView();
	}

	@Override
	public void onRoutingCancelled() {
	}

	private void animateToMarker(Marker clickedMarker) {
		// Keeps the current zoom and tilt and resets the bearing to 0 while moving to the marker.
		map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(clickedMarker
				.getPosition().latitude, clickedMarker.getPosition().longitude), map.getCameraPosition().zoom, map
				.getCameraPosition().tilt, 0)));
	}

	private void updateFavouriteButton() {
		if (hotspot == null) {
			return;
		}
		if (getView() == null || !isAdded())
			return;

		// Starts from the outline star and the "favourite" description, then swaps both when the
		// hotspot is already a favourite; the info window is refreshed to match.
		final Button favButton = getView().findViewById(R.id.details_fav_button);
		Drawable starDrawable = createBrandTintedImage(R.drawable.ic_details_star);
		favButton.setContentDescription(getString(R.string.favourite_this_hotspot_content_desc));
		FavouritesManager favouritesManager = new FavouritesManager();
		boolean isFavourite = favouritesManager.isFavourite(hotspot);
		if (isFavourite) {
			favButton.setContentDescription(getString(R.string.unfavourite_this_hotspot_content_desc));
			starDrawable = VectorDrawableCompat.create(getResources(),
					R.drawable.ic_details_starred, null);
		}
		refreshInfoWindow(isFavourite);
		favButton.setCompoundDrawablesWithIntrinsicBounds(null, starDrawable, null, null);
	}

	private void refreshInfoWindow(boolean isFavourite) {
		// The adapter's favourite flag is updated first so a redrawn window uses it.
		if (infoWindowAdapter != null) {
			infoWindowAdapter.setFavourite(isFavourite);
		}

		if (marker != null && marker.isInfoWindowShown()) {
			// hide and then display info window again if it is showing
			marker.hideInfoWindow();
			marker.showInfoWindow();
		}
	}

	private void centerOnMarker(Marker clickedMarker) {
		animateToMarker(clickedMarker);
	}

	private void focusHotspot(HSFHotspot hotspot) {
		if (map == null || hotspot == null)
			return;
		// With an open info window the camera pans to the marker at the current zoom; otherwise it
		// jumps straight to the hotspot at zoom 17 with no tilt or bearing.
		if (marker != null && marker.isInfoWindowShown()) {
			animateToMarker(marker);
		}
		else {
			float minZoom = 17;
			CameraPosition cameraPosition = new CameraPosition(new LatLng(hotspot.getCoordinate()
					.getLatitude(), hotspot.getCoordinate().getLongitude()), minZoom, 0, 0);
			map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setAllGesturesEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setZoomGesturesEnabled(true);
		map.getUiSettings().setRotateGesturesEnabled(true);

		try {
			// My-location is enabled only when the permission check passes; a SecurityException
			// leaves the map without it.
			if (mPermissionsManager.hasLocationPermission()) {
				map.setMyLocationEnabled(true);
			}
		}
		catch (SecurityException e) {
			// Expected that this may error out when location permissions are
			// denied.
		}
	}

	private void setupAppBarBehavior() {
		// Starts the app bar partly collapsed by its full height minus the collapsed map height:
		// 900 and 300 give offset -600, leaving 300 of map visible.
		final int expandedTitleMarginBottom = appBar.getDetailsAppBarHeight() -
				getResources().getDimensionPixelSize(R.dimen.details_map_height_collapsed);
		FixAppBarLayoutBehavior behavior = (FixAppBarLayoutBehavior) ((CoordinatorLayout.LayoutParams)
				appBar.getLayoutParams()).getBehavior();
		if (behavior != null) {
			behavior.setTopAndBottomOffset(-expandedTitleMarginBottom);
			behavior.onNestedPreScroll(coordinator, appBar, null, 0, -expandedTitleMarginBottom, new
					int[2], 1);

			// With dragging disabled, the app bar moves only through scrolling and setExpanded
			// calls.
			behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
				@Override
				public boolean canDrag(AppBarLayout appBarLayout) {
					// never allow the app bar to be dragged
					return false;
				}
			});
			// Runs only when the behaviour exists, so the camera is positioned after the starting
			// collapse.
			focusHotspot(hotspot);
		}
	}

	private void populateMap() {
		// Both the map and the hotspot are needed; on xlarge screens the fragment stays open,
		// otherwise the host activity is closed.
		if (map == null || hotspot == null) {
			// nothing to show, so close the activity when not on an xlarge screen
			if (!isXlarge() && getActivity() != null) {
				getActivity().finish();
			}
			return;
		}

		int res = markerIcons.iconResource(hotspot);
		final HotspotLabels hotspotLabels = appServices.createFinderDetailsHelper();
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(markerIcons.renderPlainIcon(res));
		TypedValue anchorX = new TypedValue();
		final float x;
		final float y;
		// Marker anchor fractions are read from dimension resources as raw floats.
		getResources().getValue(R.dimen.map_marker_anchor_x, anchorX, true);
		x = anchorX.getFloat();
		TypedValue anchorY = new TypedValue();
		getResources().getValue(R.dimen.map_marker_anchor_y, anchorY, true);
		y = anchorY.getFloat();

		marker = map.addMarker(new MarkerOptions().position(new LatLng(hotspot.getCoordinate().getLatitude(),
				hotspot
						.getCoordinate().getLongitude())).draggable(false).anchor(x, y).title(hotspotLabels.getName
				(hotspot))
				.snippet(hotspotLabels.getTypeLabel(hotspot, (BaseActivity) getActivity())).icon(icon));
		// Reset because a fresh marker has not been tapped yet.
		markerClicked = false;
		map.setInfoWindowAdapter(infoWindowAdapter);
		updateFavouriteButton();
		map.setOnMarkerClickListener(this);
		map.setOnMapClickListener(this);
		// Top padding keeps map controls and the camera centre clear of the area covered at the
		// top.
		int topPadding = getResources().getDimensionPixelSize(R.dimen.details_map_top_padding);
		map.setPadding(0, topPadding, 0, 0);

		map.setIndoorEnabled(false);
		SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
		int mapstyle = GoogleMap.MAP_TYPE_NORMAL;
		String mapPrefTypeKey = "pref_key_map_type";
		String defaultMapPrefValue = "0";
		// The stored preference is a number string used as an index into MapTypes, with "0" when
		// unset; SATELLITE and HYBRID map to their map types and every other value stays normal.
		String mapPref = prefs.getString(mapPrefTypeKey, defaultMapPrefValue);
		int mapPrefIntValue = Integer.parseInt(mapPref);
		PreferenceConstants.MapTypes mapType = PreferenceConstants.MapTypes.values()[mapPrefIntValue];
		if (mapType == PreferenceConstants.MapTypes.SATELLITE) {
			mapstyle = GoogleMap.MAP_TYPE_SATELLITE;
		}
		else if (mapType == PreferenceConstants.MapTypes.HYBRID) {
			mapstyle = GoogleMap.MAP_TYPE_HYBRID;
		}
		map.setMapType(mapstyle);

		// request a route when the hotspot is less than 10km away
		if (distanceInfo != null && distanceInfo.getDistance() < 10000) {
			// The route is drawn asynchronously in onRoutingSuccess.
			requestRoute();
		}
		focusHotspot(hotspot);

		// Runs last, so the mask fades only after the marker and camera are set.
		animateMaskAndGradient();
	}

	private void requestRoute() {
		Location lastLocation = locationProvider.getLastLocation();
		// Needs a last known location; without one no route is requested.
		if (hotspot != null && lastLocation != null) {
			final LatLng start = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
			final LatLng end = new LatLng(hotspot.getCoordinate().getLatitude(), hotspot.getCoordinate()
					.getLongitude());
			AbstractRouting.TravelMode travelMode = AbstractRouting.TravelMode.DRIVING;
			// Below 1500 the route is for walking, otherwise driving: 900 gives walking and 4000
			// gives driving.
			if (distanceInfo.getDistance() < 1500.0f) {
				travelMode = AbstractRouting.TravelMode.WALKING;
			}
			String googleMapsApiKey = "YOUR_GOOGLE_MAPS_API_KEY";
			Routing.Builder routeRequest = new Routing.Builder();
			routeRequest.withListener(this);
			routeRequest.travelMode(travelMode);
			routeRequest.waypoints(start, end);
			routeRequest.key(googleMapsApiKey);
			// The result arrives later through onRoutingSuccess or onRoutingFailure, since this
			// object is the listener.
			routeRequest.build().execute();
		}
	}

	private void animateMaskAndGradient() {
		if (!isAdded())
			return;
		// The mask fades out over 750 ms to reveal the map.
		int animationDuration = 750;
		androidx.core.view.ViewPropertyAnimatorCompat animator = ViewCompat.animate(mapMask);
		animator.alpha(0);
		animator.setDuration(animationDuration);
		animator.setListener(null);
		// The toolbar gradient is faded in only when not on an xlarge screen.
		if (!isXlarge()) {
			animator = ViewCompat.animate(toolbarGradient);
			animator.alpha(1);
			animator.setDuration(animationDuration);
			animator.setListener(null);
		}
	}

	private void toggleFavourite() {
		new FavouritesManager().toggleFavourite(hotspot);
		updateFavouriteButton();
		// On large screens a local broadcast tells other visible screens that favourites changed.
		if (ScreenUtils.isLargeScreen()) {
			// let other screens know that the favourites changed
			Intent intent = new Intent();
			intent.setAction("favourites_changed_action");
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}

	private void onReportProblemClicked(View v) {
		if (getActivity() == null) {
			return;
		}
		// Opens the report screen when connected; otherwise shows a dismissible no-connection
		// dialog.
		if (mConnectionChecker.isConnected()) {
			Intent intent = new Intent(getActivity(), ReportAProblemActivity.class);
			getActivity().startActivity(intent);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.error_message_no_internet_connection_available);
			builder.setCancelable(true);
			builder.setPositiveButton(
					android.R.string.ok,
					(dialog, id) -> dialog.cancel());
			builder.create().show();
		}
	}

	private void openStreetView(View v) {
		if (!isAdded())
			return;

		// The street view event is tracked before the connection check, so it is logged even when
		// offline.
		appServices.getAnalyticsTracker().trackStreetView(hotspot.getName());

		if (mConnectionChecker.isConnected()) {
			Intent intent = new Intent(getActivity(), StreetViewActivity.class);
			startActivity(intent);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.error_message_no_internet_connection_available);
			builder.setCancelable(true);
			builder.setPositiveButton(
					android.R.string.ok,
					(dialog, id) -> dialog.cancel());

			builder.create().show();
		}
	}

	private boolean onToolbarItemSelected(MenuItem item) {
		// Only the directions item is handled; returning false leaves other items to other
		// handlers.
		if (item.getItemId() == R.id.action_details_directions) {
			showDirections();
			return true;
		}
		return false;
	}

	private void onBackClicked(View v) {
		// On xlarge screens this is shown as a dialog and is dismissed; elsewhere the host
		// activity is closed.
		if (isXlarge()) {
			dismiss();
		}
		else {
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	private boolean onCopyRowLongClick(View view) {
		// Copies the text of the tapped row, as set from the item's getText.
		TextView rowType = view.findViewById(R.id.details_row_text);
		ClipboardHelper.copyToClipboard(rowType
				.getText().toString(), context);
		showToast(getString(R.string.copied_to_clipboard));
		return true;
	}

	private void onGlobalScrollLayout() {
		// Old coordinates are passed as 0 because onScrollChange ignores them.
		onScrollChange(scrollView, scrollView.getScrollX(), scrollView.getScrollY(), 0, 0);
	}

	private void onDirectionsClicked(View v) {
		showDirections();
	}

	private void onStickyNameClicked(View v) {
		// Only when the app bar is at its expanded position: it collapses the bar with animation
		// and recentres on the hotspot.
		if (!appBarScrolled) {
			appBar.setExpanded(false, true);
			focusHotspot(hotspot);
		}
	}

	private boolean copyAddress(String address, View v) {
		if (isAdded()) {
			ClipboardHelper.copyToClipboard(address, context);
			showToast(getString(R.string.copied_to_clipboard));
		}
		// Returns false, so the long click is not reported as consumed.
		return false;
	}

	private void callHotspot(View v) {
		// Call this hotspot and log this event
		appServices.getAnalyticsTracker().trackCall(hotspot.getName());
		PhoneDialer.dial(hotspot.getPhoneNumber(), context);
	}

	private void onFavouriteClicked(View v) {
		toggleFavourite();
	}

	private void onShareClicked(View v) {
		share();
	}

	private void showToast(String message) {
		ToastHelper.getInstance().show(context, message, Toast.LENGTH_SHORT);
	}

	@Override
	public void onScrollChange(BsgNestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
		if (!isAdded()) return;
		// The name wrapper follows the scroll but never sits above the anchor's top.
		nameWrapper.setTranslationY(Math.max(anchor.getTop(), y));
		y -= getResources().getDimensionPixelSize(R.dimen.details_top_padding);
		int distanceDifference = getResources().getDimensionPixelSize(R.dimen.details_address_padding);
		// Alpha is 1 minus the scrolled fraction, capped at 1 scrolled. Example: y 240, top
		// padding 40, address padding 100 gives 200/100 = 1 scrolled and address alpha 0. Then
		// subtracting addressHeight 60 gives 140, and with distance padding 200 that is 0.7
		// scrolled and distance alpha 0.3.
		float relativeOffset = Math.min(((float) y) / distanceDifference, 1);
		float translation = 1.0f - relativeOffset;
		addressView.setAlpha(translation);
		distanceDifference = getResources().getDimensionPixelSize(R.dimen.details_distance_padding);
		y -= addressHeight;
		relativeOffset = Math.min(((float) y) / distanceDifference, 1);
		translation = 1.0f - relativeOffset;
		distanceView.setAlpha(translation);
	}

	public void share() {
		// Without a hotspot a failure toast is shown and no dialog is created.
		if (hotspot == null) {
			showToast(getString(R.string.sorry_share_failed));
			return;
		}
		// The share dialog is created once per view and reused for later taps with the same hotspot.
		if (shareHelper == null) {
			shareHelper = new ShareDialog(getActivity(), hotspot);
		}
		shareHelper.showShareDialog();
	}

	public void showDirections() {
		// Like share, this shows a failure toast when there is no hotspot; otherwise
		// DirectionsLauncher handles the hotspot's coordinate and name.
		if (hotspot == null) {
			showToast(getString(R.string.sorry_directions_failed));
			return;
		}
		DirectionsLauncher.launch(appServices.getAnalyticsTracker(), hotspot
				.getCoordinate(), context, hotspot.getName());
	}
}
