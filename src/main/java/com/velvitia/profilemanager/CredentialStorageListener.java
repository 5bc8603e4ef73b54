package com.velvitia.profilemanager;

import androidx.annotation.Keep;

/**
 * Callback interface for {@link SdProfileManager#storeUserCredentials(String, String, String, String, CredentialStorageListener)}
 * and {@link SdProfileManager#storeUserCredentials(String, String, String, String, String, CredentialStorageListener)}
 * methods.
 */
@Keep
public interface CredentialStorageListener {

    /**
     * Called when credential storage is complete.
     *
     * @param result Result code.
     */
    @Keep
    void onCredentialStorageComplete(int result);

}
