/*
 * Answers entitlement checks from a local cache, refreshes the cache from the server when it has
 * expired, and keeps the action store in step with entitlement changes. check either runs the
 * caller's runnable at once, joins a refresh already in progress, or starts a new one. updateCache
 * fetches on a background AsyncTask and replaces the cache through updateEntitlements; it then
 * notifies every waiting listener and clears the list. check and the update task share
 * mUpdateInProgress and mListeners, so callers arriving during a refresh wait on it instead of
 * starting another.
 */
package com.zaldalin.fac.entitlement;

import android.os.AsyncTask;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldalin.AppConfig;
import com.zaldalin.fac.api.ApiEndpoint;
import com.zaldalin.fac.api.ServerUrls;
import com.zaldalin.fac.providers.ClientIdProvider;
import com.zaldalin.fac.entitlement.actions.EntitlementAction;
import com.zaldalin.fac.entitlement.actions.EntitlementActionFactory;
import com.zaldalin.fac.entitlement.actions.EntitlementActionStore;
import com.zaldalin.fac.entitlement.endpoint.EntitlementHttpGet;
import timber.log.Timber;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.List;

public class EntitlementManagerImpl implements EntitlementManager {
    private final Cache mCache;
    private EntitlementHttpGet mEndpoint;
    private EntitlementActionFactory mActionFactory;
    private EntitlementActionStore mActionStore;
    private AppConfig mTargetConfig;

    private boolean mUpdateInProgress = false;
    /**
     * Listeners waiting on the current refresh; filled by registerUpdateListener and emptied after
     * each refresh reports.
     */
    private List<EntitlementCacheUpdateListener> mListeners = new ArrayList<>();

    public EntitlementManagerImpl(
            Cache cache,
            EntitlementHttpGet endpoint,
            AppConfig targetConfig,
            EntitlementActionFactory actionFactory,
            EntitlementActionStore actionStore) {
        mCache = cache;
        mEndpoint = endpoint;
        mTargetConfig = targetConfig;
        mActionFactory = actionFactory;
        mActionStore = actionStore;
    }

    private void registerUpdateListener(EntitlementCacheUpdateListener listener) {
        if (listener != null) {
            synchronized (this) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Runnables flagged for the current thread run inline; the others go to AsyncTask.execute, so
     * ifAllowed or onError may run on a background thread.
     */
    private void run(EntitlementRunnable runnable) {
        if (runnable.shouldRunOnCurrentThread()) {
            runnable.run();
        } else {
            AsyncTask.execute(runnable);
        }
    }

    @Override
    public void check(final @Nullable EntitlementRunnable onError,
            final @NonNull EntitlementRunnable ifAllowed,
            final EntitlementType... entitlementTypes) {
        // When the config needs no check for these types, the cache is not consulted and ifAllowed
        // runs straight away.
        boolean skipUpdate = !mTargetConfig.requiresCheck(entitlementTypes);
        if (!skipUpdate) {
            if (mCache.isExpired(new Date())) {
                EntitlementCacheUpdateListener listenForUpdatedEntitlements = new EntitlementCacheUpdateListener() {
                    @Override
                    public void entitlementCacheUpdateFinished() {
                        // After a successful refresh, ifAllowed runs only if a matching
                        // entitlement is not NotEntitled; otherwise neither runnable is called.
                        if (isEntitledToAnyOf(entitlementTypes)) {
                            run(ifAllowed);
                        }
                    }

                    @Override
                    public void entitlementCacheUpdateFailed() {
                        if (onError != null) {
                            run(onError);
                        }
                    }
                };
                // A caller arriving mid-refresh only adds its listener, so one request serves
                // everyone. In both branches nothing runs now, and ifAllowed waits for the refresh
                // to finish.
                if (mUpdateInProgress) {
                    registerUpdateListener(listenForUpdatedEntitlements);
                    return;
                } else {
                    updateCache(listenForUpdatedEntitlements);
                    return;
                }
            } else if (!isEntitledToAnyOf(entitlementTypes)) {
                // With a fresh cache and no entitlement granting access, neither runnable runs.
                // For example, a cached WISPR entitlement in NotEntitled makes check(onError,
                // ifAllowed, WISPR) return here silently.
                return;
            }
        }
        run(ifAllowed);
    }

    @Override
    public void clearAllData() {
        mActionStore.clearAllActions();
        mCache.clear();
    }

    @Override
    public boolean entitlementsAdded() {
        for (Entitlement entitlement : mCache.getEntitlements()) {
            if (entitlement.getUpdateState() == EntitlementUpdateState.Added) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEntitledToAnyOf(EntitlementType... entitlementTypes) {
        for (Entitlement entitlement : mCache.getEntitlements()) {
            for (EntitlementType type : entitlementTypes) {
                boolean matchingType = entitlement.getType() == type;
                if (matchingType) {
                    // Any state other than NotEntitled grants access, so the first matching type
                    // in such a state ends the search.
                    boolean accessAllowed = entitlement.getEntitlementState() != EntitlementState.NotEntitled;
                    if (accessAllowed) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isOnboarded(EntitlementType type) {
        for (Entitlement entitlement : mCache.getEntitlements()) {
            if (entitlement.getType() == type) {
                if (mActionFactory.get(type) != null) {
                    if (entitlement.getEntitlementState() != EntitlementState.NotEntitled) {
                        // Onboarded means entitled, backed by a known action, and no longer marked
                        // Added. updateEntitlementStateMachine removes the Added mark once the
                        // store no longer requires the action.
                        if (entitlement.getUpdateState() != EntitlementUpdateState.Added) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isSupported(EntitlementType type) {
        for (Entitlement entitlement : mCache.getEntitlements()) {
            if (entitlement.getType() == type) {
                if (mActionFactory.get(type) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean requiresUserInteraction() {
        for (Entitlement entitlement : mCache.getEntitlements()) {
            EntitlementType entitlementType = entitlement.getType();
            EntitlementAction action = mActionFactory.get(entitlementType);
            if (action != null) {
                if (entitlement.getEntitlementState() != EntitlementState.NotEntitled) {
                    // Returns true as soon as one entitled entitlement with a known action still
                    // has that action required by the store.
                    if (mActionStore.requiresAction(action.getType())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setRemoved(Entitlement notEntitlement) {
        for (Entitlement entitlement : mCache.getEntitlements()) {
            if (entitlement.getType() == notEntitlement.getType()) {
                // Every cached entitlement of the given type is marked unchanged, not just the
                // same instance, and the cache is persisted afterwards.
                entitlement.markUnchanged();
            }
        }
        mCache.saveToDisk();
    }

    @Override
    public void updateCache(EntitlementCacheUpdateListener listener) {
        final String clientId = ClientIdProvider.getClientId();
        // Without a client id, no request is made and the listener is neither registered nor
        // called.
        if (clientId == null) {
            return;
        }
        registerUpdateListener(listener);
        synchronized (this) {
            mUpdateInProgress = true;
        }
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String[] clientId) {
                try {
                    // The endpoint URL is a format template filled with the URL-encoded client id.
                    // If the template's placeholder cannot take a string,
                    // IllegalFormatConversionException is rethrown instead of being reported as a
                    // failure.
                    String url = String.format(
                            ServerUrls.buildUrl(ApiEndpoint.entitlement),
                            URLEncoder.encode(clientId[0], "UTF-8"));
                    updateEntitlements(mEndpoint.getEntitlements(url));
                    return true;
                } catch (IllegalFormatConversionException e) {
                    throw e;
                } catch (Exception e) {
                    // Any other error, such as a network or parsing failure, is logged and
                    // reported to every listener as a failed update.
                    Timber.d(e.getLocalizedMessage());
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread, and each listener hears the same outcome.
                // The list is cleared afterwards, so each registered listener is called once.
                for (EntitlementCacheUpdateListener listener : mListeners) {
                    if (result) {
                        listener.entitlementCacheUpdateFinished();
                    } else {
                        listener.entitlementCacheUpdateFailed();
                    }
                }
                synchronized (EntitlementManagerImpl.this) {
                    mListeners.clear();
                    mUpdateInProgress = false;
                }
            };

        }.execute(clientId);
    }

    @Override
    public void updateEntitlementActionStore() {
        for (Entitlement entitlement : mCache.getEntitlements()) {
            EntitlementAction action = mActionFactory.get(entitlement.getType());
            if (action != null) {
                // Clears the stored action for Added, Updated and Revoked entitlements that have a
                // known action; Unchanged ones keep their stored record.
                switch (entitlement.getUpdateState()) {
                    case Added:
                    case Updated:
                    case Revoked:
                        mActionStore.clearAction(action.getType());
                        break;
                }
            }
        }
    }

    @Override
    public void updateEntitlements(List<Entitlement> entitlementList) {
        if (entitlementList == null) {
            return;
        }
        // Hands the cache a separate list from the caller's, then persists it and syncs the action
        // store with the new update states.
        ArrayList<Entitlement> entitlements = new ArrayList<>();
        for (Entitlement entitlement : entitlementList) {
            entitlements.add(entitlement);
        }
        mCache.setEntitlements(entitlements);
        mCache.saveToDisk();
        updateEntitlementActionStore();
    }

    @Override
    public void updateEntitlementStateMachine() {
        for (Entitlement entitlement : mCache.getEntitlements()) {
            EntitlementAction action = mActionFactory.get(entitlement.getType());
            // Only entitlements whose action the store no longer requires move from Added or
            // Updated to Unchanged; Revoked ones stay as they are.
            if (action != null && !mActionStore.requiresAction(action.getType())) {
                switch (entitlement.getUpdateState()) {
                    case Added:
                    case Updated:
                        entitlement.markUnchanged();
                        break;
                }
            }
        }
        mCache.saveToDisk();
    }
}
