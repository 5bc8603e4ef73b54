/*
 * Runs a WISPR data update through ConnectionAssist as an entitlement's setup step, using the URL
 * held in the entitlement Cache and the FULL or DELTA mode chosen when the action was built. setup
 * stores its listener in a field that the update callbacks read. Progress stages send
 * onWorkStarted again, and the update ends with onWorkComplete or onWorkFailed. On success the
 * update is recorded with LastUpdateChecker and the type is marked done in the action store.
 * Removal has no work and reports completion immediately.
 */
package com.zaldalin.fac.entitlement.actions;

import android.content.Context;

import com.zaldalin.Analytics;
import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.ConnectionStates;
import com.zaldalin.connectionassist.DataUpdateListener;
import com.zaldalin.connectionassist.DataUpdateResult;
import com.zaldalin.fac.connect.LccDataUpdateManager;
import com.zaldalin.fac.providers.AppConfigProvider;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.providers.ConnectionAssistProvider;
import com.zaldalin.fac.entitlement.Cache;
import com.zaldalin.fac.entitlement.EntitlementDetail;
import com.zaldalin.fac.entitlement.EntitlementType;
import com.zaldalin.fac.update.LastUpdateChecker;

/**
 * Encapsulates the process of triggering a WISPr update.
 */
class WisprEntitlementAction implements EntitlementAction
{
    /**
     * Assigned in setup before the update starts; every update callback reports through it.
     */
    private EntitlementOperationListener mListener;
    private final String mType;
    private final String mName;
    private final String mDescription;
    private final int mIcon;
    private final EntitlementActionStore mActionStore;
    /**
     * FULL or DELTA, chosen by EntitlementActionFactory at construction.
     */
    private final ConnectionStates.DataUpdateType mDataUpdateType;
    private final LccDataUpdateManager mLccDataUpdateManager;
    private Analytics mTargetBehaviour;
    private final ConnectionAssist mBsgConnectionAssist;
    private final Cache mCache;
    private final Context mContext;

    WisprEntitlementAction(String type, String name, String description, int icon, ConnectionStates.DataUpdateType updateType)
    {
        this(type, name, description, icon, AppDataStore.getEntitlementActionStore(),
             updateType,
             ConnectionAssistProvider.getLccDataUpdateManager(),
             AppConfigProvider.getAnalytics(),
             ConnectionAssistProvider.getConnectionAssist(),
             AppDataStore.getEntitlementCache(),
             AppContext.getAppContext());
    }

    private WisprEntitlementAction(String type,
                                   String name,
                                   String description,
                                   int icon,
                                   EntitlementActionStore actionStore,
                                   ConnectionStates.DataUpdateType updateType,
                                   LccDataUpdateManager lccDataUpdateManager,
                                   Analytics targetBehaviour,
                                   ConnectionAssist bsgConnectionAssist,
                                   Cache cache,
                                   Context context)
    {
        mType = type;
        mName = name;
        mDescription = description;
        mIcon = icon;
        mActionStore = actionStore;
        mDataUpdateType = updateType;
        mLccDataUpdateManager = lccDataUpdateManager;
        mTargetBehaviour = targetBehaviour;
        mBsgConnectionAssist = bsgConnectionAssist;
        mCache = cache;
        mContext = context;
    }

    private void performWISPrUpdate()
    {
        String url = mCache.find(EntitlementType.WISPR, EntitlementDetail.url);
        // Starts the update asynchronously, so the callbacks below arrive later, while the
        // analytics tracker is enabled as soon as this call returns.
        mBsgConnectionAssist.startDataUpdate(mDataUpdateType, url, new DataUpdateListener()
        {
            @Override
            public void dataUpdateProgressDidChangeTo(ConnectionStates.UpdateProgress progress)
            {
                // DOWNLOADING and INSTALLING each send another onWorkStarted, so the listener can
                // see it more than once per setup; other progress values are ignored.
                if(progress == ConnectionStates.UpdateProgress.DOWNLOADING)
                {
                    mListener.onWorkStarted(WisprEntitlementAction.this);
                }

                if(progress == ConnectionStates.UpdateProgress.INSTALLING)
                {
                    mListener.onWorkStarted(WisprEntitlementAction.this);
                }
            }

            @Override
            public void onDataUpdateComplete(DataUpdateResult result)
            {
                // Runs on every completion, successful or not, before the listener is told.
                mLccDataUpdateManager.refreshAfterUpdate(mContext);

                // A null result counts as a failure.
                boolean isSuccessful = result != null && result.isSuccessful();
                if (isSuccessful) {

                    updateActionStoreWithSuccess(mActionStore);
                    mListener.onWorkComplete(WisprEntitlementAction.this);

                } else {

                    mListener.onWorkFailed(WisprEntitlementAction.this);

                }
            }

            @Override
            public void onError(int errorCode, String message)
            {
                mListener.onWorkFailed(WisprEntitlementAction.this);
            }
        });

        mTargetBehaviour.getTracker().onEnabledChanged(true);
    }

    // getters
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

    // Behaviour
    @Override
    public boolean informUserOfRevoke()
    {
        return true;
    }

    /**
     * Reports completion without calling onWorkStarted and without touching the action store.
     */
    @Override
    public void remove(final EntitlementOperationListener listener)
    {
        // there is no 'remove'. do nothing
        listener.onWorkComplete(this);
    }

    @Override
    public void setup(EntitlementOperationListener listener)
    {
        // Must come before performWISPrUpdate, because its callbacks read mListener.
        mListener = listener;

        listener.onWorkStarted(this);
        performWISPrUpdate();
    }

    @Override
    public void updateActionStoreWithSuccess(EntitlementActionStore store)
    {
        // Records the update with LastUpdateChecker, the class the factory asks whether a full
        // update has completed, before marking the type done in the given store.
        LastUpdateChecker lastUpdateChecker = new LastUpdateChecker(AppContext.getAppContext());
        lastUpdateChecker.recordUpdate();

        store.saveActionSuccess(getType());
    }
}
