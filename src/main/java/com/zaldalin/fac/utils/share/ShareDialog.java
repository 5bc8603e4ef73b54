/*
 * Builds a plain-text send intent from a hotspot's name and its country-formatted address, then
 * shows it in the system chooser; when no app can take it, the failure is only logged.
 */
package com.zaldalin.fac.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import timber.log.Timber;

/**
 * Offers the hotspot's name and address to the apps that can share text, in the system chooser.
 */
public class ShareDialog {

    private final Activity activity;
    private final HSFHotspot hotspot;

    public ShareDialog(Activity activity, HSFHotspot hotspot) {
        this.activity = activity;
        this.hotspot = hotspot;
    }

    public HSFHotspot getHotspot() {
        return hotspot;
    }

    public void showShareDialog() {
        // Returns without sharing when there is no activity, since the formatter, the chooser
        // title and startActivity all need it.
        if (activity == null) {
            return;
        }
        // The formatter is chosen by the hotspot's country, so the address layout follows that
        // country.
        String address = UiFactories.createDefaultUiFactory()
                .getAddressFormatter(hotspot.getCountry())
                .format(hotspot, activity);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, hotspot.getName());
        // The body is the name, a newline, then the address, so targets that drop the subject
        // still get both.
        intent.putExtra(Intent.EXTRA_TEXT, hotspot.getName() + "\n" + address);

        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (ActivityNotFoundException e) {
            Timber.e("No app found to share the hotspot");
        }
    }
}
