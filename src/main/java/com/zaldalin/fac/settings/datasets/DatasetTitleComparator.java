/*
 * Orders datasets alphabetically by title, ignoring case; the management screens use it to sort
 * the lists they show.
 */
package com.zaldalin.fac.settings.datasets;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import java.util.Comparator;

public class DatasetTitleComparator implements Comparator<HSFDataSet> {

    @Override
    public int compare(HSFDataSet ds1, HSFDataSet ds2) {
        return ds1.getTitle().compareToIgnoreCase(ds2.getTitle());
    }
}
