package com.zaldalin.fac.utils.strings;

import android.content.Context;

import java.util.Locale;

/**
 * Localized names of counties and states, found by name: "New York" is the string resource
 * new_york.
 */
public final class LocalizedStrings {

    private LocalizedStrings() {
    }

    /**
     * @return the localized name, or null when the app has no string for this name
     */
    public static String localize(String name, Context context) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        // Locale.ENGLISH keeps the key independent of the device locale. Each run of characters
        // other than a-z and 0-9 becomes one underscore, so "St. John's" gives st_john_s.
        String key = name.trim().toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "_");
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return (id == 0) ? null : context.getString(id);
    }
}
