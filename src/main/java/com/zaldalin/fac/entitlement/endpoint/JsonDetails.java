/*
 * Gson model of an entitlement's details object, holding a url, username and password read through
 * getters. It is Serializable, so it can be put into a Bundle or Intent as a whole.
 */
package com.zaldalin.fac.entitlement.endpoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of an entitlement's "details" object, e.g. {"url":"url.here"}.
 */
public class JsonDetails implements Serializable {

    @SerializedName(value = "url")
    @Expose
    private String url;

    @SerializedName(value = "username")
    @Expose
    private String username;

    @SerializedName(value = "password")
    @Expose
    private String password;

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // Writes all three fields, with absent ones shown as null.
        return "url=" + url + ", username=" + username + ", password=" + password;
    }
}
