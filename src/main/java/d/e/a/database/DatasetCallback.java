/*
 * Download event callback. DatasetInstaller forwards progress, errors and completion here, tagged
 * with the dataset ID.
 */
package d.e.a.database;

public interface DatasetCallback {

    public void 					  onError(Exception e, String messageID);
    public void 						onComplete(String path, String messageID);
    public void 						onProgress(float progress, String messageID);
}
