/*
 * Install callback that reports the phase started, fractional progress, a final success flag with
 * an optional exception, and coded errors.
 */
package d.e.a.errors.callbacks;

public interface InstallProgressListener {

    void					onPhaseStarted(InstallPhase phase, String localizedMessage);
    void					onProgress(float progress, String localizedMessage);

    void					onFinished(boolean success, String localizedMessage, Exception exception);

    void					onError(int errorCode, String message);

    /**
     * DSDownloading and DSInstalling are the only phases defined.
     */
    enum					InstallPhase {
                                DSDownloading,
                                DSInstalling,
                            } // InstallPhase enum
}
