/*
 * Holds a site type as a description plus identifier pair, created directly or from a map keyed
 * "description" and "identifier".
 */
package com.velvitia.hsflibrary.PublicClasses.ObjectClasses;

import java.util.HashMap;

public class HSFSiteType {
	private String description;
	private String identifier;
	
	public HSFSiteType(String description, String identifier) {
		setDescription(description);
		setIdentifier(identifier);
	}

	/**
	 * Absent keys give null fields; passing a null map throws NullPointerException.
	 */
	public HSFSiteType(HashMap<String,String> dataItem) {
		setDescription(dataItem.get("description"));
		setIdentifier(dataItem.get("identifier"));
	}

	public String getDescription() {
		return description;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
