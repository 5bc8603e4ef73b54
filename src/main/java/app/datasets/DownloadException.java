/*
 * Checked exception whose single constructor takes just a message string.
 */
package app.datasets;

public class DownloadException extends java.lang.Exception {

    public DownloadException(String message) { super(message); }
}
