package com.velvitia.profilemanager;

import timber.log.Timber;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.velvitia.profilemanager.cache.ProfileEntry;
import com.velvitia.profilemanager.cache.ProfileStore;
import com.velvitia.profilemanager.models.Profile;
import com.velvitia.profilemanager.models.Profiles;
import com.velvitia.profilemanager.net.NetworkHelper;
import com.velvitia.profilemanager.storage.CredentialStore;
import com.velvitia.profilemanager.provider2.ProfileCache;
import com.velvitia.profilemanager.provider2.ServiceProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * WifiProfileManager is an Android helper class to manage Wi-Fi profiles (configurations)
 * on an Android device. The input for this class is a list of profiles defined in the
 * profile XML file. This class will then add, update or remove profiles per the XML file.
 * It keeps track of the profiles that are added by the API in a local cache on the device.
 * This keeps track of those profiles that are deleted from the list so it can be deleted
 * from the device.
 *
 */
@SuppressWarnings({"unused"})
public class WifiProfileManager {

    public Context context;
    public WifiManager wifiManager;
    public CredentialStore credentials;
    public ProfileStore profileCache;

    /**
     * Constructs a WifiProfileManager whose context and WifiManager come from NetworkHelper
     * and whose credential store and profile cache come from the providers.
     */
    public WifiProfileManager() {
        this(NetworkHelper.getContext(), NetworkHelper.getWifiManager(),
                ServiceProvider.getService(), ProfileCache.getProfiles());
    }

    /**
     * Constructs a WifiProfileManager with the given context, WifiManager, credential store
     * and profile cache.
     *
     * @param credentialStore - ServiceProvider based credential store that is used by this class
     *                   to save and retrieve credential information.
     * @param profileCache - The profile cache store maintained by the calling application.
     *                          This cache is shared by this class.
     */
    public WifiProfileManager(Context context, WifiManager wifiManager, CredentialStore credentialStore, ProfileStore profileCache) {
        this.context = context;
        this.wifiManager = wifiManager;
        this.credentials = credentialStore;
        this.profileCache = profileCache;
    }

    /**
     * Disable the Wi-Fi radio in the Android OS if it is already enabled.
     *
     * This is only done on Android versions prior to 8.0 (API level 26).
     *
     * @return returns true if Wi-Fi is successfully disabled.
     *
     */
    public final boolean disableWifi() {
        // From API level 26 the radio is not touched and true is always returned.
        boolean isDisableSuccessful = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
                // The state is polled every 25 ms at most 60 times, which is about 1.5 s, before
                // giving up.
                int retryCount = 0;
                do {
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    } finally {
                        retryCount++;
                    }

                } while ((wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED) && (retryCount < 60));

                if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED) isDisableSuccessful = false;
            }
        }
        return isDisableSuccessful;
    }

    /**
     * Enable the Wi-Fi radio in the Android OS if it is not enabled.
     *
     * This is only done on Android versions prior to 8.0 (API level 26). If the radio does
     * not come up, it is turned off again.
     *
     * @return returns true if Wi-Fi is successfully enabled.
     *
     */
    public final boolean enableWifi() {
        // From API level 26 the radio is not touched and true is always returned, whatever the
        // state of the radio.
        boolean isEnableSuccessful = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                // The state is polled every 25 ms at most 160 times, which is about 4 s.
                int retryCount = 0;
                do {
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    } finally {
                        retryCount++;
                    }

                } while ((wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) && (retryCount < 160));

                // If the radio did not come up, it is switched off again so it is not left
                // half-enabled. The check after that then reports failure.
                if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) wifiManager.setWifiEnabled(false);
                if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) isEnableSuccessful = false;
            }
        }
        return isEnableSuccessful;
    }

    /**
     * Checks if the application has permission to change Wi-Fi state.
     *
     * If an application is installed on an Android 9.0 (Pie) device, the
     * {@link android.Manifest.permission#CHANGE_WIFI_STATE CHANGE_WIFI_STATE} permission alone
     * is not sufficient. The users can prevent this application from changing Wi-Fi state either
     * in the settings app or by running "adb shell appops set &lt;package-name&gt; change-wifi-state ignore"
     * on the command line. This API checks the mode of the "android:change_wifi_state" operation
     * for the calling application package and returns true if the operation is allowed.
     *
     * @return true if the app has permission to change Wi-Fi state. false otherwise
     */
    public final boolean isWifiChangeAllowed() {
        // Below API level 28, and when AppOpsManager is missing or throws, the change is treated
        // as allowed.
        boolean isAllowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Applicable for P and above only
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager != null) {
                    int mode = appOpsManager.checkOp("android:change_wifi_state", Process.myUid(), context.getPackageName());
                    // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not
                    // allowed.
                    if (mode != AppOpsManager.MODE_ALLOWED) {
                        isAllowed = false;
                    }
                }
            } catch (Exception ignored) {
                ignored.getLocalizedMessage();
            }
        }
        return isAllowed;
    }

    /**
     * Builds a list of profile entries from the list of WifiConfiguration configured on the
     * device.
     *
     * @return list of profile entries configured on the device.
     */
    public ArrayList<ProfileEntry> getConfiguredEntries() {
        ArrayList<ProfileEntry> profileEntries = new ArrayList<>();
        // getConfiguredNetworks may return null. In that case an empty list is returned.
        List<WifiConfiguration> wificonfigurations = wifiManager.getConfiguredNetworks();
        if (wificonfigurations != null) {
            for (WifiConfiguration config:wificonfigurations) {
                ProfileEntry profile = new ProfileEntry();
                profile.networkId = config.networkId;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && config.isPasspoint()) {
                    profile.type = Profile.Type.PASSPOINT;
                    profile.identifier = config.FQDN;
                    profile.name = config.providerFriendlyName;
                    profileEntries.add(profile);
                } else {
                    // A non-Passpoint network starts as OPEN. It becomes WPAPSK when it has no EAP
                    // method and a pre-shared key, or takes the type of its EAP method.
                    profile.type = Profile.Type.OPEN;
                    profile.identifier = NetworkHelper.stripQuotes(config.SSID);
                    profile.name = NetworkHelper.stripQuotes(config.SSID);
                    int eapType = WifiEnterpriseConfig.Eap.NONE;
                    if (config.enterpriseConfig != null) {
                        eapType = config.enterpriseConfig.getEapMethod();
                    }
                    if (eapType == WifiEnterpriseConfig.Eap.NONE) {
                        if (config.preSharedKey != null) {
                            profile.type = Profile.Type.WPAPSK;
                        }
                    } else {
                        profile.setType(eapType);
                    }
                    // Only Status.DISABLED clears the enabled flag. CURRENT and ENABLED both leave
                    // it as it is.
                    if (config.status == WifiConfiguration.Status.DISABLED) {
                        profile.enabled = 0;
                    }
                    profileEntries.add(profile);
                }

            }
        }
        return profileEntries;
    }

    /**
     * Adds the specified profile configuration in Wi-Fi devices.
     *
     * @param profile - the profile information that needs to be added
     *
     * @return status code indicating the result of this operation
     */
    public int addProfile(Profile profile) {

        int status = 300;
        try {
            int networkId = 0;

            switch (profile.getType()) {
                case OPEN:
                    networkId = addOpenProfile(profile);
                    break;
                case WEP:
                case WPAPSK:
                    networkId = addWepProfile(profile);
                    break;
                case EAPPEAP:
                case EAPTTLS:
                case EAPTLS:
                    networkId = addWpaProfile(profile);
                    break;
                case PASSPOINT:
                    networkId = addPasspointProfile(profile);
                    break;
                default:
                    break;
            }

            // The cache is updated and saved only after the network was added. Status 300 means
            // success and 308 means the add failed.
            if (networkId > -1) {
                profileCache.addProfile(profile, networkId);
                profileCache.save();
                status = 300;

            } else {
                status = 308;
            }

        } catch (ProfileException ex) {
            status = ex.errorCode;
        }
        return status;
    }

    /**
     * Build the profile configuration from the specified profile object
     *
     * @param profile - the profile information that needs to be added
     *
     * @return platform specific object for adding the profile through its WifiManager
     *
     */
    public final WifiConfiguration buildOpenConfiguration(Profile profile) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoteSsid(profile.getSsid());
        config.hiddenSSID = profile.isIsHidden();
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    /**
     * Adds the specified profile configuration for an open wireless profile
     *
     * @return the network ID for this profile
     *
     * @throws ProfileException - protocol agnostic exception based on WifiManager's
     *  WifiException
     */
    public int addOpenProfile(Profile profile) throws ProfileException {
        WifiConfiguration config = buildOpenConfiguration(profile);
        return addNetwork(config);
    }

    /**
     * Update the specified open profile configuration against the specified network
     * ID. The profile configuration for the specified profile should have been added
     * successfully and it is obtained from Android OS.
     *
     * @param profile - the profile information that needs to be updated
     * @param networkId - the network ID for the profile
     *
     * @return the network ID for this profile
     *
     * @throws ProfileException - protocol agnostic exception based on WifiManager's
     * WifiException
     */
    public int updateOpenProfile(Profile profile, int networkId) throws ProfileException {
        WifiConfiguration config = buildOpenConfiguration(profile);
        config.networkId = networkId;
        return updateNetwork(config);
    }

    /**
     * Build the profile configuration from the specified profile object
     *
     * @param profile - the profile information that needs to be added
     *
     * @return platform specific object for adding the profile through its WifiManager
     *
     */
    public final WifiConfiguration buildWepConfiguration(Profile profile) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoteSsid(profile.getSsid());
        config.hiddenSSID = profile.isIsHidden();
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK, true);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP, true);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP, true);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40, true);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104, true);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP, true);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP, true);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN, true);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA, true);
        // The password is wrapped in double quotes by the same helper used for the SSID.
        config.preSharedKey = quoteSsid(profile.getPassword());
        return config;
    }

    /**
     * Adds the specified profile configuration for an WEP wireless profile
     *
     * @return the network ID for this profile
     *
     * @throws ProfileException - protocol agnostic exception based on WifiManager's
     * WifiException
     */
    public int addWepProfile(Profile profile) throws ProfileException {
        WifiConfiguration config = buildWepConfiguration(profile);
        return addNetwork(config);
    }

    /**
     * Update the specified WEP profile configuration against the specified network
     * ID. The profile configuration for the specified profile should have been added
     * successfully and it is obtained from Android OS.
     *
     * @param profile - the profile information that needs to be updated
     * @param networkId - the network ID for the profile
     *
     * @return the network ID for this profile
     *
     * @throws ProfileException - protocol agnostic exception based on WifiManager's
     * WifiException
     */
    public int updateWepProfile(Profile profile, int networkId) throws ProfileException {
        WifiConfiguration config = buildWepConfiguration(profile);
        config.networkId = networkId;
        return updateNetwork(config);
    }

    /**
     * Build the profile configuration from the specified profile object
     *
     * @param profile - the profile information that needs to be added
     *
     * @return platform specific object for adding the profile through its WifiManager
     *
     */
    public final WifiConfiguration buildWpaConfiguration(Profile profile) throws ProfileException {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoteSsid(profile.getSsid());
        config.hiddenSSID = profile.isIsHidden();
        config.status = WifiConfiguration.Status.ENABLED;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.enterpriseConfig = buildEnterpriseConfiguration(profile);
        return config;
    }

    /**
     * Adds the specified profile configuration for an WPA/WPA2 wireless profile
     *
     * @return the network ID for this profile
     *
     * @throws ProfileException - protocol agnostic exception based on WifiManager's
     * WifiException
     */
    public int addWpaProfile(Profile profile) throws ProfileException {
        WifiConfiguration config = buildWpaConfiguration(profile);
        return addNetwork(config);
    }

    /**
     * Update the specified WPA profile configuration against the specified network
     * ID. The profile configuration for the specified profile should have been added
     * successfully and it is obtained from Android OS.
     *
     * @param profile - the profile information that needs to be updated
     * @param networkId - the network ID for the profile
     *
     * @return the network ID for this profile
     *
     * @throws ProfileException - protocol agnostic exception based on WifiManager's
     * WifiException
     */
    public int updateWpaProfile(Profile profile, int networkId) throws ProfileException {
        WifiConfiguration config = buildWpaConfiguration(profile);
        config.networkId = networkId;
        return updateNetwork(config);
    }

    /**
     * Build the profile configuration from the specified profile object
     *
     * @param profile - the profile information that needs to be added
     *
     * @return platform specific object for adding the profile through its WifiManager
     *
     */
    @SneakyThrows
    public final WifiConfiguration buildPasspointConfiguration(Profile profile) {
        WifiConfiguration config = new WifiConfiguration();

        // Passpoint needs API level 23, so below that this throws ProfileException 307 before any
        // field is set. @SneakyThrows lets the checked exception leave without a throws clause.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Timber.i("Passpoint configuration requires API level 23 or above");
            throw new ProfileException("Passpoint is not supported", 307);
        }

        config.status = WifiConfiguration.Status.ENABLED;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.FQDN = profile.getFqdn();
        config.providerFriendlyName = profile.getFriendlyName();
        config.roamingConsortiumIds = profile.getRoamingConsortiumOis();
        config.enterpriseConfig = buildPasspointEnterpriseConfiguration(profile);

        return config;
    }

    /**
     * Adds the specified profile configuration for an Hotspot 2.0 Passpoint profile
     *
     * Passpoint is supported by Android devices running Android 6.0 (API Level 23)
     * and above. This function throws PROFILE_NOT_SUPPORTED exception for API levels below 23.
     *
     * @return the network ID for this profile
     *
     * @throws ProfileException - protocol agnostic exception based on WifiManager's
     * WifiException
     */
    public int addPasspointProfile(Profile profile) throws ProfileException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Timber.i("Passpoint configuration requires API level 23 or above");
            throw new ProfileException("Passpoint is not supported", 307);
        }
        WifiConfiguration config = buildPasspointConfiguration(profile);
        return addNetwork(config);
    }

    /**
     * Update the specified Passpoint profile configuration against the specified network
     * ID. The profile configuration for the specified profile should have been added
     * successfully and it is obtained from Android OS.
     *
     * @param profile - the profile information that needs to be updated
     * @param networkId - the network ID for the profile
     *
     * @return the network ID for this profile
     *
     * @throws ProfileException - protocol agnostic exception based on WifiManager's
     * WifiException
     */
    public int updatePasspointProfile(Profile profile, int networkId) throws ProfileException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Timber.i("Passpoint configuration requires API level 23 or above");
            throw new ProfileException("Passpoint is not supported", 307);
        }
        WifiConfiguration config = buildPasspointConfiguration(profile);
        config.networkId = networkId;
        return updateNetwork(config);
    }

    /**
     * Remove the list of networks that matches the given passpoint profile.
     *
     * Passpoint is supported by Android devices running Android 6.0 (API Level 23)
     * and above. For API levels below 23 the not supported status is returned.
     *
     * @param fqdn - The FQDN of the passpoint profile.
     * @return the network operation status.
     */
    public int removePasspointNetworks(String fqdn) {
        // Status codes: 307 not supported, 312 no configured network has this FQDN, 300 at least
        // one was removed, 302 matches were found but none could be removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Timber.i("Passpoint configuration requires API level 23 or above");
            return 307;
        }
        List<WifiConfiguration> wificonfigurations = wifiManager.getConfiguredNetworks();
        if (wificonfigurations == null) {
            return 312; // network not found
        }
        int successCount = 0;
        boolean fqdnFound = false;
        for (WifiConfiguration config : wificonfigurations) {
            // A null fqdn never matches, because equals(null) is false, so the result is 312.
            if (config.FQDN != null && config.FQDN.equals(fqdn)) {
                fqdnFound = true;
                if (wifiManager.removeNetwork(config.networkId)) {
                    successCount++;
                }
            }
        }
        if (!fqdnFound) {
            return 312;
        }
        if (successCount > 0) {
            saveConfigIfNeeded();
            return 300;
        }
        return 302;
    }

    /**
     * {@link android.net.wifi.WifiConfiguration WifiConfiguration} class has a field called SSID.
     * The field value is the name of a network, which must be enclosed in double quotes.
     */
    public final String quoteSsid(String ssid) {
        // Plain string concatenation, so a null SSID becomes the six-character text "null" in
        // quotes.
        return "\"" + ssid + "\"";
    }

    /**
     * Saves the current configuration information on Android versions prior to 8.0 (API Level 26).
     */
    public final void saveConfigIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            wifiManager.saveConfiguration();
        }
    }

    /**
     * Builds a WifiEnterpriseConfig object from the give Profile object.
     *
     * @param profile - from which the WifiEnterpriseConfig object needs to be created
     * @return returns the instance of WifiEnterpriseInstance object for the specified profile
     */
    @SneakyThrows
    public WifiEnterpriseConfig buildEnterpriseConfiguration(Profile profile) throws ProfileException {
        try {
            int eapMethod = profile.getEapMethod();

            WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();

            try {
                enterpriseConfig.setEapMethod(eapMethod);
                enterpriseConfig.setPhase2Method(profile.getInnerAuth());
            } catch (IllegalArgumentException ie) {
                throw new ProfileException("Invalid EAP or Phase2 method", 309);
            }

            // Get username and password from local credential store if required else from
            // passed profile.
            boolean requiresLocalCredentials = profile.requiresLocalCredentials();
            String username = "";
            String password = "";
            String clientCertificate = null;
            String certificatePassword = null;

            // When the service supplies no credentials, username and password stay "" and the
            // certificate stays null. A TLS profile then fails in setClientCertificate with 310.
            if (requiresLocalCredentials) {
                //profile specifies that credentials must come from a service
                //so lets see if we have some to set in the WifiEnterpriseConfig...
                Credentials credentials = this.credentials.getCredentials();
                if (credentials != null) {
                    username = credentials.name;
                    password = credentials.password;
                    clientCertificate = credentials.certificate;
                    certificatePassword = credentials.getCertificatePassword();
                }
            } else {
                //profile defines credentials so lets get them here...
                username = profile.getUsername();
                password = profile.getPassword();
                clientCertificate = profile.getClientCertificate();
                certificatePassword = profile.getCertificatePassword();
            }

            // A blank password is never set, so any password already held by the config is left as
            // it is.
            if (!NetworkHelper.isBlank(password)) enterpriseConfig.setPassword(password);
            setIdentity(enterpriseConfig, profile, username);
            setClientCertificate(enterpriseConfig, eapMethod, clientCertificate, certificatePassword);
            setCaCertificate(enterpriseConfig, profile);
            setAltSubjectMatch(enterpriseConfig, profile);

            return enterpriseConfig;

        } catch (ProfileException pe) {
            throw pe;
        } catch (Exception e) {
            Timber.e("Error creating EAP profile: %1s", e.getLocalizedMessage());
            throw new ProfileException("Error creating EAP profile", 308);
        }
    }

    /**
     * Builds the WifiEnterpriseConfig object of a Passpoint profile, including its realm.
     *
     * @param profile - from which the WifiEnterpriseConfig object needs to be created
     * @return the WifiEnterpriseConfig object for the specified Passpoint profile
     */
    private WifiEnterpriseConfig buildPasspointEnterpriseConfiguration(Profile profile) throws ProfileException {
        try {
            WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Timber.i("Passpoint configuration requires API level 23 or above");
                throw new ProfileException("Passpoint is not supported", 307);
            }

            int eapMethod = profile.getEapMethod();

            try {
                enterpriseConfig.setEapMethod(eapMethod);
                enterpriseConfig.setPhase2Method(profile.getInnerAuth());
            } catch (IllegalArgumentException ie) {
                throw new ProfileException("Invalid EAP or Phase2 method", 309);
            }

            boolean requiresLocalCredentials = profile.requiresLocalCredentials();
            String username = "";
            String password = "";
            String clientCertificate = null;
            String certificatePassword = null;

            if (requiresLocalCredentials) {
                Credentials credentials = this.credentials.getCredentials();
                if (credentials != null) {
                    username = credentials.name;
                    password = credentials.password;
                    clientCertificate = credentials.certificate;
                    certificatePassword = credentials.getCertificatePassword();
                }
            } else {
                username = profile.getUsername();
                password = profile.getPassword();
                clientCertificate = profile.getClientCertificate();
                certificatePassword = profile.getCertificatePassword();
            }

            if (!NetworkHelper.isBlank(password)) enterpriseConfig.setPassword(password);
            setIdentity(enterpriseConfig, profile, username);
            setClientCertificate(enterpriseConfig, eapMethod, clientCertificate, certificatePassword);
            setCaCertificate(enterpriseConfig, profile);
            setAltSubjectMatch(enterpriseConfig, profile);
            enterpriseConfig.setRealm(profile.getRealm());

            return enterpriseConfig;

        } catch (ProfileException pe) {
            throw pe;
        } catch (Exception e) {
            Timber.e("Error creating passpoint profile: %1s", e.getLocalizedMessage());
            throw new ProfileException("Error creating passpoint profile", 308);
        }
    }

    /**
     * Sets the Altsubject field on the network if the profile defines at least one trusted server name and
     * the current platform version is 24 or greater.
     */
    public final void setAltSubjectMatch(WifiEnterpriseConfig enterpriseConfig, Profile profile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<String> serverNames = profile.getTrustedServerNames();
            if (serverNames != null && !serverNames.isEmpty()) {
                // Names are joined with ';'. For example, ["a.example", "b.example"] becomes
                // "a.example;b.example". Below API level 24, or with a null or empty list, nothing
                // is set.
                String namesString = TextUtils.join(";", serverNames);
                enterpriseConfig.setAltSubjectMatch(namesString);
            }
        }
    }

    public final void setIdentity(WifiEnterpriseConfig config, Profile profile, String username) {
        int eapMethod = profile.getEapMethod();

        // SIM, AKA and AKA' get both the identity and the outer identity cleared. PWD keeps the
        // username but has no outer identity.
        if (eapMethod == WifiEnterpriseConfig.Eap.SIM ||
                eapMethod == WifiEnterpriseConfig.Eap.AKA ||
                eapMethod == WifiEnterpriseConfig.Eap.AKA_PRIME) { // No identity or outer identity
            config.setIdentity("");
            config.setAnonymousIdentity("");
        } else {
            config.setIdentity(username);
            if (eapMethod != WifiEnterpriseConfig.Eap.PWD) {
                config.setAnonymousIdentity(profile.getAnonymousIdentity());
            } else {    // no outer identity
                config.setAnonymousIdentity("");
            }
        }
    }


    /**
     * Sets the client certificate on the specified WifiEnterpriseConfig object.
     */
    public final void setClientCertificate(WifiEnterpriseConfig enterpriseConfig,
                                      int eapMethod,
                                      String userCertificate,
                                      String certificatePassword) throws ProfileException {

        if (eapMethod == WifiEnterpriseConfig.Eap.TLS) {
            if (NetworkHelper.isBlank(userCertificate)) {
                throw new ProfileException("User certificate is null or empty", 310);
            }

            try {
                Pair<PrivateKey, List<X509Certificate>> pkcs12Cert = parsePkcs12Certificate(userCertificate, certificatePassword);

                // Below API level 26 only the first certificate of the chain is installed with the
                // key. From 26 on, the whole chain is passed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    enterpriseConfig.setClientKeyEntry(pkcs12Cert.first, pkcs12Cert.second.get(0));
                } else {
                    enterpriseConfig.setClientKeyEntryWithCertificateChain(pkcs12Cert.first,
                            pkcs12Cert.second.toArray(new X509Certificate[] {}));
                }

            } catch (IllegalArgumentException e) {
                throw new ProfileException("Invalid user key or certificate", 310);
            }
        }
    }

    /**
     * Parses the certificate from its string (base64 encoded) format to platform specific certificate
     * object.
     *
     * @throws IllegalArgumentException if the certificate cannot be parsed
     */
    public Pair<PrivateKey, List<X509Certificate>> parsePkcs12Certificate(String pkcs12_b64base_certificate,
                                                                          String certificatePassword
    ) {
        try {
            // A null password is used as an empty char array when loading the keystore.
            final char[] pwUTF8 = (certificatePassword != null ? certificatePassword.toCharArray() : "".toCharArray());
            byte[] pkcs12Buff = Base64.decode(pkcs12_b64base_certificate, Base64.DEFAULT);

            // parse key and any possibly chained certificates
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ByteArrayInputStream bais = new ByteArrayInputStream(pkcs12Buff);
            ks.load(bais, pwUTF8);
            bais.close();
            // Exactly one entry is accepted. An empty keystore or one with several aliases fails
            // with IOException, which becomes IllegalArgumentException below.
            if (ks.size() != 1) {
                // We expect the keystore to contain only one key
                throw new IOException("Unexpected key size: " + ks.size());
            }
            String alias = ks.aliases().nextElement();
            if (alias == null) {
                throw new IOException("No alias found");
            }
            // The key is read with a null password.
            PrivateKey key = (PrivateKey) ks.getKey(alias, null);
            Certificate[] certs = ks.getCertificateChain(alias);
            List<X509Certificate> certChain = null;
            if (certs != null) {
                certChain = new ArrayList<X509Certificate>();
                for (Certificate cert : certs) {
                    if (!(cert instanceof X509Certificate)) {
                        // Only X509 certificates are supported
                        throw new IOException("Unexpected certificate type: " + cert.getClass());
                    }
                    certChain.add((X509Certificate) cert);
                }
            }

            return new Pair<>(key, certChain);

        } catch (Exception e) {
            Timber.e("Unable to parse the PKCS12 User Certificate: %s", e.getLocalizedMessage());
            throw new IllegalArgumentException("Unable to parse the PKCS12 User Certificate");
        }
    }

    /**
     * Sets the server certificate on the specified WifiEnterpriseConfig object.
     */
    public final void setCaCertificate(WifiEnterpriseConfig enterpriseConfig, Profile profile) throws ProfileException {
        try {
            // From API level 24 the list of server certificates is used. Below that, only the
            // single server certificate is set. An IllegalArgumentException from either call
            // becomes 311.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                enterpriseConfig.setCaCertificates(profile.getServerCertificates());
            } else {
                enterpriseConfig.setCaCertificate(profile.getServerCertificate());
            }
        } catch (IllegalArgumentException e) {
            throw new ProfileException("Invalid server certificate", 311);
        }
    }


    /**
     * Adds the specified profile configuration for an wireless profile
     *
     * @return the network ID for this profile.
     *
     * @throws ProfileException - if the profile is not added successfully.
     */
    public final int addNetwork(WifiConfiguration config) throws ProfileException {
        int networkId = -1;
        // Any exception thrown by WifiManager is handled like a -1 return, so every failure ends
        // in ProfileException 308.
        try {
            networkId = wifiManager.addNetwork(config);
        } catch (Exception e) {
            // a failure is reported below through the -1 network ID
        }
        if (networkId != -1) {
            // The configuration is saved before the network is enabled. The false argument enables
            // it without disabling the other networks.
            saveConfigIfNeeded();
            wifiManager.enableNetwork(networkId, false);
        } else {
            throw new ProfileException("Unable to add profile", 308);
        }
        return networkId;
    }

    // Unlike addNetwork, a failure here returns -1 without throwing. updateProfile maps that to
    // 302.
    public final int updateNetwork(WifiConfiguration config) {
        int networkId = -1;
        try {
            networkId = wifiManager.updateNetwork(config);
        } catch (Exception ignore) {
            // a failure is reported through the -1 network ID
        }
        if (networkId != -1) {
            saveConfigIfNeeded();
            wifiManager.enableNetwork(networkId, false);
        }
        return networkId;
    }

    /**
     * Removes from the device the networks of all the profiles in the cache. Entries whose
     * networks are removed, or that have no configured network, are dropped from the cache.
     *
     * @return SdProfileUpdateResponse containing the information about the status
     * of all the profiles that are present in the cache.
     */
    public SdProfileUpdateResponse applyCachedProfiles() {

        SdProfileUpdateResponse response;

        // The original radio state is recorded before enableWifi so that it can be restored at the
        // end.
        boolean isWifiOriginallyOn = wifiManager.isWifiEnabled();

        if (isWifiChangeAllowed()) {

            if (enableWifi()) {
                ArrayList<ProfileEntry> entries = profileCache.profiles;
                ArrayList<ProfileEntry> entriesToDelete = new ArrayList<>();

                response = new SdProfileUpdateResponse();

                for (ProfileEntry entry : entries) {
                    // The device list is read again for each entry, because earlier removals in
                    // this loop change it.
                    if (hasMatchingEntry(entry, getConfiguredEntries())) {
                        int status;

                        if (entry.type == Profile.Type.PASSPOINT) {
                            status = removePasspointNetworks(entry.identifier);
                        } else {
                            status = removeNetworksBySsid(entry.identifier);
                        }

                        // Only a successful removal (300) drops the entry. Failed entries stay
                        // cached so a later call can try again.
                        if (status == 300) {
                            entriesToDelete.add(entry);
                        }

                        // 202: delete action
                        response.addProfileStatus(entry.identifier, entry.name,
                                entry.type, entry.getLastUpdated(),
                                202, status);
                    } else {
                            // An entry with no configured network on the device is dropped from
                            // the cache without being reported.
                            entriesToDelete.add(entry);
                    }
                }

                // Deletions are collected first and removed after the loop, so the cache list is
                // not changed while it is being iterated.
                profileCache.profiles.removeAll(entriesToDelete);
                profileCache.save();

                if (!isWifiOriginallyOn) {
                    disableWifi();
                }

            } else {
                // 2010: the Wi-Fi adapter could not be turned on
                response = buildFailureResponse(202, 2010);
            }

        } else {
            profileCache.clearAll();
            // 2008: changing the Wi-Fi state is not allowed for this app
            response = buildFailureResponse(202, 2008);
        }

        return response;
    }

    /**
     * Called when the policy suppresses profile installation on this device: the profiles that
     * were installed are removed again.
     */
    public void onInstallationSuppressed() {
        applyCachedProfiles();
    }

    /**
     * Builds a response that reports every cached entry as not updated, together with the
     * given profile manager status.
     *
     * @param action - the action that was taken for the profile.
     * @param profileMgrStatus - the status of the device WiFi.
     *
     * @return SdProfileUpdateResponse object with status for all cached entries.
     */
    public SdProfileUpdateResponse buildFailureResponse(int action, int profileMgrStatus) {

        SdProfileUpdateResponse response = new SdProfileUpdateResponse();
        response.profileMgrStatus = profileMgrStatus;

        for (ProfileEntry entry : profileCache.profiles) {
            response.addProfileStatus(entry.identifier,
                    entry.name,
                    entry.type,
                    entry.getLastUpdated(),
                    action,
                    301);
        }

        return response;
    }


    /**
     * Syncs up the list of profiles specified in the profile XML file.
     *
     * @param profiles - the list of profiles that are pushed by the policy. This should be obtained
     *        by downloading the profile XML file and parsing it to the profiles object.
     * @param forceUpdateCall - if set to true, this will force to update all the profiles received
     *        in the profiles object.
     *
     * @return the status of how the profiles were updated on the device.
     */
    public SdProfileUpdateResponse syncProfiles(Profiles profiles, boolean forceUpdateCall) {

        SdProfileUpdateResponse response;

        // The original radio state is recorded before enableWifi so that it can be restored at the
        // end.
        boolean setWifiOn = wifiManager.isWifiEnabled();

        // The radio is turned on before the permission check, and it is switched back off at the
        // end in both cases.
        if (enableWifi()) {
            ArrayList<ProfileEntry> configuredEntries = getConfiguredEntries();

            response = new SdProfileUpdateResponse();

            if (isWifiChangeAllowed()) {
                SdProfileStatus profileStatus;

                for (Profile profile : profiles.getProfiles()) {
                    ProfileEntry cachedEntry = profileCache.findEntry(profile.getType(), profile.getIdentifier());

                    // Actions: 200 add, 201 update, 203 remove the old profile and add the new one
                    if (cachedEntry != null) {
                        boolean foundConfiguredEntry = findMatchingEntry(cachedEntry, configuredEntries) != null;

                        if (foundConfiguredEntry) {
                            // An unchanged profile, one not newer than the cache and not forced,
                            // is reapplied only if its configured network is disabled. Otherwise
                            // it is reported below as 201/301.
                            if (!forceUpdateCall && (profile.getLastUpdated() <= cachedEntry.getLastUpdated())) {
                                ProfileEntry entry = findMatchingEntry(cachedEntry, configuredEntries);

                                // Update the profile only if the configured entry is missing or disabled.
                                if (entry == null || entry.enabled == 0) {
                                    profileStatus = buildProfileStatus(201, profile, cachedEntry);
                                } else {
                                    profileStatus = null;
                                }
                            } else {
                                profileStatus = buildProfileStatus(201, profile, cachedEntry);
                            }

                        } else {
                            // The network tracked in the cache is gone. If the device holds a
                            // network with the same identifier and a matching security type, the
                            // cache entry is dropped and the network is removed and added again
                            // (203). Otherwise the profile is added (200).
                            if (findEntryForProfile(profile, configuredEntries) == null) {
                                profileStatus = buildProfileStatus(200, profile, cachedEntry);
                            } else {
                                profileCache.removeProfile(cachedEntry.type, cachedEntry.identifier);
                                profileStatus = buildProfileStatus(203, profile, null);
                            }
                        }

                    } else {
                        if (findEntryForProfile(profile, configuredEntries) == null) {
                            profileStatus = buildProfileStatus(200, profile, null);
                        } else {
                            // A profile that is not cached but is already on the device is
                            // replaced (203) rather than added, so no duplicate network is
                            // created.
                            profileStatus = buildProfileStatus(203, profile, null);
                        }
                    }

                    // When an update or a remove-and-add failed for a profile that is still
                    // configured on the device, the configured entry is reported instead.
                    if (profileStatus != null) {
                        // A failed update or replace (302) is reported with the name and type of
                        // the network still configured on the device.
                        if (profileStatus.getActionResult() == 302 &&
                                (profileStatus.getAction() == 201 || profileStatus.getAction() == 203)) {

                            ProfileEntry matchingEntry = findEntryForProfile(profile, configuredEntries);
                            if (matchingEntry != null) {
                                profileStatus = new SdProfileStatus(matchingEntry.identifier,
                                        matchingEntry.name, matchingEntry.type,
                                        matchingEntry.getLastUpdated(), 201,
                                        302);
                            }
                        }
                    } else {
                        // The profile was skipped because it is unchanged and its network is enabled.
                        profileStatus = new SdProfileStatus(profile.getIdentifier(), profile.getName(),
                                profile.getType(), profile.getLastUpdated(), 201,
                                301);
                    }

                    response.getProfileStatuses().add(profileStatus);
                }

                ArrayList<ProfileEntry> entriesToDelete = new ArrayList<>();
                // The device list is read again because the first pass added, updated and removed
                // networks.
                configuredEntries = getConfiguredEntries();

                for (ProfileEntry cachedEntry : profileCache.profiles) {
                    // Cached entries whose profile is no longer in the policy are collected first,
                    // then removed from the device in the next loop.
                    Profile profile = profiles.findCachedProfileInPolicy(cachedEntry);

                    if (profile == null) {
                        entriesToDelete.add(cachedEntry);
                    }
                }

                for (ProfileEntry cachedEntry : entriesToDelete) {

                    boolean foundCachedEntry = hasMatchingEntry(cachedEntry, configuredEntries);

                    if (foundCachedEntry) {
                        int status;

                        if (cachedEntry != null) {

                            if (cachedEntry.type == Profile.Type.PASSPOINT) {
                                status = removePasspointNetworks(cachedEntry.identifier);
                            } else {
                                status = removeNetworksBySsid(cachedEntry.identifier);
                            }

                            // The cache entry is removed and saved only when the device removal
                            // succeeded. Otherwise it stays and is reported with its status.
                            if (status == 300) {
                                profileCache.removeProfile(cachedEntry.type, cachedEntry.identifier);
                                profileCache.save();
                            }

                        } else {
                            status = 301;
                        }

                        profileStatus = new SdProfileStatus(cachedEntry.identifier,
                                cachedEntry.name, cachedEntry.type, cachedEntry.getLastUpdated(),
                                202, status);

                        response.getProfileStatuses().add(profileStatus);

                    } else {
                        // An entry that has no network on the device is dropped from the cache
                        // without being reported.
                        profileCache.removeProfile(cachedEntry.type, cachedEntry.identifier);
                    }

                }
            } else {
                profileCache.clearAll();
                response = buildFailureResponse(201, 2008);
            }

            if (!setWifiOn) {
                disableWifi();
            }

        } else {
            response = buildFailureResponse(201, 2010);
        }

        return response;
    }

    /**
     * Applies the given action to a profile and builds the resulting status.
     *
     * @param action - what is the action taken on the profile.
     * @param profile - the profile object that contains the information.
     * @param cachedEntry - the profile entry that contains the information from the cache.
     *
     * @return SdProfileStatus object containing the status of the profile.
     */
    public final SdProfileStatus buildProfileStatus(int action, Profile profile, ProfileEntry cachedEntry) {

        int status;

        if (isSecurityTypeSupported(profile)) {

            // A profile that needs credentials from the device and has none gets 304 if it needs a
            // user certificate and 303 otherwise. Nothing is changed on the device.
            if (profile.requiresLocalCredentials() && !isCredentialSupplied(profile)) {
                // 304: no user certificate, 303: no credentials on the device
                status = profile.requiresUserCertificate() ? 304 : 303;
            } else {
                boolean keystoreAvailable = true;

                if (profile.requiresKeystore()) {
                    // Below API level 24 a keystore-backed profile is applied only when the
                    // keyguard is secure. Otherwise status 305 is returned.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        keystoreAvailable = (keyguardManager != null && keyguardManager.isKeyguardSecure());
                    }
                }

                if (keystoreAvailable) {

                    if (200 == action) {
                        status = addProfile(profile);
                    } else if (201 == action) {
                        // Action 201 reads cachedEntry.networkId, so callers pass a cached entry
                        // with every update.
                        status = updateProfile(profile, cachedEntry.networkId);
                    } else if (203 == action) {
                        // Remove the old profile and then add the new profile.

                        if (findEntryForProfile(profile, getConfiguredEntries()) != null) {
                            if (profile.getType() == Profile.Type.PASSPOINT) {
                                status = removePasspointNetworks(profile.getIdentifier());
                            } else {
                                status = removeNetworksBySsid(profile.getSsid());
                            }
                        } else {
                            // When no matching network is configured, status 301 is returned and
                            // the add is not attempted.
                            status = 301;
                        }

                        // The old cache entry is dropped only after the old network was removed.
                        // If the add then fails, the next sync sees no cache entry and adds the
                        // profile.
                        if (status == 300) {
                            // In case either old or new profile failed, then this will remove the old profile from the cache,
                            // so next time sync operation is attempted it will be ADDED.
                            profileCache.removeProfile(profile.getType(), profile.getIdentifier());
                        }

                        if (status == 300) {
                            status = addProfile(profile);
                        }

                    } else {
                        status = 301;
                    }
                } else {
                    // 305: the keyguard is not secure
                    status = 305;
                }

            }
        } else {
            // 306: the security type is not supported
            status = 306;
        }

        return new SdProfileStatus(profile.getIdentifier(), profile.getName(), profile.getType(),
                profile.getLastUpdated(), action, status);
    }

    /**
     * Checks if the device supports the security type specified by the profile.
     *
     * @param profile - the profile containing the security type.
     *
     * @return true if the Android OS supports the profile configuration.
     */
    public boolean isSecurityTypeSupported(Profile profile) {
        // PEAP and TTLS are not listed, so they get 306. Passpoint is supported only with SIM or
        // TLS as the EAP type.
        switch (profile.getType()) {
            case OPEN:
            case WEP:
            case WPAPSK:
            case EAPTLS:
                return true;
            case PASSPOINT: {
                if (profile.getEapSettings() != null && profile.getEapSettings().getSupportedEapType() != null) {
                    switch (profile.getEapSettings().getSupportedEapType()) {
                        case SIM:
                        case EAPTLS:
                            return true;
                    }
                }
            }
            break;
        }
        return false;
    }

    /**
     * Check if the credentials exist locally on the device that is required to
     * install the profile.
     *
     * @param profile - the information from the profile on what credentials are
     *        required for installing the profile.
     *
     * @return true if the device that is required to install the profile is available.
     *         false otherwise.
     */
    public boolean isCredentialSupplied(Profile profile) {

        boolean isSupplied = false;
        // Without loaded credentials every type, even OPEN, counts as not supplied.
        Credentials credentials = this.credentials.loadCredentials();

        if (credentials != null) {

            switch (profile.getType()) {
                case OPEN:
                    isSupplied = true;
                    break;
                case EAPTTLS:
                case WPAPSK:
                case WEP: {
                    isSupplied = this.credentials.hasCredentials();
                }
                break;
                case PASSPOINT: {
                    if (profile.getEapSettings() != null && profile.getEapSettings().getSupportedEapType() != null) {
                        switch (profile.getEapSettings().getSupportedEapType()) {
                            case SIM:
                                isSupplied = this.credentials.hasCredentials();
                                break;
                            case EAPTLS:
                                isSupplied = this.credentials.hasCertificate();
                                break;
                        }
                    }
                }
                break;
                case EAPTLS:
                    isSupplied = this.credentials.hasCertificate();
                    break;
            }
        }
        return isSupplied;
    }

    /**
     * Find the configured entry from the device configuration for the given cached entry.
     *
     * @param cachedEntry - the profile entry obtained from the local cache.
     * @param configuredEntries - the list of profiles configured in the device.
     *
     * @return profile entry that is configured on the device. null otherwise.
     */
    public final ProfileEntry findMatchingEntry(ProfileEntry cachedEntry,
                                           ArrayList<ProfileEntry> configuredEntries) {
        ProfileEntry matchingEntry = null;

        for (ProfileEntry configuredEntry : configuredEntries) {
            // Only the first configured entry whose identifier is equal and whose security type
            // matches is returned.
            if (configuredEntry.identifier.contentEquals(cachedEntry.identifier) &&
                    configuredEntry.type.securityMatches(cachedEntry.type)) {
                matchingEntry = configuredEntry;
                break;
            }
        }
        return matchingEntry;
    }

    /**
     * Find the configured entry for a given profile.
     *
     * @param profile - the profile object defined in the policy.
     * @param configuredEntries - the list of configured entries.
     *
     * @return the configured entry that matches the given profile.
     * null otherwise.
     */
    public final ProfileEntry findEntryForProfile(Profile profile, ArrayList<ProfileEntry> configuredEntries) {
        for (ProfileEntry configuredEntry : configuredEntries) {
            if (configuredEntry.identifier.contentEquals(profile.getIdentifier()) && configuredEntry.type.securityMatches(profile.getType())) {
                return configuredEntry;
            }
        }
        return null;
    }

    /**
     * Check if the given cached entry has a matching configured entry.
     *
     * @param cachedEntry - the entry obtained from the local cache.
     * @param configuredEntries - the configured entry obtained from the device.
     *
     * @return true if the cached entry has a corresponding configured entry. false otherwise.
     */
    public final boolean hasMatchingEntry(ProfileEntry cachedEntry, ArrayList<ProfileEntry> configuredEntries) {
        return findMatchingEntry(cachedEntry, configuredEntries) != null;
    }

    /**
     * Updated the profile.
     *
     * @param profile - the policy defined profile.
     * @param networkId - the configured network ID.
     *
     * @return the status of updating the profile.
     */
    private int updateProfile(Profile profile, int networkId) {

        int status;
        try {
            switch (profile.getType()) {
                case OPEN:
                    networkId = updateOpenProfile(profile, networkId);
                    break;
                case WEP:
                case WPAPSK:
                    networkId = updateWepProfile(profile, networkId);
                    break;
                case EAPPEAP:
                case EAPTTLS:
                case EAPTLS:
                    networkId = updateWpaProfile(profile, networkId);
                    break;
                case PASSPOINT:
                    networkId = updatePasspointProfile(profile, networkId);
                    break;
                default:
                    // An unknown type is handled like a failed update and gives 302.
                    networkId = -1;
                    break;
            }

            if (networkId > -1) {
                profileCache.addProfile(profile, networkId);
                profileCache.save();
                status = 300;
            } else {
                status = 302;
            }

        } catch (ProfileException ex) {
            status = ex.errorCode;
        }
        return status;
    }

    /**
     * Remove the list of networks that matches the given SSID.
     *
     * @param ssid - the SSID of the Open or WPA/WEP that needs to be removed.
     * @return the network operation status.
     */
    public int removeNetworksBySsid(String ssid) {
        List<WifiConfiguration> wificonfigurations = wifiManager.getConfiguredNetworks();

        int successCount = 0;

        if (wificonfigurations != null) {
            for (WifiConfiguration config : wificonfigurations) {
                String configSsid = NetworkHelper.stripQuotes(config.SSID);
                // Device SSIDs are compared without their quotes. Every matching network is
                // removed, not just the first.
                if (configSsid != null && configSsid.equals(ssid)) {
                    if (wifiManager.removeNetwork(config.networkId)) {
                        successCount++;
                    }
                }
            }
            if (successCount > 0) {
                saveConfigIfNeeded();
            }
        }

        // 300 if at least one network was removed, 302 otherwise, including when the list of
        // configured networks is null.
        if (successCount > 0) {
            return 300;
        } else {
            return 302;
        }
    }

    /**
     * Broadcasts the given profile update response to the notification receiver of the
     * calling application package.
     *
     * @param response - the profile update to be sent.
     */
    public void broadcastResponse(SdProfileUpdateResponse response) {
        String packageName = context.getPackageName();
        Intent profileUpdateIntent = new Intent();
        profileUpdateIntent.setAction(packageName + ".background_profile_update_complete");
        // The explicit component limits delivery to this one receiver in the app's own package.
        profileUpdateIntent.setComponent(new ComponentName(packageName, "com.velvitia.profilemanager.SdProfileMgrNotificationReceiver"));

        Bundle bundle = new Bundle();
        bundle.putParcelable("profile_update_response", response);
        profileUpdateIntent.putExtra("profile_update_status", bundle);

        context.sendBroadcast(profileUpdateIntent);
    }

}
