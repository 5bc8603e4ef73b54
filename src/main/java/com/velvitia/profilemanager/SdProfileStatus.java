/*
 * Holds one profile's outcome (id, name, type, timestamp, action code and result code) and carries
 * it through Android parcels. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. getType turns the stored
 * Profile.Type into the nested Type enum by ordinal position, and the nested enum's lookup map
 * lets fromValue parse the display strings back into constants.
 */
package com.velvitia.profilemanager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.velvitia.profilemanager.models.Profile;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the status of an individual profile.
 */
public class SdProfileStatus implements Parcelable {
    @Keep
    public enum Type {
        UNKNOWN("Unknown"),
        OPEN("Open"),
        WPA_PSK("WPA-PSK"),
        EAP_TTLS("EAP-TTLS"),
        EAP_TLS("EAP-TLS"),
        EAP_PEAP("EAP-PEAP"),
        EAP_PWD("EAP-PWD"),
        PASSPOINT("Passpoint");


        public final String value;
        /**
         * Filled once by the static block below, keyed by each constant's display string, so
         * "WPA-PSK" maps to WPA_PSK; the block can call values() because enum constants are built
         * before static blocks run.
         */
        public static final Map<String, Type> CONSTANTS = new HashMap<>();

        static {
            for (Type c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        Type(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        public String value() {
            return this.value;
        }

        /**
         * Factory method that returns the enum element matching the given string value.
         */
        public static Type fromValue(String value) {
            // The lookup is exact and case-sensitive, so "open" or a null value finds nothing and
            // falls into the exception branch.
            Type constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }
    }

    public final String id;
    public final String name;
    public final Profile.Type type;
    public final int lastUpdated;
    public final int actionResult;
    public final int action;

    /**
     * Reads in the order id, name, type, lastUpdated, actionResult, action, matching
     * writeToParcel; swapping two int reads would silently exchange action and result.
     */
    public SdProfileStatus(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = (Profile.Type) in.readValue(Profile.Type.class.getClassLoader());
        lastUpdated = in.readInt();
        actionResult = in.readInt();
        action = in.readInt();
    }

    /**
     * The parameters take action before result, while the parcel stores actionResult before
     * action.
     */
    public SdProfileStatus(String id, String name, Profile.Type type, int lastUpdated, int action, int result) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.lastUpdated = lastUpdated;
        this.action = action;
        this.actionResult = result;
    }

    @Keep
    public int getAction() {
        return this.action;
    }

    @Keep
    public int getActionResult() {
        return this.actionResult;
    }

    @Keep
    public String getId() {
        return id;
    }

    @Keep
    public int getLastUpdated() {
        return this.lastUpdated;
    }

    @Keep
    public String getName() {
        return name;
    }

    @Keep
    public Type getType() {
        // maps by the declaration order of Profile.Type
        switch (this.type.ordinal()) {
            // Ordinal 0 maps to OPEN rather than UNKNOWN; UNKNOWN comes only from ordinals above
            // 6.
            case 0:
                return Type.OPEN;
            case 1:
                return Type.WPA_PSK;
            case 2:
                return Type.EAP_TTLS;
            case 3:
                return Type.EAP_TLS;
            case 4:
                return Type.EAP_PEAP;
            case 5:
                return Type.EAP_PWD;
            case 6:
                return Type.PASSPOINT;
            default:
                return Type.UNKNOWN;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // writeValue records the value's type along with it, which lets readValue in the
        // constructor rebuild the Profile.Type.
        dest.writeValue(type);
        dest.writeInt(lastUpdated);
        dest.writeInt(actionResult);
        dest.writeInt(action);
    }

    /**
     * Android looks up this static field to rebuild instances, for example when a list of statuses
     * is read back from a parcel.
     */
    public static final Parcelable.Creator<SdProfileStatus> CREATOR = new Parcelable.Creator<SdProfileStatus>() {
        @Override
        public SdProfileStatus createFromParcel(Parcel in) {
            return new SdProfileStatus(in);
        }

        @Override
        public SdProfileStatus[] newArray(int size) {
            return new SdProfileStatus[size];
        }
    };
}
