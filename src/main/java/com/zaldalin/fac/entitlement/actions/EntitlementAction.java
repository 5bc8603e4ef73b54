/*
 * Contract for an entitlement's display metadata and its asynchronous setup and removal; the
 * listener hears of the start, then of completion or failure, and a hook records success in a
 * store.
 */
package com.zaldalin.fac.entitlement.actions;

public interface EntitlementAction
{
    String getDescription();

    int getIconResource();

    String getLocalisedName();

    String getType();

    boolean informUserOfRevoke();

    void remove(EntitlementOperationListener listener);

    void setup(EntitlementOperationListener listener);

    void updateActionStoreWithSuccess(EntitlementActionStore store);

    interface EntitlementOperationListener
    {
        void onWorkComplete(EntitlementAction action);
        void onWorkFailed(EntitlementAction action);
        void onWorkStarted(EntitlementAction action);
    }
}
