package com.velvitia.profilemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Passpoint provider data: friendly name, domain, realms, roaming consortium OIs and MCC/MNC
 * pairs.
 */
public class PasspointSettings implements Parcelable {

    @Expose
    @SerializedName("friendlyName")
    public String friendlyName;


    @Expose
    @SerializedName("fqdn")
    public String fqdn;

    @Expose
    @SerializedName("naiRealms")
    public List<String> naiRealms;

    @Expose
    @SerializedName("rcois")
    public List<String> rcois;
    @SerializedName("roamingEnabled")
    @Expose
    public int roamingEnabled;
    @SerializedName("mccMncs")
    @Expose
    public List<String> mccMncs;

    public static final Creator<PasspointSettings> CREATOR = new Creator<PasspointSettings>() {
        @Override
        public PasspointSettings createFromParcel(Parcel in) {
            return new PasspointSettings(in);
        }

        @Override
        public PasspointSettings[] newArray(int size) {
            return new PasspointSettings[size];
        }
    };

    /**
     * No args constructor for use in serialization
     */
    public PasspointSettings() {
    }

    /**
     * The read order is friendlyName, fqdn, rcois, roamingEnabled, naiRealms, mccMncs, which
     * differs from field declaration order; writeToParcel must keep this exact order.
     */
    public PasspointSettings(Parcel in) {
        friendlyName = in.readString();
        fqdn = in.readString();
        // A 0x01 flag byte precedes each non-null list, so null and empty lists both come back as
        // they were written.
        if (in.readByte() == 0x01) {
            rcois = new ArrayList<String>();
            in.readList(rcois, String.class.getClassLoader());
        } else {
            rcois = null;
        }
        roamingEnabled = in.readInt();
        if (in.readByte() == 0x01) {
            naiRealms = new ArrayList<String>();
            in.readList(naiRealms, String.class.getClassLoader());
        } else {
            naiRealms = null;
        }
        if (in.readByte() == 0x01) {
            mccMncs = new ArrayList<String>();
            in.readList(mccMncs, String.class.getClassLoader());
        } else {
            mccMncs = null;
        }
    }

    /**
     * Obtain a name to identify a cluster of access points
     *
     * @return A phrase representing the access point cluster
     */
    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * @param name A phrase representing the access point cluster
     */
    public void setFriendlyName(String name) {
        this.friendlyName = name;
    }

    /**
     * Obtain the domain name of the ap provider
     *
     * @return A domain name of the provider for at least one the aps
     */
    public String getFqdn() {
        return fqdn;
    }

    /**
     * @param fqdn A domain name of the provider for at least one ap
     */
    public void setFqdn(String fqdn) {
        this.fqdn = fqdn;
    }

    /**
     * Returns whether roaming is enabled
     *
     * @return boolean
     */
    public boolean isRoamingEnabled() {
        return roamingEnabled==1;
    }

    /**
     * Sets whether roaming is enabled
     * @param isEnabled true to enable roaming
     */
    public void setRoamingEnabled(boolean isEnabled) {
        this.roamingEnabled = isEnabled ? 1 : 0;
    }

    /**
     * Returns the first nai realm
     *
     * @return String
     */
    public String getRealm() {
        // Returns the first realm, or null when there are none.
        if(naiRealms == null || naiRealms.isEmpty()){
            return null;
        }
        return naiRealms.get(0);
    }

    /**
     * Returns the list of nai realms
     *
     * @return A list of realms
     */
    public List<String> getNaiRealms() {
        return naiRealms;
    }

    /**
     * Sets the list of nai realms
     *
     * @param realms A list of realms
     */
    public void setNaiRealms(List<String> realms) {
        this.naiRealms = realms;
    }
    /**
     * Replaces the nai realms with a single realm
     *
     * @param realm String
     */
    public void setRealm(String realm) {
        // Unlike setServerCertificate, a null or empty realm is still stored as the single entry.
        if(naiRealms == null){
            naiRealms = new ArrayList<>();
        }
        naiRealms.clear();
        naiRealms.add(realm);
    }
    /**
     * Obtain a list of mccmnc pairs
     *
     * @return A list of mccmnc pairs
     */
    public List<String> getMccMncs() {
        return mccMncs;
    }

    /**
     * Set a list of mccmnc pairs
     *
     * @param mncMncs A list of mccmnc pairs
     */
    public void setMccMncs(List<String> mncMncs) {
       this.mccMncs = mncMncs;
    }

    /**
     * Obtain a list of roaming consortiums
     *
     * @return A list of roaming consortiums
     */
    public List<String> getRcois() {
        return rcois;
    }

    /**
     * Set a list of roaming consortiums
     *
     * @param rcois A list of roaming consortiums
     */
    public void setRcois(List<String> rcois) {
        this.rcois = rcois;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(friendlyName);
        dest.writeString(fqdn);
        if (rcois == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(rcois);
        }
        dest.writeInt(roamingEnabled);
        if (naiRealms == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(naiRealms);
        }
        if (mccMncs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mccMncs);
        }
    }
}
