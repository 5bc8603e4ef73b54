/*
 * Builds EAP Wi-Fi profiles, either restored from a Parcel or assembled through a fluent builder
 * that gathers a Profile type and one EapSettings object. Each builder setter writes a single
 * value into the builder's EapSettings and returns the builder, so calls can be chained in any
 * order. build() then passes that settings object and the type to the private constructor, which
 * stores them through the Profile setters.
 */
package com.velvitia.profilemanager.models;

import android.os.Parcel;

import java.util.List;

public class EapProfile extends Profile {

    /**
     * Restores every field by delegating to the Profile constructor; nothing EAP-specific is read
     * here.
     */
    public EapProfile(Parcel in) {
        super(in);
    }

    /**
     * Reachable only through Builder.build(). The type is null if type() was never called on the
     * builder.
     */
    private EapProfile(EapProfile.Builder builder) {
        this.setType(builder.type);
        this.setEapSettings(builder.eapSettings);
    }

    public static EapProfile.Builder newBuilder() {
        return new EapProfile.Builder();
    }

    public static class Builder {

        public Type type;

        /**
         * Created once in the builder's constructor and final, so every setter fills the same
         * EapSettings and build() receives that one object.
         */
        public final EapSettings eapSettings;

        public Builder() {
            eapSettings = new EapSettings();
        }

        /**
         * The anonymous identity is stored as the settings' outer identity.
         */
        public Builder anonymousIdentity(String data) {
            eapSettings.setOuterIdentity(data);
            return this;
        }

        public EapProfile build() {
            return new EapProfile(this);
        }

        public Builder clientCertificate(String data) {
            eapSettings.setClientCertificate(data);
            return this;
        }

        public Builder eapMethod(int data) {
            eapSettings.setEapMethod(data);
            return this;
        }

        public Builder innerAuth(int data) {
            eapSettings.setInnerAuth(data);
            return this;
        }

        public Builder isHidden(boolean data) {
            eapSettings.setIsHidden(data);
            return this;
        }

        public Builder isLocalAuth(boolean data) {
            eapSettings.setLocalAuth(data);
            return this;
        }

        public Builder networkPSK(String data) {
            eapSettings.setNetworkPSK(data);
            return this;
        }

        public Builder password(String data) {
            eapSettings.setPassword(data);
            return this;
        }

        public Builder preferredTLSVersion(EapSettings.PreferredTLSVersion data) {
            eapSettings.setPreferredTLSVersion(data);
            return this;
        }

        public Builder serverCertificate(String data) {
            eapSettings.setServerCertificate(data);
            return this;
        }

        public Builder ssid(String data) {
            eapSettings.setSsid(data);
            return this;
        }

        public Builder trustedServerNames(List<String> data) {
            eapSettings.setTrustedServerNames(data);
            return this;
        }

        /**
         * The only setter that does not write into eapSettings; without it build() passes a null
         * type.
         */
        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder username(String data) {
            eapSettings.setUsername(data);
            return this;
        }

    }

}
