/*
 * Checked exception built from a message string alone, nothing more.
 */
package app.datasets;

public class ResultException extends java.lang.Exception {

    public ResultException(String message) { super(message); }
}
