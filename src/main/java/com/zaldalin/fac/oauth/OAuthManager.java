package com.zaldalin.fac.oauth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zaldalin.fac.api.ServerUrls;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.utils.network.HttpHelper;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;

import org.json.JSONException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import timber.log.Timber;

/**
 * Sign-in to the profile service with OAuth (authorization code flow through AppAuth). The
 * authorization state is kept in shared preferences, so a sign-in survives restarts.
 */
public class OAuthManager {

    /**
     * Told when an authorization request could not be started; the code is an AppAuth error code.
     */
    public interface AuthorizationErrorListener {
        void onAuthorizationError(int errorCode);
    }

    /**
     * The completion activity tells the two results apart by these actions, so both sides have to
     * use the same values.
     */
    public static final String ACTION_AUTH_RESPONSE = "com.velvitia.oauth.handle_auth_response";
    public static final String ACTION_AUTH_CANCELLED = "com.velvitia.oauth.handle_auth_cancelled";

    /** Status given to handleAuthorizationResponse's listener when the token server can't be reached. */
    public static final int STATUS_RETRY = 204;

    private static final String PREFS_NAME = "oauth_state";
    private static final String KEY_AUTH_STATE = "auth_state";

    private final Context context;
    private final SharedPreferences preferences;
    private AuthState authState;
    private AuthorizationService authService;

    public OAuthManager() {
        this(AppContext.getAppContext());
    }

    OAuthManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The state is read once, at construction. Each instance then works on its own copy.
        this.authState = readAuthState();
    }

    private AuthState readAuthState() {
        String json = preferences.getString(KEY_AUTH_STATE, null);
        if (json != null) {
            try {
                return AuthState.jsonDeserialize(json);
            } catch (JSONException e) {
                // An unreadable stored state becomes an empty one, i.e. signed out. It stays in
                // the preferences until the next write replaces it.
                Timber.e("Stored OAuth state is unreadable");
            }
        }
        return new AuthState();
    }

    /**
     * This is the one place the state is persisted. apply() writes in the background, and the last
     * write wins.
     */
    private synchronized void writeAuthState() {
        preferences.edit().putString(KEY_AUTH_STATE, authState.jsonSerializeString()).apply();
    }

    private AuthorizationService getService() {
        // The service is created on first use and reused until dispose() releases it.
        if (authService == null) {
            // The token server is reached at the address ServerUrls gives, in its own scheme
            // (AppAuth's default allows https only).
            authService = new AuthorizationService(context, new AppAuthConfiguration.Builder()
                    .setConnectionBuilder(uri -> (HttpURLConnection) new URL(uri.toString()).openConnection())
                    .build());
        }
        return authService;
    }

    private AuthorizationServiceConfiguration getConfiguration() {
        return new AuthorizationServiceConfiguration(Uri.parse(ServerUrls.getAuthorizeUrl()),
                Uri.parse(ServerUrls.getTokenUrl()));
    }

    /**
     * True when the authorization and token endpoints, the client id and the redirect address are
     * all set.
     */
    public boolean isConfigured() {
        // Any endpoint that is null, or a client id or redirect address that is blank, leaves
        // sign-in unconfigured.
        return ServerUrls.getAuthorizeUrl() != null
                && ServerUrls.getTokenUrl() != null
                && !StringUtils.isBlank(context.getString(R.string.oauth_client_id_production))
                && !StringUtils.isBlank(context.getString(R.string.oauth_redirect_uri));
    }

    /**
     * True while the stored state holds tokens and no authorization error.
     */
    public boolean isAuthorized() {
        return authState.isAuthorized();
    }

    /**
     * True once an account has been linked: a refresh token is held, even if the access token
     * has expired.
     */
    public boolean isLinked() {
        // This can be true while isAuthorized() is false, for example after a refresh failed with
        // an error.
        return authState.getRefreshToken() != null;
    }

    public void clearAuthState() {
        // The in-memory state is replaced as well as the stored one, so isLinked() and
        // isAuthorized() turn false at once.
        authState = new AuthState();
        preferences.edit().remove(KEY_AUTH_STATE).apply();
    }

    /**
     * Asks the server to discard the tokens (in the background), then forgets them locally.
     */
    public void signOut() {
        // The refresh token is read before clearAuthState() below wipes it. The thread keeps its
        // own reference.
        final String refreshToken = authState.getRefreshToken();
        final String host = context.getString(R.string.oauth_discard_token_host_production);
        final String endpoint = context.getString(R.string.oauth_discard_tokens_endpoint);

        // Without a refresh token or a configured discard address, only the local state is
        // cleared.
        if (refreshToken != null && !StringUtils.isBlank(host) && !StringUtils.isBlank(endpoint)) {
            final Properties params = new Properties();
            params.setProperty("token", refreshToken);
            params.setProperty("client_id", context.getString(R.string.oauth_client_id_production));
            // The request runs on a separate thread, as Android forbids network access on the main
            // thread. A failure there is only logged.
            new Thread(() -> {
                try {
                    HttpHelper.postForm(host + endpoint, params, 15000);
                } catch (Exception e) {
                    Timber.e("Unable to discard OAuth tokens");
                }
            }).start();
        }

        // The local sign-out happens at once, without waiting for the server's answer.
        clearAuthState();
    }

    public void dispose() {
        if (authService != null) {
            authService.dispose();
            authService = null;
        }
    }

    /**
     * Starts the sign-in in the browser. The result comes back to completionActivity as an intent
     * with action ACTION_AUTH_RESPONSE (or ACTION_AUTH_CANCELLED), to be passed to
     * handleAuthorizationResponse.
     */
    public void startAuthorization(Activity activity, Class<?> completionActivity,
                                   AuthorizationErrorListener errorListener) {
        if (!isConfigured()) {
            // A missing configuration is reported with AppAuth's invalid-discovery-document code.
            errorListener.onAuthorizationError(AuthorizationException.GeneralErrors.INVALID_DISCOVERY_DOCUMENT.code);
            return;
        }

        AuthorizationServiceConfiguration configuration = getConfiguration();
        // A fresh state for this configuration drops any earlier tokens. It is stored before the
        // browser opens, so the response finds it even after a restart.
        authState = new AuthState(configuration);
        writeAuthState();

        String scope = context.getString(R.string.oauth_scope);
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(configuration,
                context.getString(R.string.oauth_client_id_production),
                ResponseTypeValues.CODE,
                Uri.parse(context.getString(R.string.oauth_redirect_uri)));
        // A blank scope is left out of the request altogether.
        if (!StringUtils.isBlank(scope)) {
            builder.setScope(scope);
        }

        Intent completed = new Intent(activity, completionActivity);
        completed.setAction(ACTION_AUTH_RESPONSE);
        // Distinct actions and request codes, 0 and 1, keep the two pending intents from replacing
        // each other under FLAG_UPDATE_CURRENT.
        Intent cancelled = new Intent(activity, completionActivity);
        cancelled.setAction(ACTION_AUTH_CANCELLED);
        // Mutable: AppAuth adds the response to the completion intent when it sends it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (android.os.Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);

        try {
            getService().performAuthorizationRequest(builder.build(),
                    PendingIntent.getActivity(activity, 0, completed, flags),
                    PendingIntent.getActivity(activity, 1, cancelled, flags));
        } catch (ActivityNotFoundException e) {
            // This happens when no browser can handle the authorization request.
            errorListener.onAuthorizationError(AuthorizationException.AuthorizationRequestErrors.OTHER.code);
        }
    }

    /**
     * Takes the browser's answer, exchanges the code for tokens and tells the listener whether
     * sign-in succeeded, with 0 on success, STATUS_RETRY when the server could not be reached,
     * or the AppAuth error code.
     */
    public void handleAuthorizationResponse(Intent intent, OAuthStateListener listener) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException exception = AuthorizationException.fromIntent(intent);
        // The browser's answer, or its error, is recorded and stored before the code exchange
        // starts.
        authState.update(response, exception);
        writeAuthState();

        if (response == null) {
            // Without a response this reports failure. The status is 0 when the intent carried no
            // error either.
            listener.onStateChanged(false, getStatus(exception));
            return;
        }

        getService().performTokenRequest(response.createTokenExchangeRequest(), (tokenResponse, tokenException) -> {
            authState.update(tokenResponse, tokenException);
            writeAuthState();
            // Success needs both a token response and an authorized state afterwards.
            listener.onStateChanged(tokenResponse != null && authState.isAuthorized(), getStatus(tokenException));
        });
    }

    private int getStatus(AuthorizationException exception) {
        if (exception == null) {
            return 0;
        }
        // Only network errors become STATUS_RETRY; every other AppAuth code is passed on
        // unchanged.
        if (exception.code == AuthorizationException.GeneralErrors.NETWORK_ERROR.code) {
            return STATUS_RETRY;
        }
        return exception.code;
    }

    /**
     * Hands the listener a valid access token, refreshing it first if it has expired. A refusal by
     * the token server is reported as an error that needs a new sign-in; a network failure is not.
     */
    public void refreshTokenIfNeeded(OAuthListener listener) {
        authState.performActionWithFreshTokens(getService(), (accessToken, idToken, exception) -> {
            // Stored even on failure, since a refresh may have replaced tokens or recorded an
            // error.
            writeAuthState();
            if (exception == null) {
                listener.onTokenReceived(accessToken, idToken);
            } else {
                // General errors cover network and other client-side failures, so rejected is
                // false. Errors from the token server mark the sign-in as rejected.
                boolean rejected = exception.type != AuthorizationException.TYPE_GENERAL_ERROR;
                listener.onAuthError(rejected, exception.code, exception.errorDescription);
            }
        });
    }
}
