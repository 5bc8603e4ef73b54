/*
 * Issues blocking HTTP requests and wraps the outcome in HttpResponse. getWithTimeout builds a GET
 * query inside a RequestTask and runs it on a one-off single-thread executor, so the timeout
 * bounds the whole call and not just connect and read. Failures come back as an HttpResponse
 * carrying the exception, or as null if the waiting thread is interrupted. post sends URL-encoded
 * form parameters in the request body and lets IOException reach the caller.
 */
package app.net;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class HttpRequest {


    /**
     * Callable performing one GET; call returns exceptions inside the response rather than
     * throwing them.
     */
    static class RequestTask implements Callable<HttpResponse> {

        HttpResponse response = null;
        String url = null;
        Properties params = null;
        int timeout;

        /**
         * @param url The url to request.
         */
        RequestTask(String url, Properties params, int timeout) {
            this.url = url;
            this.params = params;
            this.timeout = timeout;
        }

        /**
         * @see Callable#call()
         */
        public HttpResponse call() {

            HttpURLConnection urlConnection = null;
            StringBuilder paramBuilder = new StringBuilder();
            try {
                // Parameters are joined as ?k=v&k=v in the Properties' hash order, not insertion
                // order, and keys and values are appended without URL encoding. For example {a=1,
                // b=2} adds ?a=1&b=2 or ?b=2&a=1, and no params leaves the URL unchanged.
                if( params != null && params.size() > 0) {
                    boolean bFirstParam = true;
                    Iterator iter = params.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        String entry = params.getProperty(key);
                        if (bFirstParam){
                            paramBuilder.append('?');
                            bFirstParam = false;
                        } else{
                            paramBuilder.append('&');
                        }
                        paramBuilder.append(key);
                        paramBuilder.append('=');
                        paramBuilder.append(entry);
                    }
                }
                url = url + paramBuilder.toString();
                urlConnection = (HttpURLConnection) new URL(url).openConnection();

                urlConnection.setRequestMethod("GET");
                // The same millisecond timeout bounds connect and each read; getWithTimeout also
                // uses it as the overall deadline.
                urlConnection.setReadTimeout(timeout);
                urlConnection.setConnectTimeout(timeout);
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                urlConnection.connect();
                // The body is read here, before the finally block disconnects, so HttpResponse
                // must consume the stream in its constructor.
                response = new HttpResponse(urlConnection);

            } catch (Exception e) {
                response = new HttpResponse(e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return response;
        }



    }

    public static HttpResponse getWithTimeout(String url, Properties params, int timeout) {
        HttpResponse httpResponse = null;
        RequestTask task = new RequestTask(url.trim(), params, timeout);
        List<RequestTask> taskList = Collections.singletonList(task);
        List<Future<HttpResponse>> futureList;
        Future<HttpResponse> future;
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        try {
            // invokeAll waits up to timeout milliseconds. If the task is still running then, its
            // future is cancelled, and get below throws CancellationException, which is wrapped in
            // an HttpResponse like any other failure.
            futureList = executorService.invokeAll(taskList, timeout, TimeUnit.MILLISECONDS);
            executorService.shutdown();
        } catch (InterruptedException e) {
            // An interrupt while waiting returns null instead of a response, so callers must check
            // for null.
            return null;
        }

        future = futureList.get(0);
        try {
            httpResponse = future.get();
        } catch (Exception e) {
            httpResponse = new HttpResponse(e);
        }

        return httpResponse;
    }

    /**
     * sends a post request
     * @param url The url to which to post the parameters.
     * @param params The parameters to post.
     * @param timeout The connect and read timeout in milliseconds.
     * @return The response.
     */
    public static HttpResponse post(String url, Properties params, int timeout) throws IOException {
        StringBuilder sbParams = new StringBuilder();
        // The form body is k=v pairs joined by &, with keys and values URL-encoded as UTF-8; for
        // example {q=a b} becomes q=a+b.
        if( params != null && params.size() > 0) {
            boolean bFirstParam = true;
            // Properties keys are Objects, so this unchecked cast makes a non-String key fail with
            // ClassCastException in the loop. A non-String value makes getProperty return null,
            // which then fails in URLEncoder.encode.
            Set<String> keys = (Set<String>) (Set) params.keySet();
            for (String key : keys) {
                String value = params.getProperty(key);
                if (bFirstParam) {
                    bFirstParam = false;
                } else {
                    sbParams.append('&');
                }
                sbParams.append(URLEncoder.encode(key, "UTF-8"));
                sbParams.append('=');
                sbParams.append(URLEncoder.encode(value, "UTF-8"));
            }
        }

        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setReadTimeout(timeout);
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.connect();

        OutputStream os = urlConnection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(sbParams.toString());
        writer.flush();
        writer.close();
        os.close();

        // The response is read before disconnect, the same ordering as in RequestTask.
        HttpResponse httpResponse = new HttpResponse(urlConnection);
        urlConnection.disconnect();
        return httpResponse;
    }


}
