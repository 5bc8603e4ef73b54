/*
 * Sets up and removes profiles for the EAP entitlement type through a ProfileManager, and reports
 * progress to an EntitlementOperationListener. Setup reads the profile URL from the shared
 * entitlement Cache and asks the manager to create profiles. On a profile callback it marks the
 * type as done in the EntitlementActionStore before reporting completion. Removal deletes profiles
 * and reports completion whatever the outcome. Both operations call onWorkStarted synchronously
 * first, then finish inside a callback from the manager.
 */
package com.zaldalin.fac.entitlement.actions;

import com.zaldalin.connectionassist.profile.ProfileListener;
import com.zaldalin.connectionassist.profile.ProfileManager;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.providers.ConnectionAssistProvider;
import com.zaldalin.fac.entitlement.Cache;
import com.zaldalin.fac.entitlement.EntitlementDetail;
import com.zaldalin.fac.entitlement.EntitlementType;

public class EapEntitlementAction implements EntitlementAction
{
    private final String mType;
    private final String mName;
    private final String mDescription;
    private final int mIcon;
    private ProfileManager mBsgConnectionAssist;
    private final Cache mCache;
    private EntitlementActionStore mActionStore;

    /**
     * Package-private and built by EntitlementActionFactory, which passes the enum constant's
     * name, e.g. "EAP", as the type; the ProfileManager, Cache and action store come from the
     * app-wide providers.
     */
    EapEntitlementAction(String type, String name, String description, int icon)
    {
        this(type, name, description, icon,
             ConnectionAssistProvider.getConnectionAssist(), AppDataStore.getEntitlementCache(), AppDataStore.getEntitlementActionStore());
    }

    private EapEntitlementAction(String type, String name, String description, int icon,
                                 ProfileManager bsgConnectionAssist, Cache cache, EntitlementActionStore actionStore)
    {
        mType = type;
        mName = name;
        mDescription = description;
        mIcon = icon;

        mBsgConnectionAssist = bsgConnectionAssist;
        mCache = cache;
        mActionStore = actionStore;
    }

    @Override
    public String getDescription()
    {
        return mDescription;
    }

    @Override
    public int getIconResource()
    {
        return mIcon;
    }

    @Override
    public String getLocalisedName()
    {
        return mName;
    }

    @Override
    public String getType()
    {
        return mType;
    }

    @Override
    public boolean informUserOfRevoke()
    {
        return true;
    }

    @Override
    public void remove(final EntitlementOperationListener listener)
    {
        listener.onWorkStarted(this);

        // Every callback, including onError, ends with onWorkComplete, so a removal never reaches
        // onWorkFailed and leaves the action store unchanged.
        mBsgConnectionAssist.deleteProfiles(new ProfileListener()
        {
            @Override
            public void onCreatedProfiles(int count)
            {
                listener.onWorkComplete(EapEntitlementAction.this);
            }

            @Override
            public void onDeletedProfiles(int count)
            {
                listener.onWorkComplete(EapEntitlementAction.this);
            }

            @Override
            public void onError(Exception e)
            {
                listener.onWorkComplete(EapEntitlementAction.this);
            }
        });
    }

    @Override
    public void setup(final EntitlementOperationListener listener)
    {
        listener.onWorkStarted(this);

        String url = mCache.find(EntitlementType.EAP, EntitlementDetail.url);

        // Both the created and the deleted callbacks count as success and mark the type done
        // before notifying the listener; only onError reports failure, and it leaves the store
        // untouched so requiresAction stays true for this type.
        mBsgConnectionAssist.createProfiles(url, new ProfileListener()
        {
            @Override
            public void onCreatedProfiles(int count)
            {
                updateActionStoreWithSuccess(mActionStore);
                listener.onWorkComplete(EapEntitlementAction.this);
            }

            @Override
            public void onDeletedProfiles(int count)
            {
                updateActionStoreWithSuccess(mActionStore);
                listener.onWorkComplete(EapEntitlementAction.this);
            }

            @Override
            public void onError(Exception e)
            {
                listener.onWorkFailed(EapEntitlementAction.this);
            }
        });
    }

    /**
     * Marks this type, e.g. "EAP", as done in the store passed in rather than in mActionStore,
     * although setup passes mActionStore here.
     */
    @Override
    public void updateActionStoreWithSuccess(EntitlementActionStore store)
    {
        store.saveActionSuccess(getType());
    }
}
