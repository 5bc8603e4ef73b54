/*
 * Creates the shared ProfileUpdater once, wiring it to NetworkHelper's Wi-Fi service, context,
 * preferences and profile endpoint URL. The URL string is built at that moment, so baseUrl must be
 * set before the first call.
 */
package com.velvitia.profilemanager.provider2;

import com.velvitia.profilemanager.ProfileUpdater;
import com.velvitia.profilemanager.net.Endpoint;
import com.velvitia.profilemanager.net.NetworkHelper;

public class RepositoryProvider {

    public static ProfileUpdater repository;

    public static ProfileUpdater getRepository() {
        if (repository == null) {
            synchronized (RepositoryProvider.class) {
                if (repository == null) {
                    repository  = new ProfileUpdater(NetworkHelper.getService(), NetworkHelper.getContext(),
                            NetworkHelper.getPreferences(), NetworkHelper.getUrl(Endpoint.getProfileService));
                }
            }
        }

        return repository;
    }

}
