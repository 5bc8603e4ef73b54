/*
 * Shows the camera AR view of nearby hotspots with a small Google map acting as a radar that turns
 * with the device. onCreate loads the latest secondary results and adds the BeyondAR and map
 * fragments, then setupAr runs after the first layout, on every resume and when the settings
 * dialog closes, while onMapReady draws the radar. Fused location fixes are smoothed into
 * mCurrentLocation and pushed to both the AR world and the map, and rotation-vector readings are
 * low-pass filtered to set the map bearing. onPause clears active and stops both streams; onResume
 * restarts them.
 */
package com.zaldalin.fac.finder.augmentedreality;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.beyondar.android.fragment.BeyondarFragmentSupport;
import com.beyondar.android.view.OnClickBeyondarObjectListener;
import com.beyondar.android.world.BeyondarObject;
import com.beyondar.android.world.World;
import com.zaldalin.fac.BaseTargetActivity;
import com.zaldalin.fac.SideMenuContainerActivity;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.finder.DistanceUtils;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.augmentedreality.markers.ArMarker;
import com.zaldalin.fac.finder.augmentedreality.views.ARSettingsFragment;
import com.zaldalin.fac.finder.details.DetailsNavigator;
import com.zaldalin.fac.finder.search.DistanceFormatter;
import com.zaldalin.fac.settings.models.PreferenceConstants;
import com.zaldalin.fac.utils.location.GeoUtils;
import com.zaldalin.fac.utils.device.ScreenUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFResultSet;

import flavor.BuildFlavor;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("InlinedApi")
public class AugmentedRealityActivity extends BaseTargetActivity implements SensorEventListener,
    OnClickBeyondarObjectListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
    OnMapReadyCallback {

    private BeyondarFragmentSupport mArFragment;
    /**
     * The world owned by arWorld; updateHotspots fills it, and the AR fragment and location
     * updates both use it.
     */
    private World mBeyondarWorld;
    private ArWorld arWorld;

    private GoogleMap mGoogleMap;
    private FusedLocationProviderClient locationProvider;
    private LocationCallback locationListener;
    /**
     * Latest raw fix from either location callback; updateLocation smooths it into
     * mCurrentLocation.
     */
    private Location mUpdatedLocation;

    private SensorManager mSensorManager = null;

    private Location mCurrentLocation = null;
    /**
     * Set while a hotspot details dialog is open so a second tap does not open another one.
     */
    private boolean mIsOnHotspotDialog = false;
    /**
     * Toggled by taps on the map or its markers; when set, the radar camera sits one zoom level
     * closer.
     */
    private boolean mIsMapFlipped = false;
    private SupportMapFragment mapFragment = null;
    /**
     * Captured in onCreate and used for every setupAr rebuild, while a tap on an AR object looks
     * the hotspot up in the state's current results.
     */
    HSFResultSet mHotspots;
    TextView notInRangeView;
    /**
     * Prevents opening the settings twice; setupAr clears it when the view is rebuilt.
     */
    private boolean settingsOpen = false;
    /**
     * Zoom reached by fitMapToRadius; it stays -1 until the map has first been fitted, which tells
     * updateLocation to fit rather than only recenter.
     */
    private float zoom = -1;

    /**
     * Filtered rotation vector; onSensorChanged replaces it with a matching array when a reading
     * has a different length.
     */
    float[] mAccelerometerValues = new float[5];
    float[] mRemappedRotationV = new float[9];
    float[] mOrientationV = new float[]{0, 0, 0};
    float[] mRotationM = new float[16];
    /**
     * False between onPause and onResume; refreshRadar does nothing while it is false.
     */
    boolean active = true;
    private BuildFlavor appServices;
    private TextView messageText;

    public AugmentedRealityActivity() {
        this(UiFactories.createDefaultUiFactory());
    }

    /**
     * The flavor supplies the ArWorld, the distance formatter and the analytics tracker used by
     * this screen.
     */
    public AugmentedRealityActivity(BuildFlavor appServices) {
        this.appServices = appServices;
    }

    private void fitMapToRadius() {
        try {
            int arRadius = ARSettings.getRange(getApplicationContext());
            // The corners passed to LatLngBounds as southwest and northeast are the current
            // location offset by minus and plus the AR range, so the map frames the whole search
            // area.
            LatLngBounds bounds = new LatLngBounds(
                new LatLng(
                    GeoUtils.offsetLatitude(mCurrentLocation.getLatitude(), -arRadius),
                    GeoUtils.offsetLongitude(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude(), -arRadius)),
                new LatLng(
                    GeoUtils.offsetLatitude(mCurrentLocation.getLatitude(), arRadius),
                    GeoUtils.offsetLongitude(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude(), arRadius))
            );

            // fit the map to the new bounds, with padding
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
            // Stored so updateLocation and updateMapOrientation keep this framing while the camera
            // follows and rotates.
            zoom = mGoogleMap.getCameraPosition().zoom;
        } catch (Exception ex) {
            // Any failure here, including a null current location, is only logged and leaves zoom
            // unchanged.
            Timber.e("Can't move Map radar");
        }
    }

    private void refreshRadar() {
        // Both setupAr and onMapReady call this, so the radar is drawn once the map and the
        // markers both exist; while paused it does nothing.
        if(!active || mGoogleMap == null) {
            return;
        }

        // update circle markers
        ArrayList<ArMarker> markers = arWorld.getMarkers();

        try {
            if (mCurrentLocation != null) {
                fitMapToRadius();

                mBeyondarWorld.setLocation(mCurrentLocation);
            }

            // Clearing first keeps markers from earlier refreshes from piling up on the map.
            mGoogleMap.clear();
            for (ArMarker marker : markers) {
                mGoogleMap.addMarker(marker.getMarkerOptions());
            }
        } catch (Exception ex) {
            Timber.e("Unknown error setting up AR Radar: %s", ex.toString());
        }
    }

    /**
     * Shows a tappable notice that opens the AR settings, used when no hotspot fell within range;
     * nothing appears if there are no secondary results at all.
     */
    private void showOutOfRange() {

        // Only show if there are results
        HSFResultSet hsfResultSet = HotspotFinderState.getInstance().getSecondaryResults();

        if (hsfResultSet != null) {
            notInRangeView.setText(getString(R.string.ar_not_in_range));
            notInRangeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettings();
                }
            });
            notInRangeView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Undoes what startLocationUpdates registered and relies on mSensorManager having been set
     * there.
     */
    private void stopLocationAndSensors() {
        // stop our locationClient location updates
        locationProvider.removeLocationUpdates(locationListener);

        // stop our sensor updates
        mSensorManager.unregisterListener(this);
    }

    /**
     * Moves mCurrentLocation 5% of the way toward the newest fix, or jumps straight to the fix
     * when there is no current location yet; for example a current latitude of 10.0 and a fix at
     * 10.2 give 10.01.
     */
    private void updateLocation() {
        if (mUpdatedLocation != null) {
            Location smoothedLocation = LocationUtils.smoothLocation(mUpdatedLocation,
                mCurrentLocation);

            if (smoothedLocation != null) {
                mCurrentLocation = smoothedLocation;
            } else {
                mCurrentLocation = mUpdatedLocation;
            }
            mBeyondarWorld.setLocation(mCurrentLocation);
            if (mGoogleMap != null) {
                // Until the first successful fit, zoom is still -1, so the map is fitted to the
                // range; afterwards only the center moves and the zoom is kept.
                if (zoom <= 0) {
                    fitMapToRadius();
                } else {
                    mGoogleMap
                        .moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())));
                }
            }
        }
    }

    /**
     * Turns the filtered rotation vector into a compass heading and applies it as the map bearing,
     * centered on the current location.
     */
    private void updateMapOrientation() {
        try {
            SensorManager.getRotationMatrixFromVector(mRotationM, mAccelerometerValues);

            if (ScreenUtils.isLargeScreen()) {
                // Large screens are forced to landscape in onStart, so they remap different axes
                // than the portrait layout.
                SensorManager.remapCoordinateSystem(mRotationM, SensorManager.AXIS_Y, SensorManager.AXIS_Z, mRemappedRotationV);
            } else {
                SensorManager.remapCoordinateSystem(mRotationM, SensorManager.AXIS_X, SensorManager.AXIS_Z, mRemappedRotationV);
            }
            mRotationM = mRemappedRotationV;

            SensorManager.getOrientation(mRotationM, mOrientationV);

            // getOrientation gives the azimuth in radians from -pi to pi, so this is -180 to 180
            // degrees.
            double value = Math.toDegrees(mOrientationV[0]);

            if (ScreenUtils.isLargeScreen()) {
                value = value - 180;
            }

            // Wraps the heading into the range above 0 up to 360: -90 becomes 270, and on a large
            // screen a raw 45 becomes -135 and then 225.
            if (value <= 0) {
                value = value + 360;
            }

            // A map tap switches between the fitted zoom and one level closer.
            float currentZoom = (mIsMapFlipped) ? (zoom + 1) : zoom;

            if (mGoogleMap != null) {
                CameraPosition cameraPosition = new CameraPosition(
                    new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), currentZoom, 0, (float) value);
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        } catch (Exception ex) {
            Timber.e("Error updating map orientation");
        }
    }

    /**
     * Rebuilds the AR hotspots and configures the AR fragment from the current settings, then
     * shows or hides the radar and the out-of-range notice, so settings changes take effect on
     * every call.
     */
    private void setupAr() {
        // Uses whatever location is current, which on first run may still be the one read from the
        // intent extras.
        arWorld.updateHotspots(mHotspots, mCurrentLocation);

        if (mArFragment != null) {
            mArFragment.setOnClickBeyondarObjectListener(this);
            mArFragment.startRenderingAR();
            int range = ARSettings.getRange(AugmentedRealityActivity.this);
            // Objects beyond the configured range are not rendered, matching the filter in
            // ArWorld.updateHotspots.
            mArFragment.setMaxDistanceToRender(range);
            mArFragment.setPullCloserDistance(25);        // AR max float area distance
            mArFragment.setPushAwayDistance(20);        // AR min. float away distance
            mArFragment.setSensorDelay(SensorManager.SENSOR_DELAY_GAME);

            mArFragment.setWorld(mBeyondarWorld);
        }
        // Rebuilding the view also resets the dialog and settings guards so either can be opened
        // again.
        mIsOnHotspotDialog = false;
        settingsOpen = false;
        updateUnits();

        // show a calibration message until the sensor reports
        showMessage(getString(R.string.calibrating_sensor));

        if (ARSettings.isRadarShown(this)) {
            findViewById(R.id.map_frame).setVisibility(View.VISIBLE);
            refreshRadar();
        } else {
            findViewById(R.id.map_frame).setVisibility(View.INVISIBLE);
        }

        // Markers exist only for hotspots within range, so an empty list means nothing is close
        // enough.
        if (arWorld.getMarkers().size() > 0) {
            hideNotInRange();
        } else {
            showOutOfRange();
        }
    }

    /**
     * Seeds the location from the last known fix, then requests high-accuracy updates every 100 ms
     * and registers the rotation sensor; both location callbacks store the fix in mUpdatedLocation
     * and call updateLocation.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {

        // use the last known location straight away
        locationProvider.getLastLocation()
            .addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        mUpdatedLocation = location;
                        updateLocation();
                    }
                }
            });

        // create the location request to start receiving updates
        LocationRequest mLocationRequest = LocationRequest.create()
            .setInterval(100)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // create LocationListener that will be notified when a new location is found
        if (locationListener == null) {
            // The callback is created once and reused, so removeLocationUpdates in onPause removes
            // the same instance that is requested again on resume.
            locationListener = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult.getLastLocation() != null) {
                        mUpdatedLocation = locationResult.getLastLocation();
                        updateLocation();
                    }
                }
            };
        }

        // only request location updates if we have permission
        if (mPermissionsManager.hasLocationPermission()) {
            // Without location permission no updates are requested, but the rotation sensor is
            // still registered below.
            locationProvider.requestLocationUpdates(mLocationRequest, locationListener, null);
        }

        // set up the rotation sensor
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        registerRotationSensor();
    }

    private void hideNotInRange() {
        notInRangeView.setVisibility(View.GONE);
    }

    /**
     * Large screens show the settings as a dialog and rebuild the AR view when it is cancelled;
     * other screens open the settings activity, and onResume rebuilds the view on return.
     */
    private void openSettings() {
        if (!settingsOpen) {
            settingsOpen = true;
            if (ScreenUtils.isLargeScreen()) {
                final ARSettingsFragment settingsFragment = new ARSettingsFragment();
                settingsFragment.setOnCancelledListener(new SideMenuContainerActivity.CancelListener() {
                    @Override
                    public void onCancel() {
                        // Skips the rebuild if the dialog is no longer attached to an activity.
                        if (settingsFragment.getActivity() != null) {
                            setupAr();
                        }
                    }
                });
                settingsFragment.show(getSupportFragmentManager(), "thisIsTheArSettingsFragment");
            } else {
                startActivity(new Intent(this, AugmentedRealitySettingsActivity.class));
            }
        }
    }

    private void showHotspotDetails(HSFHotspot hotspot) {
        // only allow one hotspot details dialog to be open at any time
        if (!mIsOnHotspotDialog) {
            mIsOnHotspotDialog = true;
            DetailsNavigator.showDetailsWithListener(hotspot,
                AugmentedRealityActivity.this,
                new SideMenuContainerActivity.CancelListener() {
                    @Override
                    public void onCancel() {
                        // Cleared when the details view is cancelled, allowing the next tap to
                        // open one.
                        mIsOnHotspotDialog = false;
                    }
                });
        }
    }

    /**
     * Looks the tapped object's UID up in the current secondary results and opens the first
     * hotspot with that UID; nothing opens if none matches.
     */
    private void openHotspotByUid(long hotspotUid) {

        HSFResultSet hsfResultSet = HotspotFinderState.getInstance().getSecondaryResults();

        Iterator<HSFHotspot> iter = hsfResultSet.getResults().iterator();
        while (iter.hasNext()) {
            HSFHotspot hotspot = iter.next();

            // find the selected hotspot in our results
            if (hotspot.getUID() == hotspotUid) {
                showHotspotDetails(hotspot);
                break;
            }
        }
    }

    /**
     * Exponential smoothing in place: each output value moves 3% of the way toward the new input
     * and the same array is returned, so output 0.0 with input 1.0 gives 0.03, then 0.0591 on the
     * next equal reading. A null output returns the input array itself.
     */
    private float[] lowPassFilter(float[] input, float[] output) {
        if (output == null) {
            return input;
        }

        final float alpha = 0.03f;

        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }

        return output;
    }

    /**
     * Without a rotation-vector sensor an alert reports that AR failed; otherwise readings arrive
     * every 10000 microseconds, about 100 per second.
     */
    private void registerRotationSensor() {
        Sensor vectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        if (vectorSensor == null) {
            showAlertDialog(getString(R.string.sorry_augmented_reality_failed), true);
        } else {
            // sampling period in microseconds
            mSensorManager.registerListener(this, vectorSensor, 10000);
        }
    }

    public void showMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    public void hideMessage() {
        messageText.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the screen title to the AR range, formatted in the unit system chosen in the app
     * preferences.
     */
    public void updateUnits() {
        Context context = getApplicationContext();

        DistanceFormatter distance = appServices.createFinderQuery();
        distance.setDistance(ARSettings.getRange(this));

        // The stored preference is an index into PreferenceConstants.Units, defaulting to "0", the
        // first entry; only METRIC and IMPERIAL change the formatter, and any other entry keeps
        // its default unit system.
        String units = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_unit_type", "0");
        switch (PreferenceConstants.Units.values()[Integer.parseInt(units)]) {
            case METRIC:
                distance.setUnitSystem(DistanceUtils.MeasurementSystem.METRIC);
                break;
            case IMPERIAL:
                distance.setUnitSystem(DistanceUtils.MeasurementSystem.IMPERIAL);
                break;
        }

        setTitle(distance.getFormattedDistanceAbbr(getApplicationContext()));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // Accuracy at or below medium shows a warning, which stays until accuracy improves or the
        // next rotation reading arrives, since onSensorChanged also hides it.
        if (i <= SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
            showMessage(getString(R.string.sensor_accuracy_low));
        } else {
            hideMessage();
        }
    }


    @Override
    public void onClickBeyondarObject(ArrayList<BeyondarObject> beyondarObjects) {
        // we clicked on a hotspot, so open the hotspot dialog that displays our hotspot details
        // get uid from the beyondarObject
        int numObjects = beyondarObjects.size();

        // we selected something?
        if (numObjects > 0) {

            // grab the hotspotUid and use that to lookup the actual Hotspot Object
            long hotspotUid = Long.valueOf(beyondarObjects.get(0).getName()).longValue();

            openHotspotByUid(hotspotUid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the AR view is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // grab the latest results
        mHotspots = HotspotFinderState.getInstance().getSecondaryResults();

        if (mHotspots == null) {
            finish();
        }

        setContentView(R.layout.activity_augmented_reality);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        messageText = findViewById(R.id.ar_message_text);
        notInRangeView = findViewById(R.id.ar_not_in_range_popup);

        // create our AR hotspots
        arWorld = appServices.createAugmentedReality();
        mBeyondarWorld = arWorld.getWorld();

        mArFragment = new BeyondarFragmentSupport();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ar_layout, mArFragment);
        transaction.commit();

        // initialize the MapView
        if (mapFragment == null) {
            // Previous instance of the map is not already displayed
            try {
                // The "lat" and "long" extras place the map camera at zoom 18 and become the
                // starting current location; if the intent has no extras, the catch branch builds
                // a map with no preset camera and mCurrentLocation stays null.
                Location locationFromIntent = new Location("null");
                locationFromIntent.setLatitude(getIntent().getExtras().getDouble("lat"));
                locationFromIntent.setLongitude(getIntent().getExtras().getDouble("long"));
                GoogleMapOptions mapOptions = new GoogleMapOptions()
                    .zOrderOnTop(true)
                    .camera(new CameraPosition(
                        new LatLng(locationFromIntent.getLatitude(), locationFromIntent.getLongitude()), 18, 0, 0));

                mapFragment = SupportMapFragment.newInstance(
                    mapOptions
                );

                mCurrentLocation = locationFromIntent;

            } catch (Exception ex) {
                GoogleMapOptions mapOptions = new GoogleMapOptions()
                    .zoomControlsEnabled(false)
                    .zOrderOnTop(false);

                mapFragment = SupportMapFragment.newInstance(
                    mapOptions
                );
            }
        }

        if (mapFragment.isAdded()) { // the fragment is already added to the activity
            FragmentTransaction updateTransaction = getSupportFragmentManager().beginTransaction();
            updateTransaction.attach(mapFragment);
            updateTransaction.commit();
        } else { // add the fragment to the activity
            FragmentTransaction mapTransaction = getSupportFragmentManager().beginTransaction();
            mapTransaction.add(R.id.map, mapFragment);
            mapTransaction.commit();
        }

        final FrameLayout mapFrame = findViewById(R.id.map);

        // Waits for the first layout pass so the AR view and radar are set up once the map frame
        // has its size; the listener removes itself so this runs only once.
        mapFrame.getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mapFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setupAr();
                }
            });

        // onMapReady later receives the map, which is then locked down and drawn as the radar.
        mapFragment.getMapAsync(this);

        // setup our locationClient location service
        locationProvider = LocationServices.getFusedLocationProviderClient(this);


        // show the AR safety warning
        showAlertDialog(getString(R.string.ar_safety_warning_title), getString(R.string.ar_safety_warning_message));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.augmented_reality_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mIsMapFlipped = !mIsMapFlipped;
        updateMapOrientation();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Locks the map into a display-only radar with all gestures and controls off; taps go to
        // onMapClick and onMarkerClick.
        mGoogleMap = googleMap;
        mGoogleMap.setIndoorEnabled(false);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnMarkerClickListener(this);
        try {
            if (this.mPermissionsManager.hasLocationPermission()) {
                mGoogleMap.setMyLocationEnabled(false);
            }
        } catch (SecurityException ex) {
        }

        if (ARSettings.isRadarShown(this)) {
            refreshRadar();
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Marker taps act like map taps and toggle the zoom; returning true stops the map's
        // default marker handling of centering and showing an info window.
        onMapClick(marker.getPosition());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.ar_settings:
                openSettings();
                break;
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // stop the location and sensor updates
        active = false;
        // Stops the location and sensor streams so no updates arrive while paused.
        stopLocationAndSensors();
    }

    @Override
    protected void onResume() {
        super.onResume();

        active = true;
        appServices.getAnalyticsTracker().trackScreen("Augmented Reality");

        // close if there are no results
        if (mHotspots == null) {
            finish();
        } else {
            // update our current location
            startLocationUpdates();

            setupAr();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only rotation-vector readings update the filtered values, but the map bearing is
        // recomputed on every event.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            hideMessage();

            // When the lengths differ, a fresh zero-filled array is used, so the filtered values
            // start from zero and approach the readings by 3% per event.
            if (mAccelerometerValues.length != event.values.length) {
                mAccelerometerValues = new float[event.values.length];
            }
            mAccelerometerValues = lowPassFilter(event.values, mAccelerometerValues);
        }

        updateMapOrientation();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Large screens use landscape and others portrait, which the axis remap in
        // updateMapOrientation depends on.
        setRequestedOrientation(ScreenUtils.isLargeScreen() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
