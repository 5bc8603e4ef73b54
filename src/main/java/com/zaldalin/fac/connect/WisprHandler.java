/*
 * Reacts only to the CAPTIVE_PORTAL state. It looks up the WISPr entitlement's url in the shared
 * entitlement cache and opens it in a browser from the given activity.
 */
package com.zaldalin.fac.connect;

import android.app.Activity;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.ConnectionStates;
import com.zaldalin.fac.entitlement.EntitlementDetail;
import com.zaldalin.fac.entitlement.EntitlementType;
import com.zaldalin.fac.providers.AppDataStore;
import com.zaldalin.fac.utils.browser.BrowserLauncher;

/**
 * On a captive-portal connection with a WISPr entitlement, opens the entitlement's login page.
 */
public class WisprHandler {
    private final ConnectionAssist connectionAssist;

    public WisprHandler(ConnectionAssist connectionAssist) {
        this.connectionAssist = connectionAssist;
    }

    public void handleConnection(ConnectionStates.ConnectionState state, Activity activity) {
        // Any other state, or a null activity, does nothing.
        if (state == ConnectionStates.ConnectionState.CAPTIVE_PORTAL && activity != null) {
            String url = AppDataStore.getEntitlementCache().find(EntitlementType.WISPR, EntitlementDetail.url);
            // With no cached WISPr url, no page is opened.
            if (url != null) {
                BrowserLauncher.openUrl(url, activity);
            }
        }
    }
}
