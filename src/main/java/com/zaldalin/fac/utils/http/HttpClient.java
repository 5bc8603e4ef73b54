/*
 * Builds GET URLs from a base URL and optional query parameters, opens them with HttpURLConnection
 * under a timeout, and hands the connection to HttpResponse to read. An IOException that
 * HttpResponse recorded is rethrown here, so callers get either a read response or an exception.
 */
package com.zaldalin.fac.utils.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Plain HTTP GETs for the connect part.
 */
public class HttpClient {
    /**
     * Ten seconds, used by execute for both the connect timeout and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 10000;

    /**
     * GET of the URL with the parameters as its query string.
     */
    public static HttpResponse request(String url, Properties params, int timeoutMillis) throws IOException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (String name : params.stringPropertyNames()) {
                query.append(query.length() == 0 ? "" : "&").append(encode(name)).append('=').append(encode(params.getProperty(name)));
            }
        }
        String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        return get(fullUrl, timeoutMillis);
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static HttpResponse get(String url, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        HttpResponse response = new HttpResponse(connection, null);
        if (response.getError() instanceof IOException) {
            throw (IOException) response.getError();
        }
        return response;
    }

    public HttpResponse execute(String url) throws IOException {
        return get(url, DEFAULT_TIMEOUT);
    }
}
