package d.e.a.errors.callbacks;

import com.velvitia.hsflibrary.PrivateClasses.OnlineServices.UpdateManager.UpdateListener;

/**
 * Install callbacks: progress and stage updates while running, then a finished result; onError
 * reports failures by code.
 */
public interface InstallListener {

    /**
     *
     * onInstallFinished
     *
     * @param success boolean
     * @param localizedMessage String
     * @param insRefCode String
     */
    void									onInstallFinished(boolean success, String localizedMessage, String insRefCode);

    /**
     *
     * onInstallProgress
     *
     * @param progress float
     * @param localizedPhase String
     */
    void									onInstallProgress(float progress, String localizedPhase);

    /**
     * onInstallStatus
     *
     * @param stage Stage
     * @param localizedMessage String
     */
    void									onInstallStatus(UpdateListener.Stage stage, String localizedMessage);

    /**
     * onError
     *
     * @param code int
     * @param message String
     */
    void									onError(int code, String message);
}
