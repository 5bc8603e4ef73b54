/*
 * Checked exception with a message-only constructor and no added state.
 */
package app.datasets;

public class PingException extends java.lang.Exception {

    public PingException(String message) { super(message); }
}
