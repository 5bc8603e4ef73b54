/*
 * Describes one mobile network a policy lists under its SIM suppression key, by its mccMnc,
 * carrierId and carrierName strings. Gson fills it from JSON, and Android moves it through a
 * Parcel as an element of the Profiles network list.
 */
package com.velvitia.profilemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SuppressedMobileNetwork implements Parcelable {

    /**
     * Used when Profiles reads its network list back from a Parcel; each element is rebuilt by the
     * Parcel constructor.
     */
    public static final Creator<SuppressedMobileNetwork> CREATOR = new SuppressedMobileNetwork.Creator<SuppressedMobileNetwork>() {
        @Override
        public SuppressedMobileNetwork createFromParcel(Parcel in) {
            return new SuppressedMobileNetwork(in);
        }

        @Override
        public SuppressedMobileNetwork[] newArray(int size) {
            return new SuppressedMobileNetwork[size];
        }
    };

    @Expose
    @SerializedName("carrierId")
    public String carrierId;

    @Expose
    @SerializedName("mccMnc")
    public String mccMnc;

    @Expose
    @SerializedName("carrierName")
    public String carrierName;

    public SuppressedMobileNetwork() {}

    /**
     * Reads mccMnc, carrierId and carrierName in that order, which differs from the declaration
     * order but matches writeToParcel; both methods must change together.
     */
    public SuppressedMobileNetwork(Parcel in) {
        this.mccMnc = in.readString();
        this.carrierId = in.readString();
        this.carrierName = in.readString();
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getMccMnc() {
        return mccMnc;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setMccMnc(String mccMnc) {
        this.mccMnc = mccMnc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mccMnc);
        dest.writeString(carrierId);
        dest.writeString(carrierName);
    }
}
