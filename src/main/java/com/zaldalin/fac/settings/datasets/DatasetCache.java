/*
 * Keeps one process-wide set of three lists so that dataset management screens keep their state
 * across pause and resume. Callers read and replace whole lists. The getters return the stored
 * lists themselves, so a change made through a returned list is seen by every later reader.
 */
package com.zaldalin.fac.settings.datasets;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import java.util.ArrayList;

public class DatasetCache {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DatasetCache instance;
    private ArrayList<HSFDataSet> installedDatasets = new ArrayList<>();
    private ArrayList<HSFDataSet> displayedDatasets = new ArrayList<>();
    private ArrayList<Object> extraItems = new ArrayList<>();

    private DatasetCache() {
    }

    public static DatasetCache getInstance() {
        if (instance == null) {
            instance = new DatasetCache();
        }
        return instance;
    }

    public ArrayList<HSFDataSet> getDisplayedDatasets() {
        return displayedDatasets;
    }

    public ArrayList<Object> getExtraItems() {
        return extraItems;
    }

    public ArrayList<HSFDataSet> getInstalledDatasets() {
        return installedDatasets;
    }

    public void setDisplayedDatasets(ArrayList<HSFDataSet> displayedDatasets) {
        this.displayedDatasets = displayedDatasets;
    }

    public void setExtraItems(ArrayList<Object> extraItems) {
        this.extraItems = extraItems;
    }

    public void setInstalledDatasets(ArrayList<HSFDataSet> installedDatasets) {
        this.installedDatasets = installedDatasets;
    }
}
