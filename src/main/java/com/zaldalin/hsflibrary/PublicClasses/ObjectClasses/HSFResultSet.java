package com.zaldalin.hsflibrary.PublicClasses.ObjectClasses;

import java.util.ArrayList;

/**
 * This class encompasses all the information that is returned for hotspot search results.
 */
public class HSFResultSet {

    /**
     * Enumeration for different result types that are supported by HSF
     */
    public static enum HSFResultType {
        /**
         * All available results information is returned
         */
        RTFull,
        /**
         * Only the hotspot uid for the results are returned
         */
        RTShort,
        /**
         * Don't return any information
         */
        RTNone
    }

    /**
     * Starts empty, so getCount is 0 until setResults(null) is called, after which it returns -1.
     */
    private ArrayList<HSFHotspot> results = new ArrayList<HSFHotspot>();
    private HSFResultType resultsType;

    /**
     * Get the number of results that has been returned by the search request
     *
     * @return the number of items in the result array, or -1 if there is no result array
     */
    public int getCount() {
        // -1 separates "no array set" (after setResults(null)) from an empty result.
        if (results != null) {
            return results.size();
        } else {
            return -1;
        }
    }

    /**
     * Get the result array
     *
     * @return the result array
     */
    public ArrayList<HSFHotspot> getResults() {
        return this.results;
    }

    public HSFResultType getResultsType() {
        return this.resultsType;
    }

    /**
     * Set the result array
     *
     * @param results the result array
     */
    public void setResults(ArrayList<HSFHotspot> results) {
        // Stores the caller's list directly, so later changes to that list show up here.
        this.results = results;
    }

    public void setResultsType(HSFResultType resultsType) {
        this.resultsType = resultsType;
    }
}
