/*
 * Lazily creates one CredentialStore from NetworkHelper's context and its "profile_mgr_prefs"
 * preferences, then returns that same instance on every later call. NetworkHelper.context must
 * already be set.
 */
package com.velvitia.profilemanager.provider2;

import com.velvitia.profilemanager.net.NetworkHelper;
import com.velvitia.profilemanager.storage.CredentialStore;

public class ServiceProvider {

    public static CredentialStore service;

    public static CredentialStore getService() {
        if (service == null) {
            synchronized (ServiceProvider.class) {
                if (service == null) {
                    service = new CredentialStore(NetworkHelper.getContext(), NetworkHelper.getPreferences());
                }
            }
        }
        return service;
    }
}
