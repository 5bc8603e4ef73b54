package com.zaldalin.fac.utils.image;

/**
 * Why an image download failed: a bad HTTP answer, an unreadable image or an I/O error.
 */
public class ImageDownloadException extends Exception {

    /**
     * The cause is null for HTTP and decode failures and set for I/O errors.
     */
    public ImageDownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
