/*
 * Robolectric tests that run the profile workers directly, not through WorkManager's scheduler,
 * and check what they leave behind: enqueued unique work, posted notifications and their actions,
 * local broadcasts and preferences. run() builds WorkerParameters by hand, makes the worker with
 * the default factory and pumps the main looper until its future completes. shown() polls the
 * active notifications for an id. Each test that covers the Wi-Fi-control path sets the app-ops
 * mode for CHANGE_WIFI_STATE to ignored. The shadows in @Config replace Wi-Fi suggestion and
 * app-ops behaviour.
 */
package com.velvitia.profilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.velvitia.profilemanager.core.PolicyUpdateWorker;
import com.velvitia.profilemanager.profiles.ProfileManagementActivity;
import com.velvitia.profilemanager.subscriber.SubscriberDataWorker;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.testing.ShadowAppOpsCheck;
import com.zaldalin.fac.testing.ShadowWifiSuggestions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;



/** The periodic workers, the results receiver and the notification actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWifiSuggestions.class, ShadowAppOpsCheck.class})
public class BackgroundWorkTest extends ProfilesTestBase {

    /** Runs a worker as WorkManager does: made by the default factory, started, awaited. */
    private ListenableWorker.Result run(Class<? extends ListenableWorker> type) throws Exception {
        // Random id, empty input, no tags, run attempt 1, and a new single-thread executor for
        // background work; the task executor and the progress and foreground updaters are null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(context, type.getName(), params);
        // The loop idles the main looper for up to 20 s while the future is pending. If it is
        // still not done, get() with a 1 s timeout throws TimeoutException and fails the test.
        Future<ListenableWorker.Result> result = worker.startWork();
        long end = System.currentTimeMillis() + 20000;
        while (!result.isDone() && System.currentTimeMillis() < end) idle();
        ListenableWorker.Result answer = result.get(1, TimeUnit.SECONDS);
        // One more pass, so that notifications or broadcasts posted as the worker finished are
        // delivered before the assertions run.
        idle();
        return answer;
    }

    private WorkInfo.State scheduled(String name) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get();
        // Null when nothing was enqueued under that unique name; only the first WorkInfo's state
        // is read.
        return infos.isEmpty() ? null : infos.get(0).getState();
    }

    private Notification shown(int id) {
        long end = System.currentTimeMillis() + 5000;
        do {
            // The do-while scans at least once. It then rescans, idling between passes, until 5 s
            // have passed.
            for (StatusBarNotification posted : ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
                if (posted.getId() == id) return posted.getNotification();
            }
            idle();
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Test
    public void thePolicyWorkerIsScheduledAndASuppressedResultIsNotifiedInTheBackground() throws Exception {
        update();
        // The test expects the update to leave unique work named "policyUpdateWork" waiting to
        // run.
        assertEquals(WorkInfo.State.ENQUEUED, scheduled("policyUpdateWork"));

        PackageInfo carrierApp = new PackageInfo();
        carrierApp.packageName = "com.example.carrier.connect";
        // With this package installed before the worker runs, the test expects status 2009 and
        // notification 7003 carrying the install-disabled message.
        shadowOf(context.getPackageManager()).installPackage(carrierApp);
        assertEquals(ListenableWorker.Result.success(), run(PolicyUpdateWorker.class));

        assertEquals(2009, ProfileUpdateCache.getInstance().getProfileMgrStatus());
        Notification notification = shown(7003);
        assertNotNull(notification);
        assertEquals(context.getString(com.shaw.wififinder.R.string.notify_profile_install_disabled_message),
                shadowOf(notification).getContentText().toString());
    }

    @Test
    public void wifiControlIsNotifiedWithLaterAndManageActions() throws Exception {
        update();
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_CHANGE_WIFI_STATE, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        run(PolicyUpdateWorker.class);

        Notification notification = shown(7002);
        assertNotNull(notification);
        // The first action is expected to raise the "notification_count" preference to 1. The
        // second is expected to start an activity with the manage action.
        notification.actions[0].actionIntent.send();
        idle();
        assertEquals(1, com.zaldalin.fac.di.SettingsHolder.getSharedPreferences().getInt("notification_count", 0));

        notification.actions[1].actionIntent.send();
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.velvitia.notification_wifi_control_manage", started.getAction());
    }

    @Test
    public void inTheForegroundTheResultIsALocalBroadcast() throws Exception {
        update();
        // With ProfileManagementActivity created, the same Wi-Fi-control result is expected as a
        // local broadcast with message type 2 instead of notification 7002.
        Robolectric.buildActivity(ProfileManagementActivity.class).setup();
        Intent[] received = new Intent[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) { received[0] = intent; }
        }, new IntentFilter("policy_update_notification"));
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_CHANGE_WIFI_STATE, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        run(PolicyUpdateWorker.class);

        assertNotNull(received[0]);
        assertEquals(2, received[0].getIntExtra("policy_notification_message_type", -1));
        // Here shown() waits the full 5 s before returning null.
        assertTrue(shown(7002) == null);
    }

    @Test
    public void theSubscriberWorkerIsScheduledAndFailsWithoutSignIn() throws Exception {
        // A frequency of 3600 is expected to enqueue "subscriberDataWorker". With no stored
        // credentials, running it returns failure.
        UiFactories.createDefaultUiFactory().getProfileSubscriber().setBackgroundFrequency(3600);
        assertEquals(WorkInfo.State.ENQUEUED, scheduled("subscriberDataWorker"));

        assertEquals(ListenableWorker.Result.failure(), run(SubscriberDataWorker.class));
    }
}
