/*
 * Maps each internal connection event to the broadcast intent that announces it; an event with no
 * mapping raises the unchecked UnsupportedEventException instead of returning null.
 */
package com.zaldalin.fac.connectivity;

import android.content.Intent;

public class ConnectivityIntents {

    public static Intent createIntent(InternalConnectionEvent event)  {
        Intent intent;
        switch (event) {
        case hsfInternalConnection:
            intent = new Intent("InternalConnectivityAction");
            break;
        default:
            // Reached by any event with no case above; the message carries the constant's name.
            throw new UnsupportedEventException("Could not make " + event.name());
        }

        return intent;
    }


    public static class UnsupportedEventException extends RuntimeException {

        public UnsupportedEventException(String message) {
            super(message);
        }
    }
}
