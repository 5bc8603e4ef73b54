/*
 * Builds a two-line address from a hotspot, with the address lines on the first line and postcode,
 * town and country description on the second. The postcode comes before the town, and the county
 * is not used. The result is null for a null hotspot or when every part is blank.
 */
package com.zaldalin.fac.utils.address;

import android.content.Context;

import com.zaldalin.fac.utils.strings.CountryDescriptions;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

public class PostcodeFirstAddressFormatter extends AddressFormatter {
    @Override
    public String format(HSFHotspot hotspot, Context context) {
        if (hotspot == null) {
            return null;
        }

        String line1 = "";
        String line2 = "";
        String finalAddress = "";

        if (!StringUtils.isBlank(hotspot.getAddress1())) {
            line1 += hotspot.getAddress1();
        }
        if (!StringUtils.isBlank(hotspot.getAddress2())) {
            line1 = appendComma(line1);
            line1 += hotspot.getAddress2();
        }
        
        // The postcode opens the second line, so appendSpace before the town only adds a space if
        // a postcode was written.
        if (!StringUtils.isBlank(hotspot.getPostcode())) {
            line2 += encodeSpaces(hotspot.getPostcode());
        }
        if (!StringUtils.isBlank(hotspot.getTown())) {
            // For example postcode "M1 1AA", town "Manchester" and a description such as "UK" give
            // "M1 1AA Manchester, UK".
            line2 = appendSpace(line2);
            line2 += hotspot.getTown();
        }

        String countryDescription = CountryDescriptions.getDescription(hotspot.getCountryUID());
        if (!StringUtils.isBlank(countryDescription)) {
            line2 = appendComma(line2);
            line2 += encodeSpaces(countryDescription);
        }

        if (!StringUtils.isBlank(line1)) {
            if (!StringUtils.isBlank(line2)) {
                line1 = appendNewline(line1);
                finalAddress = line1 + line2;
            }
            else {
                finalAddress = line1;
            }
        }
        else if (!StringUtils.isBlank(line2)) {
            finalAddress = line2;
        }

        if (StringUtils.isBlank(finalAddress)) {
            return null;
        }

        return finalAddress;
    }
}
