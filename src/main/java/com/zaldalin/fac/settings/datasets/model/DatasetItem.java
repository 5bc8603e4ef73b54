/*
 * One row of a dataset list: either a section header with a title, or a dataset, each with
 * selected and enabled flags. The constructor used fixes the type. A header item has no dataset,
 * and a dataset item has no header title.
 */
package com.zaldalin.fac.settings.datasets.model;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

public class DatasetItem {

    public enum ItemType {
        HEADER, DATASET
    }

    /**
     * Sentinel meaning no position has been assigned; every new item starts with this value.
     */
    public static int defaultPosition = -1;

    private String headerTitle;
    private boolean isSelected = false;
    private boolean isEnabled = false;
    private int position = defaultPosition;
    private ItemType type;
    private HSFDataSet dataset;

    public DatasetItem(HSFDataSet dataset) {
        this.dataset = dataset;
        this.type = ItemType.DATASET;
    }

    public DatasetItem(String headerTitle) {
        this.headerTitle = headerTitle;
        this.type = ItemType.HEADER;
    }

    public HSFDataSet getDataset() {
        return dataset;
    }

    public int getPosition() {
        return position;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public ItemType getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
