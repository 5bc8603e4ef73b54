package com.zaldalin.hsflibrary.PublicClasses.ObjectClasses;

import java.util.HashMap;

/**
 * Holder for a site category's description and identifier.
 */
public class HSFSiteCategory {


    private String identifier;
    private String description;

    /**
     * Returns the category identifier e.g. 0, 1, 2, 3, 4.....
     *
     * @return {@link String} unique identifier for this category
     */
    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * Returns the category description e.g. All | Airport | Ferry Port | Medical Facilities
     *
     * @return {@link String} description for this site category
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Set the category identifier
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets the category description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     *
     * Constructor with self set params
     *
     * @param description The category description
     * @param identifier The category identifier NOTE: No validation of the identifier is performed
     */
    public HSFSiteCategory(String description, String identifier)
    {
        // The fields are set through the setters, so overriding a setter in a subclass also
        // changes what the constructors store.
        super();
        this.setDescription(description);
        this.setIdentifier(identifier);
    }

    /**
     * Constructor with a hashmap providing description and identifier
     *
     * @param infoHashmap The singular hashmap to initialise the class
     */
    public HSFSiteCategory(HashMap<String, String> infoHashmap)
    {
        super();
        // Missing keys give a null field, and a null map throws a NullPointerException. The same
        // keys are used by HSFCountry and HSFSiteType.
        this.setDescription(infoHashmap.get("description"));
        this.setIdentifier(infoHashmap.get("identifier"));
    }

}
