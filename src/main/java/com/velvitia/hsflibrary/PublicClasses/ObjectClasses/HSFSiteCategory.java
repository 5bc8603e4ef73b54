/*
 * Holds a site category as a description and an identifier, built from two strings or from a map
 * with keys "description" and "identifier".
 */
package com.velvitia.hsflibrary.PublicClasses.ObjectClasses;

import java.util.HashMap;

public class HSFSiteCategory {
	private String description;
	private String identifier;
	
	public HSFSiteCategory(String description, String identifier) {
		setDescription(description);
		setIdentifier(identifier);
	}

	/**
	 * A missing key leaves that field null; a null map throws NullPointerException.
	 */
	public HSFSiteCategory(HashMap<String,String> dataItem) {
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
