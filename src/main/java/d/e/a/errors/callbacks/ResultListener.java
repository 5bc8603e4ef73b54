/*
 * Callback for a boolean outcome, or an error code with a message.
 */
package d.e.a.errors.callbacks;

public interface ResultListener {

    void onError(int code, String message);
    void onResult(boolean success);
}
