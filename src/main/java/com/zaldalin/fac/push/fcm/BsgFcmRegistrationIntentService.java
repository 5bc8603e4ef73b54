package com.zaldalin.fac.push.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.zaldalin.fac.push.PushRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;

import e.a.a_2;

/**
 * Simple service class to handle the registration of the device for messages with FCM.
 *
 * The token is handed on to {@link com.zaldalin.fac.push.PushRegistrar}
 */
public class BsgFcmRegistrationIntentService extends IntentService
{
    private static final String TAG = "RegIntentService";

    public BsgFcmRegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        a_2.a("onHandleIntent() called");

        try
        {
            // Locks on the constant string TAG, so token fetches in this class run one at a time.
            synchronized (TAG)
            {
                // Retrieve the registration token for this app
                FirebaseInstanceId pushInstance = FirebaseInstanceId.getInstance();
                String deviceToken = pushInstance.c();

                // Always false as written, so the token is never logged.
                if (!"live".contentEquals("live"))
                {
                    Log.i(TAG, "FCM Reg Token: " + deviceToken); // Token
                }

                // Pass the token on to the push registrar
                PushRegistrar.registerToken(this, deviceToken);
            }
        }
        catch (Exception e)
        {
            a_2.a("Failed to complete token refresh: %s", e.getLocalizedMessage());
        }
    }
}
