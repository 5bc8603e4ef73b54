/*
 * Performs blocking HTTP requests with HttpURLConnection and wraps each result in an HttpResponse
 * whose body is already read. A GET runs as an HttpGetTask on a one-off single-thread executor, so
 * the timeout caps the whole request as well as its connect and read phases. A form POST runs on
 * the caller's thread and lets IO errors propagate. In both cases the response is built before the
 * connection is disconnected.
 */
package com.zaldalin.fac.utils.network;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class HttpHelper {

    /**
     * Performs one GET on the executor thread, turning any exception into an HttpResponse so that
     * call itself never throws.
     */
    static class HttpGetTask implements Callable<HttpResponse> {

        String url;
        Properties params;
        int timeoutMillis;

        String userAgent = null;
        HttpResponse response = null;

        public HttpGetTask(String url, Properties params, int timeoutMillis) {
            this.url = url;
            this.params = params;
            this.timeoutMillis = timeoutMillis;
        }

        public HttpResponse call() {

            HttpURLConnection http = null;

            try {
                StringBuilder query = new StringBuilder();

                // Builds the query from params, e.g. {a=1, b=x} gives "?a=1&b=x". Keys and values
                // are appended as given, and their order follows the Properties table's iteration
                // order. Null or empty params add nothing.
                if (params != null && params.size() > 0) {
                    boolean isFirst = true;
                    for (Object okey : params.keySet()) {
                        String key = (String) okey;
                        String value = params.getProperty(key);
                        if (isFirst) {
                            query.append('?');
                            isFirst = false;
                        } else {
                            query.append('&');
                        }
                        query.append(key);
                        query.append('=');
                        query.append(value);
                    }
                }
                // Overwrites the url field, so running the same task twice would append the query
                // again.
                url = url + query.toString();

                URL urlObj = new URL(url);
                http = (HttpURLConnection) urlObj.openConnection();

                http.setRequestMethod("GET");
                http.setReadTimeout(timeoutMillis);
                http.setConnectTimeout(timeoutMillis);
                // Redirects are not followed, so a 3xx reply comes back as a non-200 response.
                http.setInstanceFollowRedirects(false);
                http.setDoInput(true);

                http.setRequestProperty("Accept-Charset", "UTF-8");

                if (userAgent != null) {
                    http.setRequestProperty("User-Agent", userAgent);
                }

                http.connect();

                // The body is read here, before the finally block disconnects; reading it
                // afterwards would find the stream closed.
                response = new HttpResponse(http);
                return response;

            } catch (Exception e) {
                response = new HttpResponse(null, e);
                return response;

            } finally {
                if (http != null) {
                    http.disconnect();
                }
            }
        }
    }

    /**
     * Returns null only if the calling thread is interrupted while waiting; a timeout or task
     * failure comes back as an HttpResponse carrying the exception.
     */
    public static HttpResponse getWithTimeout(String url, Properties params, int timeoutMillis) {

        // A null url throws here rather than returning a response.
        url = url.trim();

        HttpGetTask task = new HttpGetTask(url, params, timeoutMillis);
        List<HttpGetTask> tasks = Collections.singletonList(task);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        List<Future<HttpResponse>> futures;

        try {
            // invokeAll waits at most timeoutMillis and cancels the task if it is still running.
            // With 5000 ms, for example, connect and read may each take up to 5 s, but the whole
            // GET is cut off after 5 s in total.
            futures = executor.invokeAll(tasks, timeoutMillis, TimeUnit.MILLISECONDS);
            executor.shutdown();
        } catch (InterruptedException e) {
            return null;
        }

        Future<HttpResponse> future = futures.get(0);

        // A cancelled task makes get throw CancellationException, which is wrapped like any other
        // failure.
        try {
            return future.get();
        } catch (Exception e) {
            return new HttpResponse(null, e);
        }
    }

    /**
     * Sends params as an application form body, URL-encoding each key and value in UTF-8, e.g.
     * {name="a b"} gives "name=a+b"; the query is built before the connection is opened.
     */
    public static HttpResponse postForm(String url, Properties params, int timeoutMillis)
            throws IOException {

        StringBuilder formData = new StringBuilder();
        if (params != null && params.size() > 0) {
            boolean first = true;
            for (Object okey : params.keySet()) {
                String key = (String) okey;

                String value = params.getProperty(key);
                if (first) {
                    first = false;
                } else {
                    formData.append('&');
                }
                formData.append(URLEncoder.encode(key, "UTF-8"));
                formData.append('=');
                formData.append(URLEncoder.encode(value, "UTF-8"));
            }
        }

        URL urlObj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        conn.setRequestMethod("POST");
        conn.setReadTimeout(timeoutMillis);
        conn.setConnectTimeout(timeoutMillis);
        conn.setDoInput(true);
        conn.setDoOutput(true);

        // The body is written after connect; closing the writer and stream completes the request
        // before the response is read.
        conn.connect();

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(formData.toString());
        writer.flush();
        writer.close();
        os.close();

        // The HttpResponse constructor reads the status and body, so disconnect has to come after
        // it.
        HttpResponse response = new HttpResponse(conn);
        conn.disconnect();

        return response;
    }
}
