/*
 * Holds the outcome of one HTTP request. Given a connection, the constructor reads the status and
 * the whole body at once and then disconnects; otherwise it stores the given error. hasFailed
 * reports true when there is an error or no status was read.
 */
package com.zaldalin.fac.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Status and body of one HTTP request, or the error that stopped it.
 */
public class HttpResponse {
    /**
     * Stays -1 when no connection was given, when an error was passed in, or when the read failed
     * before a status arrived.
     */
    private int statusCode = -1;
    private String body;
    private final Exception error;

    /**
     * Reads status and body from the connection; with an error, or with no connection, the request failed.
     */
    public HttpResponse(HttpURLConnection connection, Exception error) {
        Exception failure = error;
        if (connection != null && error == null) {
            try {
                statusCode = connection.getResponseCode();
                // Statuses of 400 and above are read from the error stream, which may be null; in
                // that case the body is the empty string.
                InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                }
                body = out.toString("UTF-8");
            } catch (IOException e) {
                failure = e;
            } finally {
                // Runs on both success and failure, so the connection is released even when
                // reading throws.
                connection.disconnect();
            }
        }
        this.error = failure;
    }

    public Exception getError() {
        return error;
    }

    public boolean hasFailed() {
        return error != null || statusCode == -1;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
