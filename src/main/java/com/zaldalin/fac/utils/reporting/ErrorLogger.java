package com.zaldalin.fac.utils.reporting;

import timber.log.Timber;

/**
 * Writes an error, with its detail when there is one, to the app's error log.
 */
public class ErrorLogger {

    public void log(String message, String detail) {
        // Without detail the message is logged alone, with no ": null" suffix.
        if (detail == null) {
            Timber.e(message);
        } else {
            Timber.e("%s: %s", message, detail);
        }
    }
}
