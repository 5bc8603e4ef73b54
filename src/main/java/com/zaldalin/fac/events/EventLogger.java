package com.zaldalin.fac.events;

import timber.log.Timber;

/**
 * Logs the connect screen's connection events.
 */
public class EventLogger {

    public void logEvent(EventType type) {
        // Info level; the event appears under its enum name.
        Timber.i("Connection event: %s", type);
    }
}
