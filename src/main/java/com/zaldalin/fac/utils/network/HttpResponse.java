/*
 * Holds the result of one HTTP request: the body as a UTF-8 string, a lazily parsed JSON object,
 * and any exception raised while requesting or reading. The failure constructor stores only the
 * exception and leaves the body null. The connection constructor reads the body immediately, so it
 * stays available after the connection is closed.
 */
package com.zaldalin.fac.utils.network;

import app.net.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

    private String body = null;
    private JSONObject json = null;
    private Exception exception = null;

    /**
     * The connection argument is ignored; getBody returns null and getJson returns null for such a
     * response.
     */
    public HttpResponse(HttpURLConnection conn, Exception ex) {
        exception = ex;
    }

    /**
     * Captures an HTTP response. Reads and stores off the body as a string.
     */
    public HttpResponse(HttpURLConnection conn) {
        try {
            if (conn != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream src;
                // A 200 response is read from the input stream, and any other status from the
                // error stream, so error pages still end up in body.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    src = conn.getInputStream();
                    if (src != null) {
                        IoUtils.copy(src, out);
                    }
                } else {
                    src = conn.getErrorStream();
                    if (src != null) {
                        IoUtils.copy(src, out);
                    }
                }

                // A null stream leaves the buffer empty, so body becomes an empty string rather
                // than null.
                body = out.toString("UTF-8");

                IoUtils.closeOutputStream(out);
            } else {
                body = "";
            }
        } catch (IOException e) {
            // A read failure is kept as the exception with an empty body, which isTimeout can then
            // inspect.
            body = "";
            exception = e;
            e.printStackTrace();
        }
    }

    public String getBody() {
        return body;
    }

    /**
     * Parses once and caches the result; a body that is not a JSON object makes the JSONObject
     * constructor throw JSONException, and the next call tries again because nothing was cached.
     */
    public JSONObject getJson() throws JSONException {
        if (json == null) {
            if (body == null) {
                return null;
            }

            String s = body.trim();
            json = new JSONObject(s);
        }

        return json;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * True only when the stored exception is a SocketTimeoutException raised by the connection
     * itself.
     */
    public boolean isTimeout() {
        return (exception instanceof SocketTimeoutException) ? true : false;
    }
}
