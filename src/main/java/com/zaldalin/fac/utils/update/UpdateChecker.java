package com.zaldalin.fac.utils.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zaldalin.fac.di.AppContext;

/**
 * Opens the app's store listing, where the user can update and rate the app; the web listing is
 * used when no store app is installed.
 */
public class UpdateChecker {

    private final Context context;

    public UpdateChecker() {
        this.context = AppContext.getAppContext();
    }

    public void checkForUpdate() {
        String packageName = context.getPackageName();
        try {
            // The market: link opens the store app. When no app handles it, the web listing opens
            // instead, and a failure there propagates.
            open("market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            open("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private void open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The application context is not an activity, so starting an activity from it needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
