/*
 * Lazily builds one AppConfig from the app context and one Analytics, caching each in a static
 * field; the synchronized getters keep concurrent first calls from creating two of either.
 */
package com.zaldalin.fac.providers;

import com.zaldalin.Analytics;
import com.zaldalin.AppConfig;
import com.zaldalin.fac.di.AppContext;

/**
 * Hands out the connect part's build configuration and its analytics.
 */
public class AppConfigProvider {
    private static AppConfig config;
    private static Analytics analytics;

    public static synchronized AppConfig getInstance() {
        if (config == null) {
            config = new AppConfig(AppContext.getAppContext());
        }
        return config;
    }

    public static synchronized Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics();
        }
        return analytics;
    }
}
