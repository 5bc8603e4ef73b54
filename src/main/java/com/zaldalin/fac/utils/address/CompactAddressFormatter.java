/*
 * Joins the address lines, town, county, postcode and a country description of a hotspot into one
 * comma-separated line, skipping blank fields, and returns null for a null hotspot or when nothing
 * non-blank remains.
 */
package com.zaldalin.fac.utils.address;

import android.content.Context;

import com.zaldalin.fac.utils.strings.CountryDescriptions;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

public class CompactAddressFormatter extends AddressFormatter {
    @Override
    public String format(HSFHotspot hotspot, Context context) {

        if (hotspot == null) {
            return null;
        }

        // Starting empty lets appendComma add nothing before the first present field, so a hotspot
        // with only town "Leeds" and postcode "LS1 4AP" gives "Leeds, LS1 4AP".
        String input = "";

        if (!StringUtils.isBlank(hotspot.getAddress1())) {
            input += hotspot.getAddress1();
        }
        if (!StringUtils.isBlank(hotspot.getAddress2())) {
            input = appendComma(input);
            input += hotspot.getAddress2();
        }
        if (!StringUtils.isBlank(hotspot.getTown())) {
            input = appendComma(input);
            input += hotspot.getTown();
        }
        if (!StringUtils.isBlank(hotspot.getCounty())) {
            input = appendComma(input);
            input += hotspot.getCounty();
        }
        if (!StringUtils.isBlank(hotspot.getPostcode())) {
            input = appendComma(input);
            input += encodeSpaces(hotspot.getPostcode());
        }

        // Add country description
        String countryDescription = CountryDescriptions.getDescription(hotspot.getCountryUID());
        // The description comes from a lookup on the country UID rather than from a hotspot text
        // field, and its spaces are made no-break like the postcode's.
        if (!StringUtils.isBlank(countryDescription)) {
            input = appendComma(input);
            input += encodeSpaces(countryDescription);
        }

        // Reached with blank text when every field was blank, which callers see as null rather
        // than an empty string.
        if (StringUtils.isBlank(input)) {
            return null;
        }

        return input;
    }
}
