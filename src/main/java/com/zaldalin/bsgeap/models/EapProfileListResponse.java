/*
 * Wraps the list of EapNetwork profiles in a response exposed to Gson and carries it across
 * Parcels. A leading marker byte lets a null list come back as null rather than as an empty list.
 */
package com.zaldalin.bsgeap.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class EapProfileListResponse implements Parcelable {

    @Expose
    public List<EapNetwork> eapNetworks = new ArrayList<>();


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Marker 1 means a list follows; marker 0 means none, and the reading constructor then
        // leaves eapNetworks null.
        if (eapNetworks == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(eapNetworks);
        }
    }

    protected EapProfileListResponse(Parcel in) {
        if (in.readByte() == 1) {
            eapNetworks = new ArrayList<>();
            // Elements are read with EapNetwork's class loader so their CREATOR can be located
            // while unparcelling.
            in.readList(this.eapNetworks, EapNetwork.class.getClassLoader());
        } else {
            eapNetworks = null;
        }
    }

    public static final Parcelable.Creator<EapProfileListResponse> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return allocateArray(size);
        }

        public EapProfileListResponse parseParcel(Parcel in) {
            return new EapProfileListResponse(in);
        }

        public EapProfileListResponse[] allocateArray(int size) {
            return new EapProfileListResponse[size];
        }
    };
}
