/*
 * Builds a directions web URL from the destination's coordinates and starts a view intent for it.
 * If no app can handle the intent, a short toast says so instead.
 */
package com.zaldalin.fac.finder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.widget.Toast;

import com.zaldalin.fac.utils.ToastHelper;
import com.zaldalin.fac.utils.profile.AnalyticsTracker;
import com.shaw.wififinder.R;

import java.util.Locale;

/**
 * Opens the device's maps app with directions to a hotspot. The tracker has no directions event.
 */
public class DirectionsLauncher {

    public static void launch(AnalyticsTracker tracker, Location destination, Context context, String name) {
        // A missing destination or context makes the call do nothing.
        if (destination == null || context == null) return;
        // Locale.US keeps a dot as the decimal separator in the URL whatever the device locale; %f
        // writes six decimals.
        Uri uri = Uri.parse(String.format(Locale.US,
                "https://www.google.com/maps/dir/?api=1&destination=%f,%f",
                destination.getLatitude(), destination.getLongitude()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.getInstance().showFromResource(context, R.string.sorry_directions_failed, Toast.LENGTH_SHORT);
        }
    }
}
