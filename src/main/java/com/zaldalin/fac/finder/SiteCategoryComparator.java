/*
 * Orders site categories case-insensitively by the display names SiteCategoryNames returns for
 * their identifiers, not by the identifiers themselves.
 */
package com.zaldalin.fac.finder;

import com.zaldalin.fac.utils.strings.SiteCategoryNames;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteCategory;

import java.util.Comparator;

public class SiteCategoryComparator implements Comparator<HSFSiteCategory> {

    public int compare(HSFSiteCategory siteCategory1, HSFSiteCategory siteCategory2) {
        String name1 = SiteCategoryNames.getCategoryName(siteCategory1.getIdentifier());
        String name2 = SiteCategoryNames.getCategoryName(siteCategory2.getIdentifier());

        return name1.compareToIgnoreCase(name2);
    }
}
