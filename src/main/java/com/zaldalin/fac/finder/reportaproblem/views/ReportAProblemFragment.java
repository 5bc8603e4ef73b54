/*
 * Shows a problem-report screen for the hotspot held in the shared finder state: a non-interactive
 * lite map with a pin at the reported location, above a form built row by row from a form model.
 * onCreate loads the hotspot and builds the pin icon and form model through the flavor-supplied
 * factories. onCreateView builds the toolbar, map and rows, and onMapReady then drops the marker
 * and fades the mask. Text, spinner, country and map-position edits write into the one form model,
 * set mContentChanged and re-check the send button. Submitting hands the model's JSON to the host
 * activity, which must implement OnSubmitListener.
 */
package com.zaldalin.fac.finder.reportaproblem.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.finder.HotspotFinderState;
import com.zaldalin.fac.finder.maps.ClusterRenderer;
import com.zaldalin.fac.finder.reportaproblem.models.ReportAProblemFormModel;
import com.zaldalin.fac.ui.android.BsgTextInputLayout;
import com.zaldalin.fac.utils.keyboard.KeyboardUtils;
import com.zaldalin.fac.utils.strings.CountryDescriptions;
import com.zaldalin.fac.utils.strings.SiteTypeNames;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFCountry;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

import flavor.BuildFlavor;

import java.util.ArrayList;

public class ReportAProblemFragment extends BaseDialogFragment implements
        OnMapReadyCallback,
        GoogleMap.OnMapClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Length in milliseconds of the fade that reveals the map once it is ready.
     */
    private static final int MAP_ANIMATION_DURATION = 250;

    private HSFHotspot               mHotspot;
    private ReportAProblemFormModel  mForm;
    private BitmapDescriptor         mIconBitmapDescriptor;
    private MenuItem                 mSubmitButton;
    /**
     * When true, the next map click resets the pin to the hotspot's own coordinate instead of
     * opening the location editor; setMapPosition sets it and onMapClick clears it.
     */
    private boolean                  mLocationChanged = false;
    private boolean                  mCountryChanged  = false;
    /**
     * Gates the send button: it stays disabled until some user edit sets this, even if the initial
     * form already validates.
     */
    private boolean                  mContentChanged  = false;
    private BuildFlavor              mTargetBehaviour;
    /**
     * Marker anchor fractions read from dimension resources in onCreate and applied to every
     * marker dropMarkerAt creates.
     */
    private float                    mXAnchorPoint;
    private float                    mYAnchorPoint;

    private MapView                  mMapView;
    private GoogleMap                mMap;
    private View                     mMapMask;
    private TextView                 mMapButton;
    private ClusterRenderer          mMapPinConstructor;
    private Marker                   mMarker;

    OnSubmitListener mCallback;

   /**
    * Host activities must implement this; onAttach casts the context to it and the toolbar's send
    * action passes the form's feedback JSON through it.
    */
   public interface OnSubmitListener {
        void onSubmitFeedback(String feedbackAsJson);
    }

    /**
     * The flavor supplies the map pin renderer here, and later the form builder and the analytics
     * tracker, so it must not be null.
     */
    @SuppressLint("ValidFragment")
    public ReportAProblemFragment(BuildFlavor buildFlavor)
    {
        mTargetBehaviour = buildFlavor;
        mMapPinConstructor = mTargetBehaviour.createMapsController();
    }

    /**
     * Android recreates fragments through a no-argument constructor, so this one delegates using
     * the default UI factory as the flavor.
     */
    @SuppressWarnings("unused")
    public ReportAProblemFragment() {
        this(UiFactories.createDefaultUiFactory());
    }

    /**
     * Rows are added in the model's order; each row type maps to one builder, and a type with no
     * builder yields a null view that is skipped rather than added.
     */
    private void constructFormContent(LinearLayout form, ReportAProblemFormModel model) {
        final int rowCount = model.getRowCount();
        for(int i = 0; i < rowCount; i++) {
            ReportAProblemFormModel.ReportAProblemRow reportAProblemRow = model.getRow(i);
            ReportAProblemFormModel.RAP_KEY_ROW_TYPE type = reportAProblemRow.getRowType();
            View rowView = null;
            if (type == ReportAProblemFormModel.RAP_KEY_ROW_TYPE.HEADER) {
                rowView = constructHeaderRow(reportAProblemRow);
            }
            else if (type == ReportAProblemFormModel.RAP_KEY_ROW_TYPE.TEXT_ENTRY_ROW) {
                rowView = constructTextEntryRow(model, reportAProblemRow);
            }
            else if (type == ReportAProblemFormModel.RAP_KEY_ROW_TYPE.SELECTION_SPINNER_ROW) {
                rowView = constructSpinnerSelectionRow(model, reportAProblemRow);
            }
            else if (type == ReportAProblemFormModel.RAP_KEY_ROW_TYPE.SELECTION_LIST_ROW) {
                rowView = constructListSelectionRow(model, reportAProblemRow);
            }
            if(rowView != null) {
                form.addView(rowView);
            }
        }
    }

    /**
     * Header rows only display the row title; they bind no property and take no input.
     */
    private View constructHeaderRow(ReportAProblemFormModel.ReportAProblemRow reportAProblemRow) {
        View headerRow = LayoutInflater.from(getContext()).inflate(R.layout.rap_header_row, null, false);
        TextView header = (TextView) headerRow.findViewById(R.id.header_row_text);
        header.setText(reportAProblemRow.getTitle());
        return headerRow;
    }

    /**
     * Only the "country" property gets a value and a click handler; for any other property, or
     * when no country value is stored, the row shows just its title and icon.
     */
    private View constructListSelectionRow(final ReportAProblemFormModel model,
                                           ReportAProblemFormModel.ReportAProblemRow reportAProblemRow) {
        final View listSelectionRow = LayoutInflater.from(getContext()).inflate(R.layout.rap_list_callout_row, null, false);

        TextView title = (TextView) listSelectionRow.findViewById(R.id.rap_row_title);
        title.setText(reportAProblemRow.getTitle());
        title.setLabelFor(R.id.rap_row_value);

        TextView value = (TextView) listSelectionRow.findViewById(R.id.rap_row_value);
        final String property = reportAProblemRow.getProperty();

        if (property.contentEquals("country")) {
            Integer countryUID = model.getIntegerValue(property);
            if (countryUID != null) {
                final String currentCountryUIDAsString = countryUID.toString();
                final ArrayList<HSFCountry> countries = reportAProblemRow.getCountryChoices();
                final String description = CountryDescriptions.getDescription(currentCountryUIDAsString);
                value.setText(description);
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The keyboard is hidden first so it does not stay over the country list
                        // that replaces this screen.
                        KeyboardUtils.hideKeyboard(getActivity());
                        // The list receives the current country as a string identifier to mark the
                        // selection; the back stack entry lets the user return to this form.
                        ReportAProblemCountryListFragment fragment = ReportAProblemCountryListFragment.newInstance(countries, currentCountryUIDAsString);
                        FragmentTransaction fragmentManager = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentManager.replace(R.id.fragment_container, fragment);
                        fragmentManager.addToBackStack(null);
                        fragmentManager.commit();
                    }
                });
            }
        }

        ImageView icon = (ImageView) listSelectionRow.findViewById(R.id.rap_row_icon);
        // An icon id of -1 means no icon; INVISIBLE rather than GONE keeps the icon's space so row
        // text stays aligned with rows that have icons.
        if(reportAProblemRow.getIcon() == -1) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setImageResource(reportAProblemRow.getIcon());
            icon.setVisibility(View.VISIBLE);
        }
        return listSelectionRow;
    }

    private View constructSpinnerSelectionRow(final ReportAProblemFormModel model,
                                              ReportAProblemFormModel.ReportAProblemRow reportAProblemRow) {
        final View selectionRow = LayoutInflater.from(getContext()).inflate(R.layout.rap_selection_row, null, false);
        TextView title = (TextView) selectionRow.findViewById(R.id.rap_row_title);
        title.setText(reportAProblemRow.getTitle());
        title.setLabelFor(R.id.rap_row_spinner);
        String property = reportAProblemRow.getProperty();
        final Spinner spinner = (Spinner) selectionRow.findViewById(R.id.rap_row_spinner);
        // The tag carries the property name so onItemSelected can tell which model field a spinner
        // edits.
        spinner.setTag(property);

        // Only the "locationType" property gets entries; other spinner rows stay empty.
        if(property.contentEquals("locationType")) {
            ArrayAdapter<SiteTypeSpinnerItem> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), R.layout.rap_spinner_item);

            // The stored value is compared as text against each site type identifier; the match's
            // index becomes the initial selection, otherwise index 0. For example, a stored 5
            // matching the third choice "5" selects position 2.
            Integer currentSiteTypeSelected = model.getIntegerValue(reportAProblemRow.getProperty());
            int selectedSiteType = 0;

            ArrayList<HSFSiteType> siteTypes = reportAProblemRow.getSiteTypeChoices();
            if (siteTypes.size() > 0) {
                for (int siteTypeCount = 0; siteTypeCount < siteTypes.size(); siteTypeCount++) {
                    HSFSiteType currentSiteType = siteTypes.get(siteTypeCount);
                    String description = SiteTypeNames.getSiteTypeName(currentSiteType.getIdentifier());
                    // Identifiers are parsed as integers here, so a non-numeric identifier throws
                    // NumberFormatException while the row is built.
                    spinnerArrayAdapter.add(new SiteTypeSpinnerItem(description, Integer.parseInt(currentSiteType.getIdentifier())));
                    if (currentSiteTypeSelected != null && currentSiteType.getIdentifier().contentEquals(currentSiteTypeSelected.toString())) {
                        spinner.setContentDescription(description);
                        selectedSiteType = siteTypeCount;
                    }
                }
            }

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
            // Passing false sets the starting selection without animating it.
            spinner.setSelection(selectedSiteType, false);
        }

        // The listener is attached only when this queued runnable runs, after the row is built and
        // its initial selection set, so setting up the spinner is not handled as a user choice
        // that would set mContentChanged.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(ReportAProblemFragment.this);
            }
        });

        // Touches only hide the keyboard; returning false lets the spinner still handle the touch
        // and open its list.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                KeyboardUtils.hideKeyboard(getActivity());
                return false;
            }
        });

        ImageView icon = (ImageView)selectionRow.findViewById(R.id.rap_row_icon);
        if(reportAProblemRow.getIcon() == -1) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setImageResource(reportAProblemRow.getIcon());
            icon.setVisibility(View.VISIBLE);
        }

        return selectionRow;
    }

    private View constructTextEntryRow(ReportAProblemFormModel model,
                                       ReportAProblemFormModel.ReportAProblemRow reportAProblemRow) {
        View textInputRow = LayoutInflater.from(getContext()).inflate(R.layout.rap_text_row, null, false);
        final BsgTextInputLayout textInputWrapper = (BsgTextInputLayout) textInputRow.findViewById(R.id.text_wrapper);
        textInputWrapper.setHint(reportAProblemRow.getTitle());

        final EditText textInput = (EditText) textInputRow.findViewById(R.id.rap_row_edittext);
        String property = reportAProblemRow.getProperty();
        String value = model.getStringValue(property);
        textInput.setTag(property);
        // OR-ing keeps the flags already set on the layout's EditText and adds the row's own input
        // type flags.
        int inputType = reportAProblemRow.getInputType() | textInput.getInputType();
        textInput.setInputType(inputType);
        // The text is set before the filters and watcher are installed, so the initial value is
        // neither length-filtered nor reported as a user edit.
        textInput.setText(value);

        InputFilter[] textInputFilters = new InputFilter[2];

        // set maximum number of chars on this input box
        textInputFilters[0] = new InputFilter.LengthFilter(reportAProblemRow.getMaxChars());

        // filter emoji
        textInputFilters[1] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Any UTF-16 surrogate in the inserted range (characters outside the Basic
                // Multilingual Plane, such as most emoji) rejects the whole insertion by returning
                // an empty string; returning null accepts the source unchanged.
                for (int index = start; index < end; index++) {
                    if (Character.getType(source.charAt(index)) == Character.SURROGATE) {
                        return "";
                    }
                }
                return null;
            }
        };

        textInput.setFilters(textInputFilters);

        textInputWrapper.setErrorEnabled(true);
        // The initial value is validated right away, so a required field that starts blank shows
        // its error before any typing.
        updateValidationState(textInputWrapper, value);

        // The watcher carries the property name so each edit is written back to the matching model
        // field.
        textInput.addTextChangedListener(new CustomTextWatcher(textInputWrapper, reportAProblemRow.getProperty()));

        ImageView icon = (ImageView) textInputRow.findViewById(R.id.rap_row_icon);
        if (reportAProblemRow.getIcon() == -1) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setImageResource(reportAProblemRow.getIcon());
            icon.setVisibility(View.VISIBLE);
        }

        return textInputRow;
    }

    /**
     * Requires mMap to be set; any earlier marker is removed first so the map shows only one pin.
     */
    private void dropMarkerAt(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);

        if(mMarker != null) {
            mMarker.remove();
        }

        mMarker = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .draggable(false)
                .anchor(mXAnchorPoint, mYAnchorPoint)
                .icon(mIconBitmapDescriptor));
    }

    /**
     * Fades the mask over the map to fully transparent; clearing the listener keeps any listener
     * left from an earlier animation on this view from running.
     */
    private void fadeMapMask() {
        if(!isAdded()) {
            return;
        }
        final ViewPropertyAnimatorCompat mapMaskAnimator = ViewCompat.animate(mMapMask);
        mapMaskAnimator.alpha(0);
        mapMaskAnimator.setDuration(MAP_ANIMATION_DURATION);
        // The compat animator starts on its own once configured, so no explicit start call is
        // needed.
        mapMaskAnimator.setListener(null);
    }

    /**
     * Moves the pin and camera together to the form's current location, at zoom 17 with no tilt or
     * bearing; a null map or form makes this do nothing.
     */
    private void setMapToCurrentPosition() {
        if(mMap != null) {
            if (mForm != null) {
                dropMarkerAt(mForm.getLatitude(), mForm.getLongitude());
                LatLng latLng = new LatLng(mForm.getLatitude(), mForm.getLongitude());
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 17, 0.0f, 0.0f)));
            }
        }
    }

    private void updateSubmitButton() {
        if(!isAdded()) {
            return;
        }
        // Send is allowed only when the user changed something, the model reports itself valid and
        // its web URL is valid; otherwise the disabled icon is shown.
        if(mContentChanged && mForm.isValid() && mForm.hasValidWebUrl()) {
            mSubmitButton.setEnabled(true);
            mSubmitButton.setIcon(R.drawable.ab_rap_send_report);
        } else {
            mSubmitButton.setEnabled(false);
            mSubmitButton.setIcon(R.drawable.ab_rap_send_report_disabled);
        }
    }

    /**
     * Shows an error only for required fields (error when the text is blank) and the "webURL"
     * field (error when the model's URL is invalid); other fields return after the error is
     * cleared.
     */
    private void updateValidationState(BsgTextInputLayout textInputLayoutWrapper, final String text) {
        if(!isAdded()) {
            return;
        }
        String errorText = null;
        if (textInputLayoutWrapper.getEditText() != null) {
            textInputLayoutWrapper.setError(null);
            final String field = (String) textInputLayoutWrapper.getEditText().getTag();
            if (mForm.isRequired(field)) {
                errorText = StringUtils.isBlank(text)
                        ? getActivity().getString(R.string.rap_required_field) : null;
            } else if (field.contentEquals("webURL")) {
                errorText = mForm.hasValidWebUrl()
                        ? null : getActivity().getString(R.string.rap_please_enter_valid_website);
            } else {
                return;
            }
            textInputLayoutWrapper.setError(errorText);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The reference is dropped in onDetach, so a send tapped after detaching reaches no
            // host.
            mCallback = (OnSubmitListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSubmitListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no hotspot in the shared state, mForm and the icon stay null, and onCreateView
        // builds only the toolbar with no map or rows.
        mHotspot = HotspotFinderState.getInstance().getMapHotspot();
        if (mHotspot != null) {
            int iconResId = mMapPinConstructor.iconResource(mHotspot);
            mIconBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(mMapPinConstructor.renderPlainIcon(iconResId));
            mForm = mTargetBehaviour.createReportAProblemBuilder().createForm(getBaseActivity(), mHotspot);
        }

        TypedValue anchorPoint = new TypedValue();
        // The true flag resolves resource references so the anchor values arrive as plain floats.
        getResources().getValue(R.dimen.map_marker_anchor_x, anchorPoint, true);
        mXAnchorPoint = anchorPoint.getFloat();

        getResources().getValue(R.dimen.map_marker_anchor_y, anchorPoint, true);
        mYAnchorPoint = anchorPoint.getFloat();
    }

    @Override
    public View onCreateView(LayoutInflater view, ViewGroup container, Bundle savedInstanceState) {
        View rapView = view.inflate(R.layout.rap_fragment_layout, null);

        final Toolbar toolbar = (Toolbar) rapView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.rap_menu);
        toolbar.setTitle(R.string.rap_activity_title);

        // Kept so updateSubmitButton can enable and disable the send action as the form changes.
        mSubmitButton = toolbar.getMenu().findItem(R.id.action_send_report);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_send_report) {
                    if (mCallback != null) {
                        // Returning true marks the send item as handled; other items return false
                        // and are left to other handlers.
                        mCallback.onSubmitFeedback(mForm.getFeedbackDataAsJSON());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAdded()) {
                    // Back finishes the whole host activity rather than popping this fragment.
                    getActivity().finish();
                }
            }
        });
        mMapMask = rapView.findViewById(R.id.google_map_mask);
        final LinearLayout form = (LinearLayout) rapView.findViewById(R.id.form);

        // With no hotspot there is no form, map or rows; mMapView stays null.
        if (mForm != null) {
            LatLng latLng = new LatLng(mForm.getLatitude(), mForm.getLongitude());
            FrameLayout mapFrame = (FrameLayout) rapView.findViewById(R.id.map_frame);
            GoogleMapOptions mapOptions = new GoogleMapOptions();
            // Lite mode with every gesture and control off makes the map a static preview; taps
            // reach onMapClick instead of moving the map.
            mapOptions
                    .liteMode(true)
                    .rotateGesturesEnabled(false)
                    .scrollGesturesEnabled(false)
                    .zoomGesturesEnabled(false)
                    .tiltGesturesEnabled(false)
                    .zoomControlsEnabled(false)
                    .mapToolbarEnabled(false)
                    .camera(new CameraPosition(latLng, 17, 0.0f, 0.0f));

            mMapView = new MapView(getContext(), mapOptions);
            mapFrame.addView(mMapView);
            // If restoring the map from saved state throws, it is created again with no saved
            // state rather than failing the screen.
            try {
                mMapView.onCreate(savedInstanceState);
            } catch (Exception e) {
                mMapView.onCreate(null);
            }
            // onMapReady runs later when the map is ready; until then mMap is null and marker
            // updates are skipped.
            mMapView.getMapAsync(this);

            // set up the editable map button
            mMapButton = (TextView) rapView.findViewById(R.id.map_button);

            constructFormContent(form, mForm);
            // mContentChanged is still false here, so this starts the send button disabled.
            updateSubmitButton();
        }

        return rapView;
    }

    @Override
    public void onDestroy() {
        // The MapView needs its host to forward lifecycle events; this and the other lifecycle
        // overrides pass them on whenever a map was created.
        if(mMapView != null){
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long index) {
        // The tag set while building the row names the model property; only "locationType"
        // spinners update the model.
        String siteType = (String)adapterView.getTag();

        if(siteType != null && siteType.contentEquals("locationType")) {
            SiteTypeSpinnerItem item = (SiteTypeSpinnerItem) adapterView.getSelectedItem();
            mForm.setIntegerValue(siteType, item.getIdentifier());
            mContentChanged = true;
            updateSubmitButton();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onMapClick(LatLng mapPos) {
        // Map clicks toggle: after the location was edited, a click restores the hotspot's
        // coordinate and the set-location label; otherwise it opens a map dialog starting at the
        // form's current position.
        if (mLocationChanged) {
            // reset the marker to be the initial issue location
            mLocationChanged = false;
            mMapButton.setText(R.string.rap_set_location_message);
            mForm.setLocation(mHotspot.getCoordinate().getLatitude(), mHotspot.getCoordinate().getLongitude());
            setMapToCurrentPosition();
        } else {
            // show the map fragment for editing the location
            ReportAProblemMapFragment mapFragment = ReportAProblemMapFragment.newInstance(
                    new LatLng(mForm.getLatitude(), mForm.getLongitude()));
            mapFragment.show(getActivity().getSupportFragmentManager(), "RapMapFragment");
        }
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Markers can only be dropped once the map is ready, so the first pin is placed here and
        // the mask is faded to reveal it.
        mMap = googleMap;
        if(mMap != null) {
            mMap.setIndoorEnabled(false);
            mMap.setOnMapClickListener(this);
            if(mForm != null) {
                dropMarkerAt(mForm.getLatitude(), mForm.getLongitude());
            }
            fadeMapMask();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        // Each resume logs a screen view under the fixed name "Report A Problem".
        mTargetBehaviour.getAnalyticsTracker().trackScreen("Report A Problem");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Called with the country chosen elsewhere; a null country or missing form is ignored, and a
     * non-numeric identifier throws NumberFormatException.
     */
    public void setCountry(HSFCountry country) {
        if (country != null && mForm != null) {
            mForm.setIntegerValue("country", Integer.parseInt(country.getIdentifier()));
            mCountryChanged = true;
            mContentChanged = true;
            updateSubmitButton();
        }
    }

    /**
     * Takes a newly chosen position: it stores it, marks content and location as changed so the
     * next map click resets instead, and relabels the map button. The map only moves if it is
     * already ready.
     */
    public void setMapPosition(double lat, double lon) {
        if (mForm != null) {
            mForm.setLocation(lat, lon);
            mLocationChanged = true;
            mContentChanged = true;
            mMapButton.setText(R.string.rap_reset_location_message);
            updateSubmitButton();
            if(mMap != null) {
                setMapToCurrentPosition();
            }
        }
    }

    /**
     * Adapter with empty before- and during-change callbacks, so subclasses only implement
     * afterTextChanged.
     */
    abstract class TextChangedWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // do nothing
        }
    }

    private class CustomTextWatcher extends TextChangedWatcher
    {
        private String mProperty;
        private BsgTextInputLayout mInputLayout;

        CustomTextWatcher(BsgTextInputLayout layout, String property)
        {
            mProperty    = property;
            mInputLayout = layout;
        }

        /**
         * The model is updated before validation because the web URL check reads the model; the
         * submit state is then recomputed from the updated model.
         */
        @Override
        public void afterTextChanged(Editable editable)
        {
            mForm.setStringValue(mProperty, editable.toString());
            updateValidationState(mInputLayout, editable.toString());
            mContentChanged = true;
            updateSubmitButton();
        }
    }

    /**
     * ArrayAdapter shows each item's toString, so the spinner shows the localised name while
     * selection code reads the numeric identifier.
     */
    private class SiteTypeSpinnerItem
    {
        private String mLocalisedDescription;
        private Integer mId;

        SiteTypeSpinnerItem(String localisedDescription, Integer id) {
            mLocalisedDescription = localisedDescription;
            mId = id;
        }

        public Integer getIdentifier() {
            return mId;
        }

        @Override
        public String toString() {
            return mLocalisedDescription;
        }
    }
}
