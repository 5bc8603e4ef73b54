/*
 * Carries one hotspot's details: name, address parts, SSID, coordinates, provider and contact
 * text, numeric type, category and country UIDs, and amenity and offline flags. Most text fields
 * are held as char arrays, converted from strings in setters and back to new strings in getters,
 * while UIDs are held as longs parsed from strings and returned as decimal text. The object can
 * pass between Android components as a Parcelable, and writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.velvitia.hsflibrary.PublicClasses.ObjectClasses;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaldalin.fac.utils.strings.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Hotspot object
 */
public class HSFHotspot implements Parcelable {
	
	/**
	 * Android uses this to rebuild hotspots from a Parcel; createFromParcel hands the Parcel to
	 * the protected constructor.
	 */
	public static final Creator<HSFHotspot> CREATOR = new Creator<HSFHotspot>() {
		@Override
		public HSFHotspot createFromParcel(Parcel in) {
			return new HSFHotspot(in);
		}

		@Override
		public HSFHotspot[] newArray(int size) {
			return new HSFHotspot[size];
		}
	};
	private boolean		amenity;
	/**
	 * Address, location and SSID text is stored as char arrays; null means never set.
	 */
	private char[]		address1;
	private char[]		address2;
	private String		categoryDescription;
	private long		categoryUID;
	private char[]		country;
	private long		countryUID;
	private char[]		county;
	/**
	 * Latitude and longitude in degrees, 0.0 until setLat and setLon are called.
	 */
	private double		latitude;
	private double		longitude;
	private char[]		name;
	private boolean		offline;
	private char[]		postcode;
	private String		phoneNumber;
	private String		serviceProviderName;
	private char[]		ssid;
	private long		typeUID;
	private char[]		town;
	/**
	 * 0 marks an unset or unparsable UID, since setUID falls back to 0.
	 */
	private long		uid = 0;
	private String		website;
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: two doubles, the UID, eight
	 * char arrays, three strings, three UIDs, the category description, then the two flags as ints
	 * where 1 means true.
	 */
	protected HSFHotspot(Parcel in) {
		latitude             = in.readDouble();
		longitude            = in.readDouble();
		uid                  = in.readLong();
		name                 = in.createCharArray();
		address1             = in.createCharArray();
		address2             = in.createCharArray();
		town                 = in.createCharArray();
		county               = in.createCharArray();
		postcode             = in.createCharArray();
		country              = in.createCharArray();
		ssid                 = in.createCharArray();
		serviceProviderName  = in.readString();
		phoneNumber          = in.readString();
		website              = in.readString();
		typeUID              = in.readLong();
		categoryUID          = in.readLong();
		countryUID           = in.readLong();
		categoryDescription  = in.readString();
		amenity              = in.readInt()==1;
		offline              = in.readInt()==1;
	}
	
	/**
	 * Starts with both flags false and all three lookup UIDs at 0; uid is 0 from its initialiser
	 * and every text field is null.
	 */
	public HSFHotspot() {
		amenity = false;
		offline = false;
		
		typeUID = 0;
		categoryUID = 0;
		
		countryUID = 0;
	}
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Address Line 1
	 * @return String containing Address Line 1
	 */
	public String getAddress1() {
		String retVal = null;
		if (address1 != null) {
			retVal = String.valueOf(address1);
		}
		return retVal;
	}
	
	/**
	 * Address Line 2
	 * @return String containing Address Line 2
	 */
	public String getAddress2() {
		String retVal = null;
		if (address2 != null) {
			retVal = String.valueOf(address2);
		}
		return retVal;
	}
	
	/**
	 * Category Description String
	 * @return String containing Hotspot's Category description
	 */
	public String getCategoryDescription() {return categoryDescription;}
	
	/**
	 * Category Unique Identifier
	 * @return String containing Hotspot's Category UID
	 */
	public String getCategoryUID() {
		String retVal = null;
		
		try {
			// Gives the decimal text of the stored long, so an unset or unparsable category UID
			// reads back as "0" rather than null.
			retVal = String.valueOf(categoryUID);
		} catch (Exception ignored) {}
		
		return retVal;
	}
	
	/**
	 * @return android.location.Location (ie GPS coordinate)
	 */
	public Location getCoordinate() {
		// Creates a fresh Location with provider name "null" on each call, carrying only latitude
		// and longitude; changing it does not affect this hotspot.
		Location loc = new Location("null");
		
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		
		return loc;
	}
	
	/**
	 * @return String containing the Hotspot's Country
	 */
	public String getCountry() {
		String retVal = null;
		if (country != null) {
			retVal = String.valueOf(country);
		}
		return retVal;
	}
	
	/**
	 * Unique Identifier of the Hotspot's Country
	 * @return String containing the UID of the Hotspot's Country
	 */
	public String getCountryUID() {
		String retVal = null;
		
		try {
			retVal = String.valueOf(countryUID);
		} catch (Exception ignored) {}
		
		return retVal;
	}
	
	/**
	 * @return String containing Hotspot's County
	 */
	public String getCounty() {
		String retVal = null;
		if (county != null) {
			retVal = String.valueOf(county);
		}
		return retVal;
	}
	
	/**
	 * @return String containing Hotspot's Location Name
	 */
	public String getName() {
		String retVal = null;
		if (name != null) {
			retVal = String.valueOf(name);
		}
		return retVal;
	}
	
	/**
	 * @return String containing Hotspot's Phone Number, where supplied
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	/**
	 * @return String containing the Hotspot's Postcode
	 */
	public String getPostcode() {
		String retVal = null;
		if (postcode != null) {
			retVal = String.valueOf(postcode);
		}
		return retVal;
	}
	
	/**
	 * @return String containing this Hotspot's SSID
	 */
	public String getSSID() {
		String retVal = null;
		if (ssid != null) {
			retVal = String.valueOf(ssid);
		}
		return retVal;
	}
	
	/**
	 * @return String containing Hotspot's Service Provider Name
	 */
	public String getServiceProviderName() {
		return serviceProviderName;
	}
	
	/**
	 * @return String containing Hotspot's Town Name
	 */
	public String getTown() {
		String retVal = null;
		if (town != null) {
			retVal = String.valueOf(town);
		}
		return retVal;
	}
	
	/**
	 * @return String containing Hotspot's Type UID
	 */
	public String getTypeUID() {
		String retVal = null;
		
		try {
			retVal = String.valueOf(typeUID);
		} catch (Exception ignored) {}
		
		return retVal;
	}
	
	/**
	 * @return Unique Identifier for this Hotspot
	 */
	public long getUID() {
		return uid;
	}
	
	/**
	 * @return Website URL for this Hotspot's location
	 */
	public String getWebsite() {
		return website;
	}
	
	public boolean isAmenity() {
		return amenity;
	}
	
	public boolean isOffline() {
		return offline;
	}
	
	public void setAddress1(String address1) {
		// Throws NullPointerException on a null argument; unlike setName it keeps surrounding
		// spaces and empty strings.
		this.address1 = address1.toCharArray();
	}
	
	public void setAddress2(String address2) {
		this.address2 = address2.toCharArray();
	}
	
	public void setAmenity(boolean amenity) {
		this.amenity = amenity;
	}
	
	public void setCategoryDescription(String categoryDescription) {
		this.categoryDescription = categoryDescription;
	}
	
	public void setCategoryUID(String categoryUID) {
		try {
			// Parses decimal text: "12" stores 12, while null, "" or "abc" throws
			// NumberFormatException and stores 0, the same value as unset.
			this.categoryUID = Long.parseLong(categoryUID);
		} catch (Exception ignored) {
			this.categoryUID = 0;
		}
	}
	
	public void setCountry(String country) {
		this.country = country.toCharArray();
	}
	
	public void setCountryUID(String countryUID) {
		try {
			this.countryUID = Long.parseLong(countryUID);
		} catch (Exception ignored) {
			this.countryUID=0L;
		}
		
	}
	
	public void setCounty(String county) {
		this.county = county.toCharArray();
	}
	
	public void setLat(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLon(double longitude) {
		this.longitude = longitude;
	}
	
	public void setName(String name) {
		// Ignores names that StringUtils.isEmpty reports empty, leaving any earlier name in place;
		// otherwise it stores the name trimmed, so " Cafe " becomes "Cafe".
		if (!StringUtils.isEmpty(name))
			this.name = name.trim().toCharArray();
	}
	
	public void setOffline(boolean offline) {
		this.offline = offline;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public void setPostcode(String postcode) {
		this.postcode = postcode.toCharArray();
	}
	
	public void setSSID(String ssid) {
		this.ssid = ssid.toCharArray();
	}
	
	public void setServiceProviderName(String serviceProviderName) {
		this.serviceProviderName = serviceProviderName;
	}
	
	public void setTown(String town) {
		this.town = town.toCharArray();
	}
	
	public void setTypeUID(String typeUID) {
		try {
			this.typeUID = Long.parseLong(typeUID);
		} catch (Exception ignored) {
			this.typeUID = 0L;
		}
		
	}
	
	public void setUID(String uid) {
		try {
			// Long.parseLong accepts an optional sign, so "-5" stores -5; any text it rejects
			// stores 0.
			this.uid = Long.parseLong(uid);
		} catch (Exception ignored) {
			this.uid = 0L;
		}
	}
	
	public void setWebsite(String website) {
		this.website = website;
	}
	
	@NotNull
	@Override
	public String toString() {
		// Formats as name, then coordinates in angle brackets, then UID, e.g. "Cafe <51.5, -0.1>
		// 7"; an unset name prints as "null".
		return getName() + " <" + getCoordinate().getLatitude() + ", " + getCoordinate().getLongitude() + "> " + getUID();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int i) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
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
		// Booleans go out as 1 or 0 ints, matched by the == 1 test on reading.
		dest.writeInt(amenity ? 1 : 0);
		dest.writeInt(offline ? 1 : 0);
	}
}
