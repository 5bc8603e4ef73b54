/*
 * Starts a download of one HSFDataSet into the store's downloads directory. It first checks that
 * the file name stays inside that directory and that the download path parses as a URL. If either
 * check fails, onError reports DATASET_INSTALLATION_ERROR with the dataset ID at once, on the
 * calling thread. Otherwise a FileDownloader is built on a pool thread, and its progress, error
 * and completion events are passed to the callback. The callback is held in a field that those
 * events read when they fire.
 */
package d.e.a.database;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import app.core.DatabaseException;
import app.concurrent.ThreadPools;
import app.core.services.ServiceLocator;
import app.download.DownloadListener;
import app.download.FileDownloader;
import app.core.store.DatasetStore;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class DatasetInstaller {

    private DatasetCallback 					listener;
    private final DatasetStore 					storage;

    public DatasetInstaller() {

        this(ServiceLocator.getDatasetStore());
    }

    private DatasetInstaller(DatasetStore store) {

        this.storage = store;
    }

    public void 			downloadDataset(final HSFDataSet dataset, DatasetCallback listener) {

        this.listener = listener;
        final String downloadsDir = storage.getDownloadsDir();
        // This is plain concatenation, so downloadsDir must end with a separator. A name like
        // '../x.zip' resolves outside the directory and is rejected.
        final String destination = downloadsDir + dataset.getFileName();
        if (!isInsideDir(downloadsDir, destination)) {

            this.listener.onError(new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR,
                    "Invalid file name : " + dataset.getFileName()), dataset.getDatasetID());
            return;
        }
        URL url;
        try {
            url = new URL(dataset.getDownloadPath());
        } catch (MalformedURLException e) {

            this.listener.onError(new DatabaseException(DatabaseException.ErrorCode.DATASET_INSTALLATION_ERROR,
                    "Malformed URL : " + dataset.getDownloadPath()), dataset.getDatasetID());
            return;
        }
        ThreadPools.getInstance().executeInPool(new Runnable() {
            @Override
            public void run() {
                new FileDownloader(url, dataset.getFileSize(), destination, dataset.getDatasetID(), new DownloadListener() {
                    @Override
                    public void onProgress(float progress, String downloadID) {

                        DatasetInstaller.this.listener.onProgress(progress, downloadID);
                    }

                    @Override
                    public void onError(Exception e, String downloadID) {

                        DatasetInstaller.this.listener.onError(e, downloadID);
                    }

                    @Override
                    public void onComplete(String filePath, String downloadID) {

                        DatasetInstaller.this.listener.onComplete(filePath, downloadID);
                    }
                });
            }
        });
    } // downloadDataset

    /**
     * Compares canonical paths, which resolve '..' and symbolic links. With base '/d/dl', the path
     * '/d/dl/a.zip' passes. '/d/dl2/a.zip' fails because the prefix keeps its trailing separator,
     * and '/d/dl/' itself fails the length check. A null or empty base means the current
     * directory, and any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String destination) {

        try {
            String base = new File(baseDir == null || baseDir.isEmpty() ? "." : baseDir).getCanonicalPath();
            String target = new File(destination).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }
}
