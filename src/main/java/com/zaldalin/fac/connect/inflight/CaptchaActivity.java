/*
 * Builds its layout in code: a Done button above a WebView that loads the url passed as the
 * PRELOGIN_URL extra.
 */
package com.zaldalin.fac.connect.inflight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.shaw.wififinder.R;

/**
 * Full-screen pre-login (captcha) page; Done finishes with result 7777, back cancels.
 */
public class CaptchaActivity extends AppCompatActivity {
    public static final int RESULT_CAPTCHA_DONE = 7777;

    /**
     * Sets no url; callers must add the PRELOGIN_URL extra, or the page stays blank.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, CaptchaActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(this);
        // A WebViewClient keeps links inside this WebView instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("PRELOGIN_URL");
        if (url != null) {
            webView.loadUrl(url);
        }
        Button done = new Button(this);
        done.setText(R.string.done);
        done.setOnClickListener(v -> {
            setResult(RESULT_CAPTCHA_DONE);
            finish();
        });
        layout.addView(done);
        // Zero height with weight 1 lets the WebView fill all the space below the button.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
    }
}
