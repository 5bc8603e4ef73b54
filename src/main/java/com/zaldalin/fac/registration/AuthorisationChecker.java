/*
 * Wraps a ConnectionAssist auth-status check so that the caller's callback gets onComplete with
 * the result or onError with the service's code and message.
 */
package com.zaldalin.fac.registration;

import androidx.fragment.app.Fragment;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.ConnectionAssistCallback;
import com.zaldalin.fac.BaseActivity;

/**
 * Asks the connection-assist service whether this device is still authorised.
 */
public class AuthorisationChecker {

    public static void check(BaseActivity activity, Fragment fragment, ConnectionAssist connectionAssist,
                             final ConnectionAssistCallback callback) {
        // Each answer is passed on unchanged and without switching threads, so the callback runs
        // on whatever thread the service reports on.
        connectionAssist.checkAuthStatus(new ConnectionAssistCallback() {
            @Override
            public void onAuthStatus(boolean authorised) {
                callback.onComplete(authorised);
            }

            @Override
            public void onAuthError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }
}
