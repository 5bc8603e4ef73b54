package com.velvitia.profilemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings for one Wi-Fi network authenticated by EAP or a pre-shared key, kept as Gson-exposed
 * fields and carried between components as a Parcelable.
 */
public class EapSettings implements Parcelable {


    @Expose
    @SerializedName("serverCertificates")
    public List<String> serverCertificates;

    @Expose
    @SerializedName("networkPSK")
    public String networkPSK;
    /**
     * Display labels returned by getInnerAuthAsString; INNER_NONE covers both a null inner type
     * and any type without a label of its own.
     */
    public static final String INNER_PAP = "PAP";
    public static final String INNER_MSCHAP = "MS-CHAP";
    public static final String INNER_MSCHAPV2 = "MS-CHAP-V2";
    public static final String INNER_GTC = "GTC";
    public static final String INNER_NONE = "NONE";


    /**
     * Each constant carries its wire text, so Gson and fromValue both map "1.2" to _1_2 without
     * depending on the constant name.
     */
    public enum PreferredTLSVersion {

        @SerializedName("1.0")
        _1_0("1.0"),
        @SerializedName("1.1")
        _1_1("1.1"),
        @SerializedName("1.2")
        _1_2("1.2");
        public final String value;
        /**
         * Filled once from values() when the class loads, so fromValue can never see a partly
         * built map.
         */
        public static final Map<String, PreferredTLSVersion> CONSTANTS = new HashMap<String, PreferredTLSVersion>();

        static {
            for (PreferredTLSVersion c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        PreferredTLSVersion(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        public String value() {
            return value;
        }

        /**
         * Throws IllegalArgumentException for any text not listed, including null, rather than
         * returning null.
         */
        public static PreferredTLSVersion fromValue(String value) {
            PreferredTLSVersion constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }
    @SerializedName("trustedServerNames")
    @Expose
    public List<String> trustedServerNames;
    @SerializedName("ssid")
    @Expose
    public String ssid = "";
    @SerializedName("outerIdentity")
    @Expose
    public String outerIdentity;
    @SerializedName("preferredTLSVersion")
    @Expose
    public PreferredTLSVersion preferredTLSVersion;
    @SerializedName("isHidden")
    @Expose
    public int isHidden;
    @SerializedName("ttlsInnerAuthType")
    @Expose
    public TtlsInnerAuthType ttlsInnerAuthType;
    @SerializedName("supportedEapType")
    @Expose
    public SupportedEapType supportedEapType;
    @SerializedName("auth")
    @Expose
    public Auth auth;

    public static final Creator<EapSettings> CREATOR = new Creator<EapSettings>() {
        @Override
        public EapSettings createFromParcel(Parcel in) {
            return new EapSettings(in);
        }

        @Override
        public EapSettings[] newArray(int size) {
            return new EapSettings[size];
        }
    };

    /**
     * No args constructor for use in serialization
     */
    public EapSettings() {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in one method without the other corrupts every field after it.
     */
    public EapSettings(Parcel in) {
        ssid = in.readString();
        networkPSK = in.readString();
        isHidden = in.readInt();
        // The flag byte distinguishes a null list from an empty one; without it an empty list and
        // null could not both survive the round trip.
        if (in.readByte() == 0x01) {
            serverCertificates = new ArrayList<String>();
            in.readList(serverCertificates, String.class.getClassLoader());
        } else {
            serverCertificates = null;
        }
        if (in.readByte() == 0x01) {
            trustedServerNames = new ArrayList<String>();
            in.readList(trustedServerNames, String.class.getClassLoader());
        } else {
            trustedServerNames = null;
        }
        outerIdentity = in.readString();
        // readValue returns null when null was written, so these enum and Auth fields keep their
        // nullness.
        preferredTLSVersion = (PreferredTLSVersion) in.readValue(PreferredTLSVersion.class.getClassLoader());
        ttlsInnerAuthType = (TtlsInnerAuthType) in.readValue(TtlsInnerAuthType.class.getClassLoader());
        supportedEapType = (SupportedEapType) in.readValue(SupportedEapType.class.getClassLoader());
        auth = (Auth) in.readValue(Auth.class.getClassLoader());
    }

    /**
     * Returns an encoded form of eap method
     *
     * @return An int code representing the outer eap, or -1 if unknown
     */
    public int getEapMethod() {
        // A null supportedEapType is unknown and returns -1 before the switch.
        if (supportedEapType == null) return -1;
        switch (supportedEapType) {
            case EAPPEAP:
                return 0;
            case EAPTLS:
                return 1;
            case EAPTTLS:
                return 2;
            default:
                return -1;
        }

    }


    /**
     * Codes match getEapMethod: 0 PEAP, 1 TLS, 2 TTLS. Any other code leaves the current type
     * unchanged instead of clearing it.
     */
    public void setEapMethod(int method) {
        switch (method) {
            case 0:
                supportedEapType = SupportedEapType.EAPPEAP;
                break;
            case 1:
                supportedEapType = SupportedEapType.EAPTLS;
                break;
            case 2:
                supportedEapType = SupportedEapType.EAPTTLS;
                break;
        }
    }

    public String getInnerAuthAsString() {
        if(ttlsInnerAuthType == null) return INNER_NONE;
        switch (ttlsInnerAuthType) {
            case PAP:
                return INNER_PAP;
            case MSCHAP:
                return INNER_MSCHAP;
            case MSCHAP_V2:
                return INNER_MSCHAPV2;
            case GTC:
                return INNER_GTC;
            default:
                return INNER_NONE;
        }
    }

    /**
     * Codes: 0 none, 1 PAP, 2 MSCHAP, 3 MSCHAPv2, 4 GTC. CHAP and EAP also map to 0, so 0 does not
     * prove the field is null.
     */
    public int getInnerAuth() {
        if(ttlsInnerAuthType == null) return 0;
        switch (ttlsInnerAuthType) {
            case PAP:
                return 1;
            case MSCHAP:
                return 2;
            case MSCHAP_V2:
                return 3;
            case GTC:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Only codes 1 to 3 are accepted here; 0, 4 and anything else leave ttlsInnerAuthType
     * unchanged, so getInnerAuth can return a value that this setter will not set back.
     */
    public void setInnerAuth(int method) {
        switch (method) {
            case 1:
                ttlsInnerAuthType = TtlsInnerAuthType.PAP;
                break;
            case 2:
                ttlsInnerAuthType = TtlsInnerAuthType.MSCHAP;
                break;
            case 3:
                ttlsInnerAuthType = TtlsInnerAuthType.MSCHAP_V2;
                break;
        }
    }

    /**
     * Returns the authentication settings
     *
     * @return Auth
     */
    public Auth getAuth() {
        return auth;
    }

    /**
     * Sets the authentication settings used for Enterprise networks
     *
     * @param auth Auth
     */
    public void setAuth(Auth auth) {
        this.auth = auth;
    }


    /**
     * Returns whether the SSID is hidden
     *
     * @return boolean
     */
    public boolean isIsHidden() {
        return isHidden == 1;
    }

    /**
     * Sets whether the SSID will broadcast
     *
     * @param isHidden true if hidden
     */
    public void setIsHidden(boolean isHidden) {
        this.isHidden = (isHidden) ? 1 : 0;
    }

    /**
     * Obtain the SSID of this network
     *
     * @return The SSID of the network
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * @param ssid The SSID of the network
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Obtain the pre-shared key of this network
     *
     * @return The pre-shared key of the network
     */
    public String getNetworkPSK() {
        return networkPSK;
    }

    /**
     * @param networkPSK The pre-shared key of the network
     */
    public void setNetworkPSK(String networkPSK) {
        this.networkPSK = networkPSK;
    }

    /**
     * Returns a server certificate chain
     *
     * @return A list of server certificates
     */
    public List<String> getServerCertificates() {
        return serverCertificates;
    }

    /**
     * Returns the first entry of the chain, or null when the list is null or empty.
     */
    public String getServerCertificate() {
        if(serverCertificates == null || serverCertificates.isEmpty()) return null;
        return serverCertificates.get(0);
    }

    /**
     * Sets a server certificate chain
     *
     * @param certs As a list of strings
     */
    public void setServerCertificates(List<String> certs) {
        serverCertificates = certs;
    }

    /**
     * Replaces the server certificate chain with a single certificate
     *
     * @param cert The certificate; null or empty leaves the chain empty
     */
    public void setServerCertificate(String cert) {
        // Creates the list on demand and clears it, so any earlier chain is always replaced and
        // never appended to.
        if(serverCertificates == null) {
            serverCertificates = new ArrayList<>();
        }
        serverCertificates.clear();
        // An empty chain rather than a list with one empty entry keeps getServerCertificate
        // returning null for "no certificate".
        if(cert != null && !cert.isEmpty()) {
            serverCertificates.add(cert);
        }
    }

    /**
     * Returns a list of names to match against from server certificate.
     * They must also match the hostname of the authentication server
     *
     * @return A list of names as a list of strings
     */
    public List<String> getTrustedServerNames() {
        return trustedServerNames;
    }

    /**
     * Sets a list of names to match against from server certificate.
     * They must also match the hostname of the authentication server
     *
     * @param names A list of names as a list of strings
     */
    public void setTrustedServerNames(List<String> names) {
        this.trustedServerNames = names;
    }

    /**
     * Returns an generic name for use in phase 1 exchange
     *
     * @return A generic name as a string
     */
    public String getOuterIdentity() {
        return outerIdentity;
    }

    /**
     * Sets a generic name for use in phase 1 exchange
     *
     * @param outerIdentity A generic name as a string
     */
    public void setOuterIdentity(String outerIdentity) {
        this.outerIdentity = outerIdentity;
    }

    /**
     * Returns the preferred TLS version
     *
     * @return one of the constants as defined in PreferredTLSVersion
     */
    public PreferredTLSVersion getPreferredTLSVersion() {
        return preferredTLSVersion;
    }

    /**
     * Sets the prefered TLS version
     *
     * @param preferredTLSVersion one of the constants as defined in PreferredTLSVersion
     */
    public void setPreferredTLSVersion(PreferredTLSVersion preferredTLSVersion) {
        this.preferredTLSVersion = preferredTLSVersion;
    }

    /**
     * Returns the enum inner auth type
     *
     * @return one of the constants as defined in TtlsInnerAuthType
     */
    public TtlsInnerAuthType getTtlsInnerAuthType() {
        return ttlsInnerAuthType;
    }

    /**
     * Sets the enum inner auth type
     *
     * @param ttlsInnerAuthType one of the constants as defined in TtlsInnerAuthType
     */
    public void setTtlsInnerAuthType(TtlsInnerAuthType ttlsInnerAuthType) {
        this.ttlsInnerAuthType = ttlsInnerAuthType;
    }


    /**
     * Returns the enum eap type
     *
     * @return one of the constants as defined in SupportedEapType
     */
    public SupportedEapType getSupportedEapType() {
        return supportedEapType;
    }

    /**
     * Sets the enum eap type
     *
     * @param supportedEapType one of the constants as defined in SupportedEapType
     */
    public void setSupportedEapType(SupportedEapType supportedEapType) {
        this.supportedEapType = supportedEapType;
    }


    /**
     * These helpers create Auth on first use, so builders can set credentials without setting Auth
     * first.
     */
    public void setUsername(String uname) {
        if(auth == null) {
            auth = new Auth();
        }
        auth.setUsername(uname);
    }

    public void setPassword(String pwd) {
        if(auth == null) {
            auth = new Auth();
        }
        auth.setPassword(pwd);
    }

    public void setClientCertificate(String cert) {
        if(auth == null) {
            auth = new Auth();
        }
        auth.setClientCertificate(cert);
    }
    public void setLocalAuth(boolean isLocal) {
        if(auth == null) {
            auth = new Auth();
        }
        auth.setIsLocal(isLocal);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(networkPSK);
        dest.writeInt(isHidden);
        // Writes 0x00 for null or 0x01 followed by the list; the constructor reads the same flag.
        if (serverCertificates == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(serverCertificates);
        }
        if (trustedServerNames == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(trustedServerNames);
        }
        dest.writeString(outerIdentity);
        dest.writeValue(preferredTLSVersion);
        dest.writeValue(ttlsInnerAuthType);
        dest.writeValue(supportedEapType);
        dest.writeValue(auth);
    }

    /**
     * Every constant has a null value, so the static block maps the single key null, and the last
     * constant, EAPPEAP, wins; fromValue(null) returns EAPPEAP and any other argument throws.
     */
    public enum SupportedEapType {

        @SerializedName("EAPTLS")
        EAPTLS(null),
        @SerializedName("EAPTTLS")
        EAPTTLS(null),
        @SerializedName("EAPPEAP")
        EAPPEAP(null),
        @SerializedName("EAPSIM")
        SIM(null);
        public final Object value;
        public static final Map<Object, SupportedEapType> CONSTANTS = new HashMap<Object, SupportedEapType>();

        static {
            for (SupportedEapType c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        SupportedEapType(Object value) {
            this.value = value;
        }

        public Object value() {
            return value;
        }

        public static SupportedEapType fromValue(Object value) {
            SupportedEapType constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(((value == null) ? "null" : value.toString()));
            } else {
                return constant;
            }
        }

    }

    /**
     * Values such as "MSCHAPv2" are the JSON text and differ from the INNER_ labels above, for
     * example "MS-CHAP-V2".
     */
    public enum TtlsInnerAuthType {

        @SerializedName("PAP")
        PAP("PAP"),

        @SerializedName("CHAP")
        CHAP("CHAP"),
        @SerializedName("MSCHAP")
        MSCHAP("MSCHAP"),
        @SerializedName("MSCHAPv2")
        MSCHAP_V2("MSCHAPv2"),
        @SerializedName("EAP")
        EAP("EAP"),

        @SerializedName("GTC")
        GTC("GTC");
        public final String value;
        public static final Map<String, TtlsInnerAuthType> CONSTANTS = new HashMap<String, TtlsInnerAuthType>();

        static {
            for (TtlsInnerAuthType c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        TtlsInnerAuthType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        public String value() {
            return value;
        }

        public static TtlsInnerAuthType fromValue(String value) {
            TtlsInnerAuthType constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
