/*
 * Works out the update state from a persisted flag and an in-memory flag, and sets both together
 * so they agree within one process.
 */
package app.update;

import app.update.flag.UpdateFlagHolder;
import app.update.prefs.PlistPreferences;

public class UpdateManager {

    public enum UpdateState {
        DSNormal,
        DSPerformFullUpdate,
        DSUpdateInProgress
    }


    public UpdateState getUpdateState() {
        UpdateManager.UpdateState ret;
        boolean plistInUpdateMode = Boolean.parseBoolean(new PlistPreferences().getString("updateInProgress"));
        if (plistInUpdateMode) {
            // Stored "true" with the in-memory flag false, as after a restart where a fresh
            // UpdateFlagHolder starts false, gives DSPerformFullUpdate.
            if (UpdateFlagHolder.getInstance().isInProgress()) {
                ret = UpdateState.DSUpdateInProgress;
            } else {
                // the stored flag is set but no update is running in this process
                ret = UpdateState.DSPerformFullUpdate;
            }
        } else {
            ret = UpdateState.DSNormal;
        }

        return ret;
    }

    public void setUpdateInProgress(boolean semaphore) {
        UpdateFlagHolder.getInstance().setInProgress(semaphore);
        PlistPreferences plistPreference = new PlistPreferences();
        // Stored as "true" or "false", which Boolean.parseBoolean reads back; putString takes the
        // value first and the key second.
        plistPreference.putString(semaphore + "", "updateInProgress");
    }
}
