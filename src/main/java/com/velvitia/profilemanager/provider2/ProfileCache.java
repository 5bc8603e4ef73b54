/*
 * Lazily loads one shared ProfileStore. On the first call it reads JSON stored under
 * "key_profiles" in the "cached_profiles" preferences and deserializes it with Gson. If the entry
 * is missing, fails to parse or yields null, it creates a new ProfileStore from the context
 * instead. Later calls return the same object without reading storage again.
 */
package com.velvitia.profilemanager.provider2;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.velvitia.profilemanager.net.NetworkHelper;
import com.velvitia.profilemanager.cache.ProfileStore;

public class ProfileCache {

    public static ProfileStore profiles;

    public static ProfileStore getProfiles() {
        if (profiles == null) {
            synchronized (ProfileCache.class) {
                if (profiles == null) {
                    final SharedPreferences storage = NetworkHelper.context
                            .getSharedPreferences("cached_profiles", Context.MODE_PRIVATE);

                    ProfileStore deserializedProfiles = null;
                    try {
                        String content = storage.getString("key_profiles", null);
                        if (content != null) {
                            deserializedProfiles = new Gson().fromJson(content, ProfileStore.class);
                        }
                    } catch (Exception ignore) {
                    }

                    if (deserializedProfiles == null) {
                        profiles = new ProfileStore(NetworkHelper.getContext());
                    } else {
                        profiles = deserializedProfiles;
                    }
                }
            }
        }

        return profiles;
    }
}
