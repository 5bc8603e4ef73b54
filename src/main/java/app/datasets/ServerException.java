/*
 * Message-only checked exception that callers must catch or declare.
 */
package app.datasets;

public class ServerException extends java.lang.Exception {

    public ServerException(String message) { super(message); }
}
