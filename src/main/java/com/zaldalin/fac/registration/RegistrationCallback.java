/*
 * Callbacks for one registration attempt: an overall finished flag, the entitlement response text,
 * and one method for each failure reason the caller can handle separately.
 */
package com.zaldalin.fac.registration;

/**
 * Outcome of one device registration.
 */
public interface RegistrationCallback {
    void onRegistrationFinished(boolean success);

    void onEntitlementsReceived(String response);

    void onRegistrationFailed();

    void onMaxDevicesRegistered();

    void onInvalidCredentials();

    void onNoInternetConnection();

    void onAccountActionRequired();

    void onNewRegistrationUrlRequired();
}
