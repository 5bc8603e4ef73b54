// Plain stand-in for the maker's connection-assist SDK (sign-in and device-registration service), which no
// registry serves: only the members the app calls. It reports the network as not supported and the device as not
// signed in, so the flows that follow run.
package com.zaldalin.connectionassist;

/** One callback for the auth-status and result calls; a caller overrides the answers it listens for. */
public interface ConnectionAssistCallback {
    default void onAuthStatus(boolean authorised) {}
    default void onAuthError(int errorCode, String message) {}
    default void onResult(boolean result) {}
    default void onComplete(boolean success) {}
    default void onError(int errorCode, String message) {}
}
