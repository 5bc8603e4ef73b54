/*
 * Builds the EntitlementAction for a given EntitlementType, reading its localised name and
 * description from Android string resources and using the enum constant's name as the action's
 * type key.
 */
package com.zaldalin.fac.entitlement.actions;

import android.content.Context;

import com.zaldalin.connectionassist.ConnectionStates;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.entitlement.EntitlementType;
import com.zaldalin.fac.update.LastUpdateChecker;
import com.shaw.wififinder.R;

public class EntitlementActionFactory
{
    protected final Context mContext;

    public EntitlementActionFactory()
    {
        this(AppContext.getAppContext());
    }

    public EntitlementActionFactory(Context context)
    {
        mContext = context;
    }

    public EntitlementAction get(EntitlementType entitlementType)
    {
        // A type without a case here falls through to the null return below, so callers must
        // handle null.
        switch(entitlementType)
        {
            case EAP:
            {
                String name = mContext.getString(R.string.entitlement_eap_name);
                String description = mContext.getString(R.string.entitlement_eap_description);
                return new EapEntitlementAction(entitlementType.name(), name, description, R.drawable.entitlement_icon_eap);
            }

            case WISPR:
            {
                String name = mContext.getString(R.string.entitlement_wispr_name);
                String description = mContext.getString(R.string.entitlement_wispr_description);
                LastUpdateChecker checker = new LastUpdateChecker(mContext);
                // Picks DELTA once LastUpdateChecker reports a completed full update, and FULL
                // otherwise; the mode is fixed when the action is built, not when setup later
                // runs.
                ConnectionStates.DataUpdateType type = checker.hasCompletedFullUpdate() ? ConnectionStates.DataUpdateType.DELTA : ConnectionStates.DataUpdateType.FULL;
                return new WisprEntitlementAction(entitlementType.name(), name, description, R.drawable.entitlement_icon_wispr, type);
            }
        }

        return null;
    }
}
