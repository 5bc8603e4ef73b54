package com.zaldalin.hsflibrary.PublicClasses.ObjectClasses;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldalin.hsflibrary.internal.common.utils.StringHelper;

/**
 * This class encompasses all the information that can be retrieved about a Hotspot using the HSF library.
 */
public class HSFHotspot implements Parcelable {

    private double lat;
    private double lon;

    private long    uid          = 0;

    /**
     * Text fields are held as char arrays and turned back into Strings on each get. Their setters
     * call toCharArray, so passing null throws a NullPointerException.
     */
    private char[] name;
    private char[] address1;
    private char[] address2;
    private char[] town;
    private char[] county;
    private char[] postcode;
    private char[] country;
    private char[] ssid;

    private String serviceProviderName;
    private String phoneNumber;
    private String website;

    private long   typeUID         = 0;
    private long   categoryUID     = 0;
    private long   countryUID      = 0;

    private String categoryDescription;

    /**
     * Gets the hotspot site details complete address 1 field
     *
     * @return Address 1 field
     */
    public String getAddress1() {
        return address1 == null ? null : String.valueOf(address1);
    }

    /**
     * Sets the details complete address 1 field
     *
     * @param address1 A {@link String} containing the address 1 of the site location
     */
    public void setAddress1(String address1)
    {
        this.address1 = address1.toCharArray();
    }

    /**
     * Gets the hotspot site details complete address 2 field
     *
     * @return The complete address 2 of the site location
     */
    public String getAddress2() {
        return address2 == null ? null : String.valueOf(address2);
    }

    /**
     * Sets the hotspot site details complete address 2 field
     *
     * @param address2 A {@link String} containing the address 2 of the site location
     */
    public void setAddress2(String address2)
    {
        this.address2 = address2.toCharArray();
    }

    /**
     * Gets the hotspot site details complete category description field
     *
     * @return A {@link String} containing a category description
     */
    public String getCategoryDescription()
    {
        return categoryDescription;

    }

    /**
     * Sets the hotspot site details complete category description field
     *
     * @param categoryDescription A {@link String} containing a category description
     */
    public void setCategoryDescription(String categoryDescription)
    {
        this.categoryDescription = categoryDescription;
    }

    /**
     * Gets the hotspot site details complete category UID field
     *
     * @return A {@link String} containing a category UID
     */
    public String getCategoryUID() {
        try {
            // String.valueOf on a long cannot throw, so this always returns the number's text and
            // never null.
            return String.valueOf(categoryUID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the hotspot site details complete category UID field
     *
     * @param categoryUID A {@link String} containing a category UID
     */
    public void setCategoryUID(String categoryUID)
    {
        try {
            // Unparsable or null input silently becomes 0, so 0 cannot be told apart from a bad
            // value.
            this.categoryUID = Long.parseLong(categoryUID);
        } catch (Exception e) {
            this.categoryUID = 0;
        }
    }

    /**
     * Gets the hotspot details coordinate representing the location of the site
     *
     * @return Coordinate form of the hotspot location
     */
    public Location getCoordinate() {
        // A new Location is built on every call, so changing the returned object does not alter
        // the hotspot. The provider name is the literal string "null".
        Location loc = new Location("null");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        return loc;
    }

    /**
     * Gets the hotspot details complete country field
     *
     * @return A {@link String} containing a country field
     */
    public String getCountry() {
        return country == null ? null : String.valueOf(country);
    }

    /**
     * Sets the hotspot site details complete country field
     * @param country A {@link String} containing a country field
     */
    public void setCountry(String country)
    {
        this.country = country.toCharArray();
    }

    /**
     * Gets the hotspot details complete country UID field
     *
     * @return A {@link String} containing a country UID field
     */
    public String getCountryUID() {
        try {
            return String.valueOf(countryUID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the hotspot details complete country UID field
     *
     * @param countryUID A {@link String} containing a country UID field
     */
    public void setCountryUID(String countryUID)
    {
        try {
            this.countryUID = Long.parseLong(countryUID);
        } catch (Exception e) {
            this.countryUID = 0;
        }
    }

    /**
     * Gets the hotspot details complete county field
     *
     * @return County name of the hotspot
     */
    public String getCounty() {
        return county == null ? null : String.valueOf(county);
    }

    /**
     * Sets the hotspot details complete county field
     *
     * @param county A {@link String} containing a county field
     */
    public void setCounty(String county)
    {
        this.county = county.toCharArray();
    }

    /**
     * Sets the site location latitude coordinates
     *
     * @param latitude The {@link double} latititude coordinates of the site location
     */
    public void setLat(double latitude)
    {
        this.lat = latitude;
    }

    /**
     * Sets the site location longitude coordinates
     *
     * @param longitude The {@link double} longitude coordinates of the site location
     */
    public void setLon(double longitude)
    {
        this.lon = longitude;
    }

    /**
     * Gets the hotspot site details complete name field
     *
     * @return The complete name of the hotspot site
     */
    public String getName() {
        return name == null ? null : String.valueOf(name);
    }

    /**
     * Sets the details for the site's complete name
     *
     * @param name A {@link String} containing the complete name for a site
     */
    public void setName(String name) {
        // Blank names are ignored and leave the previous value in place. Non-blank names are
        // stored trimmed, so "  Cafe " is stored as "Cafe".
        if (!StringHelper.isBlank(name)) {
            this.name = name.trim().toCharArray();
        }
    }

    /**
     * Gets the site location phone number(s)
     *
     * @return The phone number(s) for the site location
     */
    public String getPhoneNumber() {
        return phoneNumber;

    }

    /**
     * Sets the details with the site phone number information
     *
     * @param phoneNumber A {@link String} containing the phone number for the site location
     */
    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Gets the site location complete postcode field
     *
     * @return The complete postcode of the hotspot site location
     */
    public String getPostcode() {
        return postcode == null ? null : String.valueOf(postcode);
    }

    /**
     * Sets details of the postcode of the hotspot location
     * @param postcode A {@link String} containing the postcode for a hotspot site location
     */
    public void setPostcode(String postcode)
    {
        this.postcode = postcode.toCharArray();
    }

    /**
     * Gets the SSID of the hotspot location WiFi network
     *
     * @return The SSID for the hotspot location
     */
    public String getSSID() {
        return ssid == null ? null : String.valueOf(ssid);
    }

    /**
     * Sets the details of the hotspot location SSID
     *
     * @param ssid A {@link String} containing the SSID for the site location
     */
    public void setSSID(String ssid)
    {
        this.ssid = ssid.toCharArray();
    }

    /**
     * Gets the service provider name for the hotspot location
     *
     * @return The service provider name
     */
    public String getServiceProviderName() {
        return serviceProviderName;

    }

    /**
     * Sets the details for the hotspot service provider of the hotspots network
     *
     * @param serviceProviderName A {@link String} containing the name of the service provider of the hotspot location network
     */
    public void setServiceProviderName(String serviceProviderName)
    {
        this.serviceProviderName = serviceProviderName;
    }

    /**
     * Gets the hotspot details complete town field
     *
     * @return The hotspot site location town
     */
    public String getTown() {
        return town == null ? null : String.valueOf(town);
    }

    /**
     * Sets the hotspot details complete town field
     *
     * @param town A {@link String} containing the hotspot site location town
     */
    public void setTown(String town)
    {
        this.town = town.toCharArray();
    }

    /**
     * Gets the hotspot complete type UID field
     *
     * @return The hotspot site detailsd complete type UID field
     */
    public String getTypeUID() {
        try {
            return String.valueOf(typeUID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets a hotspot complete type UID field
     *
     * @param typeUID A {@link String} containing the UID of the hotspot type
     */
    public void setTypeUID(String typeUID)
    {
        try {
            this.typeUID = Long.parseLong(typeUID);
        } catch (Exception e) {
            this.typeUID = 0;
        }
    }

    /**
     * Getter method for the UID
     *
     * @return The UID value
     */
    public long getUID() {
        return this.uid;
    }

    /**
     * Setter method for the UID
     *
     * @param uid The UID value
     */
    public void setUID(String uid)
    {
        try {
            this.uid = Long.parseLong(uid);
        } catch (Exception e) {
            this.uid = 0;
        }
    }

    /**
     * Gets the complete website field for the hotspot site location
     *
     * @return A {@link String} containing the website location for the site
     */
    public String getWebsite() {
        return website;

    }

    /**
     * Sets the complete website field for the hotspot site location
     *
     * @param website A {@link String} containing the website location for the site
     */
    public void setWebsite(String website)
    {
        this.website = website;
    }

    public String toString()
    {
        // Builds two Location objects in order to read the latitude and longitude.
        return this.getName() + " <" + this.getCoordinate().getLatitude() + ", " + this.getCoordinate().getLongitude() + "> " + this.getUID();
    }

    // region Implementation for {@link: Parcelable}

    protected HSFHotspot(Parcel in) {
        // The field order must exactly match writeToParcel; any mismatch shifts every later value.
        // createCharArray returns null for a null array that was written.
        lat = in.readDouble();
        lon = in.readDouble();
        uid = in.readLong();
        name = in.createCharArray();
        address1 = in.createCharArray();
        address2 = in.createCharArray();
        town = in.createCharArray();
        county = in.createCharArray();
        postcode = in.createCharArray();
        country = in.createCharArray();
        ssid = in.createCharArray();
        serviceProviderName = in.readString();
        phoneNumber = in.readString();
        website = in.readString();
        typeUID = in.readLong();
        categoryUID = in.readLong();
        countryUID = in.readLong();
        categoryDescription = in.readString();
    }

    public HSFHotspot() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format read back by the Parcel constructor; change both
        // together.
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeLong(uid);
        dest.writeCharArray(name);
        dest.writeCharArray(address1);
        dest.writeCharArray(address2);
        dest.writeCharArray(town);
        dest.writeCharArray(county);
        dest.writeCharArray(postcode);
        dest.writeCharArray(country);
        dest.writeCharArray(ssid);
        dest.writeString(serviceProviderName);
        dest.writeString(phoneNumber);
        dest.writeString(website);
        dest.writeLong(typeUID);
        dest.writeLong(categoryUID);
        dest.writeLong(countryUID);
        dest.writeString(categoryDescription);
    }

    /**
     * Parcelable requires a public static CREATOR field.
     */
    public static final Creator<HSFHotspot> CREATOR = new HSFHotspotCreator();
    // endregion

}
