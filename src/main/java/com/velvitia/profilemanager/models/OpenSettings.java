package com.velvitia.profilemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * SSID and hidden flag for a network with no authentication.
 */
public class OpenSettings implements Parcelable {


    @SerializedName("ssid")
    @Expose
    public String ssid;

    @SerializedName("isHidden")
    @Expose
    public int isHidden;

    public static final Creator<OpenSettings> CREATOR = new Creator<OpenSettings>() {
        @Override
        public OpenSettings createFromParcel(Parcel in) {
            return new OpenSettings(in);
        }

        @Override
        public OpenSettings[] newArray(int size) {
            return new OpenSettings[size];
        }
    };

    /**
     * No args constructor for use in serialization
     */
    public OpenSettings() {
    }

    /**
     * Reads ssid then isHidden, the same order writeToParcel writes them.
     */
    public OpenSettings(Parcel in) {
        ssid = in.readString();
        isHidden = in.readInt();
    }

    /**
     * Returns whether the SSID is hidden
     *
     * @return boolean
     */
    public boolean isIsHidden() {
        // Only 1 counts as hidden; other values parsed from JSON read as not hidden.
        return isHidden == 1;
    }

    /**
     * Sets whether the SSID will broadcast
     * @param isHidden true if hidden
     */
    public void setIsHidden(boolean isHidden) {
        this.isHidden = (isHidden) ? 1 : 0;
    }

    /**
     * Obtain the value of this open network SSID
     *
     * @return A SSID of the open network
     */
    public String getSsid() {
        return ssid;
    }

    /**
     *
     * @param ssid A SSID of the open network
     */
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
        dest.writeInt(isHidden);
    }
}
