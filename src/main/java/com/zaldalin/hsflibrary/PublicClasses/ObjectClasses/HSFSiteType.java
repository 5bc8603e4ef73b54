package com.zaldalin.hsflibrary.PublicClasses.ObjectClasses;

import java.util.HashMap;

/**
 * Plain description and identifier pair with no validation. It mirrors HSFSiteCategory but is not
 * Parcelable.
 */
public class HSFSiteType {

    private String identifier;
    private String description;

    /**
     * Returns the type identifier e.g. Country code (DE), Operator (TMO)
     *
     * @return {@link String} unique uid for this site type
     */
    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * Returns the type description e.g. DE Deutschland Germany
     *
     * @return {@link String} description for the site type
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the Site type identifier e.g. Country code (DE), Operator (TMO)
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Sets the Site type description, e.g. DE Deutschland Germany
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     *
     *  Constructor with self set params
     *
     * @param description The type description
     * @param identifier The type unique identifier
     */
    public HSFSiteType(String description, String identifier)
    {
        super();
        this.setDescription(description);
        this.setIdentifier(identifier);
    }

    /**
     * Constructor with a hashmap providing description and identifier
     *
     * @param infoHashmap The singular hashmap to initialise the class
     */
    public HSFSiteType(HashMap<String, String> infoHashmap)
    {
        super();
        // The keys "description" and "identifier" must match what the producer of the map writes;
        // if a key is absent, the field is left null.
        this.setDescription(infoHashmap.get("description"));
        this.setIdentifier(infoHashmap.get("identifier"));
    }
}
