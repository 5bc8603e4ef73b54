package com.zaldalin.fac.di;

import timber.log.Timber;

import android.content.Context;

import app.datasets.ConfigException;
import app.datasets.DatasetManager;
import app.datasets.UpdateException;
import com.shaw.wififinder.R;

/**
 * SdkHolder class
 *
 * This class is a singleton class responsible for managing a single instance
 * of the sdk to be used throughout the lifecycle of the application.
 *
 */
public class SdkHolder {

    /**
     * The sdk instance
     */
    public static DatasetManager sdk;

    /**
     * Instantiates a new sdk if one does not already exist
     * @return the sdk instance, or null if it could not be created
     */
    public static DatasetManager getSdk(){

        Context context = AppContext.getAppContext();

        try {
            // Needs AppContext.init to have run, since the context is read before this check.
            if(sdk == null){
                synchronized (SdkHolder.class) {
                    if (sdk == null) {
                        sdk = new DatasetManager(
                                context.getString(R.string.hsf_library_api_key),
                                context.getString(R.string.hsf_library_datafeed_url),
                                context
                        );
                        // Registered only once, when the manager is first created.
                        sdk.addListener(PlatformHelperHolder.getPlatformHelper());
                    }
                }
            }
            return sdk;
        } catch (ConfigException e) {
            Timber.e(e.getLocalizedMessage());
        } catch (UpdateException e) {
            Timber.e(e.getLocalizedMessage());
        }

        // Reached only when construction failed; sdk stays null, so the next call tries again.
        return null;
    }
}
