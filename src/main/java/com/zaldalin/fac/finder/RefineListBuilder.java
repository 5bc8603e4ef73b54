/*
 * Builds the rows of the refine list in display order: a keyword header and keyword search row,
 * then a header and one row per category, then a header and one row per type. Each row is a
 * SearchFilter carrying its row layout.
 */
package com.zaldalin.fac.finder;

import android.content.Context;

import com.zaldalin.fac.finder.search.SearchFilter;
import com.shaw.wififinder.R;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteCategory;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

import java.util.ArrayList;

public class RefineListBuilder {

    public RefineListBuilder(Context context) {
    }

    private SearchFilter headerRow(int resourceID) {
        return new SearchFilter(resourceID, SearchFilter.FilterType.HEADER, R.layout.refine_header_row);
    }

    private SearchFilter keywordRow() {
        return new SearchFilter(SearchFilter.FilterType.KEYWORDSEARCH, R.layout.refine_keyword_row);
    }

    private SearchFilter categoryRow(HSFSiteCategory category) {
        return new SearchFilter(R.layout.refine_item_row, category);
    }

    private SearchFilter typeRow(HSFSiteType type) {
        return new SearchFilter(R.layout.refine_item_row, type);
    }

    /**
     * A section appears only with more than one entry; for 3 categories and 1 type the result is
     * the keyword header, keyword row, category header and 3 category rows, 6 items, with no type
     * section. Null lists are left out the same way.
     */
    public ArrayList<SearchFilter> buildRefineItems(ArrayList<HSFSiteType> types, ArrayList<HSFSiteCategory> categories) {
        ArrayList<SearchFilter> items = new ArrayList<>();

        // Keyword section
        items.add(headerRow(R.string.refine_header_keyword_search));
        items.add(keywordRow());

        // Category section
        if (categories != null && categories.size() > 1) {
            items.add(headerRow(R.string.refine_header_site_categories));
            for (HSFSiteCategory category : categories) {
                items.add(categoryRow(category));
            }
        }

        // Type section
        if (types != null && types.size() > 1) {
            items.add(headerRow(R.string.refine_header_site_types));
            for (HSFSiteType type : types) {
                items.add(typeRow(type));
            }
        }

        return items;
    }
}
