/*
 * Top-level update-info response: a success flag and the nested results, filled by Gson and passed
 * on as a Parcelable. success is stored in one three-state byte (2 null, 1 true, 0 false). results
 * goes through writeValue and readValue, which record the value's type, so a null results field
 * also round-trips.
 */
package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.models.UpdateInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateInfo implements Parcelable
{

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("results")
    @Expose
    private Results results;
    public final static Parcelable.Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {


        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return (new UpdateInfo[size]);
        }

    }
            ;

    protected UpdateInfo(Parcel in) {
        byte successByte = in.readByte();
        this.success = (successByte == 2 ? null : Boolean.valueOf(successByte != 0));
        // Results' class loader lets readValue locate its CREATOR and rebuild the nested object.
        this.results = ((Results) in.readValue(Results.class.getClassLoader()));
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public UpdateInfo() {
    }

    /**
     *
     * @return
     * The success
     */
    public Boolean getSuccess() {
        return success;
    }

    /**
     *
     * @return
     * The results
     */
    public Results getResults() {
        return results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (success == null) {
            dest.writeByte(((byte) (2)));
        } else {
            dest.writeByte(((byte) (success ? 1 : 0)));
        }
        dest.writeValue(results);
    }

}
