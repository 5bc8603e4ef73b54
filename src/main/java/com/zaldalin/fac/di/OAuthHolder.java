package com.zaldalin.fac.di;

import com.zaldalin.fac.oauth.OAuthManager;

/**
 * OAuthHolder class
 *
 * This is a singleton class responsible for managing a single instance of OAuthManager
 */
public class OAuthHolder {

    /**
     * The instance of OAuthManager
     */
    private static OAuthManager oauthManager;

    /**
     * Singleton access to the OAuthManager instance
     * as per the double-check singleton design patterns
     *
     * @return the instance of OAuthManager
     */
    public static OAuthManager getOAuthManager() {
        if (oauthManager == null) {
            synchronized (OAuthHolder.class) {
                if (oauthManager == null) {
                    // Built lazily on first request and never replaced.
                    oauthManager = new OAuthManager();
                }
            }
        }
        return oauthManager;
    }

}
