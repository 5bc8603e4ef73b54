/*
 * Static accessors for device and locale details. They cover manufacturer, model, OS name and
 * release from Build, the default locale, the app's place language string resource, and the
 * primary locale of a configuration.
 */
package com.zaldalin.fac.utils.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.shaw.wififinder.R;

import java.util.Locale;

public class DeviceInfo {

    public static String getPlaceLanguageCode(Context context) {
        return context.getString(R.string.google_place_language_code);
    }

    public static String getDeviceLanguage() {
        // Locale.toString gives forms such as "en_GB", with an underscore, not a BCP 47 language
        // tag.
        return Locale.getDefault().toString();
    }

    public static Locale getAppLocale(Configuration cfg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 a configuration holds a locale list whose first entry is the primary
            // locale; older releases expose only the single locale field.
            return cfg.getLocales().get(0);
        } else {
            return cfg.locale;
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;   // e.g. "5.1"
    }
}
