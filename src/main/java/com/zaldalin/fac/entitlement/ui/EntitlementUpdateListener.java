/*
 * Declares one no-argument callback, onEntitlementComplete, for implementers.
 */
package com.zaldalin.fac.entitlement.ui;

public interface EntitlementUpdateListener {
    void onEntitlementComplete();
}
