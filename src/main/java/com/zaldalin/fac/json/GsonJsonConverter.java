package com.zaldalin.fac.json;

import com.zaldalin.fac.di.Factories;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson implementation of JsonConverter
 */
public class GsonJsonConverter implements JsonConverter {

    /**
     * Shared by every call; Gson instances can be reused across conversions, so none is built per
     * call.
     */
    private final Gson gson;

    /**
     * Constructs a converter with a default Gson instance
     */
    public GsonJsonConverter(){
        this(Factories.createGson());
    }

    /**
     * Constructs a converter with the specified Gson instance
     * @param gson the Gson instance to be used for conversion
     */
    public GsonJsonConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    @Override
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
