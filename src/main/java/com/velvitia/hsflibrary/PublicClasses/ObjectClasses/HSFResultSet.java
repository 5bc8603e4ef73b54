/*
 * Groups a list of hotspots returned together with a result type and a flag for whether any are
 * amenities. The class only stores these values and does not derive the flag or the type from the
 * list.
 */
package com.velvitia.hsflibrary.PublicClasses.ObjectClasses;

import java.util.ArrayList;

/**
 * Result Set of arbitrary size
 */
public class 	HSFResultSet {
	
	public enum HSFResultType {
		RTFull,
		RTShort,
		RTNone
	}
	
	private boolean 				containsAmenity = false;
	private ArrayList<HSFHotspot> results;
	private HSFResultType 			resultsType;
	
	public HSFResultSet() {
		results = new ArrayList<HSFHotspot>();
	}
	
	public boolean containsAmenity() {
		return containsAmenity;
	}
	
	public int getCount() {
		// Returns -1 only after setResults(null); a new set starts with an empty list and counts
		// 0.
		int retVal = -1;
		
		if (results != null)
			retVal = results.size();
		
		return retVal;
	}
	
	public ArrayList<HSFHotspot> getResults() {
		return results;
	}
	
	public HSFResultType getResultsType() {
		return resultsType;
	}
	
	public void setContainsAmenity(boolean containsAmenity) {
		this.containsAmenity = containsAmenity;
	}
	
	public void setResults(ArrayList<HSFHotspot> results) {
		this.results = results;
	}
	
	public void setResultsType(HSFResultType resultsType) {
		this.resultsType = resultsType;
	}
	
}
