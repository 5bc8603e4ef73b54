/*
 * Mutable record describing one dataset: its ID, title and subtitle, file name and type, download
 * and install paths, several sizes, a last-updated value and a meta-dataset flag. It holds no
 * logic beyond accessors and a toString used to label the dataset as text.
 */
package com.velvitia.hsflibrary.PublicClasses.ObjectClasses;

import com.zaldalin.fac.utils.strings.StringUtils;

import org.jetbrains.annotations.NotNull;

public class HSFDataSet {
    
    /**
     * Marker value -1 for a malformed last-updated value; this class never assigns it, and because
     * it is a non-final static it can be changed at run time.
     */
    public static int LAST_UPDATED_MALFORMED_VALUE = -1;

    private String datasetID;
    private String downloadPath;
    private long fileDatabaseSize;
    private String fileName;
    private long fileSize;
    private long lastUpdated;
    private String installedPath;
    private boolean isMetaDataset;
    private String title;
    private int fileType;
    private long transferSize;
    private String subtitle;

    public String getDatasetID() {
        return datasetID;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public long getFileDatabaseSize() {
        return fileDatabaseSize;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Widens the stored int file type to long.
     */
    public long getFileType() {
        return fileType;
    }

    public String getInstalledPath() {
        return installedPath;
    }

    public boolean getIsMetaDataset() {
        return isMetaDataset;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public long getTransferSize() {
        return transferSize;
    }

    public void setDatasetID(String datasetID) {
        this.datasetID = datasetID;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setFileDatabaseSize(long fileDatabaseSize) {
        this.fileDatabaseSize = fileDatabaseSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setInstalledPath(String installedPath) {
        this.installedPath = installedPath;
    }

    public void setIsMetaDataset(boolean isMetaDataset) {
        this.isMetaDataset = isMetaDataset;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Takes an int and widens it into the long field, so values above Integer.MAX_VALUE cannot be
     * set through this method.
     */
    public void setTransferSize(int transferSize) {
        this.transferSize = transferSize;
    }

    @NotNull
    @Override
    public String toString() {
        // Omits the title when StringUtils.isEmpty reports it empty: title "Maps" and ID "42" give
        // "Title: Maps, ID: 42", an empty title gives "ID: 42", and a null ID prints as "null".
        return (StringUtils.isEmpty(getTitle()) ? "ID: " : "Title: "+ getTitle() +", ID: ") + getDatasetID();
    }
}
