/*
 * Holds a list of entitlements with the time of its last update, and stores itself as JSON in a
 * private shared-preferences file. setEntitlements merges a fresh list from the endpoint into the
 * cached one, marks each entry Added, Updated, Unchanged or Revoked, and stamps the update time.
 * isExpired measures that time against an eight-hour window. loadFromDisk and saveToDisk use the
 * same preference key, and clear empties both the list and that whole file.
 */
package com.zaldalin.fac.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.Factories;
import com.zaldalin.fac.json.JsonConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Cache implements Serializable {
    private static final transient String PREF_SERIALIZED_ENTITLEMENT = "serialized_entitlement";
    private static final transient String ENTITLEMENT = "entitlement";
    /**
     * Eight hours, which is 28,800,000 ms.
     */
    static final transient long EXPIRATION_TIME = TimeUnit.HOURS.toMillis(8);//8h
    /**
     * Epoch milliseconds of the last setEntitlements call; it is zero on a new cache, which makes
     * a new cache count as expired at once.
     */
    long mLastUpdated;
    private List<Entitlement> mEntitlements = new LinkedList<>();
    /**
     * Read and written only through isChanged and setChanged; nothing inside this class sets it.
     */
    private boolean mChanged = false;
    private final transient JsonConverter mJsonHelper;
    private final transient Context mContext;

    public Cache() {
        this(Factories.createJsonConverter(), AppContext.getAppContext());
    }

    public Cache(final JsonConverter jsonHelper, final Context context) {
        mJsonHelper = jsonHelper;
        mContext = context;
    }

    /**
     * Matches on type alone. No cached entry of that type gives Added; a cached entry with equal
     * content gives Unchanged; otherwise the result is Updated.
     */
    private EntitlementUpdateState getChangeState(final Entitlement entitlement) {
        for (final Entitlement existingEntitlement : mEntitlements) {
            if (entitlement.getType() == existingEntitlement.getType()) {
                return entitlement.contentEquals(existingEntitlement) ? EntitlementUpdateState.Unchanged : EntitlementUpdateState.Updated;
            }
        }
        return EntitlementUpdateState.Added;
    }

    /**
     * A missing key and any failure while parsing both return null, so callers must handle null.
     */
    public static Cache loadFromDisk(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(ENTITLEMENT, Context.MODE_PRIVATE);
        try {
            final String json = preferences.getString(PREF_SERIALIZED_ENTITLEMENT, null);
            return (json == null ? null : (Cache) Factories.createJsonConverter().fromJson(json, Cache.class));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wipes every key in the entitlement preferences file, not only the serialized cache;
     * mLastUpdated and mChanged keep their values.
     */
    public void clear() {
        final SharedPreferences.Editor edit = this.mContext.getSharedPreferences(ENTITLEMENT, Context.MODE_PRIVATE).edit();
        mEntitlements.clear();
        edit.clear();
        edit.apply();
    }

    /**
     * Returns the requested field of the first entry whose type matches, or null when none
     * matches. A NullPointerException, such as one from an entry with no detail, also yields null.
     */
    public String find(final EntitlementType entitlementType, final EntitlementDetail detailType) {

        String detail = null;
        try {
            for (final Entitlement entitlement : mEntitlements) {
                if (entitlement.getType() == entitlementType) {
                    switch (detailType) {
                        case url:
                            detail = entitlement.getDetail().getUrl();
                            break;
                        case username:
                            detail = entitlement.getDetail().getUsername();
                            break;
                        case password:
                            detail = entitlement.getDetail().getPassword();
                            break;
                    }
                    break;
                }
            }
        } catch (NullPointerException e) {
            detail = null;
        }

        return detail;
    }

    public List<Entitlement> getEntitlements() {
        return mEntitlements;
    }

    public boolean isChanged() {
        return mChanged;
    }

    /**
     * True once more than eight hours have passed. With mLastUpdated at 1,000,000 and now at
     * 29,800,001, now minus 28,800,000 is 1,000,001, which exceeds 1,000,000, so the cache is
     * expired; at exactly eight hours the result is false.
     */
    public boolean isExpired(final Date now) {
        return now.getTime() - EXPIRATION_TIME > mLastUpdated;
    }

    public void saveToDisk() {
        final String json = mJsonHelper.toJson(this);
        final SharedPreferences.Editor edit = mContext.getSharedPreferences(ENTITLEMENT, Context.MODE_PRIVATE).edit();
        edit.putString(PREF_SERIALIZED_ENTITLEMENT, json);
        edit.apply();
    }

    public void setChanged(final boolean changed) {
        mChanged = changed;
    }

    /**
     * A non-empty cache is merged entry by entry, and cached entries missing from the new list are
     * revoked but stay in the list. An empty cache simply takes a copy of the new list.
     */
    public void setEntitlements(final List<Entitlement> endpoints) {
        if (mEntitlements.size() > 0) {
            // Here we are attempting to ensure that any entitlements that have been
            // removed from the endpoint are not still active in the existing cache.
            for (final Entitlement cacheEntry : mEntitlements) {
                final EntitlementType type = cacheEntry.getType();
                boolean found = false;
                for (final Entitlement endpoint : endpoints) {
                    if (endpoint.getType() == type) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // The endpoint no longer provides this cached entitlement.
                    // Set the entitlement to "NotEntitled" and have it marked for
                    // revoking.
                    cacheEntry.setEntitlementState(EntitlementState.NotEntitled);
                    cacheEntry.revoke();
                }
            }
            // Incoming entries are classified against the cache. An Updated entry replaces the
            // cached one at its position, found through the type-only equals. An Added entry is
            // appended. An Unchanged entry is dropped, and the cached object is kept.
            for (final Entitlement entitlement : endpoints) {
                entitlement.setUpdateState(getChangeState(entitlement));
                if (entitlement.getUpdateState() == EntitlementUpdateState.Updated) {
                    final int index = mEntitlements.indexOf(entitlement);
                    final Entitlement old = mEntitlements.get(index);
                    if (entitlement.getEntitlementState() == EntitlementState.NotEntitled &&
                            entitlement.getEntitlementState() != old.getEntitlementState()) {
                        // Entitlement was previously entitled, and has been removed, or disabled
                        // remotely
                        entitlement.revoke();
                    }
                    mEntitlements.remove(old);
                    mEntitlements.add(index, entitlement);
                } else if (entitlement.getUpdateState() == EntitlementUpdateState.Added) {
                    mEntitlements.add(entitlement);
                }
            }
        } else {
            // Entries that arrive already NotEntitled are marked Unchanged, so requiresUpdate
            // reports false for them.
            for (final Entitlement entitlement : endpoints) {
                if (entitlement.getEntitlementState() == EntitlementState.NotEntitled) {
                    // This entitlement existed, but now has been removed, or has been disabled
                    // remotely.
                    entitlement.markUnchanged();
                }
            }
            mEntitlements = new ArrayList<>(endpoints);
        }
        // The update time is stamped in both branches.
        mLastUpdated = new Date().getTime();
    }
}
