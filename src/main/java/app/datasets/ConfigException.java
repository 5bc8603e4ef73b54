/*
 * Checked exception holding only a message, with no cause or extra fields.
 */
package app.datasets;

public class ConfigException extends java.lang.Exception {

    public ConfigException(String message) { super(message); }
}
