package com.zaldalin.fac.json;

import java.lang.reflect.Type;

/**
 * JsonConverter interface
 *
 * Wraps an existing JSON serialization library.
 */
public interface JsonConverter {

    /**
     * Method to convert an object into JSON
     * @param obj any valid object
     * @return JSON as a String
     */
    String toJson(Object obj);

    /**
     * Method to convert JSON into an object
     * @param json any valid JSON
     * @param type the expected type for the resulting object
     * @param <T> inferred from type
     * @return an instance of type with values deserialized from the given JSON
     */
    <T> T fromJson(String json, Type type);

}
