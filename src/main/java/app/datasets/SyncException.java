/*
 * Checked exception carrying a message and no other data.
 */
package app.datasets;

public class SyncException extends java.lang.Exception {

    public SyncException(String message) { super(message); }
}
