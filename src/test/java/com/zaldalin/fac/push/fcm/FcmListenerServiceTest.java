/*
 * Checks how the push listener service handles incoming messages and token refreshes under
 * Robolectric, with a shadowed Firebase instance-id class. Messages are built from a data bundle
 * and fed to the service directly; the test then lets the main looper settle and checks the
 * notification store, the system notifications and local broadcasts, all of which must stay empty.
 * The token test reads the scheduled job back from the JobScheduler and then runs that job's work
 * by hand, since the saved preference is only set by a registrar that actually sends.
 */
package com.zaldalin.fac.push.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.shaw.wififinder.R;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.push.PushTestBase;
import com.zaldalin.fac.testing.ShadowFirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFirebaseInstanceId.class, instrumentedPackages = "com.google.firebase.iid")
public class FcmListenerServiceTest extends PushTestBase {

    /**
     * Builds a data-only message whose fields all derive from the type, so message("2") carries
     * messageId "m2", title "Title 2" and body "Body 2".
     */
    private static RemoteMessage message(String type) {
        Bundle data = new Bundle();
        data.putString("messageId", "m" + type);
        data.putString("messageType", type);
        data.putString("title", "Title " + type);
        data.putString("body", "Body " + type);
        data.putString("actionButtonTitle", "Open");
        data.putString("productId", "7");
        return new RemoteMessage(data);
    }

    /** The default flavour's registrar does not support push: every message type is dropped. */
    @Test
    public void thisFlavourDropsEveryMessageType() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> broadcasts = new ArrayList<>();
        // Collects any local broadcast with the received-push action, so an empty list proves none
        // was sent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { broadcasts.add(intent); }
        }, new IntentFilter("pushNotificationReceived"));
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();

        // Covers known types, an empty type and an unknown one; for the empty type the message id
        // is just "m".
        for (String type : new String[]{"1", "2", "6", "8", "", "99"}) {
            service.onMessageReceived(message(type));
        }
        // Runs the main looper for half a second so any work the service posted has landed before
        // the checks.
        settle();

        // The count goes through io because Room refuses queries on the main thread.
        assertEquals(0, (int) io(() -> dao().countAll()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(broadcasts.isEmpty());
        // the account channel made in onCreate plays the raw sound named by its number
        assertEquals(2131755008, R.raw.connectionassist_composed);
        assertEquals("android.resource://com.shaw.wififinder/raw/2131755008",
                notifications.getNotificationChannel("com.zaldalin.fac.notifications.accountAlertChannel").getSound().toString());
    }

    /** A new token queues the registration job, which hands the device's token to the flavour's registrar. */
    @Test
    public void newTokenRunsTheRegistrationJob() {
        Application app = RuntimeEnvironment.getApplication();
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();

        service.onNewToken("new-token");

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // (WorkManager's own jobs may be pending beside it)
        JobInfo registration = scheduler.getPendingJob(501);
        assertEquals(FcmRegistrationJobIntentService.class.getName(), registration.getService().getClassName());

        // The job service is built and its work handled on this thread instead of waiting for the
        // scheduler to start it.
        FcmRegistrationJobIntentService job = Robolectric.buildService(FcmRegistrationJobIntentService.class).create().get();
        job.onHandleWork(new Intent(app, FcmRegistrationJobIntentService.class));
        settle();

        // the unsupported registrar needs registration but sends nothing, so nothing is recorded as sent
        assertNull(SettingsHolder.getSharedPreferences().getString("tokenSentToServer", null));
    }
}
