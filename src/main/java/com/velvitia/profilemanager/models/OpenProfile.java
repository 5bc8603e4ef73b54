/*
 * Builds an open-network Profile: the Builder fills an OpenSettings with the SSID and hidden flag,
 * and build() passes it with type OPEN to the private constructor, which hands both to the Profile
 * setters. Restoring from a parcel is left wholly to Profile.
 */
package com.velvitia.profilemanager.models;

import android.os.Parcel;

public class OpenProfile extends Profile {

    private OpenProfile(Builder builder) {
        super();
        setType(builder.type);
        setOpenSettings(builder.openSettings);
    }

    public static Builder newBuilder(){
        return new Builder();
    }

    /**
     * Restores the profile from a parcel
     * @param in Parcel
     */
    public OpenProfile(Parcel in) {
        super(in);
    }

    public static class Builder {

        public final Profile.Type type = Profile.Type.OPEN;

        public final OpenSettings openSettings = new OpenSettings();

        public Builder ssid(String ssid) {
            openSettings.setSsid(ssid);
            return this;
        }

        public Builder isHidden(boolean isHidden) {
            openSettings.setIsHidden(isHidden);
            return this;
        }

        public OpenProfile build() {
            return new OpenProfile(this);
        }
    }

}
