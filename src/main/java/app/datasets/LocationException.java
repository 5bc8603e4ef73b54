/*
 * Checked exception that stores a message and nothing else.
 */
package app.datasets;

public class LocationException extends java.lang.Exception {

    public LocationException(String message) { super(message); }
}
