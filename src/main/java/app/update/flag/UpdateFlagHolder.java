/*
 * Lazily created process-wide instance holding the in-progress flag that UpdateManager reads; a
 * fresh instance reports false until it is set.
 */
package app.update.flag;

public class UpdateFlagHolder {

    /*
     Singleton holding the global inProgress flag
     so all classes can see it.
     */

    private static UpdateFlagHolder instance;
    private boolean inProgress;

    /**
     * Method-level synchronized already serializes creation, so only one instance is made; the
     * inner checks repeat that guard.
     */
    public static synchronized UpdateFlagHolder getInstance() {
        if (instance == null) {
            synchronized (UpdateFlagHolder.class) {
                if (instance == null) {
                    instance = new UpdateFlagHolder();
                }
            }
        }

        return instance;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
