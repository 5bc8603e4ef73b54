package com.zaldalin.hsflibrary.PublicClasses.ObjectClasses;

/**
 * A plain holder: both values start at 0 until set, and neither setter checks its range.
 */
public class HSFUpdateInfo {
    private int numberOfUpdatesAvailable;
    /**
     * A float estimate; its unit is not fixed by this class, so callers must agree on it with
     * whoever sets it.
     */
    private float totalEstimatedDownloadSize;

    /**
     * Get a value specifying how many updates are available
     *
     * @return The number of available updates
     */
    public int getNumberOfUpdatesAvailable() {
        return numberOfUpdatesAvailable;
    }

    /**
     * Get a value specifying the estimated total download size of all updates available
     *
     * @return The total download size for all updates
     */
    public float getTotalEstimatedDownloadSize() {
        return totalEstimatedDownloadSize;
    }

    /**
     * Set a value specifying how many updates are available
     *
     * @param numberOfUpdatesAvailable The number of available updates
     */
    public void setNumberOfUpdatesAvailable(int numberOfUpdatesAvailable) {
        this.numberOfUpdatesAvailable = numberOfUpdatesAvailable;
    }

    /**
     * Set a value specifying the estimated total download size of all updates available
     *
     * @param totalEstimatedDownloadSize The total download size for all updates
     */
    public void setTotalEstimatedDownloadSize(float totalEstimatedDownloadSize) {
        this.totalEstimatedDownloadSize = totalEstimatedDownloadSize;
    }

}
