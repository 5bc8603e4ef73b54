/*
 * Holds one Wi-Fi network's EAP settings as an immutable value: SSID, hidden flag, EAP method,
 * username and password. Gson reads and writes its @Expose fields, and Android passes it between
 * components as a Parcelable. writeToParcel and the protected Parcel constructor must handle the
 * fields in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.zaldalin.bsgeap.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class EapNetwork implements Parcelable {
    @Expose
    private String ssid;
    /**
     * Stored as an int rather than a boolean; this class never interprets the value and only
     * carries it through parcelling.
     */
    @Expose
    private int isHiddenNetwork;
    @Expose
    private int eapMethod;
    @Expose
    private String username;
    @Expose
    private String password;

    public EapNetwork(String ssid, int isHiddenNetwork, int eapMethod, String username, String password) {
        this.ssid = ssid;
        this.isHiddenNetwork = isHiddenNetwork;
        this.eapMethod = eapMethod;
        this.username = username;
        this.password = password;
    }

    public String getSsId() {
        return ssid;
    }

    public int getIsHiddenNetwork() {
        return isHiddenNetwork;
    }

    public int getEapMethod() {
        return eapMethod;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is ssid, hidden flag, method, username, password. The protected constructor
        // reads in exactly this order, so adding or reordering a field must change both.
        dest.writeString(ssid);

        dest.writeInt(isHiddenNetwork);

        dest.writeInt(eapMethod);

        dest.writeString(username);

        dest.writeString(password);
    }

    protected EapNetwork(Parcel in) {
        this.ssid = in.readString();

        this.isHiddenNetwork = in.readInt();

        this.eapMethod = in.readInt();

        this.username = in.readString();

        this.password = in.readString();
    }

    /**
     * The framework calls createFromParcel and newArray through this raw Creator. Both delegate to
     * typed helpers, so the returned Objects are really EapNetwork instances and arrays.
     */
    public static final Parcelable.Creator<EapNetwork> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return allocateArray(size);
        }

        public EapNetwork parseParcel(Parcel in) {
            return new EapNetwork(in);
        }

        public EapNetwork[] allocateArray(int size) {
            return new EapNetwork[size];
        }
    };
}
