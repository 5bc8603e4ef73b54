/*
 * Manages Wi-Fi profiles on API 29 and later through the app's network suggestions rather than
 * saved configurations. Add and update calls build a WifiNetworkSuggestion from a Profile (open,
 * passphrase or enterprise EAP) and submit it through addSuggestion. replaceSuggestion first
 * removes a suggestion built from the profile identifier. syncProfiles compares the managed policy
 * with profileCache; when anything differs, it calls applyCachedProfiles to remove all suggestions
 * and prune the cache, then re-adds profiles from the policy. Failures surface as ProfileException
 * code 308, or as responses from the inherited buildFailureResponse.
 */
package com.velvitia.profilemanager;

import timber.log.Timber;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.os.Build;
import android.os.Process;

import com.velvitia.profilemanager.cache.ProfileEntry;
import com.velvitia.profilemanager.models.Profile;
import com.velvitia.profilemanager.models.Profiles;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

@TargetApi(29)
public class WifiSuggestionPolicy extends PasspointProfileManager {

    /**
     * Updates go through replaceSuggestion, which removes the old suggestion by identifier before
     * adding the new one; step is ignored.
     */
    @Override
    public int updateOpenProfile(Profile profile, int step) throws ProfileException {
        return replaceSuggestion(buildOpenSuggestion(profile), profile.getIdentifier());
    }

    @Override
    public int updateWpaProfile(Profile profile, int step) throws ProfileException {
        return replaceSuggestion(buildEapSuggestion(profile), profile.getIdentifier());
    }

    @Override
    public int updateWepProfile(Profile profile, int step) throws ProfileException {
        return replaceSuggestion(buildWpaSuggestion(profile), profile.getIdentifier());
    }

    @Override
    public int addOpenProfile(Profile profile) throws ProfileException {
        return addSuggestion(buildOpenSuggestion(profile));
    }

    @Override
    public int addWpaProfile(Profile profile) throws ProfileException {
        return addSuggestion(buildEapSuggestion(profile));
    }

    @Override
    public int addWepProfile(Profile profile) throws ProfileException {
        return addSuggestion(buildWpaSuggestion(profile));
    }

    @Override
    public int addPasspointProfile(Profile profile) {
        // setPasspointConfig exists on the suggestion builder only from API 30, so earlier
        // releases use the superclass path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            super.addPasspointProfile(profile);
        } else {
            WifiNetworkSuggestion suggestion;
            PasspointConfiguration pcon;
            try {
                pcon = createPasspointConfiguration(profile);
                WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder()
                        .setIsHiddenSsid(profile.isIsHidden())
                        .setPasspointConfig(pcon);
                markCredentialShared(builder);
                suggestion = builder.build();
                addSuggestion(suggestion);
            }
            catch (ProfileException pe) {
                // The method declares no checked exception, so sneakyThrow rethrows the
                // ProfileException unchanged; callers still receive it at runtime with its own
                // code.
                throw sneakyThrow(pe);
            }
            catch (Exception e) {
                Timber.e("Unable to create Passpoint profile: %s", e.getLocalizedMessage());
                // Any other failure, such as build() rejecting the configuration, is logged and
                // replaced by ProfileException code 308, again thrown unchecked.
                throw sneakyThrow(new ProfileException("Unable to create Passpoint profile", 308));
            }
        }
        // On API 30 and later, 0 is reached only after addSuggestion succeeded. Before that, the
        // superclass result is discarded and 0 is returned regardless.
        return 0;
    }

    /**
     * Setting no security type yields an open-network suggestion. A builder error, for example an
     * invalid SSID rejected by setSsid, becomes ProfileException code 308.
     */
    public final WifiNetworkSuggestion buildOpenSuggestion(Profile profile)
            throws ProfileException
    {
        try {

            WifiNetworkSuggestion suggestion = new WifiNetworkSuggestion.Builder()
                    .setSsid(profile.getSsid())
                    .setIsHiddenSsid(profile.isIsHidden())
                    .build();
            return suggestion;
        }
        catch (Exception e) {
            Timber.e("Unable to create Open profile: %s", e.getLocalizedMessage());
            throw new ProfileException("Unable to create Open profile", 308);

        }
    }

    /**
     * The profile password becomes the WPA2 passphrase. If the builder rejects it or the SSID, the
     * error is logged and becomes code 308.
     */
    public final WifiNetworkSuggestion buildWpaSuggestion(Profile profile)
        throws ProfileException
    {
        try
        {
            WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder()
                    .setSsid(profile.getSsid())
                    .setWpa2Passphrase(profile.getPassword())
                    .setIsHiddenSsid(profile.isIsHidden());
            markCredentialShared(builder);
            return builder.build();
        }
        catch (Exception e)
        {
            Timber.e("Unable to create WPA profile: %s", e.getLocalizedMessage());
            throw new ProfileException("Unable to create WPA profile", 308);
        }
    }

    /**
     * setCredentialSharedWithUser exists only from API 30, so this runtime check lets the same
     * builders run on API 29, where the flag is simply not set.
     */
    @TargetApi(30)
    public final void markCredentialShared(WifiNetworkSuggestion.Builder builder)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            builder.setCredentialSharedWithUser(true);
        }
    }

    /**
     * The enterprise configuration comes from the inherited buildEnterpriseConfiguration, and the
     * suggestion is otherwise built like the passphrase one.
     */
    public final WifiNetworkSuggestion buildEapSuggestion(Profile profile)
            throws ProfileException
    {
        try
        {
            WifiEnterpriseConfig econ = buildEnterpriseConfiguration(profile);

            WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder()
                    .setSsid(profile.getSsid())
                    .setIsHiddenSsid(profile.isIsHidden())
                    .setWpa2EnterpriseConfig(econ);
            markCredentialShared(builder);
            return builder.build();
        }
        catch (ProfileException pe)
        {
            // A ProfileException from buildEnterpriseConfiguration is rethrown as is, so its code
            // survives; only other exceptions collapse to 308.
            throw pe;
        }
        catch (Exception e)
        {
            Timber.e("Unable to create EAP profile: %s", e.getLocalizedMessage());
            throw new ProfileException("Unable to create EAP profile", 308);
        }
    }


    /**
     * The API takes a list, so the single suggestion is wrapped. Any status other than success, or
     * any exception from the call, leaves result at -1 and ends in ProfileException 308. A normal
     * return is therefore always 0.
     */
    public final int addSuggestion(WifiNetworkSuggestion suggestion)
       throws ProfileException
    {
        int result = -1;
        List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
        suggestions.add(suggestion);

        try {
            if (wifiManager.addNetworkSuggestions(suggestions) ==
                    WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS)
            {
                result = 0;

            }
        }
        catch (Exception e) { }

        if (result == -1) {
            throw new ProfileException("Unable to add profile", 308);
        }
        return result;
    }

    public final int replaceSuggestion(WifiNetworkSuggestion suggestion, String identifier)
            throws ProfileException
    {
        // Removal is requested with a bare suggestion whose SSID is the profile identifier.
        List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
        suggestions.add(
                new WifiNetworkSuggestion.Builder()
                        .setSsid(identifier).build()
        );
        int result = wifiManager.removeNetworkSuggestions(suggestions);
        // A remove-invalid status is accepted like success, so an update still adds the new
        // suggestion when nothing matched. Any other status returns -1 without adding.
        if (result == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS ||
            result == WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID)
        {
            return addSuggestion(suggestion);
        }
        return -1;
    }

    @Override
    public SdProfileUpdateResponse syncProfiles(Profiles managed, boolean cleanStart) {
        SdProfileUpdateResponse response = new SdProfileUpdateResponse();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Without an AppOpsManager, an empty response is returned and neither the cache nor the
        // suggestions are touched.
        if (appOps == null)
            return response;

        // unsafeCheckOp reads the current mode for this app's uid. Only MODE_ALLOWED lets the sync
        // proceed; any other mode clears the cache and returns a 201 failure response with code
        // 2008.
        int mode = appOps.unsafeCheckOp(AppOpsManager.OPSTR_CHANGE_WIFI_STATE, Process.myUid(), context.getPackageName());

        if (mode == AppOpsManager.MODE_ALLOWED) {

            // Request an update if
            //   - a managed profile is new or was updated
            //   - a cached profile is no longer in the policy
            boolean requestUpdate = false;

            for (Profile profile : managed.getProfiles())
            {
                ProfileEntry entry = profileCache.findEntry(profile.getType(), profile.getIdentifier());
                if (entry != null)
                {
                    // The check is strictly newer: policy lastUpdated 20 against a cached 10
                    // forces an update, while equal values do not.
                    if (profile.getLastUpdated() > entry.getLastUpdated())
                    {
                        requestUpdate = true;
                        break;
                    }
                }
                else if (isSecurityTypeSupported(profile))
                {
                    // A profile missing from the cache forces an update only when its security
                    // type is supported, so new unsupported profiles alone never trigger a
                    // rebuild.
                    requestUpdate = true;
                    break;
                }
            }

            if (!requestUpdate)
            {
                // This runs only when no policy profile is new or newer. It looks for the reverse
                // case: a cached entry that the policy no longer lists.
                for (ProfileEntry entry : profileCache.profiles)
                {
                    if (managed.findCachedProfileInPolicy(entry) == null)
                    {
                        requestUpdate = true;
                        break;
                    }
                }
            }

            // Start from a clean slate and reapply only managed profiles
            if (requestUpdate)
            {
                // Order matters: applyCachedProfiles iterates profileCache.profiles to report and
                // remove entries, so it must run before clearAll.
                applyCachedProfiles();
                profileCache.clearAll();

                for (Profile profile : managed.getProfiles())
                {
                    // HTTP 200 is reported for every profile, and the policy status carries the
                    // outcome. It is 306 for an unsupported security type, 304 or 303 when
                    // required local credentials are missing (304 if a user certificate is
                    // needed), and otherwise addProfile's result.
                    int status = HttpURLConnection.HTTP_OK;
                    int policyStatus;

                    if (!isSecurityTypeSupported(profile))
                    {
                        policyStatus = 306;
                    }
                    else if (profile.requiresLocalCredentials() && !isCredentialSupplied(profile))
                    {
                        policyStatus = profile.requiresUserCertificate() ?
                                304 :
                                303;
                    }
                    else
                    {
                        policyStatus = addProfile(profile);
                    }
                    response.addProfileStatus(profile.getIdentifier(), profile.getName(),
                            profile.getType(), profile.getLastUpdated(),
                            status, policyStatus);
                }
            }
            // Skip any further update processing
            else
            {
                for (Profile profile : managed.getProfiles())
                {
                    // When nothing changed, no suggestion is re-added. Each profile is reported as
                    // 201, with 301 when supported and 306 otherwise.
                    int status = HttpURLConnection.HTTP_CREATED;
                    int policyStatus = isSecurityTypeSupported(profile) ? 301 :
                            306;

                    response.addProfileStatus(profile.getIdentifier(), profile.getName(),
                            profile.getType(), profile.getLastUpdated(),
                            status, policyStatus);
                }
            }
        }
        else
        {
            profileCache.clearAll();
            return buildFailureResponse(HttpURLConnection.HTTP_CREATED, 2008);
        }

        return response;
    }

    @Override
    public SdProfileUpdateResponse applyCachedProfiles() {
        int suggestionResult;
        List<WifiNetworkSuggestion> suggestions = new ArrayList<>();

        // An empty list asks WifiManager to remove every suggestion this app has added. The status
        // is kept so that an app-disallowed result can replace the response at the end.
        suggestionResult = wifiManager.removeNetworkSuggestions(suggestions);

        SdProfileUpdateResponse response = new SdProfileUpdateResponse();
        List<ProfileEntry> remove = new ArrayList<>();
        for (ProfileEntry entry : profileCache.profiles)
        {
            // Each entry starts as 202 with 300, which prunes it from the cache below unless a
            // Passpoint case changes the policy status.
            int status = HttpURLConnection.HTTP_ACCEPTED;
            int policyStatus = 300;


            if (entry.type == Profile.Type.PASSPOINT) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    // On API 29 a Passpoint entry is marked 301 and kept in the cache without
                    // checking installed configurations.
                    policyStatus = 301;
                }
                else
                {
                    boolean legacyFound = false;
                    String fqdn = entry.identifier;
                    try {
                        // Looks for an installed Passpoint configuration whose home SP FQDN equals
                        // the entry identifier. Any exception from this lookup is logged and
                        // treated as not found.
                        List<PasspointConfiguration> configurations = wifiManager.getPasspointConfigurations();
                        if (configurations != null) {
                            for (PasspointConfiguration pc : configurations) {
                                if (fqdn != null && fqdn.equals(pc.getHomeSp().getFqdn())) {
                                    legacyFound = true;
                                    Timber.i("Legacy Passpoint Profile found");
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Timber.e("Error checking for Legacy Passpoint Profile(): %1s", e.getLocalizedMessage());
                    }

                    if (legacyFound)
                    {
                        // This overwrites suggestionResult, so after a legacy profile is
                        // processed, the final app-disallowed check sees this value and not the
                        // bulk removal status. A result other than 300 keeps the entry cached with
                        // 301.
                        suggestionResult = removePasspointNetworks(entry.identifier);
                        if (suggestionResult != 300) {
                            policyStatus = 301;
                        }
                    }
                }
            }

            response.addProfileStatus(entry.identifier, entry.name, entry.type, entry.getLastUpdated(),
                    status, policyStatus);
            // Entries that could not be removed yet stay in the cache
            if (policyStatus == 300) {
                remove.add(entry);
            }
        }

        // Removing after the loop avoids modifying profileCache.profiles while the for-each is
        // still iterating over it.
        profileCache.profiles.removeAll(remove);
        profileCache.save();

        // An app-disallowed status replaces the per-entry statuses with a 202 failure response
        // with code 2008. The cache has already been pruned and saved by this point.
        if (suggestionResult == WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED) {
            response = buildFailureResponse(HttpURLConnection.HTTP_ACCEPTED, 2008);
        }
        return response;
    }

    // Rethrows a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
