package com.zaldalin.fac.testing;

import android.app.AppOpsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;

/**
 * The device's app-op check (a test-side shadow): unsafeCheckOp answers the mode set through
 * ShadowAppOpsManager.setMode, as unsafeCheckOpNoThrow does, and throws for an errored op.
 */
@Implements(AppOpsManager.class)
public class ShadowAppOpsCheck extends ShadowAppOpsManager {

    @Implementation
    protected int unsafeCheckOp(String op, int uid, String packageName) {
        // The mode comes from the no-throw check, so the two always agree. Only MODE_ERRORED
        // throws; MODE_IGNORED is returned.
        int mode = unsafeCheckOpNoThrow(op, uid, packageName);
        if (mode == AppOpsManager.MODE_ERRORED) {
            throw new SecurityException("Operation not allowed: " + op);
        }
        return mode;
    }
}
