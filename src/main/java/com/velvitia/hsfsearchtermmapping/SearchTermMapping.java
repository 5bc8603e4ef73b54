package com.velvitia.hsfsearchtermmapping;

import android.content.Context;

import com.velvitia.hsfsearchtermmapping.mappingterms.MappingTermsDatabase;

import java.util.ArrayList;

/**
 * Finds the other names of a town (the mapped terms) in the bundled mappingterms database.
 */
public class SearchTermMapping {

    private static SearchTermMapping instance;

    private final MappingTermsDatabase database;

    /**
     * Reached only through getInstance, so the database is set up once per process.
     */
    private SearchTermMapping(Context context) {
        database = new MappingTermsDatabase(context);
        database.ensureDatabaseCopied();
    }

    /**
     * The Context passed on later calls is ignored; only the first one builds the database.
     */
    public static synchronized SearchTermMapping getInstance(Context context) {
        if (instance == null) {
            instance = new SearchTermMapping(context);
        }
        return instance;
    }

    /**
     * @return the names mapped to the term, or null when there are none
     */
    public ArrayList<String> getMappedTerms(String term) {
        return database.findTownNames(term);
    }
}
