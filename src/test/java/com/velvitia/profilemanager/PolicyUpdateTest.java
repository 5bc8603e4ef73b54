/*
 * Runs policy updates against the stub server through the base class's update(). It checks the
 * manager status, each profile's action/result pair, and the SSIDs left as Wi-Fi network
 * suggestions. Between updates, each test changes one input: stored credentials and policy group,
 * an installed package, SIM carrier data, the API key, the server, or the app-ops mode for
 * CHANGE_WIFI_STATE. statuses() flattens a response to one comparable string.
 */
package com.velvitia.profilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Process;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.zaldalin.fac.testing.ShadowAppOpsCheck;
import com.zaldalin.fac.testing.ShadowWifiSuggestions;

import java.util.ArrayList;
import java.util.List;

/** Fetching the policy from the server and applying its profiles to the device's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWifiSuggestions.class, ShadowAppOpsCheck.class})
public class PolicyUpdateTest extends ProfilesTestBase {

    static String statuses(SdProfileUpdateResponse response) {
        List<String> list = new ArrayList<>();
        // Each profile becomes "id action/result", prefixed by the manager status, for example
        // "2000 [Provider Home 200/300]".
        for (SdProfileStatus s : response.getProfileStatuses()) list.add(s.getId() + " " + s.getAction() + "/" + s.getActionResult());
        return response.getProfileMgrStatus() + " " + list;
    }

    private String suggested() {
        List<String> ssids = new ArrayList<>();
        // SSIDs are listed in the order the suggestion list returns them.
        for (WifiNetworkSuggestion s : wifi.getNetworkSuggestions()) ssids.add(s.getSsid());
        return ssids.toString();
    }

    @Test
    public void fetchesThePolicyAndInstallsItsProfiles() {
        SdProfileUpdateResponse response = update();

        // Certificate profiles wait for a user certificate (304); the others become suggestions.
        assertEquals("2000 [Provider Free WiFi 200/300, Provider Home 200/300, Provider Secure 200/304, "
                + "hotspot.wifi-provider.example 200/304]", statuses(response));
        assertEquals("[Provider Free WiFi, Provider Home]", suggested());
        // The default 0 makes a missing "bgd_update_freq" fail the check.
        assertEquals(86400, NetworkHelper().getInt("bgd_update_freq", 0));
    }

    @Test
    public void aNewerPolicyUpdatesAndRemovesProfilesAndAnUnchangedOneLeavesThem() {
        update();
        // Once group "renewed" is stored, the next update reports only the two non-certificate
        // profiles, and the suggestions still list both. A third, unchanged update reports 201/301
        // for each.
        assertEquals(401, store("subscriber", "secret", null, null, "renewed"));

        SdProfileUpdateResponse response = update();
        assertEquals("2000 [Provider Free WiFi 200/300, Provider Home 200/300]", statuses(response));
        assertEquals("[Provider Free WiFi, Provider Home]", suggested());

        SdProfileUpdateResponse again = update();
        assertEquals("2000 [Provider Free WiFi 201/301, Provider Home 201/301]", statuses(again));
    }

    @Test
    public void anInstalledSuppressingPackageOrSimCarrierSuppressesInstallation() {
        update();
        PackageInfo carrierApp = new PackageInfo();
        carrierApp.packageName = "com.example.carrier.connect";
        shadowOf(context.getPackageManager()).installPackage(carrierApp);

        // While the package is installed, the status is 2009, no suggestions remain and
        // installation is reported disabled. Removing the package brings back 2000.
        assertEquals(2009, update().getProfileMgrStatus());
        assertEquals("[]", suggested());
        assertFalse(SdProfileManager.sdProfileManager().isProfileInstallationEnabled());

        shadowOf(context.getPackageManager()).removePackage("com.example.carrier.connect");
        assertEquals(2000, update().getProfileMgrStatus());
        assertTrue(SdProfileManager.sdProfileManager().isProfileInstallationEnabled());

        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimOperator("310260");
        shadowOf(phone).setSimCarrierId(1);
        shadowOf(phone).setSimCarrierIdName("Example Mobile");
        // With no package installed, a ready SIM with carrier id 1 also gives 2009.
        assertEquals(2009, update().getProfileMgrStatus());
    }

    @Test
    public void serverErrorsAndNoConnectionAreReported() {
        SdProfileManager manager = SdProfileManager.sdProfileManager();
        String url = context.getString(com.shaw.wififinder.R.string.profile_manager_base_url);
        // An empty key gives 2002 and another key gives 2003. The key from resources is then
        // restored for the rest of the test.
        manager.initialize(url, "", "1.0", SdProfileManager.BuildType.LIVE, url);
        assertEquals(2002, update().getProfileMgrStatus());
        manager.initialize(url, "another-key", "1.0", SdProfileManager.BuildType.LIVE, url);
        assertEquals(2003, update().getProfileMgrStatus());
        manager.initialize(url, context.getString(com.shaw.wififinder.R.string.profile_manager_api_key), "1.0",
                SdProfileManager.BuildType.LIVE, url);

        assertEquals(401, store("subscriber", "secret", null, null, "unknown-group"));
        // A stored group that the server does not know gives 2004. Stopping the feed server gives
        // 2006.
        assertEquals(2004, update().getProfileMgrStatus());

        feed.stop();
        assertEquals(2006, update().getProfileMgrStatus());
    }

    @Test
    public void withoutWifiControlTheCacheIsDroppedAndControlReported() {
        update();
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_CHANGE_WIFI_STATE, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);

        // Once CHANGE_WIFI_STATE is ignored, the update gives 2008 and ProfileCache is left with
        // no profiles.
        assertEquals(2008, update().getProfileMgrStatus());
        assertTrue(com.velvitia.profilemanager.provider2.ProfileCache.getProfiles().profiles.isEmpty());
    }

    private android.content.SharedPreferences NetworkHelper() {
        return com.velvitia.profilemanager.net.NetworkHelper.getPreferences();
    }
}
