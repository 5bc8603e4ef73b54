/*
 * Change marker kept on each entitlement; the JSON parser sets Added.
 */
package com.zaldalin.fac.entitlement;

public enum EntitlementUpdateState {
    Unchanged,
    Added,
    Updated,
    Revoked
}
