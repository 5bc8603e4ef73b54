/*
 * Persists one integer version code in the private preferences file "Applicationflags". Both
 * methods reopen the file from the given context, and the getter returns -1 when nothing has been
 * stored yet.
 */
package com.zaldalin.fac.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class ApplicationFlags {

    private static SharedPreferences preferences;

    public static int getVersionCode(Context context){
        preferences = context.getSharedPreferences("Applicationflags", Context.MODE_PRIVATE);
        return (preferences.getInt("version_code", -1));
    }

    public static void setVersionCode(Context context, int versionCode){
        preferences = context.getSharedPreferences("Applicationflags", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version_code", versionCode);
        editor.apply();
    }
}
