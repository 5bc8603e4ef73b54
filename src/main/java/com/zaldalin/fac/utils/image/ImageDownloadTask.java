/*
 * Downloads and decodes an image on a shared cached thread pool and reports back through
 * ThreadUtils.runOnMainThread. When a status is received it is reported first, followed by
 * onDownloadComplete or onDownloadFailed. A non-200 status, undecodable data and I/O errors all
 * end in onDownloadFailed with an ImageDownloadException.
 */
package com.zaldalin.fac.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaldalin.fac.utils.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an image over HTTP on a background thread and decodes it into a Bitmap; the listener
 * hears the response code and then the image or the failure, on the main thread.
 */
public class ImageDownloadTask {

    private static final int TIMEOUT = 10000;

    /**
     * Shared by all tasks. The cached pool starts threads as needed and reuses idle ones, so
     * parallel downloads do not wait for each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final ImageDownloadListener listener;

    public ImageDownloadTask(ImageDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * @param useCaches whether the HTTP connection may answer from its cache
     */
    public void download(final String url, final boolean useCaches) {
        ThreadUtils.runInBackground(() -> fetch(url, useCaches), executor);
    }

    private void fetch(String url, boolean useCaches) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(useCaches);

            // Every received status is reported before the result, including 200, so listeners see
            // it on both success and failure.
            final int responseCode = connection.getResponseCode();
            ThreadUtils.runOnMainThread(() -> listener.onResponseCode(responseCode));
            if (responseCode != HttpURLConnection.HTTP_OK) {
                fail(new ImageDownloadException("HTTP response " + responseCode, null));
                return;
            }

            final Bitmap image;
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null instead of throwing when the data is not a decodable
                // image; that case is handled just below.
                image = BitmapFactory.decodeStream(in);
            }
            if (image == null) {
                fail(new ImageDownloadException("Not an image: " + url, null));
                return;
            }
            ThreadUtils.runOnMainThread(() -> listener.onDownloadComplete(image));
        } catch (IOException e) {
            fail(new ImageDownloadException("Download failed: " + url, e));
        } finally {
            // The connection is still null when openConnection itself threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(final ImageDownloadException exception) {
        ThreadUtils.runOnMainThread(() -> listener.onDownloadFailed(exception));
    }
}
