package com.zaldalin.fac.utils.strings;

import android.content.Context;

import com.zaldalin.fac.di.AppContext;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFCountry;

import java.util.ArrayList;

/**
 * Localized country names, found by name as the string resource country_&lt;country UID&gt;.
 */
public final class CountryDescriptions {

    private CountryDescriptions() {
    }

    /**
     * @return the localized name, or null when the app has no string for this country
     */
    public static String getDescription(String countryUID) {
        // A null or blank UID returns null before the app context is read.
        if (StringUtils.isBlank(countryUID)) {
            return null;
        }
        Context context = AppContext.getAppContext();
        // The lookup is by name, so UID " 12 " looks for country_12. getIdentifier returns 0 when
        // no such string exists.
        int id = context.getResources().getIdentifier("country_" + countryUID.trim(), "string", context.getPackageName());
        return (id == 0) ? null : context.getString(id);
    }

    /**
     * Replaces each country's description with its localized name where the app has one.
     */
    public static void applyDescriptions(ArrayList<HSFCountry> countries) {
        // Countries without a localized string keep the description they had. A null list throws.
        for (HSFCountry country : countries) {
            String description = getDescription(country.getIdentifier());
            if (description != null) {
                country.setDescription(description);
            }
        }
    }
}
