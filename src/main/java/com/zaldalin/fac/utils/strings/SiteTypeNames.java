package com.zaldalin.fac.utils.strings;

import com.zaldalin.fac.di.SdkHolder;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

import app.datasets.QueryException;
import timber.log.Timber;

/**
 * Site type names, as the metadata names each site type identifier.
 */
public final class SiteTypeNames {

    private SiteTypeNames() {
    }

    /**
     * @return the metadata's name for this site type, or an empty string when the metadata has none
     */
    public static String getSiteTypeName(String siteTypeId) {
        if (StringUtils.isBlank(siteTypeId)) {
            return "";
        }
        try {
            // Every site type is read and scanned on each call.
            for (HSFSiteType siteType : SdkHolder.getSdk().getAllSiteTypes()) {
                // Only the argument is trimmed. Metadata identifiers are compared as stored.
                if (siteTypeId.trim().equals(siteType.getIdentifier())) {
                    return siteType.getDescription();
                }
            }
        } catch (QueryException e) {
            Timber.e("Site type names could not be read");
        }
        return "";
    }
}
