/*
 * Runs OAuthManager's AppAuth code flow against the FeedServerRule server, where browserAnswer
 * builds the intent the browser step would return. handle and token register callbacks, then call
 * await, which idles the main looper until a callback fills its reference or ten seconds pass. The
 * sign-in state is stored in the oauth_state preferences under auth_state, which is why new
 * OAuthManager instances see it. expire rewrites that stored state with an expired access token to
 * force a refresh, so the tests can check refreshing, refresh-token reuse, revocation on sign-out
 * and failed sign-ins.
 */
package com.zaldalin.fac.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.datasets.FeedServerRule;

import com.shaw.wififinder.R;
import com.zaldalin.fac.api.ServerUrls;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** Sign-in through AppAuth against the replacement server's token endpoint (the browser step is the device's). */
@RunWith(RobolectricTestRunner.class)
public class OAuthManagerTest {

    /**
     * The rule serves the authorize and token endpoints; feed.stop makes them unreachable.
     */
    @Rule public FeedServerRule feed = new FeedServerRule();

    private final OAuthManager manager = new OAuthManager();

    /** The intent the browser step hands back: an authorization code for the app's own request. */
    private Intent browserAnswer() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // The request uses the ServerUrls endpoints and the production client id and redirect URI
        // from resources, matching the app's own request.
        AuthorizationRequest request = new AuthorizationRequest.Builder(
                new AuthorizationServiceConfiguration(Uri.parse(ServerUrls.getAuthorizeUrl()), Uri.parse(ServerUrls.getTokenUrl())),
                c.getString(R.string.oauth_client_id_production), ResponseTypeValues.CODE,
                Uri.parse(c.getString(R.string.oauth_redirect_uri))).build();
        // Copying the request's state into the response makes the two match, and the code "code-1"
        // is what the token endpoint exchanges.
        return new AuthorizationResponse.Builder(request).setAuthorizationCode("code-1").setState(request.getState()).build().toIntent();
    }

    private static String await(AtomicReference<String> result) {
        // Each pass idles the main looper, since callbacks may be posted there, then sleeps 10 ms
        // to let background threads progress, until the ten-second deadline.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        // A timeout fails with "no answer" instead of returning null.
        assertNotNull("no answer", result.get());
        return result.get();
    }

    private String handle(Intent answer) {
        AtomicReference<String> result = new AtomicReference<>();
        // The result is recorded as "success status"; for example, "true 0" is a successful
        // sign-in with status 0.
        manager.handleAuthorizationResponse(answer, (success, status) -> result.set(success + " " + status));
        return await(result);
    }

    @Test
    public void signInGivesTokensAndSignOutForgetsThem() {
        // isConfigured must already be true, while no one is signed in yet.
        assertTrue(manager.isConfigured());
        assertFalse(manager.isLinked());
        assertEquals("true 0", handle(browserAnswer()));
        assertTrue(manager.isAuthorized());
        assertTrue(manager.isLinked());
        // The state is kept across restarts.
        assertTrue(new OAuthManager().isLinked());

        AtomicReference<String> token = new AtomicReference<>();
        manager.refreshTokenIfNeeded(new OAuthListener() {
            @Override public void onTokenReceived(String accessToken, String idToken) { token.set("token " + accessToken); }
            @Override public void onAuthError(boolean rejected, int code, String message) { token.set("error " + code); }
        });
        // A fresh, unexpired access token comes back through onTokenReceived, not onAuthError.
        assertTrue(await(token).startsWith("token "));

        manager.signOut();
        assertFalse(manager.isLinked());
        assertFalse(new OAuthManager().isAuthorized());
    }

    /** The sign-in state as the manager stores it. */
    private static String storedState() {
        // Mode 0 is private mode; the result is null when nothing has been stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("oauth_state", 0).getString("auth_state", null);
    }

    /** Marks the stored access token as expired; returns the stored state. */
    private static String expire(String json) throws Exception {
        // Rebuilds the last token response with the same request, type, access token and refresh
        // token, but with an expiration time of 1 ms after the epoch, so the access token counts
        // as expired. The method returns that unchanged access token string for comparison with
        // the refreshed one.
        AuthState state = AuthState.jsonDeserialize(json);
        TokenResponse last = state.getLastTokenResponse();
        state.update(new TokenResponse.Builder(last.request).setTokenType(last.tokenType).setAccessToken(last.accessToken)
                .setRefreshToken(last.refreshToken).setAccessTokenExpirationTime(1L).build(), null);
        // commit writes synchronously, so the next OAuthManager reads the expired state.
        RuntimeEnvironment.getApplication().getSharedPreferences("oauth_state", 0).edit()
                .putString("auth_state", state.jsonSerializeString()).commit();
        return state.getAccessToken();
    }

    private static String token() {
        AtomicReference<String> token = new AtomicReference<>();
        // A new manager each time means the token comes from the stored state. Errors become
        // "error true" or "error false" from the rejected flag.
        new OAuthManager().refreshTokenIfNeeded(new OAuthListener() {
            @Override public void onTokenReceived(String accessToken, String idToken) { token.set(accessToken); }
            @Override public void onAuthError(boolean rejected, int code, String message) { token.set("error " + rejected); }
        });
        return await(token);
    }

    @Test
    public void anExpiredTokenIsRefreshedAndAStaleRefreshTokenIsRefused() throws Exception {
        handle(browserAnswer());
        String signedIn = storedState();
        String expired = expire(signedIn);
        // The expired token forces a refresh, and the new token must differ from the old one.
        String fresh = token();
        assertNotEquals(expired, fresh);
        assertFalse(fresh.startsWith("error"));
        // Kept: the next request uses the new token without asking the server.
        assertEquals(fresh, token());

        // The refresh token used above was spent: a copy of the old state is refused, needing a new sign-in.
        expire(signedIn);
        // The old refresh token was spent, so the server rejects it and the rejected flag is true.
        assertEquals("error true", token());
    }

    @Test
    public void signOutDiscardsTheRefreshTokenAtTheServer() throws Exception {
        handle(browserAnswer());
        String signedIn = storedState();
        // Threads are snapshotted before sign-out, so only threads started by it are joined.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        manager.signOut();
        // The discard request runs on a thread of its own.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!running.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
        expire(signedIn);
        // The refresh token in the saved copy was discarded at the server, so using it is
        // rejected.
        assertEquals("error true", token());
    }

    @Test
    public void aCancelledOrFailedSignInLeavesNoTokens() {
        Intent cancelled = AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.toIntent();
        // A cancelled flow reports false with AppAuth's user-cancelled code and stores no tokens.
        assertEquals("false " + AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code, handle(cancelled));
        assertFalse(manager.isAuthorized());

        feed.stop();
        // With the server stopped, the code exchange fails with STATUS_RETRY and the manager stays
        // unlinked.
        assertEquals("false " + OAuthManager.STATUS_RETRY, handle(browserAnswer()));
        assertFalse(manager.isLinked());

        // No browser on the device: the sign-in can't start.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> error = new AtomicReference<>();
        manager.startAuthorization(activity, Activity.class, code -> error.set("error " + code));
        // The error is read straight after the call, with no await, so the callback must have run
        // during startAuthorization.
        assertEquals("error " + AuthorizationException.AuthorizationRequestErrors.OTHER.code, error.get());
    }
}
