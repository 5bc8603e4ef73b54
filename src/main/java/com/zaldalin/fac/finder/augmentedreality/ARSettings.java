/*
 * Stores and reads the AR view's two user settings, whether the radar map is shown and the hotspot
 * range, in a private SharedPreferences file. Each static call reloads that file through the given
 * context into the shared static field, so no setup call is needed before any getter or setter.
 */
package com.zaldalin.fac.finder.augmentedreality;

import android.content.Context;
import android.content.SharedPreferences;

public class ARSettings {

    private static SharedPreferences preferences;

    public static boolean isRadarShown(Context context){
        preferences = context.getSharedPreferences("ARSettingsFile", Context.MODE_PRIVATE);

        // Defaults to showing the radar when the key has never been written.
        return preferences.getBoolean("ARShowRadar",true);
    }

    public static int getRange(Context context) {
        preferences = context.getSharedPreferences("ARSettingsFile", Context.MODE_PRIVATE);

        // Falls back to a range of 750 until setRange stores a value.
        return preferences.getInt("ARRange",750);
    }

    public static void setRange(Context context, int range){

        preferences = context.getSharedPreferences("ARSettingsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ARRange",range);

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getRange already sees the new value.
        editor.apply();

    }

    public static void setRadarShown(Context context, boolean showRadar){

        preferences = context.getSharedPreferences("ARSettingsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ARShowRadar",showRadar);
        editor.apply();
    }

}
