/*
 * Carries the WPA2 settings of a profile: ssid, network key and a hidden flag. Gson reads it from
 * JSON, and it passes through a Parcel with the fields in the same order both ways.
 */
package com.velvitia.profilemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wpa2Settings implements Parcelable {

    @Expose
    @SerializedName("ssid")
    public String ssid;

    @Expose
    @SerializedName("networkPSK")
    public String networkPSK;

    /**
     * Kept as an int so the JSON value is a number; only exactly 1 counts as hidden.
     */
    @Expose
    @SerializedName("isHidden")
    public int isHidden;

    public static final Creator<Wpa2Settings> CREATOR = new Creator<Wpa2Settings>() {
        @Override
        public Wpa2Settings createFromParcel(Parcel in) {
            return new Wpa2Settings(in);
        }

        @Override
        public Wpa2Settings[] newArray(int size) {
            return new Wpa2Settings[size];
        }
    };

    public Wpa2Settings() {}

    /**
     * The order ssid, networkPSK, isHidden must match writeToParcel.
     */
    public Wpa2Settings(Parcel in) {
        ssid = in.readString();
        networkPSK = in.readString();
        isHidden = in.readInt();
    }

    public String getNetworkPSK() {
        return networkPSK;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Any value other than 1, for example 0 or 2 from JSON, reads as not hidden.
     */
    public boolean isIsHidden() {
        return isHidden == 1;
    }

    /**
     * Stores true as 1 and false as 0, the encoding isIsHidden expects.
     */
    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden ? 1:0;
    }

    public void setNetworkPSK(String networkPSK) {
        this.networkPSK = networkPSK;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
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
    }
}
