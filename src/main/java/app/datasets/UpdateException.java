/*
 * Checked exception taking only a message, with no error code attached.
 */
package app.datasets;

public class UpdateException extends java.lang.Exception {

    public UpdateException(String message) { super(message); }
}
