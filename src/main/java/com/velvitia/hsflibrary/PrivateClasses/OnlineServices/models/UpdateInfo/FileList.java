/*
 * Model for one file entry in an update-info response, filled by Gson through the serialized names
 * and passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must use the same field order and flag bytes, or every later field is read misaligned. A
 * nullable Integer is written as a presence byte: 0 alone for null, or 1 followed by the int.
 * isMeta uses one three-state byte: 2 for null, 1 for true and 0 for false.
 */
package com.velvitia.hsflibrary.PrivateClasses.OnlineServices.models.UpdateInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileList implements Parcelable
{

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("datasetName")
    @Expose
    private String datasetName;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("lastUpdated")
    @Expose
    private Integer lastUpdated;
    @SerializedName("fileSize")
    @Expose
    private Integer fileSize;
    @SerializedName("txSize")
    @Expose
    private Integer txSize;
    @SerializedName("isMeta")
    @Expose
    private Boolean isMeta;
    @SerializedName("fileType")
    @Expose
    private Integer fileType;
    /**
     * Android rebuilds parcelled objects through this static CREATOR field.
     */
    public final static Parcelable.Creator<FileList> CREATOR = new Creator<FileList>() {


        @Override
        public FileList createFromParcel(Parcel in) {
            return new FileList(in);
        }

        @Override
        public FileList[] newArray(int size) {
            return (new FileList[size]);
        }

    }
            ;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must take the same
     * position in both.
     */
    protected FileList(Parcel in) {
        this.id = (in.readByte() == 0 ? null : Integer.valueOf(in.readInt()));
        this.fileName = ((String) in.readString());
        this.datasetName = ((String) in.readString());
        this.description = ((String) in.readString());
        this.lastUpdated = (in.readByte() == 0 ? null : Integer.valueOf(in.readInt()));
        this.fileSize = (in.readByte() == 0 ? null : Integer.valueOf(in.readInt()));
        this.txSize = (in.readByte() == 0 ? null : Integer.valueOf(in.readInt()));
        byte isMetaByte = in.readByte();
        // For example, byte 2 gives null, 0 gives false, and 1 or any other value gives true.
        this.isMeta = (isMetaByte == 2 ? null : Boolean.valueOf(isMetaByte != 0));
        // Same presence rule as the other Integers, with the condition inverted: a nonzero byte
        // means an int follows.
        this.fileType = (in.readByte() != 0 ? Integer.valueOf(in.readInt()) : null);
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public FileList() {
    }

    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @return
     * The fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     *
     * @return
     * The lastUpdated
     */
    public Integer getLastUpdated() {
        return lastUpdated;
    }

    /**
     *
     * @return
     * The fileSize
     */
    public Integer getFileSize() {
        return fileSize;
    }

    /**
     *
     * @return
     * The fileType
     */
    public Integer getFileType() {
        return fileType;
    }

    /**
     * Write order: id, fileName, datasetName, description, lastUpdated, fileSize, txSize, isMeta,
     * fileType. For example, an id of 7 writes byte 1 then int 7, and a null id writes a single
     * byte 0 with no int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte(((byte) 0));
        } else {
            dest.writeByte(((byte) 1));
            dest.writeInt(id);
        }
        // writeString writes the three strings directly, because Parcel itself encodes a null
        // string.
        dest.writeString(fileName);
        dest.writeString(datasetName);
        dest.writeString(description);
        if (lastUpdated == null) {
            dest.writeByte(((byte) 0));
        } else {
            dest.writeByte(((byte) 1));
            dest.writeInt(lastUpdated);
        }
        if (fileSize == null) {
            dest.writeByte(((byte) 0));
        } else {
            dest.writeByte(((byte) 1));
            dest.writeInt(fileSize);
        }
        if (txSize == null) {
            dest.writeByte(((byte) 0));
        } else {
            dest.writeByte(((byte) 1));
            dest.writeInt(txSize);
        }
        if (isMeta == null) {
            dest.writeByte(((byte) (2)));
        } else {
            dest.writeByte(((byte) (isMeta ? 1 : 0)));
        }
        if (fileType == null) {
            dest.writeByte(((byte) 0));
        } else {
            dest.writeByte(((byte) 1));
            dest.writeInt(fileType);
        }
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

}
