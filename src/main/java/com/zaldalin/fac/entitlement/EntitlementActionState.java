/*
 * Progress of a single entitlement action, as shown on its view.
 */
package com.zaldalin.fac.entitlement;

public enum EntitlementActionState {
    working,
    done,
    failed;
}
