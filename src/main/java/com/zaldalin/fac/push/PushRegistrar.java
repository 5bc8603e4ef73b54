/*
 * Keeps this device's server-side push registration in step with local settings: each request is
 * an HTTP GET whose query carries the token, a status of "1" or "0", locale, app version, package
 * name and type, plus an optional policy group. Settings are captured once in the constructor, so
 * later changes to the push preference or locale are only seen by a new instance. After a 200
 * reply registerToken caches what was sent in SharedPreferences, and needsRegistration compares
 * current values with that cache so registerIfNeeded only sends on a change. resetNotifications
 * clears tray and stored notifications, then resendPendingRegistration re-sends a previously
 * enabled token with status "0" and wipes the cache; subclasses decide through isSupported whether
 * registerToken sends at all.
 */
package com.zaldalin.fac.push;

import timber.log.Timber;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.di.SystemServices;
import com.zaldalin.fac.api.ApiEndpoint;
import com.zaldalin.fac.api.ServerUrls;
import com.zaldalin.fac.utils.device.DeviceInfo;
import com.zaldalin.fac.utils.localstorage.StoredNotificationsDatabase;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.velvitia.profilemanager.SdProfileManager;

import io.reactivex.Completable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.jetbrains.annotations.NotNull;

/**
 * Abstraction to manage registration to receive push notifications
 * 
 */
public abstract class PushRegistrar {

    // Fields
    SharedPreferences   preferences;
    Context             context;
    /**
     * packageType, locale, pushStatus and appVersion are fixed at construction and are exactly
     * what saveSentState caches and needsRegistration compares.
     */
    String              packageType;
    String              locale;
    String              pushStatus;
    String              appVersion;
    private final NotificationManager notificationManager;
    private final SdProfileManager profileManager;

    public PushRegistrar () {
        // Pulls its context, preferences and notification manager from the app-wide holders.
        this(AppContext.getAppContext(), SettingsHolder.getSharedPreferences(), SystemServices.getNotificationManager());
    }

    private PushRegistrar (Context c, SharedPreferences prefs, NotificationManager notificationManager) {
        this.context = c;
        this.preferences = prefs;
        this.notificationManager = notificationManager;
        this.profileManager = SdProfileManager.sdProfileManager();

        this.locale = DeviceInfo.getDeviceLanguage();
        // Push preference off or unset gives status "0"; on gives "1".
        this.pushStatus = prefs.getBoolean("pref_key_push_notifications", false) ? "1" : "0";
        this.packageType = "live";
        // Must come after context is assigned, since getAppVersion reads the package manager
        // through it.
        this.appVersion = getAppVersion();
    }

    /**
     * Checked by registerToken only; resendPendingRegistration does not consult it.
     */
    abstract public boolean isSupported ();
    
    public void resetNotifications () {
        // cancel any notifications in the tray and local storage
        notificationManager.cancel(4565);
        // The database clear runs on the io scheduler and the observer disposes itself on success
        // or error, errors being only logged; nothing waits for it, so resendPendingRegistration
        // below may start before the clear finishes.
        Completable.create(p -> {
            StoredNotificationsDatabase hdb = StoredNotificationsDatabase.getInstance(AppContext.getAppContext());
            hdb.getNotificationDao().clearAll();
            p.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                dispose();
            }

            @Override
            public void onError(@NotNull Throwable e) {
                Timber.e(e.getLocalizedMessage());
                dispose();
            }
        });
        
        // resend any pending registrations
        resendPendingRegistration();
    }
    
    /**
     * Clears the cached "last-sent" state
     */
    public void clearSentState () {
        // Writing null removes each key, so the next needsRegistration call compares against
        // nulls.
        preferences.edit()
                .putString("tokenSentToServer", null)
                .putString("typeSentToServer", null)
                .putString("localeSentToServer", null)
                .putString("statusSentToServer", null)
                .putString("versionSentToServer", null)
                .apply();
    }

    /**
     * If the last sent token was registered with status "1", sends it again with
     * status "0", then clears the cached "last-sent" state.
     */
    public void resendPendingRegistration() {
        String lastSentToken = preferences.getString("tokenSentToServer", null);
        // The "0" default means a missing status never triggers the resend.
        String lastSentPushStatus = preferences.getString("statusSentToServer", "0");
        // Example: cache holds token "abc" with status "1", so a status "0" request for "abc" is
        // queued; with status "0" or no token, only the cache is cleared.
        if(!StringUtils.isBlank(lastSentToken) && lastSentPushStatus.equals("1")) {
            try {
                Request req = buildRegistrationRequest("0", lastSentToken);

                // Enqueued asynchronously with failures ignored; the clearSentState call below
                // does not wait for the reply.
                new OkHttpClient().newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {}

                    @Override
                    public void onResponse(Call call, Response response) {
                        if(response.code() == 200) {
                            clearSentState();
                        }
                    }
                });
            } catch (URISyntaxException e) {
                Timber.e("Error with Push registration endpoint construction");
            }
        }
        
        // Clear the sent state so that the device's current token is sent again.
        clearSentState();
    }

    /**
     * Register the device's push token with our services
     * 
     * @param token Token to provide
     */
    public void registerToken (String token) {
        // Blank tokens, or a subclass reporting unsupported, send nothing and leave the cache as
        // it is.
        if (isSupported() && !StringUtils.isBlank(token)) {
            try {
                // Sends the status captured at construction, unlike resendPendingRegistration,
                // which always sends "0".
                Request req = buildRegistrationRequest(pushStatus, token);

                new OkHttpClient().newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String registrationType = pushStatus;
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Only an exact 200 updates the cache; any other code or a network failure
                        // leaves it unchanged, so a later registerIfNeeded call sends again.
                        if (response.code() == 200) {
                            String registrationType = pushStatus;
                            // Cache the successful registration state
                            saveSentState(token);
                        }
                    }
                });
            } catch (URISyntaxException e) {
                Timber.e("Error with Push registration endpoint construction");
            }
        }
    }

    /**
     * Returns whether a new registration with the push services is needed
     * 
     * @return Whether registration is required
     */
    public boolean needsRegistration (String givenToken) {
        String lastSentToken = preferences.getString("tokenSentToServer", (String)null);
        String lastSentType = preferences.getString("typeSentToServer", (String)null);
        String lastSentLocale = preferences.getString("localeSentToServer", (String)null);
        String lastSentStatus = preferences.getString("statusSentToServer", (String)null);
        String lastSentAppVersion = preferences.getString("versionSentToServer", (String)null);

        // True as soon as any current value and its cached counterpart fail
        // StringUtils.allNonBlankAndEqual; every value saveSentState writes has a pair here, so a
        // change to any of them triggers registration.
        return  !StringUtils.allNonBlankAndEqual(givenToken, lastSentToken) 
                || !StringUtils.allNonBlankAndEqual(packageType, lastSentType) 
                || !StringUtils.allNonBlankAndEqual(locale, lastSentLocale) 
                || !StringUtils.allNonBlankAndEqual(pushStatus, lastSentStatus)
                || !StringUtils.allNonBlankAndEqual(appVersion, lastSentAppVersion);
    }
    
    /**
     * Combines the cache check with registerToken; the cache itself only changes once the server
     * answers 200.
     */
    public void registerIfNeeded (String token) {
        if (needsRegistration(token)) {
            registerToken (token);
        }
    }

    /**
     * Updates the "last-sent" state to reflect successful notification with the server
     */
    public void saveSentState (String token) {
        // Stores the token with this instance's settings, the same five values needsRegistration
        // reads back.
        preferences.edit()
                .putString("tokenSentToServer", token)
                .putString("typeSentToServer", packageType)
                .putString("localeSentToServer", locale)
                .putString("statusSentToServer", pushStatus)
                .putString("versionSentToServer", appVersion)
                .apply();
    }

    /**
     * Helper method to build the registration request
     *
     * @param registrationType the registration status to send
     * @param token The registration token to use
     * @throws URISyntaxException Thrown if there is a problem constructing the URI
     */
    private Request buildRegistrationRequest (String registrationType, String token)
            throws URISyntaxException {
        // The endpoint URL is parsed only for its scheme, host and path; the query is built from
        // scratch below.
        URI requestUri = new URI(ServerUrls.buildUrl(ApiEndpoint.externalPushNotificationRegistration));
        String hostString = requestUri.getHost();
        String schemeString = requestUri.getScheme();
        String pathString = requestUri.getPath();

        // Example: a path of "/api/push" is passed to addPathSegments as "api/push".
        if(pathString.startsWith("/")) {
            pathString = pathString.substring(1);
        }

        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.host(hostString);
        urlBuilder.scheme(schemeString);
        urlBuilder.addPathSegments(pathString);
        // addQueryParameter encodes each value, so tokens or locales with reserved characters are
        // sent intact.
        urlBuilder.addQueryParameter("DEVICE_TOKEN", token)
            .addQueryParameter("STATUS", registrationType)
            .addQueryParameter("LOCALE", locale)
            .addQueryParameter("OS", "android")
            .addQueryParameter("VERSION", appVersion)
            .addQueryParameter("PACKAGE_NAME", context.getPackageName())
            .addQueryParameter("PACKAGE_TYPE", packageType);

        // POLICY_GROUP is only appended when the profile manager reports a non-blank group.
        String policyGroup = profileManager.getPolicyGroup();
        if (!StringUtils.isBlank(policyGroup)) {
            urlBuilder.addQueryParameter("POLICY_GROUP", policyGroup);
        }

        HttpUrl url = urlBuilder.build();

        // No method is set, so OkHttp sends a GET.
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        Request req = reqBuilder.build();

        return req;
    }

    /**
     * Returns the app version, trimmed of any things like alpha/beta
     * @return App version for our consumption
     */
    private String getAppVersion () {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String val = pInfo.versionName;
            // Cuts the version name at the first "a", then at the first "b": "4.0.1beta2" becomes
            // "4.0.1bet", then "4.0.1"; a name with neither letter comes back unchanged.
            String[] tokens = val.split("a");
            tokens = tokens[0].split("b");
            val = tokens[0];
            return val;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("Error retrieving version code - please investigate!");
            // Callers then send and cache the literal "unknown" as the version.
            return "unknown";
        }
    }
}
