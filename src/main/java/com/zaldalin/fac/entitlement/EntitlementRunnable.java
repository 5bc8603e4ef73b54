/*
 * A Runnable with a flag, fixed at construction, that tells EntitlementManagerImpl whether to run
 * it inline or hand it to a background thread.
 */
package com.zaldalin.fac.entitlement;

public abstract class EntitlementRunnable implements Runnable {
    private final boolean mRunOnCurrentThread;

    public EntitlementRunnable(boolean runOnCurrentThread) {
        mRunOnCurrentThread = runOnCurrentThread;
    }

    public abstract void run();

    public boolean shouldRunOnCurrentThread() {
        return mRunOnCurrentThread;
    }
}
