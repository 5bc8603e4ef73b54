package com.zaldalin.fac.di;

import android.app.Application;
import android.content.Context;

/**
 * AppContext class
 *
 * Provides global access to the application and its context.
 *
 */
public final class AppContext {

    /**
     * The application instance
     */
    private static Application application;

    /**
     * An instance of the application's context
     */
    private static Context appContext;

    /**
     * Getter for the application field
     * @return the application instance
     */
    public static Application getApplication() {
        return application;
    }

    /**
     * Getter for the context field
     * @return the app context instance
     */
    public static Context getAppContext(){
        return appContext;
    }

    /**
     * Stores a reference to the application and its application context
     * @param application the application instance
     */
    public static void init(Application application){
        // Must run before any getter is used; until then both getters return null and callers that
        // dereference them throw.
        AppContext.application = application;
        AppContext.appContext = application.getApplicationContext();
    }

}
