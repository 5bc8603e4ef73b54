/*
 * Writes device, app and offline dataset details into a StringBuilder: buildReport creates the
 * buffer and appendDetails fills it with "Label: value" lines. Device fields come from DeviceInfo,
 * the app version from the package manager, dataset IDs from the DatasetManager and the last
 * update date from SettingsManager. The public constructor pulls these providers from the app's
 * holder classes.
 */
package com.zaldalin.fac.utils.device;

import timber.log.Timber;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaldalin.fac.settings.SettingsManager;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.SdkHolder;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.UiFactories;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import flavor.ConsentManager;
import app.datasets.DatasetManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * <p>Builds a plain text report of device and application details, including offline dataset information.</p>
 */
public class DeviceReport {

    private final DatasetManager dataset;
    private SettingsManager settings;

    /**
     * Construct report with default info providers (essentially app's providers)
     */
    public DeviceReport() {
        this(SettingsHolder.getSettings(), UiFactories.createFeatureFlags(), SdkHolder.getSdk());
    }

    /**
     * Construct report with supplied info providers
     *
     * @param settings Application settings/preferences
     * @param consentManager Unused
     * @param dataset Offline dataset interface
     */
    private DeviceReport(SettingsManager settings, ConsentManager consentManager, DatasetManager dataset) {
        this.settings = settings;
        this.dataset = dataset;
    }

    /**
     * Build the report text (using the system line separator to delimit lines) and return this.
     *
     * @return Device report text containing current device and application details
     */
    public String buildReport() {
        StringBuilder sb = new StringBuilder();

        appendDetails(sb);

        return sb.toString();
    }

    /**
     * Appends report of current device and application details to 'sb'
     *
     * @param sb targeted text buffer
     */
    protected void appendDetails(StringBuilder sb) {

        sb.append("Device Manufacturer: ");
        sb.append(DeviceInfo.getManufacturer());
        // Separators are written before each following line rather than after each line, so the
        // finished report has no trailing newline.
        sb.append(System.getProperty("line.separator"));
        sb.append("Device Model: ");
        sb.append(DeviceInfo.getModel());
        sb.append(System.getProperty("line.separator"));
        sb.append("Operating System: ");
        sb.append(DeviceInfo.getOsName());
        sb.append(" ");
        sb.append(DeviceInfo.getOsVersion());
        sb.append(System.getProperty("line.separator"));
        sb.append("Device Language: ");
        sb.append(DeviceInfo.getDeviceLanguage());
        sb.append(System.getProperty("line.separator"));
        sb.append("App Language: ");
        sb.append(DeviceInfo.getPlaceLanguageCode(AppContext.getAppContext()));

        try {

            // Flag 0 asks for no extra package details. If the name is not found, the error is
            // only logged and the App Version line is left out, including its separator, while the
            // rest of the report continues.
            PackageInfo pInfo = AppContext.getAppContext().getPackageManager().getPackageInfo(AppContext.getAppContext().getPackageName(), 0);

            sb.append(System.getProperty("line.separator"));
            sb.append("App Version: ");
            sb.append(pInfo.versionName);

            // getLongVersionCode combines major and base version codes; the cast keeps the low 32
            // bits, the base code, so version "2.3" with code 45 prints "App Version: 2.3(45)".
            int versionCode = (int) androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(pInfo);
            sb.append("(");
            sb.append(versionCode);
            sb.append(")");

        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("Package name not found");
        }

        // A null or empty dataset list prints "Offline Datasets: No" and suppresses the update
        // line below.
        ArrayList<HSFDataSet> myDatasets = dataset.getDatasets();
        boolean hasDatasets = false;

        sb.append(System.getProperty("line.separator"));
        if ((myDatasets != null) && (myDatasets.size() > 0)) {
            hasDatasets = true;
            sb.append("Offline Datasets: ");
            ArrayList<String> myDatasetNames = new ArrayList<String>();
            for(HSFDataSet ds : myDatasets) {
                // Only each dataset's ID is listed, so two datasets give a line like "Offline
                // Datasets: A, B".
                myDatasetNames.add(ds.getDatasetID());
            }
            sb.append(TextUtils.join(", ", myDatasetNames));
        } else {
            sb.append("Offline Datasets: No");
        }

        if (hasDatasets) {
            sb.append(System.getProperty("line.separator"));
            Date lastUpdateDate = settings.getLastHsfUpdatedDate();

            String formattedLastUpdate;
            // A date equal to new Date(Long.MIN_VALUE) is reported as "Never", the same as a null
            // date.
            if ((lastUpdateDate != null) && (lastUpdateDate.compareTo(new Date(Long.MIN_VALUE)) != 0)) {
                // MEDIUM style with Locale.UK fixes the date format regardless of the device
                // locale.
                formattedLastUpdate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK).format(lastUpdateDate);
            } else {
                formattedLastUpdate = "Never";
            }
            sb.append("Datasets Updated: ").append(formattedLastUpdate);
        }
    }
}
