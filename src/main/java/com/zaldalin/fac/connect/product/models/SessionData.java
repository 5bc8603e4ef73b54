/*
 * Carries a list of UsageDatum session records, built from a given list or filled by Gson, and
 * passed as a Parcelable. Its parcel form is a presence byte followed by the list, so a null list
 * comes back as null.
 */
package com.zaldalin.fac.connect.product.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class SessionData implements Parcelable {

    public static final String ARG_SESSION_DATA = "session_data";

    @Expose
    private List<UsageDatum> usageData = new ArrayList<>();

    protected SessionData(Parcel in) {
        if (in.readByte() == 0x01) {
            usageData = new ArrayList<>();
            // UsageDatum's class loader lets readList find the CREATOR for each element.
            in.readList(usageData, UsageDatum.class.getClassLoader());
        } else {
            usageData = null;
        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public SessionData(List<UsageDatum> usageData) {
        this.usageData = usageData;
    }

    public static final Creator<SessionData> CREATOR = new Creator<SessionData>() {
        @Override
        public SessionData createFromParcel(Parcel in) {
            return new SessionData(in);
        }

        @Override
        public SessionData[] newArray(int size) {
            return new SessionData[size];
        }
    };

    public List<UsageDatum> getUsageData() {
        return usageData;
    }

    public void setUsageData(List<UsageDatum> usageData) {
        this.usageData = usageData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (usageData == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList writes each UsageDatum through that record's own writeToParcel.
            dest.writeList(usageData);
        }
    }
}
