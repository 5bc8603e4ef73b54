/*
 * Holds one Wi-Fi network profile that Gson reads from JSON and Android passes between components
 * as a Parcelable. A type tag picks which of four settings objects (open, WPA2, EAP, Passpoint)
 * the derived getters read. Most getters switch on the type and return null, an empty value or
 * false when the matching settings object is absent. Encoded server certificates stay as strings
 * in the EAP settings and are parsed to X509Certificate on every call. writeToParcel and the
 * Parcel constructor must keep the same field order, and the nested Type enum maps string tags to
 * constants and compares types exactly or by security family.
 */
package com.velvitia.profilemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velvitia.profilemanager.net.NetworkHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Getters that switch on getType() throw NullPointerException when type is null, because a Java
 * switch on a null enum does; getters that compare this.type directly return their fallback
 * instead.
 */
public class Profile implements Parcelable {

    /**
     * EAP type numbers that getRFC3748EapMethod returns; NONE has the value 0, the same value that
     * method returns when no mapping applies.
     */
    public static final int RFC_EAP_METHOD_NONE = 0;
    public static final int RFC_EAP_METHOD_EAP_PEAP = 25;
    public static final int RFC_EAP_METHOD_EAP_TLS = 13;
    public static final int RFC_EAP_METHOD_EAP_TTLS = 21;

    /**
     * Leaves every field null, so type must be set through setType or JSON before any switch-based
     * getter is called.
     */
    public Profile() {}

    @Expose
    @SerializedName("type")
    public Type type;
    @Expose
    @SerializedName("openSettings")
    public OpenSettings openSettings;
    @Expose
    @SerializedName("wpa2Settings")
    public Wpa2Settings wpa2Settings;
    @Expose
    @SerializedName("eapSettings")
    public EapSettings eapSettings;

    @Expose
    @SerializedName("passpointSettings")
    public PasspointSettings passpointSettings;

    /**
     * Boxed so JSON can omit it; a null value survives parcelling through the presence byte
     * written before it.
     */
    @Expose
    @SerializedName("priority")
    public Integer priority;

    @Expose
    @SerializedName("lastUpdated")
    public Integer lastUpdated;

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other shifts
     * every later read.
     */
    public Profile(Parcel in) {
        type = (Type) in.readValue(Type.class.getClassLoader());
        openSettings = (OpenSettings) in.readValue(OpenSettings.class.getClassLoader());
        wpa2Settings = (Wpa2Settings) in.readValue(Wpa2Settings.class.getClassLoader());
        eapSettings = (EapSettings) in.readValue(EapSettings.class.getClassLoader());
        passpointSettings = (PasspointSettings) in.readValue(PasspointSettings.class.getClassLoader());
        // A marker byte of 0 means null with no int following, and any other byte means an int
        // follows, e.g. a priority of 5 arrives as 1 then 5.
        if (in.readByte() == 0) {
            priority = null;
        } else {
            priority = in.readInt();
        }
        if (in.readByte() == 0) {
            lastUpdated = null;
        } else {
            lastUpdated = in.readInt();
        }
    }

    /**
     * Encodes the string as UTF-8 bytes and lets the X.509 CertificateFactory parse them, so PEM
     * text is accepted; any exception is printed and turned into a null result rather than
     * propagated.
     */
    private X509Certificate loadCertificate(String encodedCertificate) {
        X509Certificate cert;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert =
                    (X509Certificate)
                            cf.generateCertificate(
                                    new ByteArrayInputStream(
                                            encodedCertificate.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            cert = null;
            e.printStackTrace();
        }
        return cert;
    }

    /**
     * Parcelable requires this static field; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<Profile> CREATOR =
            new Creator<Profile>() {
                @Override
                public Profile createFromParcel(Parcel in) {
                    return new Profile(in);
                }

                @Override
                public Profile[] newArray(int size) {
                    return new Profile[size];
                }
            };

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 
     * @return
     *     The anonymousIdentity
     */
    public String getAnonymousIdentity() {
        // Reads the EAP settings whatever the type, so a non-EAP profile that still carries EAP
        // settings returns their outer identity.
        if (getEapSettings() != null) {
            return getEapSettings().getOuterIdentity();
        } else {
            return null;
        }
    }

    /**
     * 
     * @return
     *     The certificatePassword
     */
    public String getCertificatePassword() {
        // Only EAP and Passpoint types reach auth; OPEN, WPAPSK and WEP take the default branch
        // and yield null, as does a missing EAP settings or auth object.
        switch (getType()) {
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
            case PASSPOINT:
                if (getEapSettings() != null && getEapSettings().getAuth() != null) {
                    return getEapSettings().getAuth().getCertificatePassword();
                }
                break;
            default:
                return null;
        }
        return null;
    }

    public String getClientCertificate() {
        // Same type filter and null handling as getCertificatePassword, returning the client
        // certificate string held in auth.
        switch (getType()) {
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
            case PASSPOINT:
                if (getEapSettings() != null && getEapSettings().getAuth() != null) {
                    return getEapSettings().getAuth().getClientCertificate();
                }
                break;
            default:
                return null;
        }
        return null;
    }

    /**
     * @return The eapMethod
     */
    public int getEapMethod() {
        // Returns -1 when EAP settings are missing, which is distinct from index 0, the index that
        // getRFC3748EapMethod maps to PEAP.
        if (getEapSettings() != null) {

            return getEapSettings().getEapMethod();
        } else {
            return -1;
        }
    }

    /**
     * 
     * @return
     *     The eapSettings
     */
    public EapSettings getEapSettings() {
        return eapSettings;
    }

    /**
     * 
     * @return
     *     The fqdn
     */
    public String getFqdn() {
        // Compares the field directly instead of switching, so a null type yields null here rather
        // than throwing.
        if (this.type == Type.PASSPOINT && getPasspointSettings() != null) {
            return getPasspointSettings().getFqdn();
        } else {
            return null;
        }
    }

    /**
     * 
     * @return
     *     The friendlyName
     */
    public String getFriendlyName() {
        if (this.type == Type.PASSPOINT && getPasspointSettings() != null) {
            return getPasspointSettings().getFriendlyName();
        } else {
            return null;
        }
    }

    /**
     * 
     * @return
     *     The identifier (ssid, or fqdn when passpoint)
     */
    public String getIdentifier() {
        // For network types the identifier is the SSID, but for Passpoint it is the FQDN; WEP
        // returns null from the default branch, and a missing settings object breaks out to the
        // final null.
        switch (getType()) {
            case OPEN:
                if (getOpenSettings() != null) {
                    return getOpenSettings().getSsid();
                }
                break;
            case WPAPSK:
                if (getWpa2Settings() != null) {
                    return getWpa2Settings().getSsid();
                }
                break;
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
                if (getEapSettings() != null) {
                    return getEapSettings().getSsid();
                }
                break;
            case PASSPOINT:
                if (getPasspointSettings() != null) {
                    return getPasspointSettings().getFqdn();
                }
                break;
            default:
                return null;
        }
        return null;
    }

    /**
     * @return The innerAuth
     */
    public int getInnerAuth() {
        // Returns 0 without EAP settings, whereas getInnerAuthAsString returns the text NONE in
        // that case.
        if (getEapSettings() != null) {

            return getEapSettings().getInnerAuth();
        } else {
            return 0;
        }
    }

    /**
     * 
     * @return
     *     The innerAuthAsString
     */
    public String getInnerAuthAsString() {
        if (getEapSettings() != null) {

            return getEapSettings().getInnerAuthAsString();
        } else {
            return "NONE";
        }
    }

    /**
     * 
     * @return
     *     The lastUpdated
     */
    public Integer getLastUpdated() {
        return lastUpdated;
    }

    /**
     * 
     * @return
     *     The mccMncs
     */
    public List<String> getMccMncs() {
        if (this.type == Type.PASSPOINT && getPasspointSettings() != null) {
            return getPasspointSettings().getMccMncs();
        } else {
            return null;
        }
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        // Differs from getIdentifier only for Passpoint, where the name is the friendly name
        // rather than the FQDN.
        switch (getType()) {
            case OPEN:
                if (getOpenSettings() != null) {
                    return getOpenSettings().getSsid();
                }
                break;
            case WPAPSK:
                if (getWpa2Settings() != null) {
                    return getWpa2Settings().getSsid();
                }
                break;
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
                if (getEapSettings() != null) {
                    return getEapSettings().getSsid();
                }
                break;
            case PASSPOINT:
                if (getPasspointSettings() != null) {
                    return getPasspointSettings().getFriendlyName();
                }
                break;
            default:
                return null;
        }
        return null;
    }

    /**
     * 
     * @return
     *     The networkPSK
     */
    public String getNetworkPSK() {
        // OPEN breaks out to null, and Passpoint reads the PSK from the EAP settings, not from the
        // Passpoint settings.
        switch (getType()) {
            case OPEN:
                break;
            case WPAPSK:
                if (getWpa2Settings() != null) {
                    return getWpa2Settings().getNetworkPSK();
                }
                break;
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
            case PASSPOINT:
                if (getEapSettings() != null) {
                    return getEapSettings().getNetworkPSK();
                }
                break;
            default:
                return null;
        }
        return null;
    }

    /**
     * 
     * @return
     *     The openSettings
     */
    public OpenSettings getOpenSettings() {
        return openSettings;
    }

    /**
     * 
     * @return
     *     The passpointSettings
     */
    public PasspointSettings getPasspointSettings() {
        return passpointSettings;
    }

    /**
     * 
     * @return
     *     The password
     */
    public String getPassword() {

        // For WPAPSK the password is the PSK itself; for EAP and Passpoint it comes from auth and
        // is null when the EAP settings or auth are missing.
        switch (getType()) {
            case WPAPSK:
                if (getWpa2Settings() != null) {
                    return getWpa2Settings().getNetworkPSK();
                }
                break;
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
            case PASSPOINT:
                if (getEapSettings() != null) {
                    if (getEapSettings().getAuth() != null) {
                        return getEapSettings().getAuth().getPassword();
                    }
                }
                break;
            default:
                return null;
        }
        return null;
    }

    /**
     * 
     * @return
     *     The preferredTLSVersion
     */
    public EapSettings.PreferredTLSVersion getPreferredTLSVersion() {
        if (getEapSettings() != null) {
            return getEapSettings().getPreferredTLSVersion();
        } else {
            return null;
        }
    }

    /**
     * 
     * @return
     *     The priority
     */
    public Integer getPriority() {
        return priority;
    }

    /**
     * @return The rfc3748EapMethod
     */
    public int getRFC3748EapMethod() {

        // For example, an index of 1 yields 13; an index outside 0 to 2, or missing EAP settings,
        // yields 0, which equals RFC_EAP_METHOD_NONE.
        if (getEapSettings() != null) {
            // Maps the settings' EAP method index to its RFC 3748 type number
            switch (getEapSettings().getEapMethod()) {
                case 0:
                    return RFC_EAP_METHOD_EAP_PEAP;
                case 1:
                    return RFC_EAP_METHOD_EAP_TLS;
                case 2:
                    return RFC_EAP_METHOD_EAP_TTLS;
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * 
     * @return
     *     The realm
     */
    public String getRealm() {
        if (this.type == Type.PASSPOINT && getPasspointSettings() != null) {
            return getPasspointSettings().getRealm();
        } else {
            return null;
        }
    }

    /**
     * 
     * @return
     *     The roamingConsortiumOis
     */
    public long[] getRoamingConsortiumOis() {
        // Returns an empty array, never null, for non-Passpoint profiles, missing settings, or a
        // null or empty list.
        if (this.type == Type.PASSPOINT && getPasspointSettings() != null) {

           List<String> rcoi = getPasspointSettings().getRcois();
            if (rcoi != null && !rcoi.isEmpty()) {

                long[] consortiumOis = new long[rcoi.size()];

                for (int i = 0; i < rcoi.size(); i++) {
                    // Each entry is parsed as a base-10 long, e.g. ["100", "200"] gives {100,
                    // 200}; a string with non-digit characters throws NumberFormatException out of
                    // this method.
                    consortiumOis[i] = Long.parseLong(rcoi.get(i));
                }

                return consortiumOis;
            } else {
                return new long[0];
            }
        } else {
            return new long[0];
        }
    }

    /**
     * 
     * @return
     *     The serverCertificate
     */
    public X509Certificate getServerCertificate() {

        // Parses only the first encoded certificate; a missing list, an empty list or a parse
        // failure in loadCertificate all give null.
        if (getEapSettings() != null) {
            List<String> certList = getEapSettings().getServerCertificates();
            if (certList != null && !certList.isEmpty()) {
                return loadCertificate(certList.get(0));
            }
        }
        return null;
    }

    /**
     * 
     * @return
     *     The serverCertificates
     */
    public X509Certificate[] getServerCertificates() {
        // Returns null without EAP settings, but an empty array when the certificate list itself
        // is null.
        if (getEapSettings() != null) {
            List<X509Certificate> certs = new ArrayList<>();

            List<String> certList = getEapSettings().getServerCertificates();
            if (certList != null) {
                for (String certString : certList) {
                    // Null and empty strings are skipped, but a string that fails to parse still
                    // adds a null element, so the array length equals the count of non-empty
                    // strings.
                    if (certString != null && !certString.isEmpty()) {
                        certs.add(loadCertificate(certString));
                    }
                }
            }

            return certs.toArray(new X509Certificate[0]);
        } else {
            return null;
        }
    }
    /**
     *
     * @return
     *     The ssid
     */
    public String getSsid() {
        // Unlike getIdentifier, this falls back to an empty string instead of null, and Passpoint
        // takes the default branch because no SSID is read for it.
        switch (getType()) {
            case OPEN:
                if (getOpenSettings() != null) {
                    return getOpenSettings().getSsid();
                }
                break;
            case WPAPSK:
                if (getWpa2Settings() != null) {
                    return getWpa2Settings().getSsid();
                }
                break;
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
                if (getEapSettings() != null) {
                    return getEapSettings().getSsid();
                }
                break;
            default:
                return "";
        }
        return "";
    }

    /**
     * 
     * @return
     *     The trustedServerNames
     */
    public List<String> getTrustedServerNames() {
        if (getEapSettings() != null) {
            return getEapSettings().getTrustedServerNames();
        } else {
            return null;
        }
    }

    /**
     * 
     * @return
     *     The type
     */
    public Type getType() {
        return type;
    }

    /**
     * 
     * @return
     *     The username
     */
    public String getUsername() {

        // Returns the auth username only for EAP and Passpoint; any other type, or missing EAP
        // settings or auth, yields null.
        switch (getType()) {
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
            case PASSPOINT:
                if (getEapSettings() != null) {
                    if (getEapSettings().getAuth() != null) {
                        return getEapSettings().getAuth().getUsername();
                    }
                }
                break;
            default:
                return null;
        }
        return null;
    }

    /**
     * 
     * @return
     *     The wpa2Settings
     */
    public Wpa2Settings getWpa2Settings() {
        return wpa2Settings;
    }

    /**
     * Passpoint and WEP take the default branch and report the network as not hidden.
     */
    public boolean isIsHidden() {
        switch (getType()) {
            case OPEN:
                if (getOpenSettings() != null) {
                    return getOpenSettings().isIsHidden();
                }
                break;
            case WPAPSK:
                if (getWpa2Settings() != null) {
                    return getWpa2Settings().isIsHidden();
                }
                break;
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
                if (getEapSettings() != null) {
                    return getEapSettings().isIsHidden();
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * 
     * @return
     *     The roamingEnabled
     */
    public boolean isRoamingEnabled() {
        // Returns false for non-Passpoint types, or when Passpoint settings are absent.
        if (this.type == Type.PASSPOINT && getPasspointSettings() != null) {
            return getPasspointSettings().isRoamingEnabled();
        } else {
            return false;
        }
    }

    /**
     * A profile is valid when the settings object for its type exists and its identifier is
     * non-null, and an empty string still passes. WEP always fails, and a null type throws instead
     * of returning false.
     */
    public boolean isValid() {
        switch (getType()) {
            case OPEN:
                if (getOpenSettings() == null || getOpenSettings().getSsid() == null) {
                    return false;
                }
                break;
            case WPAPSK:
                if (getWpa2Settings() == null || getWpa2Settings().getSsid() == null) {
                    return false;
                }
                break;
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
                if (getEapSettings() == null || getEapSettings().getSsid() == null) {
                    return false;
                }
                break;
            case PASSPOINT:
                if (getPasspointSettings() == null || getPasspointSettings().getFqdn() == null) {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    public boolean requiresKeystore() {

        boolean requiresKeystore = false;

        // EAPTLS, and Passpoint with EAPTLS, return true here without the auth or certificate
        // checks below.
        requiresKeystore |= requiresUserCertificate();

        if (!requiresKeystore) {
            switch (getType()) {
                case EAPTTLS:
                case EAPTLS:
                case EAPPEAP:
                case EAPPWD:
                case PASSPOINT:
                    if (getEapSettings() != null) {

                        // Either a client certificate string in auth or at least one server
                        // certificate string is enough to need the keystore, so both results are
                        // ORed into the flag.
                        requiresKeystore |=
                                getEapSettings().getAuth() != null
                                        && !NetworkHelper.isBlank(getEapSettings().getAuth().getClientCertificate());

                        List<String> certificates = getEapSettings().getServerCertificates();
                        requiresKeystore |= (certificates != null && !certificates.isEmpty());
                    }
                    break;
                // OPEN, WPAPSK and WEP never need the keystore.
                default:
                    return false;
            }
        }
        return requiresKeystore;
    }

    /*
     * Reads the local flag of the auth settings for EAP and Passpoint profiles.
     */
    public boolean requiresLocalCredentials() {
        // Returns false when the EAP settings or auth are missing, so an unset flag and an absent
        // auth object look the same to callers.
        switch (getType()) {
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
            case PASSPOINT:
                if (getEapSettings() != null) {
                    if (getEapSettings().getAuth() != null) {
                        return getEapSettings().getAuth().isIsLocal();
                    }
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Has no default branch, so Passpoint whose supported EAP type is not EAPTLS, and every other
     * type, fall through to the final false.
     */
    public boolean requiresUserCertificate() {
        switch (getType()) {
            case EAPTLS:
                return true;
            case PASSPOINT:
                if (getEapSettings() != null) {
                    if (getEapSettings().getSupportedEapType() == EapSettings.SupportedEapType.EAPTLS)
                        return true;
                }
        }
        return false;
    }

    /**
     * 
     * @param eapSettings
     *     The eapSettings
     */
    public void setEapSettings(EapSettings eapSettings) {
        this.eapSettings = eapSettings;
    }

    /**
     *
     * @param identifier
     *     The identifier ( ssid when open wpa2, fqdn when passpoint)
     */
    public void setIdentifier(String identifier) {
        // Writes to the same field that getIdentifier reads for each type; with no matching
        // settings object, or for WEP, the call does nothing and creates no settings.
        switch (getType()) {
            case OPEN:
                if (getOpenSettings() != null) {
                     getOpenSettings().setSsid(identifier);
                }
                break;
            case WPAPSK:
                if (getWpa2Settings() != null) {
                    getWpa2Settings().setSsid(identifier);
                }
                break;
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
                if (getEapSettings() != null) {
                    getEapSettings().setSsid(identifier);
                }
                break;
            case PASSPOINT:
                if (getPasspointSettings() != null) {
                     getPasspointSettings().setFqdn(identifier);
                }
                break;
            default:
                break;
        }
    }
    /**
     * 
     * @param lastUpdated
     *     The lastUpdated
     */
    public void setLastUpdated(Integer lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * 
     * @param openSettings
     *     The openSettings
     */
    public void setOpenSettings(OpenSettings openSettings) {
        this.openSettings = openSettings;
    }

    /**
     * 
     * @param passpointSettings
     *     The passpointSettings
     */
    public void setPasspointSettings(PasspointSettings passpointSettings) {
        this.passpointSettings = passpointSettings;
    }

    /**
     * 
     * @param priority
     *     The priority
     */
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * Creates an empty Auth when the EAP settings lack one so that the flag is stored; with no EAP
     * settings nothing is created and the value is dropped.
     */
    public void setRequiresLocalCredentials(boolean requiresLocal) {
        switch (getType()) {
            case EAPTTLS:
            case EAPTLS:
            case EAPPEAP:
            case EAPPWD:
            case PASSPOINT:
                if (getEapSettings() != null) {
                    if (getEapSettings().getAuth() == null)
                    {
                        getEapSettings().setAuth(new Auth());
                    }
                    getEapSettings().getAuth().setIsLocal(requiresLocal);
                }
                break;
            default:
                break;
        }
    }

    /**
     *
     * @param type
     *     The type
     */
    public void setType(Type type) {
        this.type = type;
    }
    /**
     * 
     * @param wpa2Settings
     *     The wpa2Settings
     */
    public void setWpa2Settings(Wpa2Settings wpa2Settings) {
        this.wpa2Settings = wpa2Settings;
    }

    /**
     * Writes five values, then a presence byte and an optional int for priority and again for
     * lastUpdated; e.g. a null priority with lastUpdated 7 writes 0, 1, 7.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeValue(openSettings);
        dest.writeValue(wpa2Settings);
        dest.writeValue(eapSettings);
        dest.writeValue(passpointSettings);
        if (priority == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(priority);
        }
        if (lastUpdated == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(lastUpdated);
        }
    }

    /**
     * Each constant's string value, its Gson name and its toString result are the same text as the
     * constant's name.
     */
    public enum Type {

        @SerializedName("OPEN")
        OPEN("OPEN"),
        @SerializedName("WPAPSK")
        WPAPSK("WPAPSK"),
        @SerializedName("EAPTTLS")
        EAPTTLS("EAPTTLS"),
        @SerializedName("EAPTLS")
        EAPTLS("EAPTLS"),
        @SerializedName("EAPPEAP")
        EAPPEAP("EAPPEAP"),
        @SerializedName("EAPPWD")
        EAPPWD("EAPPWD"),
        @SerializedName("PASSPOINT")
        PASSPOINT("PASSPOINT"),
        @SerializedName("WEP")
        WEP("WEP");
        public final String value;
        /**
         * The static block fills it once from values(), so the value of each constant maps back to
         * that constant, and lookups are case-sensitive.
         */
        public final static Map<String, Type> CONSTANTS = new HashMap<String, Type>();

        static {
            for (Type c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        Type(String value) {
            this.value = value;
        }

        /**
         * An unknown string or null both throw IllegalArgumentException with the value as the
         * message, because the map lookup returns null for them.
         */
        public static Type fromValue(String value) {
            Type constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

        /**
         * fromValue on a constant's own value always returns that constant, so every is-check here
         * amounts to an identity comparison.
         */
        public boolean isEap() {
            Type constant = fromValue(value);
            return constant == EAPTTLS || constant == EAPTLS || constant == EAPPEAP || constant == EAPPWD;
        }

        public boolean isEapPeap() {
            return fromValue(value) == EAPPEAP;
        }

        public boolean isEapPwd() {
            return fromValue(value) == EAPPWD;
        }

        public boolean isEapTls() {
            return fromValue(value) == EAPTLS;
        }

        public boolean isEapTtls() {
            return fromValue(value) == EAPTTLS;
        }

        public boolean isOpen() {
            return fromValue(value) == OPEN;
        }

        public boolean isPasspoint() {
            return fromValue(value) == PASSPOINT;
        }

        public boolean isWpaPsk() {
            return fromValue(value) == WPAPSK;
        }

        /**
         * True only when both sides are the same one of the seven checked types; WEP is in none of
         * the checks, so WEP matches nothing, not even WEP. A null other throws
         * NullPointerException.
         */
        public boolean matches(Type other)
        {
            return (isOpen() && other.isOpen()) ||
                    (isWpaPsk() && other.isWpaPsk()) ||
                    (isPasspoint() && other.isPasspoint()) ||
                    (isEapTtls() && other.isEapTtls()) ||
                    (isEapTls() && other.isEapTls()) ||
                    (isEapPeap() && other.isEapPeap()) ||
                    (isEapPwd() && other.isEapPwd());
        }

        /**
         * Treats the four EAP subtypes as one family, so EAPTLS against EAPPEAP gives true here
         * but false in matches; Passpoint stays separate from that family.
         */
        public boolean securityMatches(Type other)
        {
            return (isOpen() && other.isOpen()) ||
                    (isWpaPsk() && other.isWpaPsk()) ||
                    (isPasspoint() && other.isPasspoint()) ||
                    (isEap() && other.isEap());
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }
    }
}
