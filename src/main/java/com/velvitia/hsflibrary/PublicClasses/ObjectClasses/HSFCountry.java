/*
 * Holds a country as a description and an identifier string, built from two strings, from a map
 * with keys "description" and "identifier", or from a Parcel. writeToParcel writes the identifier
 * and then the description, and the Parcel constructor reads them back in that same order, so the
 * two must change together.
 */
package com.velvitia.hsflibrary.PublicClasses.ObjectClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class HSFCountry implements Parcelable {

    /**
     * Lets Android rebuild HSFCountry objects and arrays from a Parcel; createFromParcel hands the
     * Parcel to the protected constructor.
     */
    public static final Creator<HSFCountry> CREATOR = new Creator<HSFCountry>() {
        @Override
        public HSFCountry createFromParcel(Parcel in) {
            return new HSFCountry(in);
        }

        @Override
        public HSFCountry[] newArray(int size) {
            return new HSFCountry[size];
        }
    };
    private String description;
    private String identifier;

    protected HSFCountry(Parcel in) {
        identifier = in.readString();
        description = in.readString();
    }

    public HSFCountry(String description, String identifier) {
        setDescription(description);
        setIdentifier(identifier);
    }

    /**
     * A missing key gives a null field; a null map throws NullPointerException.
     */
    public HSFCountry(HashMap<String, String> data) {
        setDescription(data.get("description"));
        setIdentifier(data.get("identifier"));
    }

    public String getDescription() {
        return description;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(identifier);
        dest.writeString(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
