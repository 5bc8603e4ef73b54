package com.velvitia.profilemanager.subscriber;

import com.zaldalin.fac.oauth.OAuthListener;
import com.zaldalin.fac.utils.ThreadUtils;
import com.velvitia.profilemanager.subscriber.data.SubscriberData;

import net.openid.appauth.AuthorizationException;

/**
 * Fetches the subscriber data once the access token has been refreshed.
 */
class TokenRefreshCallback implements OAuthListener {

    final SubscriberDataManager outer;
    final SubscriberDataListener listener;

    // When true the background frequency is left unchanged
    final boolean skipFrequencyUpdate;

    TokenRefreshCallback(SubscriberDataManager manager, SubscriberDataListener listener, boolean skipFrequencyUpdate) {
        this.outer = manager;
        this.listener = listener;
        this.skipFrequencyUpdate = skipFrequencyUpdate;
    }

    /**
     * Runs on the manager's executor. A null response sends no callback to the listener, though
     * busy is still cleared.
     */
    private void fetchWithToken(String accessToken, SubscriberDataListener subscriberListener, boolean syncFrequency) {
        // Call on background thread
        SubscriberData response = outer.fetchSubscriberData(accessToken, subscriberListener);

        if (null != response) {
            // Adjust background frequency
            if (!syncFrequency) {
                outer.setBackgroundFrequency(response.getBackgroundFrequency());
            }

            // Log why no credentials were returned
            if (!response.hasCredentials()) {
                outer.logError(response.getLogMessage());
            }

            // Deliver the response on the main thread
            ThreadUtils.runOnMainThread(new ResponseCallback(subscriberListener, response));
        }

        // Cleared after the main-thread post is queued, so the listener may still see the manager
        // as busy.
        outer.busy = false;
    }

    @Override
    public void onTokenReceived(String profileToken, String mnoAuthToken) {
        // Fetch the data on the background executor
        ThreadUtils.runInBackground(() -> fetchWithToken(profileToken, listener, skipFrequencyUpdate), outer.executor);
    }

    @Override
    public void onAuthError(final boolean hasError, final int error, final String message) {
        if (hasError) {
            String errorMessage = "Token Refresh Error: " + error;
            outer.logErrorDetail(errorMessage, message);
        } else if (error == AuthorizationException.GeneralErrors.NETWORK_ERROR.code) {
            outer.logErrorDetail("Token Refresh Network Error", null);
        }

        // Code 103. Sign-out is requested only when hasError is true.
        outer.notifyError(listener, 103, hasError);
    }

}
