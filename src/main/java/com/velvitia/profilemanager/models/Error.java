/*
 * Holds an error code and message that Gson can fill from its exposed fields and that Android can
 * pass between components as a Parcelable. The parcel form writes a presence byte before the code
 * so a null Integer survives the round trip, then the message. The parcel constructor must read in
 * that same order.
 */
package com.velvitia.profilemanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Error implements Parcelable {

    public static final int NO_API_KEY = 1;
    public static final int INVALID_API_KEY = 2;
    public static final int NO_MATCHING_POLICY = 3;

    @Expose
    @SerializedName("errorCode")
    public Integer errorCode;

    @Expose
    @SerializedName("errorMessage")
    public String errorMessage;

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    /**
     * No args constructor for use in serialization
     */
    public Error() {
    }

    public Error(Parcel in) {
        // A zero flag means writeToParcel saw a null code and wrote no int, so reading one here
        // would misalign the message. For example, a null code gives flag 0 then the message,
        // while code 3 gives flag 1, int 3, then the message.
        if (in.readByte() == 0) {
            errorCode = null;
        } else {
            errorCode = in.readInt();
        }
        errorMessage = in.readString();
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the message as a string
     *
     * @return String
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (errorCode == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(errorCode);
        }
        dest.writeString(errorMessage);
    }
}
