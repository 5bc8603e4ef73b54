/*
 * Row model for a stored push notification that can also travel inside an Intent or Bundle as a
 * Parcelable. The parcel constructor reads the fields in the same order that writeToParcel writes
 * them, and CREATOR hands that constructor to the platform when unparcelling.
 */
package com.zaldalin.fac.push.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One push notification kept in the StoredNotifications table; the fields are its columns.
 * isRead is 0 while the notification is unread and 1 once it has been opened.
 */
public class StoredNotification implements Parcelable {

    /**
     * This is the row id. It is kept private behind a getter and setter, unlike the other columns,
     * which are public fields.
     */
    private long id;
    public String title;
    public String body;
    public String fullMessage;
    public String actionButtonTitle;
    public long timestamp;
    public String messageId;
    public int messageType;
    public int productId;
    public int isRead;

    public StoredNotification() {
    }

    /**
     * Each field must be read in the order and with the type that writeToParcel uses. A new column
     * has to go in at the same place in both methods, or every later field is read from the wrong
     * position.
     */
    protected StoredNotification(Parcel in) {
        id = in.readLong();
        title = in.readString();
        body = in.readString();
        fullMessage = in.readString();
        actionButtonTitle = in.readString();
        timestamp = in.readLong();
        messageId = in.readString();
        messageType = in.readInt();
        productId = in.readInt();
        isRead = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(fullMessage);
        dest.writeString(actionButtonTitle);
        dest.writeLong(timestamp);
        dest.writeString(messageId);
        dest.writeInt(messageType);
        dest.writeInt(productId);
        dest.writeInt(isRead);
    }

    public static final Parcelable.Creator<StoredNotification> CREATOR = new Parcelable.Creator<StoredNotification>() {
        @Override
        public StoredNotification createFromParcel(Parcel source) {
            return new StoredNotification(source);
        }

        @Override
        public StoredNotification[] newArray(int size) {
            return new StoredNotification[size];
        }
    };
}
