package com.zaldalin.fac.utils.image;

import android.graphics.Bitmap;

/**
 * Results of an ImageDownloadTask, delivered on the main thread.
 */
public interface ImageDownloadListener {

    void onDownloadComplete(Bitmap image);

    /**
     * Called first for every request that got an answer, successful or not.
     */
    void onResponseCode(int responseCode);

    void onDownloadFailed(ImageDownloadException exception);
}
