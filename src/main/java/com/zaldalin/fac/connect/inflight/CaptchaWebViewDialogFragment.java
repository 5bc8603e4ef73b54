/*
 * Shows a web page in an alert dialog and reports the user's choice through a listener. The
 * two-argument constructor stores the page address and the listener. onCreateDialog builds a
 * WebView that loads the page, and the Done and Cancel buttons call the listener's success or
 * failure method. The no-argument constructor leaves both fields null, which is the state a
 * system-recreated instance has, and onCreate dismisses such an instance before it is used.
 */
package com.zaldalin.fac.connect.inflight;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.shaw.wififinder.R;

/**
 * Shows the hotspot's pre-login (captcha) page; Done reports success, Cancel failure.
 */
public class CaptchaWebViewDialogFragment extends DialogFragment {
    private final String preLoginUrl;
    private final CaptchaListener listener;

    /**
     * Used when the framework re-instantiates the fragment; both fields stay null, so onCreate
     * closes the dialog.
     */
    public CaptchaWebViewDialogFragment() {
        this(null, null);
    }

    @SuppressLint("ValidFragment")
    public CaptchaWebViewDialogFragment(String preLoginUrl, CaptchaListener listener) {
        this.preLoginUrl = preLoginUrl;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (rotation, restore), the dialog has neither its page nor its
        // caller, whose connect screen is rebuilt too and no longer waits for it: it closes.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // A plain WebViewClient makes links and redirects load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        if (preLoginUrl != null) {
            webView.loadUrl(preLoginUrl);
        }
        return new AlertDialog.Builder(getActivity())
                .setView(webView)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is null only on an instance that onCreate is already
                        // dismissing; the check keeps a late button press from throwing.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                })
                .create();
    }
}
