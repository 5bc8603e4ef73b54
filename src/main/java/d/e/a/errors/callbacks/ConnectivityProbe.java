/*
 * Single-method source of connectivity, which ConnectionCheck defers to once it is set.
 */
package d.e.a.errors.callbacks;

public interface ConnectivityProbe {

    boolean										isConnected();
}
