/*
 * Checked exception carrying just a message, with no cause chained.
 */
package app.datasets;

public class QueryException extends java.lang.Exception {

    public QueryException(String message) { super(message); }
}
