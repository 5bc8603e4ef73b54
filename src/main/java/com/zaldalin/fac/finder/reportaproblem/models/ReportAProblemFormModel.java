package com.zaldalin.fac.finder.reportaproblem.models;

import android.text.InputType;

import androidx.core.util.PatternsCompat;

import com.zaldalin.fac.di.Factories;
import com.zaldalin.fac.utils.device.DeviceInfo;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFCountry;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model class for user representation of Report A Problem form.
 */
public class ReportAProblemFormModel {
	
    private HashMap<String, Object>	mFeedbackData;			// data dispatched to JSON representation
	private ArrayList<ReportAProblemRow> mRows;
	
	// fields are added to mFeedbackData with json property keys,
	// so that the object is readily serializeable into json format
	private static final String OS = "os";
	private static final String PLATFORM = "platform";
	public static final String USER_UID = "userUID";
	public static final String SITE_UID = "siteUID";
	public static final String COUNTRY_UID = "country";
	public static final String LOCATION_TYPE = "locationType";
	public static final String BUSINESS_NAME = "businessName";
	public static final String ADDRESS_1 = "address1";
	public static final String ADDRESS_2 = "address2";
	public static final String TOWN = "town";
	public static final String COUNTY = "county";
	public static final String POSTCODE = "postcode";
	public static final String PHONE = "phone";
	public static final String WEB_URL = "webURL";
	public static final String REVIEW_RATING = "reviewRating";
	public static final String REVIEW_TEXT = "reviewText";
	public static final String SSID = "ssid";
	public static final String FLOOR = "floor";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	
	public class ReportAProblemRow {
		
		private String mProperty;
		private RAP_KEY_ROW_TYPE mRowType;
		private String mTitle;
		private int mIconResource;
		private ArrayList mChoices;
		private boolean mRequired;
		
		private int mInputType;
		private int mMaxChars;			// Text entry row input max char limit
		
		public static final int RESOURCE_UNDEFINED = -1;
		
		
		ReportAProblemRow(String titleResource, RAP_KEY_ROW_TYPE rowType) {
			// Header rows carry no property, so validation and lookups skip them.
			mProperty = null; // no object-associated key for header rows
			mIconResource = RESOURCE_UNDEFINED; // no resource
			mChoices = null;
			mRequired = false;
			
			mInputType = InputType.TYPE_CLASS_TEXT;
			mMaxChars = 64;	// unused for header row, use default of 64
			
			mRowType = rowType;
			mTitle = titleResource;
		}
		
		ReportAProblemRow(String property, String titleResource, RAP_KEY_ROW_TYPE rowType, int icon, int inputType, int maxChars, boolean required) {
			mProperty = property;
			mIconResource = icon;
			
			mInputType = inputType;
			mMaxChars = maxChars;
			mRequired = required;
			
			mRowType = rowType;
			mTitle = titleResource;
			
			mChoices = null;
		}
		
		ReportAProblemRow(String property, String titleResource, ArrayList choices, RAP_KEY_ROW_TYPE rowType, int icon, boolean required) {
			mProperty = property;
			mIconResource = icon;
			
			mInputType = InputType.TYPE_CLASS_TEXT;
			mMaxChars = 64;	// use default of 64
			mRequired = required;
			
			mRowType = rowType;
			mTitle = titleResource;
			mChoices = choices;
		}
		
		public String getProperty() {
			return mProperty;
		}
		
		public RAP_KEY_ROW_TYPE getRowType() {
			return mRowType;
		}
		
		public String getTitle() {
			return mTitle;
		}
		
		public ArrayList<HSFCountry> getCountryChoices() {
			ArrayList<HSFCountry> choices = new ArrayList<HSFCountry>();
			// Throws NullPointerException for rows built without choices; items of other types are
			// silently dropped.
			for (Object choice : mChoices) {
				if (choice instanceof HSFCountry) {
					choices.add((HSFCountry)HSFCountry.class.cast(choice));
				}
			}
			return choices;
		}
		
		public ArrayList<HSFSiteType> getSiteTypeChoices() {
			ArrayList<HSFSiteType> choices = new ArrayList<HSFSiteType>();
			// Throws NullPointerException for rows built without choices; items of other types are
			// silently dropped.
			for (Object choice : mChoices) {
				if (choice instanceof HSFSiteType) {
					choices.add((HSFSiteType)HSFSiteType.class.cast(choice));
				}
			}
			return choices;
		}
		
		public int getIcon() {
			return mIconResource;
		}
		
		public int getInputType() {
			return mInputType;
		}
		
		public int getMaxChars() {
			return mMaxChars;
		}
		
		public boolean isRequired() {
			return mRequired;
		}
	} // public class ReportAProblemRow
	
	public enum RAP_KEY_ROW_TYPE {
		HEADER,
		TEXT_ENTRY_ROW,
		SELECTION_SPINNER_ROW,
		SELECTION_LIST_ROW
	}
	
	
	public ReportAProblemFormModel() {
		
		mFeedbackData = new HashMap<String, Object>();
		mRows = new ArrayList<ReportAProblemFormModel.ReportAProblemRow>();
		
	}
	
	///// FORM CRUD METHOD HEAD /////
	/**
	 * Add text entry row to data model row array.
	 */
	public void addToForm(String property, String title, String value, RAP_KEY_ROW_TYPE rowType, int icon, int inputType, int maxChars, boolean required){
		addToData(property, value);
		mRows.add(new ReportAProblemRow(property, title, rowType, icon, inputType, maxChars, required));
	}
	
	public void addToForm(String property, String title, ArrayList choices, String value, RAP_KEY_ROW_TYPE rowType, int icon, boolean required){
		addToData(property, value);
		mRows.add(new ReportAProblemRow(property, title, choices, rowType, icon, required));
		
	}
	
	public void addPlatformContent(String platform){
		mFeedbackData.put(PLATFORM, platform);
		mFeedbackData.put(OS, DeviceInfo.getOsName());
	}
	
	public void addHeaderToForm(String title){
		mRows.add(new ReportAProblemRow(title, RAP_KEY_ROW_TYPE.HEADER));
	}

	private void addToData(String property, String value) {
		Object data = null;
		
		// Only these keys are stored as Integer; a non-numeric value for them throws
		// NumberFormatException, and any other key is stored as the given String.
		switch (property) {
		case USER_UID:
		case SITE_UID:
		case COUNTRY_UID:
		case LOCATION_TYPE:
		case REVIEW_RATING:
			data = Integer.parseInt(value);
			break;
		// default data field value type is String
		}
		
		// Keys not matched above keep the raw String value, which may be null.
		if (data == null) {
			data = value;
		}
		mFeedbackData.put(property, data);
	}
	
	
	public ReportAProblemRow getRow(int index) {
		return mRows.get(index);
	}
	
	public int getRowCount() {
		return mRows.size();
	}
	
	///// PROPERTY MANIPULATION METHOD HEAD /////
	/**
	 * Set a String value
	 */
	public void setStringValue(String property, String value) {
		mFeedbackData.put(property, value);
	}
	
	/**
	 * Get a String value. Returns null if property does not exist or is not a String type.
	 */
	public String getStringValue(String property) {
		String returnValue = null;
		if (mFeedbackData.containsKey(property)) {
			Object data = mFeedbackData.get(property);
			if (data instanceof String) {
				returnValue = String.class.cast(data);
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Set an Integer value
	 */
	public void setIntegerValue(String property, Integer value) {
		mFeedbackData.put(property, value);
	}
	
	/**
	 * Get an Integer value. Returns null if property does not exist or is not an Integer type.
	 */
	public Integer getIntegerValue(String property) {
		Integer returnValue = null;
		if (mFeedbackData.containsKey(property)) {
			Object value = mFeedbackData.get(property);
			if (value instanceof Integer) {
				returnValue = Integer.class.cast(value);
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Set a Long Value
	 */
	public void setLongValue(String property, Long value) {
		mFeedbackData.put(property, value);
	}
	
	/**
	 * Set latitude and longitude.
	 */
	public void setLocation(double lat, double lon) {
		mFeedbackData.put(LATITUDE, lat);
		mFeedbackData.put(LONGITUDE, lon);
	}
	
	/**
	 * Get a Double latitude.
	 * @return Latitude. 
	 */
	public Double getLatitude() {
		// Returns 0.0 rather than null when no location was set or the stored value is not a
		// Double.
		Double returnValue = 0.0;
		if (mFeedbackData.containsKey(LATITUDE)) {
			Object value = mFeedbackData.get(LATITUDE);
			if (value instanceof Double) {
				returnValue = (Double) value;
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Get a Double longitude.
	 * @return Longitude. 
	 */
	public Double getLongitude() {
		// Returns 0.0 rather than null when no location was set or the stored value is not a
		// Double.
		Double returnValue = 0.0;
		if (mFeedbackData.containsKey(LONGITUDE)) {
			Object value = mFeedbackData.get(LONGITUDE);
			if (value instanceof Double) {
				returnValue = (Double) value;
			}
		}
		
		return returnValue;
	}
	
	
	public boolean isValid() {
		boolean isValid = true;
		for (int index = 0; index < getRowCount(); index++) {
			String property = getRow(index).getProperty();
			// Header rows have a null property and are skipped.
			if (property != null) {
				if (getRow(index).isRequired()) {
					// Only String values are checked for blank; a required row whose value is null
					// or an Integer always passes.
					Object value = mFeedbackData.get(property);
					if ( value instanceof String ) {
						if (StringUtils.isBlank((String) value)) {
							isValid = false;
							break;
						}
					}
				}
			}
		}
		
		return isValid;
	}

	public boolean isRequired(String property) {
		for (int index = 0; index < getRowCount(); index++) {
			String prop = getRow(index).getProperty();
			if (prop != null) {
				// The first row matching the property and marked required decides; duplicates of a
				// property are not otherwise distinguished.
				if (prop.contentEquals(property) && getRow(index).isRequired()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Currently just returns a JSON repr of the HashMap mFeedbackData, as an array of length one
	 * @return JSON representation of Feedback data.
	 */
	public String getFeedbackDataAsJSON() {
		// The single map is wrapped in a list, so the JSON is an array of one object.
		ArrayList<HashMap<String, Object>> feedback = new ArrayList<HashMap<String, Object>>(); 
		
		feedback.add(mFeedbackData);
		
		String data = Factories.createJsonConverter().toJson(feedback);
		return data;
	}
	
	/**
	 * WebUrl validation. Blank string is successful, otherwise must match regex.
	 * @return true if webURL is blank or is a valid URL.
	 */
	public boolean hasValidWebUrl() {
		// Throws ClassCastException if a non-String was stored under this key; a missing key
		// yields null, which counts as blank here.
		String webUrl = (String)mFeedbackData.get(WEB_URL);
		if (!StringUtils.isBlank(webUrl)) {
			// The URL is lower-cased before matching.
			return PatternsCompat.WEB_URL.matcher(webUrl.toLowerCase()).matches();
		}
		
		return true;
		
	}

}
