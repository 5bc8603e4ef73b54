/*
 * A Profile of type WPAPSK, built either from a Parcel through Profile's own Parcel constructor or
 * through Builder. Builder gathers the ssid, key and hidden flag into a Wpa2Settings before build.
 */
package com.velvitia.profilemanager.models;

import android.os.Parcel;

public class WpaProfile extends Profile {

    public static Builder newBuilder() {
        return new Builder();
    }

    public WpaProfile(Parcel parcel) {
        super(parcel);
    }

    private WpaProfile(Builder builder) {
        setType(builder.type);
        setWpa2Settings(builder.wpa2Settings);
    }

    /**
     * The type is fixed to WPAPSK and cannot be changed. Each setter fills the builder's single
     * settings object and returns the builder for chaining.
     */
    public static class Builder {

        public final Type type = Type.WPAPSK;
        public final Wpa2Settings wpa2Settings = new Wpa2Settings();

        public Builder() { }

        public WpaProfile build() {
            return new WpaProfile(this);
        }

        public Builder isHidden(boolean bool) {
            wpa2Settings.setIsHidden(bool);
            return this;
        }

        public Builder networkPSK(String networkPSK) {
            wpa2Settings.setNetworkPSK(networkPSK);
            return this;
        }

        public Builder ssid(String ssid) {
            wpa2Settings.setSsid(ssid);
            return this;
        }
    }
}
