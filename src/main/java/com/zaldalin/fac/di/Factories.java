/*
 * Creates JSON helpers. Every call returns a new Gson or converter object rather than a shared
 * one.
 */
package com.zaldalin.fac.di;

import com.zaldalin.fac.json.GsonJsonConverter;
import com.zaldalin.fac.json.JsonConverter;
import com.google.gson.Gson;

/**
 * Class for creating instances of Singleton Dependencies
 */
public class Factories {

    public static Gson createGson(){
        return new Gson();
    }

    public static JsonConverter createJsonConverter(){
        return new GsonJsonConverter();
    }

}
