/*
 * Shows toasts built from a custom layout, keeping at most the latest one on screen. show cancels
 * the previous toast, then inflates a new view and sets the given text and duration.
 * showFromResource resolves a string id and passes the text to show.
 */
package com.zaldalin.fac.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.shaw.wififinder.R;

public class ToastHelper {
    private static ToastHelper instance;
    private Toast toast;

    private ToastHelper() {
        toast = null;
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }

        return instance;
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public void showFromResource(Context ctx, int msgId, int length) {
        show(ctx, ctx.getString(msgId), length);
    }

    public void show(Context ctx, String msg, int length) {
        cancel();

        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available nothing is shown, yet the previous toast has already been
        // cancelled.
        if (inflater != null) {
            View layout = inflater.inflate(R.layout.custom_toast,null);

            TextView text = layout.findViewById(R.id.toast_text);
            text.setText(msg);

            toast = new Toast(ctx);
            toast.setView(layout);
            toast.setDuration(length);
            toast.show();
        }
    }
}
