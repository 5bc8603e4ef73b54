/*
 * Callback for changes in connection state and for errors given as a code plus message.
 */
package d.e.a.errors.callbacks;

public interface ConnectionListener {

    void onError(int code, String message);
    void onConnectionChanged(boolean connected);
}
