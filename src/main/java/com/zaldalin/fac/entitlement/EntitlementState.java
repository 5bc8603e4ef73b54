/*
 * Entitlement states carrying the numeric ids read from the JSON. fromId maps 0 to 3 to these
 * constants, for example 2 to EntitledExpectCredentialCreationUrl, and throws
 * IllegalArgumentException for any other id.
 */
package com.zaldalin.fac.entitlement;

public enum EntitlementState {
    NotEntitled(0),
    EntitledExpectCredentials(1),
    EntitledExpectCredentialCreationUrl(2),
    EntitledExpectActionUrl(3);

    private final int mId;

    private EntitlementState(int id) {
        mId = id;
    }

    public static EntitlementState fromId(int id) {
        for (EntitlementState state : EntitlementState.values()) {
            if (state.getId() == id)
                return state;
        }
        throw new IllegalArgumentException("Could not get state from id " + id);
    }

    public int getId() {
        return mId;
    }
}
