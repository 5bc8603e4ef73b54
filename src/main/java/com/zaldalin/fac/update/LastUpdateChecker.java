package com.zaldalin.fac.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the last WISPr data update completed, so that later updates can be DELTA ones.
 */
public class LastUpdateChecker {
    /**
     * A preferences file of its own, separate from the app settings.
     */
    private static final String PREFS = "wispr_data_update";
    private static final String KEY_LAST_UPDATE = "last_full_update";

    private final SharedPreferences preferences;

    public LastUpdateChecker(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean hasCompletedFullUpdate() {
        // 0 is the default when nothing was recorded, so any stored time counts as a completed
        // update.
        return preferences.getLong(KEY_LAST_UPDATE, 0L) > 0L;
    }

    public void recordUpdate() {
        // Wall-clock time in milliseconds; callers here only check whether it is above zero.
        preferences.edit().putLong(KEY_LAST_UPDATE, System.currentTimeMillis()).apply();
    }
}
