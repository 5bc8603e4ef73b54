package com.zaldalin.fac.entitlement;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface EntitlementManager {

    /**
     * Checks to see if the provided entitlement types are entitled. Has the
     * following logic: <li>If no check is required for the types, runs
     * 'ifAllowed' <li>If the cache has expired, fetches the latest
     * entitlements then a. Runs 'ifAllowed' if any of the entitlements are in
     * an entitled state b. Runs 'onError' if the update failed <li>Otherwise
     * runs 'ifAllowed' if any of the cached entitlements are in an entitled
     * state
     *
     * @param onError
     *            A runnable to be invoked in the event of an error
     * @param ifAllowed
     *            A runnable to be invoked when an entitlement that allows
     *            access is found
     * @param entitlementTypes
     *            The list of entitlements to check
     */
    public abstract void check(@Nullable EntitlementRunnable onError, @NonNull EntitlementRunnable ifAllowed, EntitlementType... entitlementTypes);

    /**
     * Requests the server replaces the cached entitlements
     *
     * @param listener called when the cache update has completed
     */
    void updateCache(EntitlementCacheUpdateListener listener);

    /**
     * Updates the Entitlements from the provided Entitlement list.
     *
     * @param entitlements
     *            new list of Entitlements
     */
    void updateEntitlements(List<Entitlement> entitlements);

    /**
     * Sets the entitlements of the same type as the given one to an unchanged state
     *
     * @param entitlement
     */
    void setRemoved(Entitlement entitlement);

    /**
     * Updates the EntitlementActionStore to reflect updates, additions and
     * revocations by clearing the stored action of those entitlements.
     */
    void updateEntitlementActionStore();

    /**
     * True when any cached entitlement is still in the Added update state.
     */
    boolean entitlementsAdded();

    /**
     * True when a supported, entitled entitlement still has an action pending in the store.
     */
    boolean requiresUserInteraction();

    boolean isEntitledToAnyOf(EntitlementType... accessorType);

    boolean isOnboarded(EntitlementType type);

    boolean isSupported(EntitlementType type);

    /**
     * Set any entitlement that the user has had a opportunity to act on to the
     * unchanged state
     */
    void updateEntitlementStateMachine();

    /**
     * Clears ALL entitlement data: the stored actions and the entitlement
     * cache are cleared.
     */
    void clearAllData();
}
