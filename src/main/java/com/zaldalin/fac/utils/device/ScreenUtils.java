/*
 * Reports whether the app's screen size class is xlarge, and uses that to force portrait
 * orientation on every smaller screen size.
 */
package com.zaldalin.fac.utils.device;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.zaldalin.fac.di.AppContext;

public class ScreenUtils {

    public static boolean isLargeScreen() {
        Configuration configuration = AppContext.getAppContext().getResources().getConfiguration();

        // Masking screenLayout isolates the size bits. Only XLARGE counts, so a LARGE screen is
        // treated as small and gets locked to portrait.
        boolean isLargeScreen = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        return (isLargeScreen);
    }

    public static void lockPortrait(Activity activity) {
        if (!ScreenUtils.isLargeScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
