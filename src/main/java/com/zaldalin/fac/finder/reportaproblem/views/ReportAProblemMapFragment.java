package com.zaldalin.fac.finder.reportaproblem.views;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.animation.SlideBottomAnimator;
import com.zaldalin.fac.animation.SlideTopAnimator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.shaw.wififinder.R;

import org.jetbrains.annotations.NotNull;

/**
 * A dialog which shows a map in which the user can choose the location they want to report a problem about.
 */
public class ReportAProblemMapFragment extends BaseDialogFragment implements OnMapReadyCallback,
        View.OnClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener {

    // Defines a method that this fragment should call back, to tell its parent activity that the user
    // has selected a position on the map.
    public interface OnMapUpdatedListener {
        /**
         * Called only from the Done button, and only after the user has moved the map away from
         * where the camera first settled.
         */
        void onMapUpdated(double newLatitude, double newLongitude);
    }

    private static final String ARG_POSITION = "argPosition";

    OnMapUpdatedListener mCallback;

    private MapView mMapView;
    private GoogleMap mMap;
    private FloatingActionButton mMapTypeFAB;
    private Button mDoneButton;
    private TextView mPosition;

    private LinearLayout mToolBar;
    private LinearLayout mButtonBar;
    private int mActionBarHeight;

    // The location on the map the user has chosen.
    private LatLng mCurrentLatLng = new LatLng(0, 0);
    /**
     * Null until the first camera move, which records the starting target; later moves are
     * compared against it to decide whether the user has moved the map.
     */
    private LatLng mStartLatLng = null;

    private boolean mIsMapTypeMap;
    /**
     * True from map ready until the opening camera animation finishes or is cancelled, so
     * onCameraIdle does not enable Done during setup.
     */
    private boolean mInitialisingMap;
    private boolean mMapHasMoved = false;

    /**
     * Static factory method that creates a new instance of ReportAProblemMapFragment centred on the given position
     * @param position  the position the map starts at
     * @return  a new instance of ReportAProblemMapFragment, with the given position as its argument
     */
    public static ReportAProblemMapFragment newInstance(LatLng position) {
        ReportAProblemMapFragment fragment = new ReportAProblemMapFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This ensures the host Activity implements the callback interfaces
        try {
            mCallback = (OnMapUpdatedListener) context;
        } catch (ClassCastException e) {
            // The hosting Activity does not implement the callback interface
            throw new ClassCastException(context.toString() + " must implement OnMapUpdatedListener");
        }

        // Get height of action bar
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            // Pixel height of the theme's action bar, used as top map padding so the camera target
            // is not hidden under the toolbar.
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        } else {
            // Used when the theme does not define actionBarSize.
            mActionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_size);
        }
    }

    @Override
    public void onCameraIdle() {
        // Done is enabled only once initialisation has ended and the target differs from the first
        // recorded position; it stays enabled until the next move starts.
        if (!mInitialisingMap) {
            if (!mDoneButton.isEnabled() && mMapHasMoved) {
                mDoneButton.setEnabled(true);
                if (getContext() != null) {
                    mDoneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_color));
                }
            }
        }
    }

    @Override
    public void onCameraMove() {
        CameraPosition cameraPosition = mMap.getCameraPosition();

        // The first move after ready includes the opening animation, so its target becomes the
        // reference point.
        if (mStartLatLng == null){
            mStartLatLng = cameraPosition.target;
        } else {
            if (!mStartLatLng.equals(cameraPosition.target)) {
                mMapHasMoved = true;
            }
        }

        mCurrentLatLng = cameraPosition.target;
        // The camera callback can arrive after the fragment is detached, when getString would
        // throw.
        if (isAdded()) {
            mPosition.setText(getString(R.string.rap_lat_long,
                    mCurrentLatLng.latitude, mCurrentLatLng.longitude));
        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Any camera movement disables Done until the camera settles again, so a half-finished
        // drag cannot be submitted.
        if (mDoneButton.isEnabled()) {
            mDoneButton.setEnabled(false);
            if (getContext() != null) {
                mDoneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_button_color));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When the Satellite/Map FAB is clicked it toggles between showing the satellite and the
            // map version of the current location
            case R.id.map_type_button:
                if (mMap != null) {
                    if (mIsMapTypeMap) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        mMapTypeFAB.setImageResource(R.drawable.map_type_map);
                        mIsMapTypeMap = false;
                    } else {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mMapTypeFAB.setImageResource(R.drawable.map_type_satellite);
                        mIsMapTypeMap = true;
                    }
                }
                break;

            case R.id.done_button:
                // Done is pressed without a callback if the map never moved; the dialog still
                // closes.
                if (mMapHasMoved) {
                    if (mCallback != null) {
                        mCallback.onMapUpdated(mCurrentLatLng.latitude, mCurrentLatLng.longitude);
                    }
                }
                // Falls through so that the dialog is dismissed

            case R.id.cancel_button:
                // Reached from both Done and Cancel.
                dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so layout params from a container are not applied.
        View view = inflater.inflate(R.layout.rap_map_fragment_layout, null);

        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_POSITION)) {
            // Replaces the 0,0 default; without an argument the map opens at latitude 0, longitude
            // 0.
            mCurrentLatLng = args.getParcelable(ARG_POSITION);
        }

        FrameLayout frameLayout = view.findViewById(R.id.map_frame);

        // Set up the options for the map
        GoogleMapOptions mapOptions = new GoogleMapOptions();
        // Opens at zoom 13; setStartPosition later animates in to zoom 17 over the same point.
        mapOptions.camera(new CameraPosition(mCurrentLatLng, 13.0F, 0, 0));

        // Add the map to the view
        mMapView = new MapView(getContext(), mapOptions);
        frameLayout.addView(mMapView);

        // Create the map
        try {
            // If restoring from the saved bundle throws, the map is created fresh and the saved
            // map state is lost.
            mMapView.onCreate(savedInstanceState);

        } catch (Exception e) {
            mMapView.onCreate(null);
        }
        // onMapReady is called later, so mMap stays null until then and the map type button does
        // nothing.
        mMapView.getMapAsync(this);

        mMapTypeFAB = view.findViewById(R.id.map_type_button);
        mMapTypeFAB.setImageResource(R.drawable.map_type_satellite);
        mIsMapTypeMap = true;
        mMapTypeFAB.setOnClickListener(this);

        View cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        mDoneButton = view.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(this);
        // Starts disabled and grey; only onCameraIdle enables it after a real user move.
        mDoneButton.setEnabled(false);
        if (getContext() != null) {
            mDoneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_button_color));
        }

        mPosition = view.findViewById(R.id.position);

        mToolBar = (LinearLayout) view.findViewById(R.id.toolbar);
        mButtonBar = (LinearLayout) view.findViewById(R.id.button_bar);


        return view;
    }

    @Override
    public void onDestroy() {
        // MapView needs its lifecycle calls forwarded from the fragment or it leaks and stops
        // rendering.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onMapReady(final GoogleMap gMap) {
        mMap = gMap;
        if (mMap != null) {
            // Bottom padding matches the button bar so the camera target sits in the visible area
            // between the bars.
            mMap.setPadding(0, mActionBarHeight, 0, getResources().getDimensionPixelSize(R.dimen.rap_map_button_bar_height));
            mMap.setOnCameraIdleListener(this);
            mMap.setOnCameraMoveStartedListener(this);
            mMap.setOnCameraMoveListener(this);
            // Gestures stay off during the opening animation so a user drag cannot cancel it or be
            // mistaken for a move.
            mMap.getUiSettings().setAllGesturesEnabled(false);

            mMap.setIndoorEnabled(false);

            mInitialisingMap = true;

            // Wait for map to finish drawing before moving the camera
            mMap.setOnMapLoadedCallback(() -> setStartPosition());
        }
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    private void setStartPosition() {
        if (mMap != null) {
            // Set the map to the given location
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mCurrentLatLng, 17.0F, 0, 0)), new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    // Both cancel and finish end initialisation the same way, so an interrupted
                    // animation still unlocks gestures.
                    mInitialisingMap = false;
                    mMapHasMoved = false;       // Camera move can set mMapHasMoved, so make sure it is false
                    mMap.getUiSettings().setAllGesturesEnabled(true);
                }

                @Override
                public void onFinish() {
                    mInitialisingMap = false;
                    mMapHasMoved = false;       // Camera move can set mMapHasMoved, so make sure it is false
                    mMap.getUiSettings().setAllGesturesEnabled(true);
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields are set in onCreateView, which runs before this, so the bars exist when animated.
        new SlideTopAnimator(mToolBar).slideIn();
        new SlideBottomAnimator(mButtonBar).slideIn();
    }
}
