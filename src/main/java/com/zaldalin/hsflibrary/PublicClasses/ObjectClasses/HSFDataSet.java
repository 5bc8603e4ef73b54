package com.zaldalin.hsflibrary.PublicClasses.ObjectClasses;

public class HSFDataSet {
    private String      datasetID;          // the dataset id
    private String      fileName;           // the name of the file to be downloaded
    private String      title;              // the user readable title for this dataset
    private String      subtitle;           // the user readable subtitle for this file
    private long        lastUpdated;        // the timestamp of the update
    private long        fileSize;           // the size of the data once installed
    /**
     * Stored as a long, but setTransferSize only accepts an int, so values above Integer.MAX_VALUE
     * (about 2 GB) cannot be set through it.
     */
    private long        transferSize;       // the size of the data to be transfered to the device
    private String      installedPath;      // the path where this data is installed
    private String      downloadPath;       // the dataset local storage path
    private long        fileDatabaseSize;   // the SQL database size
    private boolean     isMetaDataset;      // true if this is a meta dataset (contains several individual datasets)

    /**
     * Sentinel that can be used for lastUpdated when the timestamp could not be parsed. Nothing in
     * this class sets it, so callers must compare against it themselves.
     */
    public static int LAST_UPDATED_MALFORMED_VALUE = -1;

    /**
     * Gets the unique identifier for the dataset
     *
     * @return  The unique identifier for the dataset
     */
    public String getDatasetID() {
        return datasetID;
    }

    /**
     *  Get the absolute path of the directory for the updated dataset
     *
     * @return The absolute path of the directory for the updated dataset
     */
    public String getDownloadPath() {
        return this.downloadPath;
    }

    /**
     *  Get the size of the SQL database
     *
     * @return The size of the SQL database
     */
    public long getFileDatabaseSize() {
        return fileDatabaseSize;
    }

    /**
     * Gets the name of the file used by the downloader
     *
     * @return The name of the file to be downloaded
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Gets the file size in bytes of the updated dataset
     *
     * @return The file size in bytes of the updated dataset
     */
    public long getFileSize()
    {
        return fileSize;

    }

    /**
     *  Get the installed path of the dataset
     */
    public String getInstalledPath() {
        return installedPath;
    }


    /**
     *  Flag telling us if this dataset is a container for several datasets
     *
     * @return true if it is a container dataset
     */
    public boolean getIsMetaDataset() {
        return this.isMetaDataset;
    }

    /**
     * Gets the last updated date of the dataset as a {@link long} value in milliseconds from epoch (GMT)
     *
     * @return  The last updated date as a {@link long} value in milliseconds from epoch (GMT)
     */
    public long getLastUpdated() {
        return this.lastUpdated;
    }

    /**
     * Gets the updated datasets subtitle
     *
     * @return  The updated datasets subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Gets the updated datasets title
     *
     * @return  The updated datasets title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the data transfer size of the updated dataset
     *
     * @return The data transfer size of the updated dataset
     */
    public long getTransferSize()
    {
        return transferSize;

    }

    /**
     * Sets the unique identifier for the dataset
     *
     * @param datasetID The unique identifier for the dataset
     */
    public void setDatasetID(String datasetID) {
        this.datasetID = datasetID;
    }

    /**
     *  Sets the absolute path of the directory for the updated dataset
     *
     * @param downloadPath The absolute path of the directory for the updated dataset
     */
    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    /**
     * Set the size of the SQL database
     *
     * @param fileDatabaseSize The size of the SQL database
     */
    public void setFileDatabaseSize(long fileDatabaseSize) {
        this.fileDatabaseSize = fileDatabaseSize;
    }

    /**
     * Sets the name of the file used by the downloader
     *
     * @param fileName The name of the file used by the downloader
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Sets the file size in bytes of the updated dataset
     *
     * @param fileSize The file size in bytes of the updated dataset
     */
    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;

    }

    /**
     *  Set the absolute path of the dataset once installed onto the device
     *
     * @param installedPath The absolute path of the dataset once installed onto the device
     */
    public void setInstalledPath(String installedPath) {
        this.installedPath = installedPath;
    }

    /**
     *  Set if the dataset is a meta dataset (contains several individual datasets)
     *
     * @param isMetaDataset true if this is a container dataset
     */
    public void setIsMetaDataset(boolean isMetaDataset) {
        this.isMetaDataset = isMetaDataset;
    }

    /**
     * Sets the last updated date of the dataset as a {@link long} value in milliseconds from epoch (GMT)
     *
     * @param lastUpdated The last updated date as a {@link long} value in milliseconds from epoch (GMT)
     */
    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     *  Sets the datasets subtitle
     *
     * @param subtitle The datasets subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Sets the datasets title
     *
     * @param title The datasets title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the data transfer size of the updated dataset
     *
     * @param transferSize The data transfer size of the updated dataset
     */
    public void setTransferSize(int transferSize)
    {
        this.transferSize = transferSize;

    }

    public String toString() {
        // Falls back to the ID alone when the title is null or empty. For example, with no title
        // and ID "abc" this gives "ID: abc"; with title "T" it gives "Title: T, ID: abc".
        return (this.getTitle() == null || this.getTitle().equals("") ? "ID: " + this.getDatasetID() : "Title: " + this.getTitle() + ", ID: " + this.getDatasetID());
    }
}
