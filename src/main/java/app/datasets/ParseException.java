/*
 * Message-only checked exception, distinct from java.text.ParseException when both are imported.
 */
package app.datasets;

public class ParseException extends java.lang.Exception {

    public ParseException(String message) { super(message); }
}
