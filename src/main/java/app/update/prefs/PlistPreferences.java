/*
 * Reads and writes string values in the app-private shared preferences file DataSetPlist, using
 * the application context from AppContext.
 */
package app.update.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.services.AppContext;

public class PlistPreferences {

    private final SharedPreferences mPref;

    public PlistPreferences() {
        this(AppContext.getContext());
    }

    private PlistPreferences(final Context context) {
            mPref = context.getSharedPreferences("DataSetPlist", Context.MODE_PRIVATE);
    }


    public String getString(final String key) {
        // Absent keys read as "false", so an unset flag parses as false.
        return mPref.getString(key, "false");
    }


    public void putString(final String value, final String key) {
        final SharedPreferences.Editor editor = mPref.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString sees the new value.
        editor.apply();
    }
}
