package com.zaldalin.hsflibrary.PublicClasses.ObjectClasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * {@link Parcelable} holder for a country's description and identifier.
 */
public class HSFCountry implements Parcelable {

    private String identifier;
    private String description;

    /**
     * Returns the Countries identifier e.g. some sort of unique String
     *
     * @return {@link String} unique identifier for this Country
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the Countries description e.g. DE | Deutschland | Deutchsland
     *
     * @return {@link String} description for this Country
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the Countries identifier e.g. some sort of unique String
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets the Countries description e.g. DE | Deutschland | Deutchsland
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     *
     *  Constructor with self set params
     *
     * @param description The countrys description
     * @param identifier The countrys identifier NOTE: No validation of the identifier is performed
     */
    public HSFCountry(String description, String identifier) {
        super();
        this.setDescription(description);
        this.setIdentifier(identifier);
    }

    /**
     * Constructor with a hashmap providing description and identifier
     *
     * @param infoHashmap The singular hashmap to initialise the class
     */
    public HSFCountry(HashMap<String, String> infoHashmap) {
        // Missing map keys leave the field null. A null map throws.
        super();
        this.setDescription(infoHashmap.get("description"));
        this.setIdentifier(infoHashmap.get("identifier"));
    }

    // region Implementation for {@link: Parcelable}

    protected HSFCountry(Parcel in) {
        // The read order must match writeToParcel: identifier first, then description. Swapping
        // either side exchanges the two values.
        identifier = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(description);
    }

    /**
     * Parcelable requires a public static CREATOR field; without it unmarshalling this class
     * fails.
     */
    public static final Parcelable.Creator<HSFCountry> CREATOR = new HSFCountryCreator();

    // endregion


}
