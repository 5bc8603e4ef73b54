/*
 * When the Firebase instance ID token is refreshed, this service starts
 * BsgFcmRegistrationIntentService to redo the registration.
 */
package com.zaldalin.fac.push.fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class BsgFcmInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Start the registration service.
        Intent intent = new Intent(this, BsgFcmRegistrationIntentService.class);
        startService(intent);
    }
}
