package com.zaldalin.fac.di;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zaldalin.fac.settings.SettingsManager;

/**
 * SettingsHolder class
 *
 * This is a singleton class responsible for managing a single instance of
 * the settings manager to be used throughout the application lifecycle
 */
public class SettingsHolder {

    /**
     * The instance of the user settings manager
     */
    private static SettingsManager settings;

    /**
     * Singleton access to the settings manager
     * as per the double-check singleton design patterns
     *
     * @return the instance of the settings manager
     */
    public static SettingsManager getSettings(){
        if(settings == null){
            synchronized (SettingsHolder.class){
                if(settings == null){
                    // Reads AppContext, so it must be initialised before the first call.
                    settings = new SettingsManager(AppContext.getAppContext());
                }
            }
        }
        return settings;
    }

    /**
     * @return the app's default shared preferences
     */
    public static SharedPreferences getSharedPreferences(){
        try{
            // The catch rethrows unchanged, so any exception reaches the caller.
            return PreferenceManager.getDefaultSharedPreferences(AppContext.getAppContext());
        } catch (Exception e){
            throw e;
        }
    }
}
