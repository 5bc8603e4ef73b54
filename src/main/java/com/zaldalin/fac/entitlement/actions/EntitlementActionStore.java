/*
 * Record, keyed by type string, of which entitlement actions have succeeded.
 */
package com.zaldalin.fac.entitlement.actions;

public interface EntitlementActionStore
{
    void clearAction(String type);

    void clearAllActions();

    boolean requiresAction(String type);

    void saveActionSuccess(String type);
}
