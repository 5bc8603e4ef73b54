/*
 * Builds a two-line address from a hotspot: address lines joined by a comma on the first line,
 * then town, localized county and postcode on the second. A newline is added only when both lines
 * have text, and the result is null for a null hotspot or when nothing is present.
 */
package com.zaldalin.fac.utils.address;

import android.content.Context;

import com.zaldalin.fac.utils.strings.LocalizedStrings;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

public class FullAddressFormatter extends AddressFormatter {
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
        
        if (!StringUtils.isBlank(hotspot.getTown())) {
            line2 += hotspot.getTown();
        }
        if (!StringUtils.isBlank(hotspot.getCounty())) {
            String countyDescription = LocalizedStrings.localize(hotspot.getCounty(), context);

            // A county whose localization comes back blank is left out entirely instead of adding
            // an empty comma slot.
            if (!StringUtils.isBlank(countyDescription)) {
                line2 = appendComma(line2);
                line2 += countyDescription;
            }
        }
        if (!StringUtils.isBlank(hotspot.getPostcode())) {
            // The choice tests the raw county, not its localized text: town "Bath", county
            // localizing to "Somerset" and postcode "BA1 1AA" give "Bath, Somerset BA1 1AA", but
            // if the county localizes to blank the result is "Bath BA1 1AA".
            if (!StringUtils.isBlank(hotspot.getCounty())) {
                line2 = appendSpace(line2);
            }
            else {
                line2 = appendComma(line2);
            }

            line2 += encodeSpaces(hotspot.getPostcode());
        }

        // Blank lines are dropped here, so the result never starts or ends with a stray newline.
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
