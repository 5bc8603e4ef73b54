/*
 * Callback pair that reports whether a captcha check passed or failed.
 */
package com.zaldalin.fac.connect.inflight;

public interface CaptchaListener {
    void onSuccess();

    void onFailure();
}
