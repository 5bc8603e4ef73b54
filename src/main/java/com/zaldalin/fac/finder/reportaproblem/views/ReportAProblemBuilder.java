/*
 * Builds a report-a-problem form model from one hotspot. createForm stores the activity and
 * hotspot, then fills the form in a fixed order: feedback identifiers and coordinates, a details
 * section, an address section, an "other" section and platform content. It then returns the model.
 * Each section adds a header followed by rows prefilled from the hotspot's getters. Country and
 * site-type rows are built from lists fetched through the dataset manager, sorted, and added only
 * when the list is non-empty. A library exception shows an alert instead of that row.
 */
package com.zaldalin.fac.finder.reportaproblem.views;

import android.text.InputType;

import com.zaldalin.fac.BaseActivity;
import com.zaldalin.fac.finder.CountryComparator;
import com.zaldalin.fac.finder.SiteTypeComparator;
import com.zaldalin.fac.finder.reportaproblem.models.ReportAProblemFormModel;
import com.zaldalin.fac.utils.strings.CountryDescriptions;
import com.zaldalin.fac.di.SdkHolder;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFCountry;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

import app.datasets.DatasetManager;
import app.datasets.QueryException;
import app.datasets.ServerException;

import java.util.ArrayList;
import java.util.Collections;

public class ReportAProblemBuilder {

    /**
     * Created once per builder and returned by createForm, so calling createForm twice on one
     * builder adds a second set of rows to the same model.
     */
    private ReportAProblemFormModel mForm = new ReportAProblemFormModel();
    protected BaseActivity activity;
    private HSFHotspot mHotspot;
    /**
     * Obtained from SdkHolder when the builder is constructed, not when the form is built.
     */
    private DatasetManager mHSFLibrary = SdkHolder.getSdk();

    /**
     * Add content about the platform.
     */
    private void addPlatformContent() {
        // Only this step guards against a null activity; the section methods call it directly, so
        // createForm must assign it before they run.
        if (activity != null)
            mForm.addPlatformContent(activity.getPackageName());
    }

    /**
     * Create address rows.
     */
    private void createLocationAddressRows() {
        //Section Header
        mForm.addHeaderToForm(activity.getString(R.string.rap_location_address));

        //Section Rows
        mForm.addToForm("address1", activity.getString(R.string.rap_location_address_1),
                (mHotspot.getAddress1()), ReportAProblemFormModel.RAP_KEY_ROW_TYPE.TEXT_ENTRY_ROW, R
                        .drawable.ic_rap_address, InputType.TYPE_CLASS_TEXT | InputType
                .TYPE_TEXT_FLAG_CAP_SENTENCES, 255, true);
        // The rows after the first pass -1 where the first row passes an icon drawable.
        mForm.addToForm("address2", activity.getString(R.string.rap_location_address_2),
                (mHotspot.getAddress2()), ReportAProblemFormModel.RAP_KEY_ROW_TYPE.TEXT_ENTRY_ROW, -1, InputType
                        .TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 255, false);
        mForm.addToForm("town", activity.getString(R.string.rap_location_town_city),
                (mHotspot.getTown()), ReportAProblemFormModel.RAP_KEY_ROW_TYPE.TEXT_ENTRY_ROW, -1, InputType
                        .TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 255, false);
        mForm.addToForm("county", activity.getString(R.string.rap_location_county_state),
                (mHotspot.getCounty()), ReportAProblemFormModel.RAP_KEY_ROW_TYPE.TEXT_ENTRY_ROW, -1, InputType
                        .TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 255, false);
        // Postcode capitalises every character rather than sentences, and passes 64 instead of the
        // 255 used by the other address rows.
        mForm.addToForm("postcode", activity.getString(R.string.rap_location_postcode_zip),
                (mHotspot.getPostcode()), ReportAProblemFormModel.RAP_KEY_ROW_TYPE.TEXT_ENTRY_ROW, -1, InputType
                        .TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, 64, false);

        // If getAllCountries throws ServerException, the address rows already added stay, the
        // country row is left out and only the alert is shown.
        try {
            // get list of countries
            ArrayList<HSFCountry> countries = mHSFLibrary.getAllCountries();
            if (countries != null && countries.size() != 0) {
                // Descriptions are applied to the list in place before it is sorted and passed to
                // the form.
                CountryDescriptions.applyDescriptions(countries);

                Collections.sort(countries, new CountryComparator());
                // This overload takes the whole list plus the hotspot's country UID, which the
                // selection row uses as its current value.
                mForm.addToForm("country", activity.getString(R.string.rap_location_country),
                        countries, mHotspot.getCountryUID(), ReportAProblemFormModel.RAP_KEY_ROW_TYPE.SELECTION_LIST_ROW, -1, false);
            }
        } catch (ServerException e) {
            activity.showAlertDialog(activity.getString(R.string.error_mesage_library_fatal_error));
        }
    }

    /**
     * Create details rows.
     */
    private void createLocationDetailsRows() {
        //Section Header
        mForm.addHeaderToForm(activity.getString(R.string.rap_location_details));

        //Section Rows
        mForm.addToForm("businessName", activity.getString(R.string.rap_location_details_name),
                (mHotspot.getName()), ReportAProblemFormModel.RAP_KEY_ROW_TYPE.TEXT_ENTRY_ROW, R
                        .drawable.ic_rap_name, InputType.TYPE_CLASS_TEXT | InputType
                .TYPE_TEXT_FLAG_CAP_SENTENCES, 255, true);

        // Same pattern as the country list, but here QueryException is caught and the row is a
        // spinner with an icon.
        try {
            // get list of site types
            ArrayList types = mHSFLibrary.getAllSiteTypes();
            if (types != null && types.size() != 0) {
                Collections.sort(types, new SiteTypeComparator());
                mForm.addToForm("locationType", activity.getString(R.string.rap_location_details_type),
                        types, mHotspot.getTypeUID(), ReportAProblemFormModel.RAP_KEY_ROW_TYPE.SELECTION_SPINNER_ROW, R.drawable
                                .ic_rap_category, false);
            }
        } catch (QueryException e) {
            activity.showAlertDialog(activity.getString(R.string.error_mesage_library_fatal_error));
        }
    }

    /**
     * Create other details rows.
     */
    private void createOtherRows() {
        //Section Header
        mForm.addHeaderToForm(activity.getString(R.string.rap_other));

        //Section Rows
        mForm.addToForm("ssid", activity.getString(R.string.rap_other_ssid),
                (mHotspot.getSSID()), ReportAProblemFormModel.RAP_KEY_ROW_TYPE.TEXT_ENTRY_ROW, R
                        .drawable.ic_rap_ssid, InputType.TYPE_CLASS_TEXT, 255, false);
        // TYPE_CLASS_PHONE brings up a phone-number keyboard, and the value passed is 64 rather
        // than 255.
        mForm.addToForm("phone", activity.getString(R.string.rap_other_telephone),
                (mHotspot.getPhoneNumber()), ReportAProblemFormModel.RAP_KEY_ROW_TYPE.TEXT_ENTRY_ROW, R
                        .drawable.ic_rap_call, InputType.TYPE_CLASS_PHONE, 64, false);
        mForm.addToForm("webURL", activity.getString(R.string.rap_other_website),
                (mHotspot.getWebsite()), ReportAProblemFormModel.RAP_KEY_ROW_TYPE.TEXT_ENTRY_ROW, R
                        .drawable.ic_rap_web, InputType.TYPE_TEXT_VARIATION_URI, 255, false);
    }

    /**
     * Init feedback data.
     */
    private void initFeedbackData() {
        // getCoordinate is dereferenced without a check, so the hotspot must carry a coordinate.
        mForm.setLongValue("siteUID", mHotspot.getUID());
        mForm.setLocation(mHotspot.getCoordinate().getLatitude(), mHotspot.getCoordinate().getLongitude());
    }

    /**
     * Sections are added in call order, so details come before address in the model. The activity
     * must be non-null because every section method dereferences it.
     */
    ReportAProblemFormModel createForm(BaseActivity activity, HSFHotspot hotspot) {
        this.activity = activity;
        this.mHotspot = hotspot;
        initFeedbackData();
        createLocationDetailsRows();
        createLocationAddressRows();
        createOtherRows();
        addPlatformContent();
        return mForm;
    }


}
