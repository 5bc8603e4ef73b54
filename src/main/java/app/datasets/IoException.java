/*
 * Message-only checked exception, a separate type from java.io.IOException.
 */
package app.datasets;

public class IoException extends java.lang.Exception {

    public IoException(String message) { super(message); }
}
