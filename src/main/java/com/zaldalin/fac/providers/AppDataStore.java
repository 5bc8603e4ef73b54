/*
 * Lazily creates and caches app-wide entitlement objects in static fields, with each getter
 * synchronized on the class. getEntitlementManager wires the others together: it gets the cache,
 * action factory and action store through their own getters, so whichever is requested first, the
 * manager and later callers share the same instances. The parser stands apart and is built with a
 * converter from Factories.createJsonConverter.
 */
package com.zaldalin.fac.providers;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.Factories;
import com.zaldalin.fac.entitlement.Cache;
import com.zaldalin.fac.entitlement.EntitlementJsonParser;
import com.zaldalin.fac.entitlement.EntitlementManager;
import com.zaldalin.fac.entitlement.EntitlementManagerImpl;
import com.zaldalin.fac.entitlement.actions.EntitlementActionFactory;
import com.zaldalin.fac.entitlement.actions.EntitlementActionStore;
import com.zaldalin.fac.entitlement.actions.EntitlementActionStoreSharedPrefs;
import com.zaldalin.fac.entitlement.endpoint.EntitlementHttpGet;

/**
 * App-wide entitlement objects: the cache, its manager, the action factory and store, and the parser.
 */
public class AppDataStore {
    private static Cache cache;
    private static EntitlementManager entitlementManager;
    private static EntitlementActionFactory actionFactory;
    private static EntitlementActionStore actionStore;
    private static EntitlementJsonParser parser;

    public static synchronized Cache getEntitlementCache() {
        if (cache == null) {
            cache = new Cache();
        }
        return cache;
    }

    public static synchronized EntitlementManager getEntitlementManager() {
        if (entitlementManager == null) {
            // Calling the other synchronized getters from here does not deadlock, because they
            // lock the same class monitor and Java monitors are reentrant. A new
            // EntitlementHttpGet is made only for this manager, and the config comes from
            // AppConfigProvider's shared instance.
            entitlementManager = new EntitlementManagerImpl(getEntitlementCache(), new EntitlementHttpGet(),
                    AppConfigProvider.getInstance(), getEntitlementActionFactory(), getEntitlementActionStore());
        }
        return entitlementManager;
    }

    public static synchronized EntitlementActionFactory getEntitlementActionFactory() {
        if (actionFactory == null) {
            actionFactory = new EntitlementActionFactory(AppContext.getAppContext());
        }
        return actionFactory;
    }

    public static synchronized EntitlementActionStore getEntitlementActionStore() {
        if (actionStore == null) {
            actionStore = new EntitlementActionStoreSharedPrefs();
        }
        return actionStore;
    }

    public static synchronized EntitlementJsonParser getEntitlementJsonParser() {
        if (parser == null) {
            parser = new EntitlementJsonParser(Factories.createJsonConverter());
        }
        return parser;
    }
}
