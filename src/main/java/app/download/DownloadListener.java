package app.download;

public interface DownloadListener {
    /**
     * Receives the percentage from 0 to 100 and the tag passed to the downloader.
     */
    void onProgress(float progress, String url);    //update progress

    void onError(Exception e, String sourceFileUrl);   //occurs when an error occurs

    void onComplete(String filePath, String sourceFileUrl);     //when download complete
}
