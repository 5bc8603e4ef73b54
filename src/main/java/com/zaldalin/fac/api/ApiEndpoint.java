/*
 * Maps each server call to its path. Each path begins with a slash and is meant to be appended to
 * a base URL that has no trailing slash, as ServerUrls.buildUrl does.
 */
package com.zaldalin.fac.api;

/**
 * Enumeration of the URL paths
 */
public enum ApiEndpoint {

    sessionData("/cgi-bin/3/getUsageData.pl"),
    productQuery("/cgi-bin/3/productDetails.pl"),
    pushNotificationRegistration("/cgi-bin/3/registerNotification.pl"),
    externalPushNotificationRegistration("/cgi-bin/3/registerExternalNotification.pl"),
    configurableSettings("/cgi-bin/3/configurableSettings.pl"),
    /**
     * buildUrl leaves the positional placeholder %1$s unfilled, so a caller has to format the
     * built URL with the auth code, for example with String.format(url, code).
     */
    entitlement("/cgi-bin/3/getEntitlements.pl?AUTH_CODE=%1$s"),
    submitFeedback("/cgi-bin/3/submitFeedback.pl");

    private final String path;

    ApiEndpoint(String path){
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
