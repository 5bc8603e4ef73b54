/*
 * Lazily creates one AppSettings from the app context and returns that same object afterwards; the
 * synchronized getter keeps concurrent first calls from building two.
 */
package com.zaldalin.fac.providers;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.settings.AppSettings;

/**
 * Hands out the connect part's settings.
 */
public class AppPreferences {
    private static AppSettings settings;

    public static synchronized AppSettings getSettings() {
        if (settings == null) {
            settings = new AppSettings(AppContext.getAppContext());
        }
        return settings;
    }
}
