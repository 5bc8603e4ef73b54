/*
 * Records one usage session: start and end times, bytes up and down, duration and device name. The
 * class is a Room entity keyed by startTime, a Gson model through its @Expose fields, and a
 * Parcelable. Equality and hashing also depend only on startTime, so two records with the same
 * start time count as one session in sets and maps, in line with the table's primary key.
 */
package com.zaldalin.fac.connect.product.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;

@Entity
public class UsageDatum implements Parcelable {
    /**
     * This is the primary key: Room stores each row under its start time, so a second record with
     * the same start time collides with the first.
     */
    @ColumnInfo
    @PrimaryKey
    @Expose
    private Long startTime;
    @ColumnInfo
    @Expose
    private Long bytesUp;
    @ColumnInfo
    @Expose
    private Long bytesDown;
    @ColumnInfo
    @Expose
    private Long sessionDuration;
    @ColumnInfo
    @Expose
    private Long endTime;
    @ColumnInfo
    @Expose
    private String deviceName;

    /**
     * Reads bytesUp, startTime, endTime, bytesDown, sessionDuration and then deviceName. That
     * order differs from the field declarations but must match writeToParcel.
     */
    private UsageDatum(Parcel in) {
        bytesUp = in.readByte() == 0 ? null : in.readLong();
        startTime = in.readByte() == 0 ? null : in.readLong();
        endTime = in.readByte() == 0 ? null : in.readLong();
        bytesDown = in.readByte() == 0 ? null : in.readLong();
        sessionDuration = in.readByte() == 0 ? null : in.readLong();
        deviceName = in.readString();
    }

    /**
     * Room and callers can build an instance through this constructor and then the setters.
     */
    public UsageDatum(){}

    public static final Creator<UsageDatum> CREATOR = new Creator<UsageDatum>() {
        @Override
        public UsageDatum createFromParcel(Parcel in) {
            return new UsageDatum(in);
        }

        @Override
        public UsageDatum[] newArray(int size) {
            return new UsageDatum[size];
        }
    };

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getBytesUp() {
        return bytesUp;
    }

    public void setBytesUp(Long bytesUp) {
        this.bytesUp = bytesUp;
    }

    public Long getBytesDown() {
        return bytesDown;
    }

    public void setBytesDown(Long bytesDown) {
        this.bytesDown = bytesDown;
    }

    public Long getSessionDuration() {
        return sessionDuration;
    }

    public void setSessionDuration(Long sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Equal when start times match, consistent with hashCode
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsageDatum)) {
            return false;
        }
        // The check is null-safe, so two records whose start times are both null compare equal.
        Long otherStartTime = ((UsageDatum) obj).startTime;
        return startTime != null ? startTime.equals(otherStartTime) : otherStartTime == null;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the 64-bit value as (int)(v ^ (v >>> 32)). For example, a startTime
        // of 5 gives 5.
        return this.getStartTime().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nullable Long is written as a presence byte, 0 for null or 1 followed by the value.
        if(bytesUp == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(bytesUp);
        }
        if(startTime == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(startTime);
        }
        if(endTime == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(endTime);
        }
        if(bytesDown == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(bytesDown);
        }
        if(sessionDuration == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(sessionDuration);
        }
        // deviceName is written last, matching its last-place read in the parcel constructor.
        dest.writeString(deviceName);
    }
}
