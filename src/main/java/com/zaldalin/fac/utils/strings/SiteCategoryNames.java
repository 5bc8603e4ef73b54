package com.zaldalin.fac.utils.strings;

import android.content.Context;

import com.zaldalin.fac.di.AppContext;

/**
 * Localized site category names, found by name as the string resource sitecategory_&lt;identifier&gt;.
 */
public final class SiteCategoryNames {

    private SiteCategoryNames() {
    }

    /**
     * @return the localized name, or an empty string when the app has no string for it
     */
    public static String getCategoryName(String categoryId) {
        if (StringUtils.isBlank(categoryId)) {
            return "";
        }
        Context context = AppContext.getAppContext();
        int id = context.getResources().getIdentifier("sitecategory_" + categoryId.trim(), "string", context.getPackageName());
        return (id == 0) ? "" : context.getString(id);
    }
}
