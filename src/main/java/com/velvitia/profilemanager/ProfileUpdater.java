/*
 * Fetches this installation's policy from a server and applies it. requestProfileUpdate builds the
 * request with buildRequest, runs it synchronously with OkHttp and parses the body with Gson. A
 * policy with profiles first goes through applyUpdateSettings, which stores update and suppression
 * settings and schedules or cancels the periodic WorkManager job. It then goes through
 * updateInstallationState, which checks the SIM carrier and installed packages; only a policy that
 * is not suppressed reaches callback.syncProfiles. The failures it handles come back as
 * callback.buildFailureResponse(201, detailCode).
 */
package com.velvitia.profilemanager;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velvitia.profilemanager.core.PolicyUpdateWorker;
import com.velvitia.profilemanager.net.AppConfig;
import com.velvitia.profilemanager.net.NetworkHelper;
import com.velvitia.profilemanager.storage.CredentialStore;
import com.velvitia.profilemanager.models.Profiles;
import com.velvitia.profilemanager.models.SuppressedMobileNetwork;
import com.velvitia.profilemanager.provider2.ServiceProvider;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Queries the policy server to obtain the policy for the current installation.
 */
public class ProfileUpdater {
    /**
     * Builds every failure response, is told when the installation is suppressed and receives the
     * parsed profiles to sync.
     */
    public final WifiProfileManager callback;
    /**
     * Only its preferences are read here, for the optional policy group sent with the request.
     */
    public final CredentialStore policySettings;
    public final Context context;
    public final WorkManager workManager;
    public final String serverUrl;
    /**
     * Holds bgd_update_freq, the three suppression settings and profile_installation_state, each
     * written only when its value changes.
     */
    public final SharedPreferences preferences;
    /**
     * True only while requestProfileUpdate is running.
     */
    public boolean updateInProgress = false;

    /**
     * Creates an updater that uses the default credential store.
     */
    public ProfileUpdater(WifiProfileManager callback, Context context, SharedPreferences preferences, String url) {
        // Same as the full constructor, with the store from ServiceProvider.getService().
        this(callback, context, preferences, url, ServiceProvider.getService());
    }

    /**
     * Creates an updater that reports its results through the given profile manager.
     */
    public ProfileUpdater(WifiProfileManager callback, Context context, SharedPreferences preferences, String url, CredentialStore service) {
        this.callback = callback;
        this.context = context;
        this.policySettings = service;
        this.workManager = WorkManager.getInstance(context);
        this.serverUrl = url;
        this.preferences = preferences;
    }

    /**
     * Connects to the policy server and attempts to obtain a policy for this installation.
     *
     * @return An object that contains the outcome of the profile update request.
     */
    public SdProfileUpdateResponse requestProfileUpdate(boolean statusOnly) {
        // The finally block resets this flag on every exit path, including the early return of
        // syncProfiles.
        updateInProgress = true;
        SdProfileUpdateResponse response;

        try {
            // HttpUrl.parse returns null for a string that is not a valid http or https URL, so
            // the result is failure 2011 and no network call is made.
            HttpUrl url = HttpUrl.parse(serverUrl);
            if (url == null) {
                response = callback.buildFailureResponse(201, 2011);
            } else {
                Request request = buildRequest(url);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                NetworkHelper.enableTls12(clientBuilder);
                // execute() blocks until the server answers, so on Android this must run off the
                // main thread.
                Response httpResponse = clientBuilder.build().newCall(request).execute();

                int errorCode;
                // A non-2xx status or a missing body gives failure 2012 without parsing.
                if (httpResponse.isSuccessful() && httpResponse.body() != null) {
                    String content = httpResponse.body().string();
                    // Gson returns null for empty content, which takes the error-object branch
                    // below.
                    Profiles profiles = (new Gson()).fromJson(content, Profiles.class);

                    if (profiles != null && profiles.getProfiles() != null) {
                        // Settings are stored before the suppression check, so they take effect
                        // even when the installation turns out to be suppressed.
                        applyUpdateSettings(profiles);

                        if (updateInstallationState(profiles.getSuppressedPackageNames(), profiles.getSuppressedMobileNetworks())) {
                            this.callback.onInstallationSuppressed();
                            response = callback.buildFailureResponse(201, 2009);
                        } else {
                            // Returning here still runs the finally block, which clears
                            // updateInProgress.
                            return callback.syncProfiles(profiles, statusOnly);
                        }
                    } else {
                        errorCode = 2012;
                        // A body without a profile list is read again as an error object. Server
                        // code 1 maps to 2002, 2 to 2003, and 3 to 2004 with a suppression notice;
                        // any other code, or no object, keeps 2012.
                        com.velvitia.profilemanager.models.Error error = (new Gson()).fromJson(content, com.velvitia.profilemanager.models.Error.class);
                        if (error != null) {
                            if (error.getErrorCode() == 1) {
                                //apiKey not found
                                errorCode = 2002;
                            } else if (error.getErrorCode() == 2) {
                                //application disabled
                                errorCode = 2003;
                            } else if (error.getErrorCode() == 3) {
                                //suppress installation
                                errorCode = 2004;
                                this.callback.onInstallationSuppressed();
                            }
                        }
                        response = callback.buildFailureResponse(201, errorCode);
                    }
                } else {
                    response = callback.buildFailureResponse(201, 2012);
                }
            }
        } catch (IOException e) {
            // Covers connection failures and failures while reading the body; both give 2006.
            e.getLocalizedMessage();
            response = callback.buildFailureResponse(201, 2006);
        } catch (JsonSyntaxException | NullPointerException e) {
            e.getLocalizedMessage();
            // Malformed JSON, or a null reached while reading the parsed objects, gives 2007.
            response = callback.buildFailureResponse(201, 2007);
        } finally {
            updateInProgress = false;
        }
        return response;
    }

    /**
     * Builds the policy update request to be sent to the server.
     */
    public final Request buildRequest(HttpUrl url) {
        AppConfig config = AppConfig.getInstance();

        HttpUrl.Builder urlBuilder = url.newBuilder();
        urlBuilder.addQueryParameter("appOS", "Android");
        String appName = config.appName;
        urlBuilder.addQueryParameter("appName", appName == null ? "No App Name Set" : appName);
        String appVersion = config.clientId;
        urlBuilder.addQueryParameter("appVersion", appVersion == null ? "No App Version Set" : appVersion);
        SdProfileManager.BuildType buildType = config.buildType;
        urlBuilder.addQueryParameter("appBuild", (buildType == null ? SdProfileManager.BuildType.NOT_SET : buildType).value());
        // The policyGroup parameter is sent only when a non-blank group is stored.
        String policyGroup = policySettings.preferences.getString("key_policygroup", null);
        if (!NetworkHelper.isBlank(policyGroup)) {
            urlBuilder.addQueryParameter("policyGroup", policyGroup);
        }
        url = urlBuilder.build();

        Request.Builder reqBuilder = new Request.Builder();
        String apiKey = AppConfig.getInstance().apiKey;
        // The API key travels as a header, not a query parameter.
        reqBuilder.addHeader("apiKey", apiKey == null ? "No API Key Set" : apiKey);
        reqBuilder.url(url);
        return reqBuilder.build();
    }

    /**
     * Updates local variables for background update configuration using retrieved profile setting values. Also reconfigures
     * WorkRequest state if settings changes require it.
     */
    public final void applyUpdateSettings(Profiles profiles) {
        // Each of the four values is compared with its stored value, or with a default when none
        // is stored: 0, 86400, 1 and 604800. Only changed values go into the editor, and it is
        // applied once at the end, and only if something changed.
        boolean performUpdate = false;
        SharedPreferences.Editor e = this.preferences.edit();

        int newFrequency = profiles.getBackgroundUpdateFrequency();
        int newSuppressDuration = profiles.getProfileErrorSuppressionDuration();
        int newSuppressMultiplier = profiles.getProfileErrorSuppressionMultiplier();
        int newMaxSuppressDuration = profiles.getProfileErrorSuppressionMaxDuration();

        // Only change background update configuration if something changed
        int currentFrequency = preferences.getInt("bgd_update_freq", 0);
        // Example: stored 3600 and new 7200 writes 7200 and reschedules the job; stored 7200 and
        // new 7200 leaves the job untouched.
        if (newFrequency != currentFrequency) {
            e.putInt("bgd_update_freq", newFrequency);
            if (newFrequency == 0) {
                // The stored value cannot be 0 here, so cancelBackgroundUpdate also writes 0
                // through its own editor; this editor writes the same 0 afterwards.
                cancelBackgroundUpdate();
            } else {
                if (workManager != null) {
                    // Set the constrains specifying that the Work should execute only when network is available
                    Constraints.Builder constraintsBuilder = new Constraints.Builder();
                    constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
                    Constraints constraints = constraintsBuilder.build();

                    // The period and the initial delay are both newFrequency seconds, so the first
                    // run comes one period after scheduling. WorkManager raises periods below its
                    // minimum of 15 minutes to that minimum.
                    PeriodicWorkRequest policyUpdateWorkRequest =
                            new PeriodicWorkRequest.Builder(PolicyUpdateWorker.class, newFrequency, TimeUnit.SECONDS)
                                    .setInitialDelay(newFrequency, TimeUnit.SECONDS)
                                    .setConstraints(constraints)
                                    .build();
                    // REPLACE cancels any job already queued under this name before queuing the
                    // new one.
                    workManager.enqueueUniquePeriodicWork("policyUpdateWork", ExistingPeriodicWorkPolicy.REPLACE, policyUpdateWorkRequest);
                } else {
                    Timber.e("Work Manager is null");
                }
            }
            performUpdate = true;
        }
        // currentFrequency is reused to hold each stored suppression value in turn.
        currentFrequency = preferences.getInt("suppression_duration", 86400);
        if (newSuppressDuration != currentFrequency) {
            e.putInt("suppression_duration", newSuppressDuration);
            performUpdate = true;
        }
        currentFrequency = preferences.getInt("suppression_multiplier", 1);
        if (newSuppressMultiplier != currentFrequency) {
            e.putInt("suppression_multiplier", newSuppressMultiplier);
            performUpdate = true;
        }
        currentFrequency = preferences.getInt("max_suppression_duration", 604800);
        if (newMaxSuppressDuration != currentFrequency) {
            e.putInt("max_suppression_duration", newMaxSuppressDuration);
            performUpdate = true;
        }
        if (performUpdate) {
            e.apply();
        }
    }

    /**
     * Cancels the background update work, disabling scheduled background updates.
     */
    public boolean cancelBackgroundUpdate() {
        // Returns false only when there is no WorkManager; in that case nothing is cancelled or
        // stored.
        if (workManager != null) {
            workManager.cancelUniqueWork("policyUpdateWork");

            // Reset the stored background update frequency
            if (preferences != null
                    && preferences.getInt("bgd_update_freq", 0) != 0) {
                SharedPreferences.Editor e = preferences.edit();
                e.putInt("bgd_update_freq", 0);
                e.apply();
            }
        } else {
            Timber.e("Work Manager is null");
            return false;
        }
        return true;
    }

    /**
     * Checks if a mobile carrier matches an entry on the suppressedMobileNetworks list returned in the policy update.
     *
     * @return true is the device is currently on a suppressed mobile carrier, false otherwise.
     */
    public final boolean isCarrierSuppressed(List<SuppressedMobileNetwork> suppressedNetworks) {
        boolean result = false;
        // getSimCarrierId and getSimCarrierIdName need API 28, so older devices and empty lists
        // are never suppressed.
        if (Build.VERSION.SDK_INT >= 28
                && suppressedNetworks != null
                && !suppressedNetworks.isEmpty()) {
            TelephonyManager phoneService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Without a ready SIM the carrier cannot be identified, and the result stays false.
            if (phoneService != null && phoneService.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String networkIdentifier = phoneService.getSimOperator();
                int carrierId = phoneService.getSimCarrierId();
                String carrierName = phoneService.getSimCarrierIdName() == null ? null : phoneService.getSimCarrierIdName().toString();

                if (carrierName != null) {
                    for (SuppressedMobileNetwork mobileNetwork : suppressedNetworks) {
                        // All three values must match the same entry. MCC+MNC comes from
                        // getSimOperator, and the numeric carrier id is compared as text, so id
                        // 1234 matches only the string "1234".
                        if ((networkIdentifier != null
                                && networkIdentifier.contentEquals(mobileNetwork.getMccMnc())
                                && carrierName.contentEquals(mobileNetwork.getCarrierName())
                                && String.valueOf(carrierId).equals(mobileNetwork.getCarrierId()))) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stores the installation state in the shared preferences.
     *
     * @return {@code true} if the current mobile carrier or one of the installed packages suppresses the installation, {@code false} otherwise.
     */
    public final boolean updateInstallationState(List<String> suppressedPackages, List<SuppressedMobileNetwork> suppressedNetworks) {
        boolean suppressed = false;
        int state;

        // A carrier match wins without checking packages. State 10101 means suppressed and 10100
        // means allowed.
        if (isCarrierSuppressed(suppressedNetworks)) {
            state = 10101;
            suppressed = true;
        } else if (suppressedPackages == null || suppressedPackages.isEmpty()) {
            state = 10100;
        } else {
            state = 10100;
            PackageManager packageManager = context.getPackageManager();
            for (String packageName : suppressedPackages) {
                // The installed package list is fetched again for each suppressed name. break
                // leaves only the inner loop, and a later name cannot reset state to 10100.
                List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
                for (PackageInfo packageInfo : packageInfoList) {
                    if (packageInfo.packageName.equals(packageName)) {
                        state = 10101;
                        suppressed = true;
                        break;
                    }
                }
            }
        }
        // Stores the state only when it differs from the stored value, which is 10100 when nothing
        // is stored yet.
        if (preferences.getInt("profile_installation_state", 10100) != state) {
            SharedPreferences.Editor e = preferences.edit();
            e.putInt("profile_installation_state", state);
            e.apply();
        }
        return suppressed;
    }

}
