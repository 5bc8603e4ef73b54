/*
 * Describes one entitlement of a given type with its details, timestamps, entitlement state and
 * update state, and is built through a validating Builder. Two kinds of equality are kept. equals
 * treats entries of the same type as the same entry, which Cache relies on for indexOf and remove,
 * while contentEquals also compares details, start time and last-modified to decide whether an
 * entry changed. The update state is changed after construction by revoke, markUnchanged and
 * setUpdateState, and requiresUpdate reads it.
 */
package com.zaldalin.fac.entitlement;

import com.zaldalin.fac.entitlement.endpoint.JsonDetails;

import java.io.Serializable;

public class Entitlement implements Serializable {

    private EntitlementType mType;
    private EntitlementState mEntitlementState;
    private JsonDetails mDetail;
    private int mLastModified;
    private int mStartTime;
    private EntitlementUpdateState mUpdateState;

    private Entitlement(final Builder builder) {
        mType = builder.mType;
        mEntitlementState = builder.mEntitlementState;
        mDetail = builder.mDetail;
        mLastModified = builder.mLastModified;
        mStartTime = builder.mStartTime;
        mUpdateState = builder.mUpdateState;

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Compares type, the details' string forms, start time and last-modified; entitlement state
     * and update state are not compared.
     */
    public boolean contentEquals(final Object object) {
        if (!(object instanceof Entitlement)) {
            return false;
        }
        final Entitlement entitlement = (Entitlement) object;

        if (this.getType() != entitlement.getType()) {
            return false;
        } else if (!(this.getDetail().toString().equals(entitlement.getDetail().toString()))) {
            return false;
        } else if (this.getStartTime() != entitlement.getStartTime()) {
            return false;
        }
        return this.getLastModified() == entitlement.getLastModified();
    }

    /**
     * Type alone decides equality, so list lookups find an entry by its type.
     */
    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof Entitlement)) {
            return false;
        }
        final Entitlement entitlement = (Entitlement) object;

        return this.getType() == entitlement.getType();
    }

    public JsonDetails getDetail() {
        return mDetail;
    }

    public EntitlementState getEntitlementState() {
        return mEntitlementState;
    }

    public int getLastModified() {
        return mLastModified;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public EntitlementType getType() {
        return mType;
    }

    public EntitlementUpdateState getUpdateState() {
        return mUpdateState;
    }

    /**
     * Combines the type ordinal with last-modified; for example, ordinal 2 and last-modified 5
     * give 2 × 961 + 5 = 1927.
     */
    @Override
    public int hashCode() {
        return this.getType().ordinal() * 31 * 31 + this.getLastModified();
    }

    public void markUnchanged() {
        mUpdateState = EntitlementUpdateState.Unchanged;
    }

    /**
     * True only for Added and Updated; Unchanged, Revoked and null give false.
     */
    public boolean requiresUpdate() {
        return mUpdateState == EntitlementUpdateState.Added || mUpdateState == EntitlementUpdateState.Updated;
    }

    public void revoke() {
        mUpdateState = EntitlementUpdateState.Revoked;
    }

    public void setEntitlementState(final EntitlementState entitlementState) {
        mEntitlementState = entitlementState;
    }

    public void setUpdateState(final EntitlementUpdateState updateState) {
        mUpdateState = updateState;
    }

    public static final class Builder {
        private EntitlementType mType;
        private EntitlementState mEntitlementState;
        private JsonDetails mDetail;
        private int mLastModified;
        private int mStartTime;
        private EntitlementUpdateState mUpdateState;

        private Builder() {
        }

        /**
         * Start time is optional and may stay 0. A last-modified of 0 counts as missing and is
         * rejected, along with any null type, detail, state or update state.
         */
        public Entitlement build() {
            if (mType == null || mDetail == null || mEntitlementState == null ||
                    mLastModified == 0 || mUpdateState == null) {
                throw new IllegalArgumentException("type, detail, state, updateState and lastModified are all required");
            }
            return new Entitlement(this);
        }

        public Builder detail(final JsonDetails detail) {
            mDetail = detail;
            return this;
        }

        public Builder entitlementState(final EntitlementState entitlementState) {
            mEntitlementState = entitlementState;
            return this;
        }

        public Builder lastModified(final int lastModified) {
            mLastModified = lastModified;
            return this;
        }

        public Builder startTime(final int startTime) {
            mStartTime = startTime;
            return this;
        }

        public Builder type(final EntitlementType type) {
            mType = type;
            return this;
        }

        public Builder updateState(final EntitlementUpdateState updateState) {
            mUpdateState = updateState;
            return this;
        }
    }
}
