/*
 * Runs a single static eight-hour countdown on a java.util.Timer and notifies one registered
 * listener when it ends. If the countdown ends with no listener registered, the expiry is
 * remembered and delivered once to the next listener added. Resetting cancels any pending
 * countdown before scheduling a new one.
 */
package com.zaldalin.fac.entitlement;

import java.util.Timer;
import java.util.TimerTask;

public class CacheTimer {
    /**
     * 8 × 60 × 60 × 1000 = 28,800,000 ms, which fits in an int.
     */
    private static final int ENTITLEMENT_CACHE_EXPIRY_TIME = 8 * 60 * 60 * 1000; // 8 hours, in milliseconds
    private static Timer mEntitlementCacheTimer;
    private static CacheExpiryListener mExpiryListener;
    private static boolean isExpiredWithNoAction;

    public static void addExpiryListener(final CacheExpiryListener listener) {
        mExpiryListener = listener;
        if (isExpiredWithNoAction) {
            mExpiryListener.onCacheExpired();
            isExpiredWithNoAction = false;
        }
    }

    public static void deleteExpiryListener() {
        mExpiryListener = null;
    }

    public static void resetEntitlementCacheTimer() {
        // Cancels any pending timer and starts a new expiry countdown
        if (mEntitlementCacheTimer != null) {
            mEntitlementCacheTimer.cancel();
        }
        mEntitlementCacheTimer = new Timer();
        mEntitlementCacheTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mExpiryListener != null) {
                    // Runs on the Timer's own background thread, not on the thread that scheduled
                    // it.
                    mExpiryListener.onCacheExpired();
                } else {
                    isExpiredWithNoAction = true;
                }
                mEntitlementCacheTimer = null;
            }
        }, ENTITLEMENT_CACHE_EXPIRY_TIME);
    }

    public interface CacheExpiryListener {

        void onCacheExpired();

    }

}
