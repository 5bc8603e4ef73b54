/*
 * Downloads one URL to a local file with a blocking HTTP GET that runs entirely inside the
 * constructor, so building the object performs the transfer on the calling thread. Progress,
 * errors and completion go to the listener, each reported with the caller's tag rather than the
 * URL. onComplete follows a full read and onError follows any IOException.
 */
package app.download;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    private final String filePath;
    private final long totalLength;
    private final String tag;
    private final DownloadListener listener;

    public FileDownloader(URL sourceFileUrl, long totalBytes, String filePath, String tag, DownloadListener listener) {
        this.totalLength = totalBytes;
        this.tag = tag;
        this.listener = listener;
        this.filePath = filePath;

        // The transfer starts before the constructor returns, so every field must be assigned
        // above this call because download reads filePath, totalLength, tag and listener.
        download(sourceFileUrl);
    }

    private void download(URL sourceFileUrl) {

        float lastPercentage = 0;
        float bytesSoFar = 0;
        byte[] buffer = new byte[5 * 1024 * 1024];

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) sourceFileUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            // A redirect is not followed, so the first response the server sends is the one read.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.connect();


            InputStream inputStream = urlConnection.getInputStream();
            FileOutputStream fileOutput = new FileOutputStream(filePath);

            try {
                int bytesRead = -1;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, bytesRead);
                    bytesSoFar += bytesRead;
                    float progressPercentage = (bytesSoFar / totalLength) * 100;
                    // The listener fires only when the rounded percentage changes. With 1000 total
                    // bytes, going from 102 to 104 bytes gives 10.2 then 10.4, which both round to
                    // 10, so there is no call. Reaching 106 gives 10.6, which rounds to 11, so
                    // onProgress(10.6, tag) fires and 10.6 becomes the new baseline.
                    if (Math.round(lastPercentage) != Math.round(progressPercentage)) {
                        lastPercentage = progressPercentage;
                        listener.onProgress(progressPercentage, tag);
                    }
                }
            } finally {
                inputStream.close();

                //close the output stream when complete //
                fileOutput.flush();
                fileOutput.close();
            }
            // Reached only when the whole stream was read; a failed read goes to onError alone.
            listener.onComplete(filePath, tag);
        } catch (final IOException e) {
            // This covers connect, file-open, read and write failures; any partly written file is
            // left at filePath.
            listener.onError(e, tag);
        } finally {
            if (urlConnection != null) {
                // Runs on success and failure alike, after the streams above were closed.
                urlConnection.disconnect();
            }
        }

    }
}
