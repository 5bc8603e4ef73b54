/*
 * Carries one EAP network's credentials. Gson fills them from the JSON keys named in the
 * annotations, and they pass between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel must handle the five fields in the same order (username, password,
 * clientCertificate, certificatePassword, isLocal), or values land in the wrong fields.
 */
package com.velvitia.profilemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The credentials of an EAP network: given in the profile, or taken from the device's stored
 * credentials when isLocal is set.
 */
public class Auth implements Parcelable {

    @SerializedName("username")
    @Expose
    public String username;

    @SerializedName("password")
    @Expose
    public String password;

    @SerializedName("clientCertificate")
    @Expose
    public String clientCertificate;

    @SerializedName("certificatePassword")
    @Expose
    public String certificatePassword;

    /**
     * Kept as an int for the JSON form. isIsLocal treats only 1 as true, so 0, 2 or a missing key
     * all read as false.
     */
    @SerializedName("isLocal")
    @Expose
    public int isLocal;

    /**
     * Required by Parcelable; Android uses it to rebuild Auth objects and arrays from a Parcel.
     */
    public static final Creator<Auth> CREATOR = new Creator<Auth>() {
        @Override
        public Auth createFromParcel(Parcel in) {
            return new Auth(in);
        }

        @Override
        public Auth[] newArray(int size) {
            return new Auth[size];
        }
    };

    /**
     * No args constructor for use in serialization
     */
    public Auth() {
    }

    public Auth(Parcel in) {
        username = in.readString();
        password = in.readString();
        clientCertificate = in.readString();
        certificatePassword = in.readString();
        isLocal = in.readInt();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientCertificate() {
        return clientCertificate;
    }

    public void setClientCertificate(String clientCertificate) {
        this.clientCertificate = clientCertificate;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public boolean isIsLocal() {
        return isLocal == 1;
    }

    public void setIsLocal(boolean isLocal) {
        // Stored back as 1 or 0, so the JSON and parcel forms stay numeric.
        this.isLocal = (isLocal) ? 1 : 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(clientCertificate);
        dest.writeString(certificatePassword);
        dest.writeInt(isLocal);
    }
}
