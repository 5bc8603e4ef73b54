/*
 * Model for the results block of an update-info response: a base URL, a generation value, error
 * details and the list of file entries. Gson fills it through the serialized names, and it is also
 * a Parcelable. Nullable Integers and both lists are preceded by a presence byte: 0 for null, or 1
 * followed by the value. writeToParcel and the Parcel constructor must keep the same order.
 */
package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.models.UpdateInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Results implements Parcelable
{

    @SerializedName("baseURL")
    @Expose
    private String baseUrl;
    @SerializedName("generated")
    @Expose
    private Integer generated;
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;
    @SerializedName("errorData")
    @Expose
    private List<Object> errorData;
    @SerializedName("fileList")
    @Expose
    private List<FileList> fileList = null;
    public final static Parcelable.Creator<Results> CREATOR = new Creator<Results>() {


        @Override
        public Results createFromParcel(Parcel in) {
            return new Results(in);
        }

        @Override
        public Results[] newArray(int size) {
            return (new Results[size]);
        }

    }
            ;

    protected Results(Parcel in) {
        this.baseUrl = ((String) in.readString());
        this.generated = (in.readByte() == 0 ? null : Integer.valueOf(in.readInt()));
        this.error = ((String) in.readString());
        this.errorCode = (in.readByte() == 0 ? null : Integer.valueOf(in.readInt()));
        // Only the exact byte 0x01 restores a list; any other byte leaves the list null.
        if ((in.readByte() == 0x01)) {
            errorData = new ArrayList<Object>();
            in.readList(this.errorData, Object.class.getClassLoader());
        } else {
            errorData = null;
        }
        if ((in.readByte() == 0x01)) {
            fileList = new ArrayList<FileList>();
            // FileList's class loader lets Parcel find FileList's CREATOR, so each entry is
            // rebuilt as a FileList.
            in.readList(this.fileList, (FileList.class.getClassLoader()));
        } else {
            fileList = null;
        }
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public Results() {
    }

    /**
     *
     * @return
     * The baseUrl
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     *
     * @return
     * The fileList
     */
    public List<FileList> getFileList() {
        return fileList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: baseUrl, generated, error, errorCode, errorData, fileList, matching the
        // Parcel constructor.
        dest.writeString(baseUrl);
        if (generated == null) {
            dest.writeByte(((byte) 0));
        } else {
            dest.writeByte(((byte) 1));
            dest.writeInt(generated);
        }
        dest.writeString(error);
        if (errorCode == null) {
            dest.writeByte(((byte) 0));
        } else {
            dest.writeByte(((byte) 1));
            dest.writeInt(errorCode);
        }
        if (errorData == null) {
            dest.writeByte(((byte) 0));
        } else {
            dest.writeByte(((byte) 1));
            dest.writeList(errorData);
        }
        if (fileList == null) {
            dest.writeByte(((byte) 0));
        } else {
            dest.writeByte(((byte) 1));
            // writeList stores each FileList as a Parcelable value, which readList restores with
            // the constructor's class loader.
            dest.writeList(fileList);
        }
    }

}
