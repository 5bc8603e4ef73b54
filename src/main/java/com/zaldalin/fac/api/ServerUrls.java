/*
 * Builds absolute URLs for the server API and for the OAuth authorize and token endpoints. Base
 * URLs live in static fields, and the setters strip one trailing slash so that appending a path
 * that starts with a slash gives exactly one slash. buildUrl prefers baseUrl when it is set and
 * otherwise uses defaultBaseUrl. The OAuth URLs are read from string resources through AppContext,
 * so AppContext.init has to run before they are asked for.
 */
package com.zaldalin.fac.api;

import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.di.AppContext;
import com.shaw.wififinder.R;

public class ServerUrls {

    public static String baseUrl;
    private static String defaultBaseUrl;
    private static String secondaryBaseUrl;

    public static void setDefaultBaseUrl(String url){
        defaultBaseUrl = url.endsWith("/")? url.substring(0, url.length() - 1): url;
    }

    public static String getSecondaryBaseUrl(){
        return secondaryBaseUrl;
    }

    public static void setSecondaryBaseUrl(String secondaryBaseUrl) {
        ServerUrls.secondaryBaseUrl = secondaryBaseUrl.endsWith("/")
                ? secondaryBaseUrl.substring(0, secondaryBaseUrl.length() - 1): secondaryBaseUrl;
    }

    public static String buildUrl(ApiEndpoint endpoint){
        return (baseUrl != null)? baseUrl + endpoint.getPath(): defaultBaseUrl + endpoint.getPath();
    }

    public static String getAuthorizeUrl() {
        String authUrl =
                AppContext.getAppContext().getString(R.string.oauth_auth_host_production);
        String authDomain =
                AppContext.getAppContext().getString(R.string.oauth_authorize_endpoint);

        if(!StringUtils.isBlank(authUrl)) {
            if(authUrl.endsWith("/")){
                authUrl = authUrl.substring(0, authUrl.length() - 1);
            }

            if(!StringUtils.isBlank(authDomain)) {
                return authUrl + authDomain;
            }
        }

        return null;
    }

    public static String getTokenUrl() {
        String tokenUrl =
                AppContext.getAppContext().getString(R.string.oauth_token_host_production);
        String tokenDomain =
                AppContext.getAppContext().getString(R.string.oauth_token_endpoint);

        // Same steps as getAuthorizeUrl, applied to the token host and token endpoint.
        if(!StringUtils.isBlank(tokenUrl)) {
            if(tokenUrl.endsWith("/")){
                tokenUrl = tokenUrl.substring(0, tokenUrl.length() - 1);
            }

            if(!StringUtils.isBlank(tokenDomain)) {
                return tokenUrl + tokenDomain;
            }
        }

        return null;
    }
}
