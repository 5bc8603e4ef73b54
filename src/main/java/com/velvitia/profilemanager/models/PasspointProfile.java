/*
 * Builds a Passpoint Profile from two settings objects. The Builder forwards EAP choices (method,
 * inner auth, credentials, certificates) to an EapSettings, and network identity (FQDN, realm,
 * friendly name, MCC/MNC list, roaming, consortium OIs) to a PasspointSettings. build() hands
 * both, with type PASSPOINT, to the private constructor, which passes them to the Profile setters.
 */
package com.velvitia.profilemanager.models;

import android.os.Parcel;

import java.util.List;

public class PasspointProfile extends Profile {

    private PasspointProfile(Builder builder) {
        super();
        setType(builder.type);
        setEapSettings(builder.eapSettings);
        setPasspointSettings(builder.passpointSettings);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Restores the profile from a parcel
     *
     * @param in Parcel
     */
    public PasspointProfile(Parcel in) {
        super(in);
    }

    public static class Builder {

        public final Profile.Type type = Profile.Type.PASSPOINT;

        public final EapSettings eapSettings = new EapSettings();

        public final PasspointSettings passpointSettings = new PasspointSettings();

        /**
         * Only 0 (PEAP), 1 (TLS) and 2 (TTLS) set the EAP type; any other number leaves it
         * unchanged, which is null on a new builder.
         */
        public Builder eapMethod(int eapMethod) {
            eapSettings.setEapMethod(eapMethod);
            return this;
        }

        /**
         * Codes 1 to 3 pick PAP, MS-CHAP and MS-CHAP-V2; any other value, including 4, which
         * getInnerAuth reports for GTC, leaves the inner type unchanged.
         */
        public Builder innerAuth(int method) {
            eapSettings.setInnerAuth(method);
            return this;
        }

        /**
         * The first credential call creates the Auth inside the EapSettings, and later calls
         * update that same Auth.
         */
        public Builder username(String userName) {
            eapSettings.setUsername(userName);
            return this;
        }

        public Builder password(String passwd) {
            eapSettings.setPassword(passwd);
            return this;
        }

        public Builder clientCertificate(String cert) {
            eapSettings.setClientCertificate(cert);
            return this;
        }

        public Builder serverCertificate(String cert) {
            eapSettings.setServerCertificate(cert);
            return this;
        }

        public Builder isLocalAuth(boolean isLocal) {
            eapSettings.setLocalAuth(isLocal);
            return this;
        }

        public Builder fQDN(String fqdn) {
            passpointSettings.setFqdn(fqdn);
            return this;
        }

        public Builder realm(String realm) {
            passpointSettings.setRealm(realm);
            return this;
        }

        public Builder friendlyName(String fqdn) {
            passpointSettings.setFriendlyName(fqdn);
            return this;
        }

        public Builder mccMncs(List<String> mncMncs) {
            passpointSettings.setMccMncs(mncMncs);
            return this;
        }

        public Builder roamingEnabled(boolean isEnabled) {
            passpointSettings.setRoamingEnabled(isEnabled);
            return this;
        }

        public Builder roamingConsortiumOis(List<String> rcois) {
            passpointSettings.setRcois(rcois);
            return this;
        }

        public PasspointProfile build() {
            return new PasspointProfile(this);
        }
    }

}
