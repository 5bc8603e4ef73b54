package com.velvitia.profilemanager;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.net.wifi.hotspot2.pps.Credential;
import android.net.wifi.hotspot2.pps.HomeSp;
import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import com.velvitia.profilemanager.cache.ProfileEntry;
import com.velvitia.profilemanager.net.NetworkHelper;
import com.velvitia.profilemanager.models.Profile;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Specialized class containing methods to manage passpoint configurations. This class is only properly instantiated on API level 26 and up.
 */
@TargetApi(Build.VERSION_CODES.O)
public class PasspointProfileManager extends WifiProfileManager {
    /**
     * Gets the SHA-256 fingerprint of the first certificate of the chain.
     *
     * @return Byte array representing the SHA-256 fingerprint of the client certificate
     */
    public final byte[] getCertificateFingerprint(X509Certificate[] userCertificateChain) {
        // Only element 0, the client certificate itself, is hashed; an empty array would throw an
        // out-of-bounds exception here.
        if (userCertificateChain != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                return md.digest(userCertificateChain[0].getEncoded());
            } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
                e.printStackTrace();
                Timber.e("Unable to access SHA256 fingerprint");
            }
        }
        // Null is returned when there is no chain or when hashing fails.
        return null;
    }

    /**
     * Constructs a passpoint profile
     *
     * @param setting - Profile to convert
     * @return Passpoint configuration object
     */
    @SneakyThrows
    public PasspointConfiguration createPasspointConfiguration(Profile setting) {
        // Any unexpected exception is reported as a failure to create the profile
        try {
            PasspointConfiguration passpointConfig = new PasspointConfiguration();

            // Set HomeSP
            HomeSp homeSP = new HomeSp();
            homeSP.setFriendlyName(setting.getFriendlyName());
            homeSP.setFqdn(setting.getFqdn());
            homeSP.setRoamingConsortiumOis(setting.getRoamingConsortiumOis());
            passpointConfig.setHomeSp(homeSP);

            // Set credentials
            Credential credentials = new Credential();
            credentials.setRealm(setting.getRealm());

            String username;
            String password = null;
            String clientCertificate;
            String certificatePassword;


            if (setting.requiresLocalCredentials()) {
                Credentials localCredentials = this.credentials.getCredentials();

                // With no stored credentials, empty username and password are used so the profile
                // can still be built, without any certificate.
                if (localCredentials == null) {
                    // Credentials not found
                    username = "";
                    password = "";
                    clientCertificate = null;
                    certificatePassword = null;
                } else {
                    username = localCredentials.name;
                    if (localCredentials.password != null) {
                        // Passpoint user credentials expect the password in Base64 form, so both
                        // the stored and the profile passwords are encoded.
                        password = Base64.encodeToString(localCredentials.password.getBytes(), Base64.DEFAULT);
                    }
                    clientCertificate = localCredentials.certificate;
                    certificatePassword = localCredentials.getCertificatePassword();
                }
            } else {
                username = setting.getUsername();
                if (setting.getPassword() != null) {
                    password = Base64.encodeToString(setting.getPassword().getBytes(), Base64.DEFAULT);
                }
                clientCertificate = setting.getClientCertificate();
                certificatePassword = setting.getCertificatePassword();
            }

            // EAP-TTLS (RFC 3748 type 21)
            if (setting.getRFC3748EapMethod() == 21) {
                Credential.UserCredential userCredential = new Credential.UserCredential();
                userCredential.setUsername(username);
                userCredential.setPassword(password);
                userCredential.setEapType(setting.getRFC3748EapMethod());

                String innerAuth = setting.getInnerAuthAsString();
                userCredential.setNonEapInnerMethod(innerAuth);
                credentials.setUserCredential(userCredential);
            }

            // EAP-TLS (RFC 3748 type 13)
            if (setting.getRFC3748EapMethod() == 13) {
                // EAP-TLS cannot be configured without a client certificate, so failing here
                // yields error 310 instead of the generic 308.
                if (NetworkHelper.isBlank(clientCertificate)) {
                    throw new ProfileException("User certificate is null or empty", 310);
                }

                try {
                    Pair<PrivateKey, List<X509Certificate>> certInfo =
                            parsePkcs12Certificate(clientCertificate, certificatePassword);
                    credentials.setClientPrivateKey(certInfo.first);
                    X509Certificate[] certs = certInfo.second.toArray(new X509Certificate[0]);
                    credentials.setClientCertificateChain(certs);

                    // The fingerprint is read back from the chain just stored on the credential;
                    // if hashing fails it is null.
                    byte[] fingerPrint = getCertificateFingerprint(credentials.getClientCertificateChain());
                    Credential.CertificateCredential certificateCredential = new Credential.CertificateCredential();
                    //set the user certificate type as X509v3
                    certificateCredential.setCertType("x509v3");
                    //Set the SHA256 fingerprint
                    certificateCredential.setCertSha256Fingerprint(fingerPrint);
                    //Assign user certificate to the credential
                    credentials.setCertCredential(certificateCredential);
                } catch (IllegalArgumentException e) {
                    // Certificate parse failures are mapped to 310, the same code as a missing
                    // certificate.
                    throw new ProfileException("Invalid user key or certificate", 310);
                }
            }

            credentials.setCaCertificate(setting.getServerCertificate());
            passpointConfig.setCredential(credentials);

            return passpointConfig;
        } catch (ProfileException sde) {
            // Rethrown unchanged so that the specific codes survive and are not wrapped as the
            // generic 308 below.
            throw sde;
        } catch (Exception ex) {
            Timber.e("Error creating passpoint profile: %1s", ex.getLocalizedMessage());
            // Every other failure while building the configuration is reported as 308.
            throw new ProfileException("Error creating passpoint profile", 308);
        }
    }

    /**
     * Removes the Passpoint configuration with the given fully qualified domain name.
     *
     * @param fqdn The fully qualified domain name of the configuration
     * @return {@code 300} if removal succeeds.
     */
    @Override
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.O)
    public int removePasspointNetworks(String fqdn) {
        try {
            wifiManager.removePasspointConfiguration(fqdn);
            // 300 signals successful removal and 312 signals any failure.
            return 300;
        } catch (Exception e) {
            Timber.e("Error removing Passpoint Profile: %1s", e.getLocalizedMessage());
            return 312;
        }
    }

    /**
     * Adds a Passpoint profile. If one of the same name already exists on the device, it is overwritten.
     *
     * @param setting Profile describing the Passpoint configuration
     * @return {@code 0} when passpoint profile has been added successfully.
     */
    @Override
    @SneakyThrows
    public int addPasspointProfile(Profile setting) {
        boolean supported = false;
        if (Build.VERSION.SDK_INT < 26) {
            Timber.i("Passpoint configuration requires API level 26 or above");
            // This guard runs before any Passpoint class is touched, because those classes exist
            // only from API 26 onwards.
            throw new ProfileException("Passpoint is not supported", 307);
        }

        PasspointConfiguration passpointConfig = createPasspointConfiguration(setting);
        try {
            // Add or update passpoint configuration
            wifiManager.addOrUpdatePasspointConfiguration(passpointConfig);
        } catch (Exception ex) {
            Timber.e("Error creating passpoint profile: %1s", ex.getLocalizedMessage());

            // Check whether Passpoint is available on this device
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        //From SDK 29+ Use PackageManager to check for support
                        PackageManager pm = context.getPackageManager();
                        supported = pm.hasSystemFeature(PackageManager.FEATURE_WIFI_PASSPOINT);
                    } else {
                        // Passpoint is supported if its configurations can be listed
                        try {
                            // Listing configurations is used as a probe, since this call throws
                            // UnsupportedOperationException when Passpoint is unavailable.
                            wifiManager.getPasspointConfigurations();
                            supported = true;
                        } catch (UnsupportedOperationException uop) {
                            Timber.e("Passpoint is not enabled");
                        }
                    }
                } else {
                    // No way to check on this API level, assume Passpoint is supported
                    supported = true;
                }
            }

            // Report an update error if Passpoint is supported, otherwise report it as unsupported
            if (supported) {
                throw new ProfileException("Error creating passpoint profile",
                        308);
            } else {
                throw new ProfileException("Passpoint is not supported",
                        307);
            }
        }
        return 0;
    }

    /**
     * For Passpoint configurations, updating has the same outcome as adding.
     *
     * @param profile Profile describing the Passpoint configuration
     * @param index   Not used for Passpoint configurations
     * @return Output of the add method
     */
    @Override
    public int updatePasspointProfile(Profile profile, int index) {
        // The index is ignored because Passpoint entries are keyed by FQDN, and adding one with an
        // existing FQDN overwrites it.
        return addPasspointProfile(profile);
    }

    /**
     * Gets a list of previously added Wi-Fi configurations from the device. This function does not include configurations added by other apps
     * installed on the device.
     *
     * @return List of {@code ProfileEntry} objects.
     */
    @Override
    public ArrayList<ProfileEntry> getConfiguredEntries() {
        ArrayList<ProfileEntry> savedEntries = new ArrayList<>();

        // From API 29 onwards nothing is listed and the result is an empty list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Get a list of previously configured networks and unpack them to the list
            List<WifiConfiguration> wifiNetworkList = wifiManager.getConfiguredNetworks();
            if (wifiNetworkList != null) {
                for (WifiConfiguration config : wifiNetworkList) {
                    // Passpoint entries are skipped here and added in the second pass below, keyed
                    // by FQDN.
                    if (!config.isPasspoint()) {
                        ProfileEntry cachedNetwork = new ProfileEntry();
                        cachedNetwork.networkId = config.networkId;
                        cachedNetwork.type = Profile.Type.OPEN;
                        cachedNetwork.identifier = NetworkHelper.stripQuotes(config.SSID);
                        cachedNetwork.name = NetworkHelper.stripQuotes(config.SSID);

                        WifiEnterpriseConfig enterpriseConfig = config.enterpriseConfig;
                        int eapType = enterpriseConfig == null
                                ? -1
                                : enterpriseConfig.getEapMethod();

                        // An eap method of -1 means no enterprise settings exist, so the network
                        // is WPA-PSK if a pre-shared key is present and open otherwise.
                        if (eapType == -1) {
                            if (config.preSharedKey != null) {
                                cachedNetwork.type = Profile.Type.WPAPSK;
                            }
                        } else {
                            cachedNetwork.setType(eapType);
                        }

                        if (config.status == WifiConfiguration.Status.DISABLED) {
                            // Set network as disabled
                            cachedNetwork.enabled = 0;
                        }
                        savedEntries.add(cachedNetwork);
                    }
                }
            }

            // List Passpoint profiles
            try {
                // Failures while listing Passpoint configurations are only logged, so the Wi-Fi
                // entries gathered above are still returned.
                List<PasspointConfiguration> passpointList = wifiManager.getPasspointConfigurations();
                if (passpointList != null) {
                    for (PasspointConfiguration config : passpointList) {
                        ProfileEntry cachedNetwork = new ProfileEntry();
                        cachedNetwork.type = Profile.Type.PASSPOINT;
                        cachedNetwork.identifier = config.getHomeSp().getFqdn();
                        cachedNetwork.name = config.getHomeSp().getFriendlyName();
                        savedEntries.add(cachedNetwork);
                    }
                }
            } catch (Exception e) {
                Timber.e("Error retrieving Passpoint profiles: %1s", e.getLocalizedMessage());
            }
        }
        return savedEntries;
    }
}
