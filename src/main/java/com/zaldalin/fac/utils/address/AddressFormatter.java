/*
 * Base for the address formatters, whose subclasses override format to build text from a hotspot
 * and share the helpers below.
 */
package com.zaldalin.fac.utils.address;

import android.content.Context;

import com.zaldalin.fac.utils.strings.StringUtils;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFHotspot;

public class AddressFormatter {

    /**
     * Each append helper adds its separator only when the input is not blank per
     * StringUtils.isBlank, so joining starts clean: appendComma("") stays "" while
     * appendComma("Leeds") gives "Leeds, ".
     */
    protected String appendComma(String input) {
        if (!StringUtils.isBlank(input)) {
            input += ", ";
        }

        return input;
    }

    protected String appendNewline(String input) {
        if (!StringUtils.isBlank(input)) {
            input += "\n";
        }

        return input;
    }

    protected String appendSpace(String input) {
        if (!StringUtils.isBlank(input)) {
            input += " ";
        }

        return input;
    }

    public String format(HSFHotspot hotspot, Context context) {
        throw null;
    }

    /**
     * Replacing each ordinary space with a no-break space keeps a value such as "LS1 4AP" on one
     * line when the text wraps.
     */
    public String encodeSpaces(String input) {
        return input.replace(' ', '\u00A0');
    }
}
