package com.zaldalin.fac.connectivity;

/**
 * Represents the possible connection event
 */
public enum InternalConnectionEvent {
    /**
     * The only value createIntent supports; adding one needs a matching case there.
     */
    hsfInternalConnection
}
