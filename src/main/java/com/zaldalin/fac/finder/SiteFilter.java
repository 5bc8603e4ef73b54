/*
 * Holds the current search filter, shared across the app through one lazily created instance:
 * selected site type and category ids plus a keyword. filterTypes and filterCategories keep only
 * the given items whose identifiers are selected, in their given order, and hasActiveFilter runs
 * the SDK's full type and category lists through them and then checks the keyword. reset clears
 * all three.
 */
package com.zaldalin.fac.finder;

import com.zaldalin.fac.di.SdkHolder;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteCategory;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

import java.util.ArrayList;

public class SiteFilter {
    private static SiteFilter instance;

    /**
     * Identifiers are stored as strings and kept free of duplicates by the setters.
     */
    private ArrayList<String> selectedTypeIds = new ArrayList<>();
    private ArrayList<String> selectedCategoryIds = new ArrayList<>();
    /**
     * Null until setKeyword or reset assigns it.
     */
    private String keyword;

    public static SiteFilter getInstance() {
        if (instance == null) {
            // The class lock is taken only when no instance exists yet, and the second null check
            // stops two racing callers from each creating one.
            synchronized (SiteFilter.class) {
                if (instance == null) {
                    instance = new SiteFilter();
                }
            }
        }
        return instance;
    }

    public ArrayList<HSFSiteCategory> filterCategories(ArrayList<HSFSiteCategory> categories) {
        ArrayList<HSFSiteCategory> filteredCategories = new ArrayList<>();
        // A null list gives an empty result rather than an exception.
        if (categories == null) {
            return filteredCategories;
        }
        for (HSFSiteCategory category : categories) {
            if (isCategorySelected(category)) {
                filteredCategories.add(category);
            }
        }
        return filteredCategories;
    }

    public ArrayList<HSFSiteType> filterTypes(ArrayList<HSFSiteType> types) {
        ArrayList<HSFSiteType> filteredTypes = new ArrayList<>();
        if (types == null) {
            return filteredTypes;
        }
        for (HSFSiteType type : types) {
            if (isTypeSelected(type)) {
                filteredTypes.add(type);
            }
        }
        return filteredTypes;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isCategorySelected(HSFSiteCategory category) {
        // Matching is by identifier, so any object with a selected id counts, not only the one
        // passed to setCategorySelected.
        return selectedCategoryIds.contains(category.getIdentifier());
    }

    public boolean isTypeSelected(HSFSiteType type) {
        return selectedTypeIds.contains(type.getIdentifier());
    }

    public boolean hasActiveFilter() {
        ArrayList<HSFSiteType> types;
        try {
            // If the SDK throws while listing types, the method reports no active filter without
            // looking at categories or the keyword.
            types = SdkHolder.getSdk().getAllSiteTypes();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Only selections that match an id in the SDK's current lists count; a selected id the SDK
        // no longer lists makes no difference here.
        if (!filterTypes(types).isEmpty()) {
            return true;
        }

        ArrayList<HSFSiteCategory> categories;
        try {
            categories = SdkHolder.getSdk().getAllSiteCategories();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (!filterCategories(categories).isEmpty()) {
            return true;
        }

        if (!StringUtils.isBlank(getKeyword())) {
            return true;
        }
        return false;
    }

    public void reset() {
        // After reset the keyword is the empty string, not null.
        keyword = "";
        selectedTypeIds.clear();
        selectedCategoryIds.clear();
    }

    public void setCategorySelected(HSFSiteCategory category, boolean selected) {
        String id = category.getIdentifier();
        if (selected) {
            if (!selectedCategoryIds.contains(id)) {
                selectedCategoryIds.add(id);
            }
        } else {
            if (selectedCategoryIds.contains(id)) {
                selectedCategoryIds.remove(id);
            }
        }
    }

    public void setTypeSelected(HSFSiteType type, boolean selected) {
        String id = type.getIdentifier();
        if (selected) {
            if (!selectedTypeIds.contains(id)) {
                selectedTypeIds.add(id);
            }
        } else {
            if (selectedTypeIds.contains(id)) {
                selectedTypeIds.remove(id);
            }
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
