package com.zaldalin.fac.push.fcm;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.zaldalin.fac.push.PushRegistrar;
import com.zaldalin.fac.di.UiFactories;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import flavor.BuildFlavor;

/**
 * Job service responsible for registering for FCM push messages.
 */
public class FcmRegistrationJobIntentService extends JobIntentService {

    private final BuildFlavor components = UiFactories.createDefaultUiFactory();

    public static void enqueueWork(Context context, Intent work) {
        // Job id 501 identifies this work. JobIntentService requires every enqueue for this class
        // to use the same id.
        enqueueWork(context, FcmRegistrationJobIntentService.class, 501, work);
    }

    /**
     * The token is read with the getToken() accessor of the result, then given to a fresh registrar,
     * which decides whether registration is needed.
     */
    private void handleToken(InstanceIdResult instanceIdResult) {
        String token = instanceIdResult.getToken();
        PushRegistrar notUsedPushFlavor = components.createPushManager();
        notUsedPushFlavor.registerIfNeeded(token);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // The lock is a string literal, which is interned, so it is shared with any other code
            // that synchronizes on the same literal. It covers only the start of the request, not
            // the asynchronous success callback.
            synchronized ("RegIntentService") {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> handleToken(instanceIdResult));
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
}
