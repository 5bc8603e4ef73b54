/*
 * Orders site types case-insensitively by the names SiteTypeNames returns for their identifiers,
 * so types sort alphabetically by name.
 */
package com.zaldalin.fac.finder;

import com.zaldalin.fac.utils.strings.SiteTypeNames;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

import java.util.Comparator;

public class SiteTypeComparator implements Comparator<HSFSiteType> {

    public int compare(HSFSiteType siteType1, HSFSiteType siteType2) {
        String name1 = SiteTypeNames.getSiteTypeName(siteType1.getIdentifier());
        String name2 = SiteTypeNames.getSiteTypeName(siteType2.getIdentifier());

        return name1.compareToIgnoreCase(name2);
    }
}
