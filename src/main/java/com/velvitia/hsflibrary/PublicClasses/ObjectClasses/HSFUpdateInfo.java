/*
 * Mutable holder for the number of available updates and their total estimated download size. Both
 * start at zero, and no check ties the size to the count or rejects negative values.
 */
package com.velvitia.hsflibrary.PublicClasses.ObjectClasses;

public class HSFUpdateInfo {
	private int		numberOfUpdatesAvailable;
	private float	totalEstimatedDownloadSize;
	
	public int getNumberOfUpdatesAvailable() {
		return numberOfUpdatesAvailable;
	}
	
	public float getTotalEstimatedDownloadSize() {
		return totalEstimatedDownloadSize;
	}
	
	public void setNumberOfUpdatesAvailable(int numberOfUpdatesAvailable) {
		this.numberOfUpdatesAvailable = numberOfUpdatesAvailable;
	}
	
	public void setTotalEstimatedDownloadSize(float totalEstimatedDownloadSize) {
		this.totalEstimatedDownloadSize = totalEstimatedDownloadSize;
	}
	
}
