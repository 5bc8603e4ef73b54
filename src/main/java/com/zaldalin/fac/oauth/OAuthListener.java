/*
 * Callback for a received token with its release version, or an authentication error.
 */
package com.zaldalin.fac.oauth;

public interface OAuthListener {

    void onTokenReceived(String tokenValue, String releaseVersion);

    void onAuthError(boolean showServiceError, int errorCode, String errorMessage);
}
