/*
 * Shows the finder's filtered hotspots on an embedded Google map, grouping them with Clusterkraf,
 * drawing optional gradient ground overlays under the clusters and switching per-layer tile
 * overlays on or off from a background count check. onCreateView adds a SupportMapFragment and
 * asks for the map; onMapReady then builds the cluster manager, sets camera, map type and icons,
 * adds visible tile overlays and fades out a mask. Camera callbacks track whether the map is idle
 * and whether a gesture started the move; once it settles, updateVisibleContent restarts the
 * overlay checks and may ask the parent FinderFragment to search. New results come back through
 * refreshHotspots, which replaces the clustered points; Clusterkraf's callbacks then label
 * clusters, redraw ground overlays and reopen the selected info window. Selection lives in the
 * HotspotFinderState singleton and the auto-refresh and filter flags in MapViewState.
 */
package com.zaldalin.fac.finder.maps.views;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.BaseFragment;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.LatLngDistanceUtils;
import com.zaldalin.fac.finder.MapViewState;
import com.zaldalin.fac.finder.maps.MapLayers;
import com.zaldalin.fac.finder.maps.TotalCountChecker;
import com.zaldalin.fac.finder.maps.layer.TileLayer;
import com.zaldalin.fac.finder.search.DistanceFormatter;
import com.zaldalin.fac.finder.views.FinderFragment;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.settings.SettingsManager;
import com.zaldalin.fac.settings.models.PreferenceConstants;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import com.twotoasters.clusterkraf.ClusterPoint;
import com.twotoasters.clusterkraf.Clusterkraf;
import com.twotoasters.clusterkraf.ExternalCameraListener;
import com.twotoasters.clusterkraf.InputPoint;
import com.twotoasters.clusterkraf.OnInfoWindowClickDownstreamListener;
import com.twotoasters.clusterkraf.OnMarkerClickDownstreamListener;
import com.twotoasters.clusterkraf.Options;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment passes itself to the cluster manager as processing, marker click, info window click
 * and camera listener, and to the map as click listener, so these callbacks drive all refreshing
 * once the map exists.
 */
public class GoogleMapFragment extends BaseFragment implements
        OnMapReadyCallback, Clusterkraf.ProcessingListener,
        OnMarkerClickDownstreamListener, OnInfoWindowClickDownstreamListener, ExternalCameraListener, GoogleMap.OnMapClickListener {
    /**
     * Null until onMapReady hands over the map; most methods check it before touching the map.
     */
    private GoogleMap map;
    /**
     * Created lazily by ensureClusterManager once the map is set, then reused; clearMapState
     * empties it but keeps the instance.
     */
    private Clusterkraf clusterManager;
    private SupportMapFragment mapFragment;
    /**
     * Both gradient icons are built only when gradient coverage is enabled in settings, and
     * drawClusters reads them only under the same setting.
     */
    private BitmapDescriptor defaultIcon;
    private BitmapDescriptor amenityIcon;

    /**
     * Area for which results were last loaded; updateVisibleContent starts a search when the
     * visible region leaves it, and null always forces one.
     */
    private LatLngBounds loadedBounds;
    /**
     * Covers the map until onMapReady, then fadeOutMask hides it.
     */
    private ImageView maskView;
    /**
     * Set by marker and info window clicks and by the info window thread; refreshInfoWindow
     * re-shows it.
     */
    private Marker selectedMarker;
    /**
     * The list position of each layer is its tile overlay z-index, and ground overlays are placed
     * just above the last one.
     */
    private MapLayers overlayRegistry;

    // Timing of camera moves and the timer for the delayed refresh after a user move.
    private long cameraMoveStartTime = -1;
    /**
     * Time from onClusteringStarted to onClusteringFinished; over 2000 ms it makes isOverloaded
     * true.
     */
    private long lastMoveDuration = -1;
    /**
     * Replaced by resetTimer, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();

    // Fields used to keep track of the camera position
    private double latitude = 0;
    /**
     * Seeded from resources in onCreate, overwritten by setCamera and applied in
     * applyInitialCamera.
     */
    private double longitude = 0;

    /**
     * Zoom used by moveCameraTo and the animate methods; the 15 is replaced in onCreate.
     */
    private float moveZoom = 15;
    private float zoom = 0;
    private float tilt = 0;
    /**
     * Read from resources in onCreate; a user move that ends below this zoom drops the results
     * instead of searching.
     */
    private float maxZoom = 0;

    // Fields used to keep track of the hotspot locations and other data
    private ArrayList<InputPoint> hotspotItems = new ArrayList<>();

    // Ground overlays drawn around the clusters
    private ArrayList<GroundOverlay> groundOverlays = new ArrayList<>();

    // Set once the map is ready
    private boolean mapReady = false;

    // Distance units, used to re-push the items to the cluster manager when they change
    private PreferenceConstants.Units units = null;

    // Set while the fragment is paused
    private boolean paused = false;

    // Store the settings object for this instance
    private SettingsManager settings;

    /**
     * Supplies the marker options chooser given to the cluster manager.
     */
    private final flavor.BuildFlavor config;

    // Flag used to track if the camera is idle or moving
    private boolean cameraIdle = true;
    // Flag used to track if the user moved the map or if it was the app
    private boolean userMoved = false;

    public GoogleMapFragment() {
        // The system recreates fragments through this no-argument constructor, so it supplies the
        // default settings and UI factory.
        this(SettingsHolder.getSettings(), UiFactories.createDefaultUiFactory());
    }

    /**
     * Lets callers inject settings and the flavor config, which lint would otherwise flag on a
     * fragment.
     */
    @SuppressLint("ValidFragment")
    public GoogleMapFragment(SettingsManager settings, flavor.BuildFlavor config) {
        this.settings = settings;
        this.config = config;
    }

    /**
     * Grab the defined value for the clustering
     */
    private int getClusterGridSize() {
        // Returns the shorter screen side divided by a resource divisor, truncated to whole
        // pixels; for 1080x1920 and a divisor of 6 it gives 180 px as the join distance.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float screenPixelSize = outMetrics.widthPixels;

        // Taking the smaller side keeps the grid the same in portrait and landscape.
        if (screenPixelSize > outMetrics.heightPixels) {
            screenPixelSize = outMetrics.heightPixels;
        }

        TypedValue v = new TypedValue();

        AppContext.getAppContext().getResources().getValue(R.dimen.screen_division_for_clustering, v, true);
        float screenDiv = v.getFloat();

        return (int) (screenPixelSize / screenDiv);
    }

    /**
     *  Inform the finder to close the snackbar
     */
    private void notifyFinderMapMoved() {
        // Called on every move start so the finder's snackbar goes away when the camera moves.
        getFinderFragment().dismissSnackbar();
    }

    /**
     * We need to label the clusters to make sure we're displaying the icons and the hotspots correctly
     * (amenity overlays of amenity hotspots, etc.).
     */
    private void labelClusters() {
        // Labels are set only on clusters that have none yet, so a cluster keeps its first label.
        // Multi-point clusters become amenity_cluster if any member is an amenity, checked only
        // when the finder state has amenities, else default_cluster; single points become
        // offline_point, amenity_cluster or default_cluster. drawClusters picks ground overlay
        // icons from these labels.
        if(clusterManager.getCurrentClusters() == null) return;

        for (ClusterPoint cluster : clusterManager.getCurrentClusters()) {
            if (cluster.getLabel() == null) {
                cluster.setLabel("default_cluster");
                if (cluster.size() > 1) {
                    if(HotspotFinderState.getInstance().hasAmenities()) {
                        for (int j = 0; j < cluster.size(); j++) {
                            // The cast works because buildHotspotItems tags every InputPoint with
                            // the hotspot UID.
                            long currentUID = (Long) cluster.getPointAtOffset(j).getTag();
                            HSFHotspot currentHotspot = HotspotFinderState.getInstance().getHotspotByUid(currentUID);

                            if (currentHotspot != null) {
                                if (currentHotspot.isAmenity()) {
                                    cluster.setLabel("amenity_cluster");
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // This is a single item
                    long currentUID = (Long) cluster.getPointAtOffset(0).getTag();
                    HSFHotspot currentHotspot = HotspotFinderState.getInstance().getHotspotByUid(currentUID);

                    // A point whose hotspot is no longer in the finder state keeps
                    // default_cluster, as the label was set before the lookup.
                    if(currentHotspot == null) continue;
                    if (currentHotspot.isOffline()) {
                        cluster.setLabel("offline_point");
                    } else if (currentHotspot.isAmenity()) {
                        cluster.setLabel("amenity_cluster");
                    }
                }
            }
        }
    }

    /**
     * Needs a non-null map and an attached activity, because configureClusterManager reads display
     * metrics and the layout inflater.
     */
    private void ensureClusterManager() {
        if (clusterManager == null) {
            Options options = new Options();
            configureClusterManager(options);
            clusterManager = new Clusterkraf(map, options, null);
        }
    }

    private void applyInitialCamera() {
        // When connected, the auto-refresh flag makes the next onCameraIdle call onMapVisible
        // after this camera move; offline the finder is told at once, with no camera move.
        if(mConnectionChecker.isConnected()) {
            MapViewState.getInstance().setAutoRefresh(true);
            // Move the camera to the last known position
            setCamera(tilt, latitude, longitude, zoom);
        } else {
            // Let the finder show the last location
            getFinderFragment().onMapVisible();
        }
    }

    /**
     * Converts each filtered hotspot to an InputPoint at its coordinate; if the filtered list is
     * null the previous items stay.
     */
    private void buildHotspotItems() {
        ArrayList<HSFHotspot> allHotspots = HotspotFinderState.getInstance().getFilteredHotspots();

        if(allHotspots != null) {
            hotspotItems = new ArrayList<>(allHotspots.size());

            for (HSFHotspot hotspot : allHotspots) {
                LatLng latLng = new LatLng(hotspot.getCoordinate().getLatitude(),
                        hotspot.getCoordinate().getLongitude());
                hotspotItems.add(new InputPoint(latLng, hotspot.getUID()));
            }
        }
    }

    /**
     * Restarts the tile overlay count check for every layer, then decides whether the visible area
     * needs a new hotspot search.
     */
    private void updateVisibleContent() {
        for (TileLayer layer : overlayRegistry.getLayers()) {
            // An unfinished task for the layer is cancelled so an older region cannot overwrite
            // the result for the new one.
            if(layer.listener != null && layer.listener.getStatus() != AsyncTask.Status.FINISHED) {
                layer.listener.cancel(true);
            }
            // The corners are read here on the UI thread; the task only uses these copies in the
            // background.
            layer.listener = new OverlayUpdateTask(this, layer, getSouthWestLocation(), getNorthEastLocation());
            layer.listener.execute(null, null);
        }

        // Only search if slightly zoomed in to avoid trying to load too many hotspots at once
        if(userMoved && getCameraZoom() < maxZoom) {
            clearSelection();
            return;
        }

        LatLngBounds previous = loadedBounds;
        LatLngBounds current = map.getProjection().getVisibleRegion().latLngBounds;

        // Searches when no area is loaded, when either visible corner lies outside the loaded
        // bounds, or when overloaded; for a load of 40..42 N, a view reaching 42.1 N triggers a
        // search.
        if (previous == null || !previous.contains(current.northeast) || !previous
                .contains(current.southwest) || isOverloaded()) {
            // A visible selected hotspot suppresses the search unless overloaded, so the selection
            // stays on its loaded results.
            HSFHotspot selected = HotspotFinderState.getInstance().getSelectedHotspot();
            if(selected != null) {
                LatLng latLng = new LatLng(selected.getCoordinate().getLatitude(),
                        selected.getCoordinate().getLongitude());

                if(map.getProjection().getVisibleRegion().latLngBounds.contains(latLng) && !isOverloaded()) {
                    return;
                }
            }

            // Passes true for app-driven moves and false for user moves.
            getFinderFragment().performMapSearch(!userMoved);
        }
    }

    /**
     * Returns false when the map or item list is missing, letting refreshHotspots hide the
     * progress itself; otherwise the cluster manager replaces its points and reports back through
     * the processing callbacks.
     */
    private boolean pushItemsToClusterManager() {
        if(map == null || hotspotItems == null) return false;
        ensureClusterManager();
        clusterManager.replace(hotspotItems);

        return true;
    }

    /**
     * Adds a 256x256 tile provider for the layer at z-index equal to its registry position; the
     * loading flag marks that an overlay is on the map, so a second call for the same layer adds
     * nothing.
     */
    private void addTileOverlay(TileLayer layer) {
        if(map != null && !layer.loading) {
            LayerTileProvider provider = new LayerTileProvider(256, 256, layer);

            layer.tileOverlay = map.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(provider).zIndex(overlayRegistry.getLayers().indexOf(layer)));

            layer.loading = true;
            layer.visible = true;
        }
    }

    /**
     * Builds bounds from southwest and northeast corners, the order LatLngBounds requires, and
     * shares them with the cluster manager; a missing corner leaves the old bounds.
     */
    private void updateBounds(Location northEast, Location southWest) {
        if(northEast == null || southWest == null) return;
        loadedBounds = new LatLngBounds(new LatLng(southWest.getLatitude(),
                southWest.getLongitude()), new LatLng(northEast.getLatitude(),
                northEast.getLongitude()));

        if (clusterManager != null) {
            clusterManager.setLoadedBounds(loadedBounds);
        }
    }

    /**
     * Sets 300 ms linear transitions, a join distance from getClusterGridSize and a 0.1 bounds
     * expansion; clicks on clusters and single points show an info window, while info window
     * clicks do nothing in the library, leaving them to onInfoWindowClick.
     */
    private void configureClusterManager(Options clusterOptions) {
        clusterOptions.setTransitionInterpolator(new LinearInterpolator());
        clusterOptions.setTransitionDuration(300);
        clusterOptions.setPixelDistanceToJoinCluster(getClusterGridSize());
        clusterOptions.setSinglePointClickBehavior(Options.SinglePointClickBehavior.SHOW_INFO_WINDOW);
        clusterOptions.setSinglePointInfoWindowClickBehavior(Options.SinglePointInfoWindowClickBehavior.NO_OP);
        clusterOptions.setShowInfoWindowAnimationDuration(750);
        clusterOptions.setExpandBoundsFactor(0.1f);
        clusterOptions.setClusterClickBehavior(Options.ClusterClickBehavior.SHOW_INFO_WINDOW);
        clusterOptions.setClusterInfoWindowClickBehavior(Options.ClusterInfoWindowClickBehavior.NO_OP);

        final androidx.vectordrawable.graphics.drawable.VectorDrawableCompat markerDrawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(AppContext
                .getAppContext().getResources(), R.drawable.map_pin_5000, null);

        // The zoom-to-bounds padding equals the pin drawable height and is left unset if the
        // vector fails to load.
        if (markerDrawable != null) {
            clusterOptions.setZoomToBoundsPadding(markerDrawable.getIntrinsicHeight());
        }

        clusterOptions.setExternalCameraListener(GoogleMapFragment.this);
        clusterOptions.setMarkerOptionsChooser(config.createMapsController());
        clusterOptions.setInfoWindowDownstreamAdapter(new CalloutInfoWindowAdapter(getLayoutInflater()));
        clusterOptions.setProcessingListener(this);
        clusterOptions.setOnMarkerClickDownstreamListener(this);
        clusterOptions.setOnInfoWindowClickDownstreamListener(this);
    }

    /**
     * Only turns the my-location layer on, and only when the map is ready and location permission
     * is granted.
     */
    private void updateMyLocationEnabled() {
        try {
            if (map != null && isMapReady() && mPermissionsManager.hasLocationPermission()) {
                map.setMyLocationEnabled(true);
            }
        } catch (SecurityException e) { } // Permissions were denied.
    }

    private void applyMapType() {
        int newMapType = 0;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored string is parsed as an ordinal into MapTypes, so "1" picks values()[1];
        // anything other than satellite or hybrid gives the normal map.
        String mapTypePref = preferences.getString("pref_key_map_type", "0");

        // Get the map type preference and translate it to an int that
        // googlemap can handle
        PreferenceConstants.MapTypes mapType =
                PreferenceConstants.MapTypes.values()[Integer.parseInt(mapTypePref)];

        switch (mapType) {
            case SATELLITE:
                newMapType = GoogleMap.MAP_TYPE_SATELLITE;
                break;
            case HYBRID:
                newMapType = GoogleMap.MAP_TYPE_HYBRID;
                break;
            default:
                newMapType = GoogleMap.MAP_TYPE_NORMAL;
        }

        if (map != null) {
            map.setMapType(newMapType);
        }
    }

    /**
     * Overloaded means the last clustering pass took over two seconds or more than 5000 points are
     * loaded; either case forces searches in updateVisibleContent.
     */
    private boolean isOverloaded() {
        return lastMoveDuration > 2000 || hotspotItems.size() > 5000;
    }

    /**
     * Shows the info window of the selected hotspot, optionally panning to it first when it is
     * outside the central part of the visible region.
     */
    private void updateSelectedInfoWindow(final boolean centerMap) {
        // Reads the selection and projection on the UI thread, scans clusters on a worker thread,
        // then returns to the UI thread to show or hide the window.
        if (!isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                final HSFHotspot selectedHotspot = HotspotFinderState.getInstance().getSelectedHotspot();

                // With nothing selected the keep-open flag is cleared and any window hidden.
                if (selectedHotspot == null) {
                    if (clusterManager != null) {
                        clusterManager.setKeepInfoWindowOpen(false);
                        clusterManager.hideInfoWindow();
                    }
                    return;
                } else if (centerMap) {
                    VisibleRegion vr = map.getProjection().getVisibleRegion();
                    LatLngBounds bounds = vr.latLngBounds;

                    LatLng cameraCenter = getCameraTarget();

                    // Bounds covering the central half of the visible region
                    final double latHalfSpan = bounds.southwest.latitude - cameraCenter.latitude;
                    final double lonHalfSpan = bounds.southwest.longitude - cameraCenter.longitude;
                    final LatLng southwest = new LatLng(cameraCenter.latitude + latHalfSpan / 2,
                            cameraCenter.longitude + lonHalfSpan / 2);

                    final double latHalfSpan1 = bounds.northeast.latitude - cameraCenter.latitude;
                    final double lonHalfSpan1 = bounds.northeast.longitude - cameraCenter.longitude;
                    final LatLng northeast = new LatLng(cameraCenter.latitude + latHalfSpan1 / 2,
                            cameraCenter.longitude + lonHalfSpan1 / 2);

                    // A selection outside the inner box is panned to with the window kept open,
                    // and no window is shown on this call.
                    if (!new LatLngBounds(southwest, northeast).contains(new LatLng(selectedHotspot.getCoordinate().getLatitude(), selectedHotspot.getCoordinate().getLongitude()))) {
                        clusterManager.setKeepInfoWindowOpen(true);
                        panToLocation(selectedHotspot.getCoordinate());
                        getFinderFragment().resetNearMeIcon();
                        return;
                    }
                }

                // The cluster scan runs off the UI thread, so calls onto the map below are posted
                // back with runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        final ArrayList<ClusterPoint> clusters = clusterManager.getCurrentClusters();
                        if (clusters == null) return;
                        final HSFHotspot currentSelection = HotspotFinderState.getInstance().getSelectedHotspot();
                        ClusterPoint parentCluster = null;
                        Marker markerWithInfoWindow = null;
                        int markerIndex = 0;

                        if (currentSelection != null) {
                            final long selectedHotspotId = currentSelection.getUID();

                            // The markers are in the same order as the clusters, so the index of the
                            // cluster containing the hotspot is the index of its marker.
                            for (ClusterPoint currentCluster : clusters) {
                                for (int j = 0; j < currentCluster.size(); j++) {
                                    final long clusterHotspotId = (Long) currentCluster.getPointAtOffset(j).getTag();

                                    if (clusterHotspotId == selectedHotspotId) {
                                        parentCluster = currentCluster;
                                        break;
                                    }
                                }
                                if (parentCluster != null) break;
                                // The index only advances past clusters that do not hold the
                                // selection, so on a match it equals the matching cluster's
                                // position.
                                markerIndex++;
                            }

                            // If no cluster holds the selection the index equals the cluster
                            // count, and a failed lookup ends the update without showing a window.
                            try {
                                markerWithInfoWindow = (Marker) clusterManager.getCurrentMarkers().get(markerIndex);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return;
                            }
                            selectedMarker = markerWithInfoWindow;
                            final ClusterPoint finalParentCluster = parentCluster;
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    clusterManager.setKeepInfoWindowOpen(true);
                                    // Skips showInfoWindow when the marker already shows its
                                    // window, so it is not shown twice.
                                    if (!selectedMarker.isInfoWindowShown()) {
                                        clusterManager.showInfoWindow(selectedMarker, finalParentCluster);
                                    }
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    clusterManager.hideInfoWindow();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     *  Drops the loaded hotspots when the map is zoomed out too far.
     */
    private void clearSelection() {
        // Always shows the max zoom message, and clears the finder results by applying null only
        // when some filtered hotspots are loaded.
        getFinderFragment().showMaxZoomMessage();
        final HotspotFinderState finderState = HotspotFinderState.getInstance();
        if (map != null && isAdded() && finderState.getFilteredCount() > 0) {
            finderState.applyResults(null, getContext());
        }
    }

    /**
     * Removes every ground overlay before drawing new ones so none are stacked twice.
     */
    private void redrawGroundOverlays() {
        if(map != null && isAdded()) {
            removeGroundOverlays();
            drawClusters();
        }
    }

    private void removeGroundOverlays() {
        for (GroundOverlay overlay : groundOverlays) {
            overlay.remove();
        }
        groundOverlays.clear();
    }

    /**
     * Draws one radial GradientDrawable of radius half the bitmap width twice, into two equal-size
     * bitmaps, first with the default colors and then with the amenity colors.
     */
    private void createClusterIcons() {
        // The radial gradient icons are drawn manually into bitmaps so that their radius can be controlled.
        if (settings.isShowGradientCoverage()) {
            final int pinSize = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen
                    .pin_radius_drawable);
            Bitmap b = Bitmap.createBitmap(pinSize, pinSize, Bitmap.Config.ARGB_8888);
            Bitmap b2 = Bitmap.createBitmap(pinSize, pinSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Canvas c2 = new Canvas(b2);
            GradientDrawable d = new GradientDrawable();
            d.setOrientation(GradientDrawable.Orientation.TL_BR);
            d.setShape(GradientDrawable.OVAL);
            d.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            d.setGradientRadius(b.getWidth() / 2);
            d.setBounds(0, 0, b.getWidth(), b.getHeight());
            d.setColors(new int[]{ContextCompat.getColor(AppContext.getAppContext(),
                    R.color.overlay_start_color),
                    ContextCompat.getColor(AppContext.getAppContext(), R.color.overlay_mid_color),
                    ContextCompat.getColor(AppContext.getAppContext(), R.color.overlay_end_color)});
            d.draw(c);
            defaultIcon = BitmapDescriptorFactory.fromBitmap(b);

            d.setColors(new int[]{ContextCompat.getColor(AppContext.getAppContext(),
                    R.color.amenity_overlay_start_color),
                    ContextCompat.getColor(AppContext.getAppContext(), R.color
                            .amenity_overlay_mid_color),
                    ContextCompat.getColor(AppContext.getAppContext(), R.color.amenity_overlay_end_color)});
            d.draw(c2);
            amenityIcon = BitmapDescriptorFactory.fromBitmap(b2);
        }
    }

    /**
     * Does nothing if the cluster manager has no clusters. With gradient coverage on, each
     * multi-point cluster gets an overlay centered on its points' bounds, and each single default
     * or amenity point a fixed overlay; offline points get none.
     */
    private void drawClusters() {
        if(clusterManager.getCurrentClusters() == null) return;

        // Only render ground overlays when they are enabled in the settings
        if (settings.isShowGradientCoverage()) {
            for (final ClusterPoint cluster : clusterManager.getCurrentClusters()) {
                if (cluster.size() > 1) {
                    // The overlay width is twice the distance from the bounds center to its
                    // northeast corner, so a distance of 150 gives a width of 300 and a distance
                    // of 12 is raised to 20, giving 40.
                    final LatLng center = cluster.getBoundsOfInputPoints().getCenter();
                    final LatLng northeast = new LatLng(cluster.getBoundsOfInputPoints().northeast.latitude, cluster
                            .getBoundsOfInputPoints().northeast.longitude);
                    final DistanceFormatter formatter = LatLngDistanceUtils
                            .distanceInfoBetween(center, northeast, getActivity());

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // If the distance is very small, this won't show up, so need to force that behaviour.
                            if (formatter.getDistance() < 20) formatter.setDistance(20);

                            BitmapDescriptor ic = defaultIcon;
                            if ("amenity_cluster".equals(cluster.getLabel())) ic = amenityIcon;

                            GroundOverlay overlay;
                            final GroundOverlayOptions goo = new GroundOverlayOptions();
                            TypedValue v = new TypedValue();
                            AppContext.getAppContext().getResources().getValue
                                    (R.dimen.ground_overlay_transparency, v, true);
                            final float transparency = v.getFloat();
                            // A z-index one above the layer count places these overlays above
                            // every tile overlay, whose indices run from zero to count minus one.
                            goo.image(ic)
                                    .transparency(transparency)
                                    .zIndex(overlayRegistry.getLayers().size() + 1)
                                    .position(center, formatter.getDistance() * 2);

                            overlay = map.addGroundOverlay(goo);
                            groundOverlays.add(overlay);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            BitmapDescriptor ic = null;
                            if ("default_cluster".equals(cluster.getLabel()))
                                ic = defaultIcon;
                            else if ("amenity_cluster".equals(cluster.getLabel()))
                                ic = amenityIcon;

                            if (ic != null) {
                                // Single points use a fixed width of 40 and transparency 0.2
                                // instead of the resource transparency.
                                GroundOverlay overlay = map.addGroundOverlay(new GroundOverlayOptions()
                                                .image(ic)
                                                .transparency(0.2f)
                                                .position(cluster.getMapPosition(), 40)
                                );
                                groundOverlays.add(overlay);
                            }
                        }
                    });
                }
            }
        }

        // Half a second after drawing, the progress is hidden unless the finder is still
        // searching.
        final Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded() && !getFinderFragment().getMapSearchInProgress()) {
                    hideProgress();
                }
            }
        }, 500);
    }

    /**
     * Shows the mask, waits 250 ms, then fades it from full to zero opacity over 250 ms and sets
     * it GONE on the last frame.
     */
    private void fadeOutMask() {
        if(maskView == null) return;
        maskView.setVisibility(View.VISIBLE);

        final Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    maskView.setVisibility(View.GONE);
                } else {
                    maskView.setAlpha(1 - interpolatedTime);
                }
            }
        };

        animation.setDuration(250);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        final Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                maskView.startAnimation(animation);
            }
        }, 250);
    }

    /**
     * Null until the map exists, which makes both corner getters return null.
     */
    private LatLngBounds getVisibleBounds() {
        return map != null ? map.getProjection().getVisibleRegion().latLngBounds : null;
    }

    private FinderFragment getFinderFragment() {
        return (FinderFragment) getParentFragment();
    }

    /**
     * While the finder search is running, neither the duration nor the labels or overlays are
     * updated; the start time is reset only after a measured pass.
     */
    @Override
    public void onClusteringFinished() {
        final long now = System.currentTimeMillis();
        if (!getFinderFragment().getMapSearchInProgress()) {
            // Remember how long the last move took
            if (cameraMoveStartTime > 0) {
                lastMoveDuration = now - cameraMoveStartTime;
            }
            cameraMoveStartTime = -1;

            labelClusters();
            redrawGroundOverlays();
        }
    }

    /**
     * Wraps the visible southwest corner in a Location whose provider name is the text "null".
     */
    public Location getSouthWestLocation() {
        LatLngBounds bounds = getVisibleBounds();
        if(bounds != null) {
            LatLng location = bounds.southwest;

            Location loc = new Location("null");
            loc.setLatitude(location.latitude);
            loc.setLongitude(location.longitude);
            return loc;
        }
        return null;
    }

    public boolean isMapReady() {
        return mapReady;
    }

    /**
     * Jumps without animation to the location at the configured move zoom.
     */
    public void moveCameraTo(final Location location) {
        if(map != null && isAdded()) {
            //noinspection ConstantConditions
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                            location.getLongitude()), moveZoom));
                }
            });
        }
    }

    /**
     * Fits the bounds with no padding, jumping without animation.
     */
    public void moveCameraToBounds(final LatLngBounds bounds) {
        if (map != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    map.moveCamera(CameraUpdateFactory
                            .newLatLngBounds(bounds, 0));
                }
            });
        }
    }

    /**
     * Selects the hotspot of the cluster's first point, through the finder state, and returns
     * true; without a cluster it returns false and only remembers the marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker, ClusterPoint cluster) {
        this.selectedMarker = marker;
        boolean handled = false;

        if(cluster != null) {
            long selectedUid = (Long) cluster.getPointAtOffset(0).getTag();

            HotspotFinderState hotspotFinderState = HotspotFinderState.getInstance();
            hotspotFinderState.selectHotspot(selectedUid, (BaseActivity) getActivity());
            handled = true;
        }

        return handled;
    }

    /**
     * Drops the old clusters, overlays and selection first, then loads the current filtered
     * hotspots.
     */
    public void refreshHotspots() {
        if(clusterManager != null) {
            clusterManager.setKeepInfoWindowOpen(false);
        }

        final HotspotFinderState finderState = HotspotFinderState.getInstance();
        final ArrayList<HSFHotspot> updatedHotspots = finderState.getFilteredHotspots();
        clearMapState();

        // With results, bounds are taken from the current view and points pushed; a successful
        // push returns here, while a push with no map hides the progress.
        if (updatedHotspots != null && updatedHotspots.size() > 0) {
            getFinderFragment().dismissNoResultsSnackbar();
            updateBounds(getNorthEastLocation(), getSouthWestLocation());
            buildHotspotItems();
            // If pushing items is successful, there is nothing else to do
            if (pushItemsToClusterManager()) {
                return;
            }
            hideProgress();
        } else if (finderState.getRawCount() > 0) {
            getFinderFragment().showRefineNoResults();
        }

        // Reached only when nothing was pushed; after a push, onTransitionFinished re-enables the
        // gestures.
        enableMapGestures();
    }

    /**
     * Centers the map on the selection when needed; exceptions are printed and swallowed.
     */
    public void showSelectedInfoWindow() {
        try {
            updateSelectedInfoWindow(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refreshClusterItems() {
        pushItemsToClusterManager();
    }

    /**
     * Hiding and showing again makes the map render the info window anew, so changed contents
     * appear.
     */
    public void refreshInfoWindow() {
        if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
            selectedMarker.hideInfoWindow();
            selectedMarker.showInfoWindow();
        }
    }

    /**
     * The values are stored even without a map, so applyInitialCamera can use them later; bearing
     * is always zero.
     */
    public void setCamera(float t, double lat, double lng, float z) {
        latitude = lat;
        longitude = lng;
        LatLng newLatLng = new LatLng(latitude, longitude);
        tilt = t;
        zoom = z;
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(newLatLng, z, t, 0)));
        }
    }

    /**
     * With a position the camera jumps there at the zoom; without one it animates the zoom around
     * the current target. The stored zoom is updated in both cases.
     */
    public void zoomToPosition(float z, LatLng position) {
        if (map != null) {
            if (position != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, z));
            } else {
                map.animateCamera(CameraUpdateFactory.zoomTo(z));
            }
        }
        zoom = z;
    }

    @Override
    public void onClusteringStarted() {
        // Start of the interval that onClusteringFinished measures as lastMoveDuration.
        cameraMoveStartTime = System.currentTimeMillis();
    }

    /**
     * Animates to the location at the move zoom over the configured duration.
     */
    public void animateToLocation(final Location location) {
        final LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

        if (map != null && isAdded()) {
            //noinspection ConstantConditions
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, moveZoom),
                            getResources().getInteger(R.integer.map_animation_duration_ms), null);
                }
            });
        }
    }

    /**
     * Animates to the location at the move zoom over the configured duration.
     */
    public void animateToLocationWithZoom(final Location location) {
        final LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

        if (map != null && isAdded()) {
            //noinspection ConstantConditions
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, moveZoom),
                            getResources().getInteger(R.integer.map_animation_duration_ms), null);
                }
            });
        }
    }

    /**
     * Keeps the current zoom and only moves the target.
     */
    public void panToLocation(final Location location) {
        if (map != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
                            location.getLongitude())), getResources().getInteger(R.integer
                            .map_animation_duration_ms), null);
                }
            });
        }
    }

    /**
     * The southwest point is passed first because LatLngBounds takes southwest before northeast.
     */
    public void animateToBounds(final Location northeast, final Location southwest) {
        final LatLng position1 = new LatLng(northeast.getLatitude(), northeast.getLongitude());
        final LatLng position2 = new LatLng(southwest.getLatitude(), southwest.getLongitude());

        if (map != null && isAdded()) {
            //noinspection ConstantConditions
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(position2, position1), 0),
                            getResources().getInteger(R.integer.map_animation_duration_ms), null);
                }
            });
        }
    }

    /**
     * Cancelling drops any pending delayed refresh, and a new Timer is needed to schedule again.
     */
    public void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = new Timer();
        }
    }

    /**
     * updateSelectedInfoWindow posts its work to the UI thread, while gestures are re-enabled
     * here.
     */
    @Override
    public void onTransitionFinished() {
        new Thread(new Runnable() {
            public void run() {
                updateSelectedInfoWindow(false);
            }
        }).start();

        enableMapGestures();
    }

    /**
     * Shows the cached-maps warning only when offline, attached and the filter flag is clear, then
     * sets the flag so it is not shown again.
     */
    public void warnCachedMapsUnavailable() {
        if (!MapViewState.getInstance().isFilterOpen()
                && !mConnectionChecker.isConnected() && isAdded()) {
            mActivity.showAlertDialog(getString(R.string
                    .error_message_cached_maps));
            MapViewState.getInstance().setFilterOpen(true);
        }
    }

    /**
     * Forgets the loaded area, removes ground overlays, empties the clusters and deselects by
     * passing -1, so the next updateVisibleContent always searches.
     */
    public void clearMapState() {
        loadedBounds = null;
        if(map != null) {
            removeGroundOverlays();
        }

        if(clusterManager != null) {
            clusterManager.clear();
        }
        clearBounds();
        HotspotFinderState.getInstance().selectHotspot(-1, (BaseActivity) getActivity());
    }

    /**
     * Also clears the cluster manager's copy, so both agree that nothing is loaded.
     */
    public void clearBounds() {
        loadedBounds = null;
        if (clusterManager != null) clusterManager.setLoadedBounds(null);
    }

    /**
     * An auto-refresh idle tells the finder the map is visible and clears the flag; otherwise only
     * the first idle after a move acts, so repeated idle calls do nothing.
     */
    @Override
    public void onCameraIdle() {
        if (MapViewState.getInstance().isAutoRefresh()) {
            MapViewState.getInstance().setAutoRefresh(false);
            getFinderFragment().onMapVisible();
        } else if (!cameraIdle) {
            if (userMoved) {
                // User moves wait one second and are skipped if another move started, which resets
                // the timer; app moves refresh at once.
                timer.schedule(new CameraIdleTimerTask(), 1000);
            } else {
                updateVisibleContent();
            }
            cameraIdle = true;
        }
    }

    @Override
    public void onCameraMove() {
        cameraIdle = false;
    }

    @Override
    public void onCameraMoveCanceled() {
        cameraIdle = true;
    }

    /**
     * Resets the pending delayed refresh so only the last of several quick moves refreshes.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        cameraIdle = false;
        userMoved = reason != GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION;

        // When the user moves the map, reset the near-me icon.
        if (userMoved) {
            getFinderFragment().resetNearMeIcon();
        }
        resetTimer();
        notifyFinderMapMoved();
    }

    /**
     * Runs on the Timer thread, so it hops to the UI thread before reading camera state.
     */
    private class CameraIdleTimerTask extends TimerTask {
        @Override
        public void run() {
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraIdle) {
                            updateVisibleContent();
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks in the background whether a layer's count in the given corners passes its threshold,
     * then adds or removes that layer's tile overlay on the UI thread.
     */
    public static class OverlayUpdateTask extends AsyncTask<Void, Void, Void> {
        Location southWest;
        Location northEast;
        TileLayer overlay;
        boolean overlayNeeded = false;
        /**
         * Held weakly so a pending task does not keep a discarded fragment alive; the add is
         * skipped if the fragment is gone.
         */
        private WeakReference<GoogleMapFragment> fragmentRef;

        OverlayUpdateTask(GoogleMapFragment fragment, TileLayer overlay, Location southWest, Location northEast) {
            this.overlay = overlay;
            this.southWest = southWest;
            this.northEast = northEast;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... params) {
            TotalCountChecker checker = new TotalCountChecker(overlay);
            // Result is kept in a field for onPostExecute to read.
            overlayNeeded = checker.isAboveThreshold(southWest, northEast);

            Boolean.toString(overlayNeeded);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            Boolean.toString(overlay.visible);
            // The overlay is only changed when the count check disagrees with whether the layer
            // has an overlay on the map.
            if (overlayNeeded != overlay.loading) {
                if (overlayNeeded) {
                    GoogleMapFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.addTileOverlay(overlay);
                    }
                } else {
                    // Removal also clears loading and visible, so a later check can add the layer
                    // again.
                    if (overlay.tileOverlay != null) {
                        overlay.tileOverlay.remove();
                        overlay.loading = false;
                        overlay.visible = false;
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resume the map fragment if the configuration changed while paused
        if (map != null && paused && ScreenUtils.isLargeScreen()) {
            mapFragment.onResume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads start coordinates, start zoom, move zoom and the zoom limit from resources and
        // copies the start values into MapViewState.
        super.onCreate(savedInstanceState);
        TypedValue v = new TypedValue();
        AppContext.getAppContext().getResources().getValue(R.dimen.max_zoom, v, true);
        maxZoom = v.getFloat();

        TypedValue lat = new TypedValue();
        getResources().getValue(R.dimen.start_latitude, lat, true);
        TypedValue lon = new TypedValue();
        getResources().getValue(R.dimen.start_longitude, lon, true);
        latitude = lat.getFloat();
        longitude = lon.getFloat();
        MapViewState.getInstance().setCoordinates(latitude, longitude);

        TypedValue zoomed = new TypedValue();
        getResources().getValue(R.dimen.start_zoom, zoomed, true);
        zoom = zoomed.getFloat();
        MapViewState.getInstance().setZoomLevel(zoom);

        TypedValue moveZoomVal = new TypedValue();
        getResources().getValue(R.dimen.map_move_zoom, moveZoomVal, true);
        moveZoom = moveZoomVal.getFloat();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        String prefUnits = preferences.getString("pref_key_unit_type", "0");
        // Same ordinal parsing as the map type, compared again in onResume.
        units = PreferenceConstants.Units.values()[Integer.parseInt(prefUnits)];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map fragment is created only once; with retained instance it survives recreation and
        // a later view reuses it without a new map request.
        final View view = inflater.inflate(R.layout.google_map_layout, null);

        maskView = (ImageView) view.findViewById(R.id.google_map_mask);

        overlayRegistry = MapLayers.getInstance();
        overlayRegistry.loadTileOverlays(this.getActivity().getApplicationContext());

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions()
                    .zoomControlsEnabled(false));
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.google_map_fragment_container, mapFragment);
            ft.commit();
            mapFragment.setRetainInstance(true);
            mapFragment.getMapAsync(this);
        }

        ViewGroup mapContainer = (ViewGroup) view.findViewById(R.id.google_map_fragment_container);

        if (mapContainer != null) {
            // Asks the container to compute a transparent region, as the map draws on its own
            // surface.
            mapContainer.requestTransparentRegion(mapContainer);
        }

        return view;
    }

    @Override
    public void onLowMemory() {
        // Forwards low memory to the child map fragment.
        mapFragment.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map clears the selection with -1.
        HotspotFinderState hotspotFinderState = HotspotFinderState.getInstance();
        hotspotFinderState.selectHotspot(-1, (BaseActivity) getActivity());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map returns before mapReady is set, leaving every map-dependent method inactive.
        map = googleMap;

        if(map == null) return;

        // Must be set before enableMapGestures and updateMyLocationEnabled, which both check it.
        mapReady = true;

        // Initiate clustering logic
        ensureClusterManager();
        enableMapGestures();

        map.setIndoorEnabled(false);

        updateMyLocationEnabled();

        map.setOnMapClickListener(this);

        applyInitialCamera();
        applyMapType();
        // Icons are created before the first clustering pass can draw ground overlays with them.
        createClusterIcons();

        // Add all overlays
        for (TileLayer layer : overlayRegistry.getLayers()) {
            // Only layers marked visible get a tile overlay on first show.
            if (layer.visible) addTileOverlay(layer);
        }

        fadeOutMask();
    }

    @Override
    public void onPause() {
        // Stops pending overlay checks so they do not change the map while paused.
        paused = true;
        for (TileLayer layer : overlayRegistry.getLayers()) {
            if (layer.listener != null) {
                layer.listener.cancel(true);
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        String prefUnits = preferences.getString("pref_key_unit_type", "0");
        // A changed unit preference re-pushes the points so labels use the new units.
        PreferenceConstants.Units updatedType = PreferenceConstants.Units.values()[Integer.parseInt
                (prefUnits)];

        if (updatedType != units) {
            units = updatedType;
            pushItemsToClusterManager();
        }

        applyMapType();

        updateMyLocationEnabled();

        // Re-show an open info window so that its contents are redrawn
        refreshInfoWindow();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stores a fixed marker string in the saved state.
        bundle.putString("Reload", "Rotation");
        super.onSaveInstanceState(bundle);
    }

    public void disableMapGestures() {
        if (map != null && mapReady) {
            map.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    /**
     * Zoom controls and the my-location button stay off whenever gestures are turned back on.
     */
    public void enableMapGestures() {
        if (map != null && mapReady) {
            map.getUiSettings().setAllGesturesEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /**
     * Maps each cluster point to its filtered hotspot by UID, showing a list for several matches
     * and details otherwise; it returns false, and nothing is shown if hotspots or cluster are
     * null.
     */
    @Override
    public boolean onInfoWindowClick(Marker marker, ClusterPoint cluster) {
        selectedMarker = marker;
        ArrayList<HSFHotspot> clusterItems = new ArrayList<HSFHotspot>();
        final ArrayList<HSFHotspot> hotspots = HotspotFinderState.getInstance().getFilteredHotspots();
        if(hotspots == null || cluster == null) return false;

        for(int i=0; i < cluster.size(); i++) {
            long currentHotspotID = (Long) cluster.getPointAtOffset(i).getTag();

            for(HSFHotspot hotspot: hotspots) {
                if(hotspot.getUID() == currentHotspotID) {
                    clusterItems.add(hotspot);
                    break;
                }
            }
        }

        if (clusterItems.size() > 1) {
            getFinderFragment().showHotspotDetailsList(clusterItems);
        } else {
            getFinderFragment().showHotspotDetails(clusterItems.get(0));
        }

        return false;
    }

    public LatLng getCameraTarget() {
        try {
            // Falls back to (0, 0) when the camera cannot be read, for example without a map.
            return map.getCameraPosition().target;
        } catch (Exception ex) {
            return new LatLng(0, 0);
        }
    }

    public Float getCameraZoom() {
        // Returns 5 until a map exists.
        float zoom = 5;
        if (map != null) {
            zoom = map.getCameraPosition().zoom;
        }
        return zoom;
    }

    /**
     * Wraps the visible northeast corner in a Location, or null without a map.
     */
    public Location getNorthEastLocation() {
        LatLngBounds bounds = getVisibleBounds();
        if(bounds != null) {
            LatLng location = bounds.northeast;
            Location loc = new Location("null");
            loc.setLatitude(location.latitude);
            loc.setLongitude(location.longitude);
            return loc;
        }
        return null;
    }
}
