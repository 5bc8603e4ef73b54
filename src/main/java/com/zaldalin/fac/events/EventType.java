package com.zaldalin.fac.events;

/**
 * Connection events the connect screen logs.
 */
public enum EventType {
    /**
     * Logged by name, so renaming this constant changes the logged text.
     */
    hsfInternalConnection
}
