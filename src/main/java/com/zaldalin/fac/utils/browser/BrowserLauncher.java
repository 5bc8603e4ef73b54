package com.zaldalin.fac.utils.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zaldalin.fac.utils.ToastHelper;
import com.shaw.wififinder.R;

public class BrowserLauncher {

    public static void openUrl(String url, Context context) {
        try {
            // Prepend http protocol if the url has none
            if (!(url.toLowerCase().startsWith("http://")) && !(url.toLowerCase().startsWith("https://")))
                url = "http://" + url;

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the intent start from a context that is not an activity, such as the
            // application context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception ex) {
            // A null url throws on toLowerCase and also lands here, as does a missing browser
            // activity.
            ToastHelper.getInstance().show(context, context.getString(R.string.error_toast_unable_to_launch_browser), Toast.LENGTH_SHORT);
        }
    }
}
