/*
 * Attaches cached titles and on-disk file sizes to datasets, and saves titles back, through
 * OfflineDatasetsCache keyed by dataset ID.
 */
package com.zaldalin.fac.settings;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import java.io.File;
import java.util.ArrayList;

public class DatasetSettingsUtils {
    public static ArrayList<HSFDataSet> enrichDatasets(ArrayList<HSFDataSet> datasets) {

        OfflineDatasetsCache odc = OfflineDatasetsCache.getInstance();
        ArrayList<HSFDataSet> dsCopy = new ArrayList<>();
        for (HSFDataSet ds : datasets) {
            ds.setTitle(odc.loadTitle(ds.getDatasetID()));
            // File.length returns 0 when nothing exists at the installed path.
            ds.setFileSize(new File(ds.getInstalledPath()).length());
            // The returned list holds the same dataset objects, changed in place, not copies.
            dsCopy.add(ds);
        }
        return dsCopy;
    }

    public static void saveDatasetTitles(ArrayList<HSFDataSet> datasets) {

        OfflineDatasetsCache odc = OfflineDatasetsCache.getInstance();
        for (HSFDataSet ds : datasets) {
            odc.saveTitle(ds.getTitle(), ds.getDatasetID());
        }
    }
}
