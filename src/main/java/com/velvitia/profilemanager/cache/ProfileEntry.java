/*
 * Holds one cached profile record and moves it between three forms. Gson reads and writes the
 * exposed fields by their serialized names. The nested builder carries values into a new entry.
 * The Parcelable methods write and read the same fields in a fixed order. A numeric type id can be
 * mapped onto the profile type through setType, and a missing lastUpdated reads as -1 through its
 * getter.
 */
package com.velvitia.profilemanager.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velvitia.profilemanager.models.Profile;

public class ProfileEntry  implements Parcelable {
    @Expose
    @SerializedName("type")
    public Profile.Type type;
    @Expose
    @SerializedName("enabled")
    public int enabled = 1;
    @Expose
    @SerializedName("identifier")
    public String identifier;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("lastUpdated")
    public Integer lastUpdated;
    @Expose
    @SerializedName("networkId")
    public Integer networkId = -1;

    public ProfileEntry() {
    }

    /**
     * Maps a numeric type id to a profile type; unknown ids leave the type unchanged
     */
    public void setType(int typeId) {
        switch (typeId) {
            case -1:
                type = Profile.Type.OPEN;
                break;
            case 0:
                type = Profile.Type.EAPPEAP;
                break;
            case 1:
                type = Profile.Type.EAPTLS;
                break;
            case 2:
                type = Profile.Type.EAPTTLS;
                break;
            case 3:
                type = Profile.Type.EAPPWD;
                break;
        }
    }

    public int getLastUpdated() {
        return lastUpdated != null ? lastUpdated : -1;
    }

    /**
     * A plain value holder that the caller fills field by field; its static getters are read by
     * the ProfileEntry(ProfileBuilder) constructor.
     */
    public static final class ProfileBuilder {
        public Profile.Type type;
        public String identifier;
        public String name;
        public int networkId = 0;
        public int lastUpdated = 0;

        public static Profile.Type getType(ProfileBuilder builder) {
            return builder.type;
        }

        public static String getIdentifier(ProfileBuilder builder) {
            return builder.identifier;
        }

        public static String getName(ProfileBuilder builder) {
            return builder.name;
        }

        public static int getNetworkId(ProfileBuilder builder) {
            return builder.networkId;
        }

        public static int getLastUpdated(ProfileBuilder builder) {
            return builder.lastUpdated;
        }
    }

    /**
     * Copies every builder value except enabled, which is not in the builder and so keeps its
     * default of 1 on built entries.
     */
    public ProfileEntry(ProfileBuilder builder) {
        this.type = ProfileBuilder.getType(builder);
        this.identifier = ProfileBuilder.getIdentifier(builder);
        this.name = ProfileBuilder.getName(builder);
        this.networkId = ProfileBuilder.getNetworkId(builder);
        this.lastUpdated = ProfileBuilder.getLastUpdated(builder);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change on one side must
     * be mirrored on the other. Each nullable Integer is preceded by a flag byte: 0x00 means null
     * with no int following, and any other value means an int follows.
     */
    public ProfileEntry(Parcel in) {
        enabled = in.readInt();
        type = (Profile.Type) in.readValue(Profile.Type.class.getClassLoader());
        identifier = in.readString();
        name = in.readString();
        lastUpdated = in.readByte() == 0x00 ? null : in.readInt();
        networkId = in.readByte() == 0x00 ? null : in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enabled);
        dest.writeValue(type);
        dest.writeString(identifier);
        dest.writeString(name);
        // The flag byte lets a null Integer round-trip. For example, lastUpdated = null writes
        // only 0x00, while lastUpdated = 42 writes 0x01 then 42.
        if (lastUpdated == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(lastUpdated);
        }
        if (networkId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(networkId);
        }
    }

    /**
     * Required by the Parcelable contract; the framework uses it to rebuild single entries and
     * arrays of entries from a parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ProfileEntry> CREATOR = new Parcelable.Creator<ProfileEntry>() {
        @Override
        public ProfileEntry createFromParcel(Parcel in) {
            return new ProfileEntry(in);
        }

        @Override
        public ProfileEntry[] newArray(int size) {
            return new ProfileEntry[size];
        }
    };
}
