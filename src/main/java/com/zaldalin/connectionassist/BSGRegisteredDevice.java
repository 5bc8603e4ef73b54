/*
 * Mutable record of a registered device: an active flag, device id, user name, user hash and
 * device key. It is filled through setters after the no-argument constructor and passed between
 * Android components as a Parcelable. writeToParcel and the protected Parcel constructor must keep
 * the same field order.
 */
package com.zaldalin.connectionassist;

import android.os.Parcel;
import android.os.Parcelable;

//implement parcelable interface
public class BSGRegisteredDevice implements Parcelable {
    private boolean active;
    private String deviceId;
    private String userName;
    private String userHash;
    private String deviceKey;

    public BSGRegisteredDevice() {
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public void setDeviceId(String value) {
        deviceId = value;
    }

    public boolean isActive() {
        return active;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setUserName(String value) {
        userName = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserHash(String value) {
        userHash = value;
    }

    public String getUserHash() {
        return userHash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The active flag travels as a single byte, 1 for true and 0 for false. The reader treats
        // any non-zero byte as true.
        dest.writeByte((byte) (this.active ? 1 : 0));
        // Strings follow in the order id, user name, hash, key, matching the reads in the
        // protected constructor.
        dest.writeString(this.deviceId);
        dest.writeString(this.userName);
        dest.writeString(this.userHash);
        dest.writeString(this.deviceKey);
    }

    protected BSGRegisteredDevice(Parcel in) {
        this.active = in.readByte() != 0;
        this.deviceId = in.readString();
        this.userName = in.readString();
        this.userHash = in.readString();
        this.deviceKey = in.readString();
    }

    /**
     * The framework's entry point for unparcelling. Both methods forward to typed helpers that
     * build BSGRegisteredDevice objects and arrays.
     */
    public static final Parcelable.Creator<BSGRegisteredDevice> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return allocateArray(size);
        }

        public BSGRegisteredDevice parseParcel(Parcel in) {
            return new BSGRegisteredDevice(in);
        }

        public BSGRegisteredDevice[] allocateArray(int size) {
            return new BSGRegisteredDevice[size];
        }
    };
}
