package com.velvitia.profilemanager;

import timber.log.Timber;

import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.Keep;

import com.velvitia.profilemanager.SdProfileManagerConstants.CredentialStorageResult;
import com.velvitia.profilemanager.SdProfileManagerConstants.ProfileMgrStatus;
import com.velvitia.profilemanager.SdProfileManagerConstants.ProfileUpdateType;
import com.velvitia.profilemanager.threading.TaskRunner;
import com.velvitia.profilemanager.net.AppConfig;
import com.velvitia.profilemanager.net.NetworkHelper;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.velvitia.profilemanager.storage.CredentialStore;
import com.velvitia.profilemanager.crypto.CryptoHelper;
import com.velvitia.profilemanager.provider2.ServiceProvider;
import com.velvitia.profilemanager.provider2.RepositoryProvider;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton entry point providing access to the profile manager.
 */
public class SdProfileManager {

    /**
     * Build type of the client application.
     */
    @Keep
    public enum BuildType {
        /**
         * Not set
         */
        NOT_SET("not_set"),

        /**
         * Alpha version
         */
        ALPHA("alpha"),

        /**
         * Beta version
         */
        BETA("beta"),

        /**
         * Live version
         */
        LIVE("live");

        public final String value;

        BuildType(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        /**
         * Looks up by the lowercase string value, not the enum name; for example "beta" gives BETA
         * while "BETA" throws IllegalArgumentException.
         */
        public static BuildType fromValue(String v) {
            BuildType c = CONSTANTS.get(v);
            if (c == null) {
                throw new IllegalArgumentException(v);
            } else {
                return c;
            }
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Filled in the static block below, which runs after all constants exist, so every value
         * is present before fromValue can be called.
         */
        public static final Map<String, BuildType> CONSTANTS = new HashMap<>();

        static {
            for (BuildType c : values()) {
                CONSTANTS.put(c.value, c);
            }
        }
    }

    /**
     * Lazily created with double-checked locking; the field is not volatile.
     */
    public static SdProfileManager instance = null;
    /**
     * Set only by initialize; most public calls return null, false or a not-initialized code until
     * it is true.
     */
    public boolean initialized = false;

    /**
     * Returns the default profile manager instance.
     *
     * @return the default Profile Manager.
     */
    @Keep
    public static SdProfileManager sdProfileManager() {
        if (instance == null) {
            synchronized (SdProfileManager.class) {
                if (instance == null) {
                    instance = new SdProfileManager();
                }
            }
        }

        return instance;
    }

    /**
     * Requests that any policy updates are immediately checked for.
     *
     * @param listener A callback for return the outcome of this call.
     */
    @Keep
    public void checkForPolicyUpdates(final ProfileUpdateListener listener) {
        // The false flag is the only difference from updateAllProfiles, which passes true.
        final ProfileUpdateTask task = new ProfileUpdateTask(this, false, listener);
        TaskRunner.submitTask(task, NetworkHelper.getExecutor());
    }

    /**
     * Get the current policy group used for profile updates.
     *
     * @return The policy group, or null if one has not been set.
     */
    @Keep
    public String getPolicyGroup() {
        String policyGroup = null;
        if (initialized) {
            policyGroup = ServiceProvider.getService().preferences.getString("key_policygroup", null);
        }
        return policyGroup;
    }

    /**
     * Returns the current policy parameters.
     *
     * @return The current policy parameters.
     */
    @Keep
    public SdPolicyParameters getPolicyParameters() {
        SdPolicyParameters policyParameters = null;
        if (initialized) {
            policyParameters = new SdPolicyParameters(NetworkHelper.getPreferences());
        }
        return policyParameters;
    }

    /**
     * Check if credentials have been stored.
     *
     * @return true if credentials are present.
     */
    @Keep
    public boolean hasUserCredentials() {
        final boolean hasUserCredentials = initialized && (ServiceProvider.getService().loadCredentials() != null);
        return hasUserCredentials;
    }

    /**
     * Initialises the profile manager subsystem.
     *
     * @param serverUrl - the URL for the profile update server.
     * @param apiKey - a valid API key.
     * @param client - version string for the client app version.
     * @param buildType - Indicates which build type (alpha, beta, live) the client application is.
     * @return true if successful, false otherwise.
     */
    @Keep
    public boolean initialize(final String serverUrl, final String apiKey, final String client, final SdProfileManager.BuildType buildType) {
        return initialize(serverUrl, apiKey, client, buildType, SdProfileManagerConstants.DEFAULT_BASE_URL);
    }

    /**
     * Initialises the profile manager subsystem.
     *
     * @param serverUrl - the URL for the profile update server.
     * @param apiKey - a valid API key.
     * @param client - version string for the client app version.
     * @param buildType - Indicates which build type (alpha, beta, live) the client application is.
     * @param baseUrl - base URL; a trailing slash is removed.
     * @return true if successful, false otherwise.
     */
    @Keep
    public boolean initialize(final String serverUrl, final String apiKey, final String client, final SdProfileManager.BuildType buildType, final String baseUrl) {
        try {
            AppConfig.getInstance().serverUrl = serverUrl;
            AppConfig.getInstance().apiKey = apiKey;
            AppConfig.getInstance().clientId = client;
            AppConfig.getInstance().buildType = buildType;
            if(baseUrl.endsWith("/")) {
                NetworkHelper.baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            } else {
                NetworkHelper.baseUrl = baseUrl;
            }

            // Reached only if every assignment succeeded; a null baseUrl throws at endsWith, so
            // the call returns false.
            initialized = true;
        } catch (Exception ex) {
            Timber.e("Initialization failed: %s", ex.getLocalizedMessage());
            initialized = false;
        }

        return initialized;
    }

    /**
     * Checks if profile installation is enabled.
     *
     * @return true if profile installation is enabled, false otherwise.
     */
    @Keep
    public boolean isProfileInstallationEnabled() {
        boolean installationEnabled = false;
        if (initialized) {
            final SharedPreferences repoPrefs = RepositoryProvider.getRepository().preferences;
            // Missing repository preferences count as enabled; otherwise 10100 is the stored state
            // that means enabled, and it is also the default when unset.
            installationEnabled = (repoPrefs == null ||
                repoPrefs.getInt("profile_installation_state", 10100) == 10100);
        }
        return installationEnabled;
    }

    /**
     * Removes all existing profiles from the device.
     *
     * @param listener A callback for return the outcome of this call.
     */
    @Keep
    public void removeAllProfiles(final ProfileUpdateListener listener) {
        TaskRunner.submitTask(new TaskRunner.BackgroundTask() {
            @Override
            public void run() {
                SdProfileUpdateResponse response;
                // Runs on the network executor; a not-initialized call still produces a response
                // so the listener is always answered.
                if (!initialized) {
                    response = new SdProfileUpdateResponse(ProfileMgrStatus.STATUS_SDK_NOT_INITIALIZED);
                } else {
                    response = NetworkHelper.getService().applyCachedProfiles();
                }

                response.requestType = ProfileUpdateType.REQUEST_REMOVE_ALL_PROFILES;

                // Without a listener the result is broadcast instead, but only when initialized;
                // with one it is delivered on the main thread.
                if (listener == null) {
                    if (initialized) {
                        NetworkHelper.getService().broadcastResponse(response);
                    }
                } else {
                    final SdProfileUpdateResponse finalResponse = response;
                    TaskRunner.postToMainThread(new TaskRunner.MainThreadTask() {
                        @Override
                        public void run() {
                            listener.onProfileUpdateResponse(finalResponse);
                        }
                    });
                }
            }
        }, NetworkHelper.getExecutor());
    }

    /**
     * Removes stored user credentials.
     *
     * @return true if credentials have been removed, false otherwise (not initialized).
     */
    @Keep
    public boolean removeUserCredentials() {
        boolean success = false;
        if (initialized) {
            ServiceProvider.getService().clearCredentials();
            success = true;
        }
        return success;
    }

    /**
     * Suspends background policy updates.
     *
     * @return true if background updates are stopped, false otherwise.
     */
    @Keep
    public boolean stopBackgroundPolicyUpdates() {
        boolean stopped = false;
        if (initialized) {
            stopped = RepositoryProvider.getRepository().cancelBackgroundUpdate();
        }
        return stopped;
    }

    /**
     * Stores the specified credentials.
     *
     * @param username - the name of the current user.
     * @param password - the password of the current user.
     * @param certificate - a user certificate.
     * @param certPassword - an optional certificate password.
     * @param listener - callback to indicate the exit status of this call.
     */
    @Keep
    public void storeUserCredentials(final String username, final String password, final String certificate, final String certPassword, final CredentialStorageListener listener) {
        storeUserCredentials(username, password, certificate, certPassword, null, listener);
    }

    /**
     * Stores the specified credentials and policy group. Non-empty credential values are
     * encrypted before storage; nothing is written if the credentials are unchanged.
     *
     * @param username - the name of the current user.
     * @param password - the password of the current user.
     * @param certificate - a user certificate.
     * @param certPassword - an optional certificate password.
     * @param policyGroup - the policy group to be used for subsequent profile updates
     * @param listener - callback to indicate the exit status of this call.
     */
    @Keep
    public void storeUserCredentials(final String username, final String password, final String certificate, final String certPassword, final String policyGroup, final CredentialStorageListener listener) {
        // The values are captured before the task is queued so the background thread works on a
        // fixed snapshot.
        final Credentials updatedCredentials = new Credentials(username, password, certificate, certPassword, policyGroup);

        TaskRunner.submitTask(new TaskRunner.BackgroundTask() {
            @Override
            public void run() {
                int resultCode;
                if (!initialized) {
                    resultCode = CredentialStorageResult.ERROR_SDK_NOT_INITIALIZED;
                } else {
                    final CredentialStore service = ServiceProvider.getService();
                    Credentials encryptedCredentials = null;
                    String credentialsHash = null;
                    try {
                        // The fields are concatenated without separators and nulls become "null",
                        // so differently split values with the same joined text share a hash and
                        // are treated as unchanged.
                        final String combined = updatedCredentials.name + updatedCredentials.password
                            + updatedCredentials.certificate + updatedCredentials.certificatePassword + updatedCredentials.policyGroup;
                        credentialsHash = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                            .digest(combined.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
                    } catch (NoSuchAlgorithmException e) {
                    }

                    if (credentialsHash != null) {
                        final String storedHash = service.preferences.getString("key_hash", null);
                        // An unchanged hash skips encryption and writing entirely, and the
                        // listener receives CREDENTIALS_UNCHANGED.
                        if (storedHash != null && credentialsHash.contentEquals(storedHash)) {
                            resultCode = CredentialStorageResult.CREDENTIALS_UNCHANGED;
                        } else {
                            final CryptoHelper encryptor = new CryptoHelper(service.context);
                            final Credentials candidate = new Credentials();
                            try {
                                // Null or empty values are stored as given; only non-empty values
                                // pass through the encryptor. The policy group is never encrypted.
                                candidate.name = !StringUtils.isNullOrEmpty(updatedCredentials.name)
                                    ? encryptor.encrypt(updatedCredentials.name) : updatedCredentials.name;
                                candidate.password = !StringUtils.isNullOrEmpty(updatedCredentials.password)
                                    ? encryptor.encrypt(updatedCredentials.password) : updatedCredentials.password;
                                candidate.certificate = !StringUtils.isNullOrEmpty(updatedCredentials.certificate)
                                    ? encryptor.encrypt(updatedCredentials.certificate) : updatedCredentials.certificate;
                                candidate.certificatePassword = !StringUtils.isNullOrEmpty(updatedCredentials.getCertificatePassword())
                                    ? encryptor.encrypt(updatedCredentials.getCertificatePassword()) : updatedCredentials.getCertificatePassword();
                                candidate.policyGroup = updatedCredentials.policyGroup;
                                candidate.type = 1;
                                encryptedCredentials = candidate;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (encryptedCredentials != null) {
                                final SharedPreferences.Editor editor = service.preferences.edit();
                                editor.putString("key_uname", encryptedCredentials.name);
                                editor.putString("key_pass", encryptedCredentials.password);
                                editor.putString("key_certificate", encryptedCredentials.certificate);
                                editor.putString("key_certificate_password", encryptedCredentials.getCertificatePassword());
                                editor.putInt("key_type", encryptedCredentials.type);
                                editor.putString("key_policygroup", encryptedCredentials.policyGroup);
                                // The hash is written in the same edit as the credentials, so the
                                // stored hash always describes the stored values; apply commits
                                // asynchronously.
                                editor.putString("key_hash", credentialsHash);
                                editor.apply();
                                resultCode = CredentialStorageResult.CREDENTIALS_UPDATED;
                            } else {
                                resultCode = CredentialStorageResult.CREDENTIALS_UPDATE_ERROR;
                            }
                        }
                    } else {
                        resultCode = CredentialStorageResult.CREDENTIALS_UPDATE_ERROR;
                    }
                }

                // A null listener is allowed; the result is then dropped.
                if (listener != null) {
                    final int finalResultCode = resultCode;
                    TaskRunner.postToMainThread(new TaskRunner.MainThreadTask() {
                        @Override
                        public void run() {
                            listener.onCredentialStorageComplete(finalResultCode);
                        }
                    });
                }
            }
        }, NetworkHelper.getExecutor());
    }

    /**
     * Initiates an update of all profiles.
     *
     * @param listener A callback for return the outcome of this call.
     */
    @Keep
    public void updateAllProfiles(final ProfileUpdateListener listener) {
        final ProfileUpdateTask task = new ProfileUpdateTask(this, true, listener);
        TaskRunner.submitTask(task, NetworkHelper.getExecutor());
    }

}
