/*
 * Builds an ACTION_SENDTO mailto intent with a recipient, a subject and, as its text, a device
 * report from the default UI factory, then starts it from the application context. The feedback
 * and support variants differ only in recipient and subject string, and both subjects carry the
 * app's version name.
 */
package com.zaldalin.fac.utils.email;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.UiFactories;
import com.shaw.wififinder.R;

import timber.log.Timber;

/**
 * Opens the user's e-mail app with a feedback or support message addressed and titled, the
 * device report as its body.
 */
public class EmailComposer {

    private final Context context;

    public EmailComposer() {
        this.context = AppContext.getAppContext();
    }

    /**
     * Falls back to an empty version string when the package lookup fails.
     */
    private String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void composeFeedbackEmail() {
        composeEmail(context.getString(R.string.feedback_email_address),
                context.getString(R.string.feedback_email_title_android_app_feedback_version, getVersionName()));
    }

    public void composeSupportEmail(String address) {
        composeEmail(address,
                context.getString(R.string.support_email_title_filler_android_app_support_version, getVersionName()));
    }

    public void composeEmail(String address, String subject) {
        // The address is URI-encoded inside the mailto URI and is also passed unencoded in
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(address)));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, UiFactories.createDefaultUiFactory().createDeviceReport().buildReport());
        // This flag is required because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If no app handles mailto, the failure is only logged, and the caller gets no signal.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e("No e-mail app found");
        }
    }
}
