/*
 * Sends messages to Timber at error level, either formatted with arguments or as a plain string.
 */
package app.logging;

import timber.log.Timber;

/**
 * Error logging through Timber.
 */
public class AppLogger {

    public static void log(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void logError(String message) {
        Timber.e(message);
    }
}
