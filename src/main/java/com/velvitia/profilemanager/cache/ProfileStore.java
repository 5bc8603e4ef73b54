/*
 * Keeps an in-memory list of cached profile entries keyed by type plus identifier, and persists
 * the whole store as Gson JSON in a private shared-preferences file. addProfile replaces any entry
 * with the same pair, while removeProfile and findEntry locate entries by that pair. Changes stay
 * only in memory until save is called. clearAll empties both the list and the preferences file at
 * once.
 */
package com.velvitia.profilemanager.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velvitia.profilemanager.models.Profile;
import com.velvitia.profilemanager.net.NetworkHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileStore implements Serializable {

    @Expose
    @SerializedName("profiles")
    public ArrayList<ProfileEntry> profiles = new ArrayList<>();

    /**
     * Transient, so Gson leaves it out of the saved JSON; it is used only to reach shared
     * preferences.
     */
    public final transient Context context;

    public ProfileStore() {
        this(NetworkHelper.getContext());
    }

    public ProfileStore(Context context){
        this.context = context;
    }

    public boolean addProfile(Profile profile, int networkId) {
        Profile.Type type = profile.getType();
        String identifier = profile.getIdentifier();
        String name = profile.getName();

        // Removing an existing match first means the new entry replaces it and ends up at the end
        // of the list.
        ProfileEntry entry = findEntry(type, identifier);
        if (entry != null) {
            removeProfile(type, identifier);
        }
        ProfileEntry.ProfileBuilder profileBuilder = new ProfileEntry.ProfileBuilder();
        profileBuilder.identifier = identifier;
        profileBuilder.name = name;
        profileBuilder.type = type;
        profileBuilder.lastUpdated = profile.getLastUpdated();
        profileBuilder.networkId = networkId;
        // Checked before the entry is built, so an entry without a type or identifier never enters
        // the list; findEntry reads identifier on every entry.
        if (profileBuilder.type == null || profileBuilder.identifier == null) {
            throw new IllegalArgumentException("type and identifier are required");
        }
        entry = new ProfileEntry(profileBuilder);
        profiles.add(entry);
        return true;
    }

    public void save(){
        Gson gson = new Gson();
        // With a default Gson, the profiles list is written under "profiles" and the transient
        // context is skipped.
        String json = gson.toJson(this);
        SharedPreferences prefs = context.getSharedPreferences("cached_profiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_profiles", json);
        // apply writes asynchronously, so the data may not yet be on disk when save returns.
        editor.apply();
    }

    public boolean removeProfile(Profile.Type type, String identifier) {
        ProfileEntry entry = findEntry(type, identifier);
        if (entry != null) {
            profiles.remove(entry);
            return true;
        }
        return false;
    }

    public final ProfileEntry findEntry(Profile.Type type, String identifier) {
        for (ProfileEntry entry : profiles) {
            // A match needs both equal identifier text and the same type; the first match in list
            // order is returned.
            if (entry.identifier.contentEquals(identifier) && entry.type == type) {
                return entry;
            }
        }
        return null;
    }

    public void clearAll() {
        SharedPreferences prefs = context.getSharedPreferences("cached_profiles", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        profiles.clear();
        // Clears every key in the cached_profiles file, not only key_profiles.
        editor.clear();
        editor.apply();
    }
}
