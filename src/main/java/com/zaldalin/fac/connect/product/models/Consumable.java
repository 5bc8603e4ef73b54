/*
 * Models a usage allowance: its type, the amount allowed and the amount used so far. Gson fills
 * the @Expose fields, and Parcelable lets the object pass between Android components. The parcel
 * constructor and writeToParcel share one field order, and each Long is preceded by a presence
 * byte so that null survives the round trip. hasAllowanceRemaining relies on isUnlimited to decide
 * whether usage may continue.
 */
package com.zaldalin.fac.connect.product.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Consumable implements Parcelable {

    public static final String TYPE_TIME = "time";
    public static final String TYPE_DATA = "data";
    /**
     * An allowed usage equal to this value means no limit, not zero usage allowed.
     */
    public static final int UNLIMITED = 0;

    @Expose
    private Long allowedUsage;
    @Expose
    private String type;
    @Expose
    private Long totalUsed;

    protected Consumable(Parcel in) {
        // A 0 byte marks a Long that was null when written. The reads here must stay in the same
        // order as the writes in writeToParcel.
        allowedUsage = in.readByte() == 0 ? null : in.readLong();
        type = in.readString();
        totalUsed = in.readByte() == 0 ? null : in.readLong();
    }

    public static final Creator<Consumable> CREATOR = new Creator<Consumable>() {
        @Override
        public Consumable createFromParcel(Parcel in) {
            return new Consumable(in);
        }

        @Override
        public Consumable[] newArray(int size) {
            return new Consumable[size];
        }
    };

    public Long getAllowedUsage() {
        return allowedUsage;
    }

    public void setAllowedUsage(Long allowedUsage) {
        this.allowedUsage = allowedUsage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getTotalUsed() {
        return totalUsed;
    }

    public void setTotalUsed(Long totalUsed) {
        this.totalUsed = totalUsed;
    }

    public boolean isUnlimited(){
        // Unboxes the allowance and compares it with 0. For example, an allowance of 0 returns
        // true and 500 returns false.
        return getAllowedUsage() == UNLIMITED;
    }

    public boolean hasAllowanceRemaining(){
        // The unlimited check runs first, so a null total is not unboxed on an unlimited
        // consumable; a null allowance still throws in isUnlimited.
        if (isUnlimited()) {
            return true;
        }
        long allowance = getAllowedUsage();
        long used = getTotalUsed();
        // The comparison is strict. With an allowance of 100, 99 used returns true but 100 used
        // returns false. A null total throws when it is unboxed above.
        return allowance > used;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence byte before each nullable Long, 0 for null and 1 for a value, which
        // the parcel constructor checks before reading.
        if (allowedUsage == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(allowedUsage);
        }
        dest.writeString(type);
        if (totalUsed == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(totalUsed);
        }
    }
}
