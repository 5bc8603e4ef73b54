package com.zaldalin.fac.utils.strings;

import android.content.Context;

import com.zaldalin.fac.di.AppContext;

/**
 * Localized site type names, found by name as the string resource sitetype_&lt;identifier&gt;.
 */
public final class SiteTypeNames {

    private SiteTypeNames() {
    }

    /**
     * @return the localized name, or an empty string when the app has no string for it
     */
    public static String getSiteTypeName(String siteTypeId) {
        if (StringUtils.isBlank(siteTypeId)) {
            return "";
        }
        Context context = AppContext.getAppContext();
        int id = context.getResources().getIdentifier("sitetype_" + siteTypeId.trim(), "string", context.getPackageName());
        return (id == 0) ? "" : context.getString(id);
    }
}
