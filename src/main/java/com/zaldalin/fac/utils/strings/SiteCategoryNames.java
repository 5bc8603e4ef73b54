package com.zaldalin.fac.utils.strings;

import com.zaldalin.fac.di.SdkHolder;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteCategory;

import app.datasets.PingException;
import timber.log.Timber;

/**
 * Site category names, as the metadata names each site category identifier.
 */
public final class SiteCategoryNames {

    private SiteCategoryNames() {
    }

    /**
     * @return the metadata's name for this category, or an empty string when the metadata has none
     */
    public static String getCategoryName(String categoryId) {
        if (StringUtils.isBlank(categoryId)) {
            return "";
        }
        try {
            // Every category is read and scanned on each call.
            for (HSFSiteCategory category : SdkHolder.getSdk().getAllSiteCategories()) {
                // Only the argument is trimmed. Metadata identifiers are compared as stored.
                if (categoryId.trim().equals(category.getIdentifier())) {
                    return category.getDescription();
                }
            }
        } catch (PingException e) {
            Timber.e("Site category names could not be read");
        }
        return "";
    }
}
