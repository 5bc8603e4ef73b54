/*
 * Copies a string to the system clipboard as a plain-text clip labelled with the app's name
 * resource.
 */
package com.zaldalin.fac.utils.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.shaw.wififinder.R;

/**
 * Puts plain text on the system clipboard.
 */
public class ClipboardHelper {

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only names the clip; pasting apps read the text.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
    }
}
