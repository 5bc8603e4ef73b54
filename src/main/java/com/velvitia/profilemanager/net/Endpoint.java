/*
 * Names each server endpoint with its path, which NetworkHelper.getUrl appends to the base URL.
 */
package com.velvitia.profilemanager.net;

public enum Endpoint {

    getProfileService ("/cgi-bin/3/getPolicyData.pl");

    public final String path;

    Endpoint(String path) {
        this.path = path;
    }

}
