/*
 * Callback reporting whether state changed, together with an integer OAuth state value.
 */
package com.zaldalin.fac.oauth;

public interface OAuthStateListener {

    void onStateChanged(boolean stateChanged, int oAuthState);
}
