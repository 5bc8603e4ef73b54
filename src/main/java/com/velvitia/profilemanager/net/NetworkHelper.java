/*
 * Static hub that holds the app Context, the base URL and shared singletons, and hands them to the
 * provider classes. getService picks a WifiProfileManager implementation by Android version once
 * and caches it. Its oldest-version branch pulls in ServiceProvider's credential store and
 * ProfileCache's stored profiles, and both read context, so context must be assigned before any
 * getter that uses it. Other helpers build endpoint URLs, normalise strings and set up TLS 1.2 on
 * OkHttp clients for old devices.
 */
package com.velvitia.profilemanager.net;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.velvitia.profilemanager.PasspointProfileManager;
import com.velvitia.profilemanager.WifiProfileManager;
import com.velvitia.profilemanager.WifiSuggestionPolicy;
import com.velvitia.profilemanager.provider2.ProfileCache;
import com.velvitia.profilemanager.provider2.ServiceProvider;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetworkHelper {

    /**
     * Assigned from outside this class; getPreferences, getWifiManager and the provider classes
     * dereference it, so calling them before it is set throws NullPointerException.
     */
    public static Context context;


    public static WifiProfileManager service;


    public static String baseUrl;


    public static ExecutorService executor;

    public static Context getContext() {
        return context;
    }

    public static String getUrl(Endpoint endpoint) {
        // Plain concatenation: with baseUrl "X" and getProfileService the result is
        // "X/cgi-bin/3/getPolicyData.pl". A null baseUrl yields "null" as the prefix.
        return baseUrl + endpoint.path;
    }

    /**
     * Returns null for null or empty input and removes one pair of surrounding double quotes, so
     * "\"Home\"" becomes Home. A string quoted on one side only comes back unchanged.
     */
    public static String stripQuotes(String input) {
        if (input == null || input.equals("")) {
            return null;
        } else {
            if (input.startsWith("\"") && input.endsWith("\"")) {
                input = input.substring(1, input.length() - 1);
            }
        }
        return input;
    }

    // On API 21 and below, TLS 1.2 has to be enabled explicitly on the client builder.
    public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder builder) {
        // LOLLIPOP is API 21, so only API 21 and lower take this path; newer versions get the
        // builder back untouched.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            try {
                final TrustManagerFactory factory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);

                final TrustManager[] trustManagers = factory.getTrustManagers();
                // Requires exactly one X509 trust manager from the platform default. Any other
                // shape throws before the builder is touched, and the catch below logs it.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
                final X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];

                final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);

                // Every socket OkHttp opens through this builder goes through TlsSocketFactory,
                // which enables TLSv1.2 on each SSL socket.
                builder.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()),
                        x509TrustManager);
                final ConnectionSpec cs =
                        new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                .tlsVersions(TlsVersion.TLS_1_2)
                                .build();
                // The first spec limits MODERN_TLS to TLS 1.2, and COMPATIBLE_TLS and CLEARTEXT follow as fallbacks in this
                // order.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                builder.connectionSpecs(specs);

                return builder;

            } catch (Exception exc) {
                // The failure is logged and swallowed; the caller still gets the builder, without
                // the steps that did not run.
                Timber.e("Error while setting TLS 1.2: %s", exc.getLocalizedMessage());
            }
        }

        return builder;
    }


    /**
     * Returns true as soon as any argument is null, empty, whitespace-only, or trims to the
     * literal "0x". For example, isBlank("abc", " 0x ") is true and isBlank("abc") is false. With
     * no arguments the loop does not run and the result is false.
     */
    public static boolean isBlank(String... input) {
        for (String item: input) {
            if (item == null) {
                return true;
            }
            if (item.trim().equals("")) {
                return true;
            }
            if (item.trim().equals("0x")) {
                return true;
            }
        }
        return false;
    }

    public static ExecutorService getExecutor() {
        if (executor == null) {
            // Locks on the ExecutorService class object, separate from the locks the other getters
            // use. The single-thread executor runs submitted tasks one at a time, in submission
            // order.
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }


    public static WifiProfileManager getService() {
        if (service == null) {
            synchronized (WifiProfileManager.class) {
                if (service == null) {
                    // Q (API 29) and up gets WifiSuggestionPolicy, and O to P (API 26 to 28) gets
                    // PasspointProfileManager. Anything older builds a WifiProfileManager from the
                    // context, the Wi-Fi manager, the credential store and the cached profiles.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        service = new WifiSuggestionPolicy();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        service = new PasspointProfileManager();
                    } else {
                        service =  new WifiProfileManager(getContext(), getWifiManager(),  ServiceProvider.getService(), ProfileCache.getProfiles());
                    }
                }
            }
        }
        return service;
    }

    public static SharedPreferences getPreferences() {
        // Every caller gets the same private "profile_mgr_prefs" file; ServiceProvider and
        // RepositoryProvider both pass it on.
        return context.getSharedPreferences("profile_mgr_prefs", Context.MODE_PRIVATE);
    }

    public static WifiManager getWifiManager() {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) ;
    }


}
