/*
 * Robolectric tests that drive the connect components (device-management activity, captcha dialog,
 * boot receiver, foreground service and two broadcast receivers) through their lifecycle. Each
 * test checks what a component leaves behind: fragments and alerts shown, services started,
 * receivers registered, notifications posted or cleared, and Wi-Fi monitoring state. Registration
 * flags, preferences and connection state live in static singletons, so each test starts by
 * calling ConnectState.reset. Answers that arrive asynchronously are waited for with
 * ConnectState.await, or by idling the main looper, before asserting.
 */
package com.zaldalin.fac.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.shaw.wififinder.R;
import com.zaldalin.connectionassist.ConnectionStates;
import com.zaldalin.fac.connect.inflight.CaptchaListener;
import com.zaldalin.fac.connect.inflight.CaptchaWebViewDialogFragment;
import com.zaldalin.fac.connect.views.LCCDeviceManagementFragment;
import com.zaldalin.fac.connect.views.LCCDeviceManagementUsernamePasswordFragment;
import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.providers.ConnectionStateManager;
import com.zaldalin.fac.providers.WifiMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectComponentsTest {

    /**
     * The Robolectric application for the running test, used to send broadcasts, build intents,
     * reach system services and look up shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        // Runs before every test so that a registration flag or preference set by an earlier test
        // cannot change the outcome of the next one.
        ConnectState.reset();
    }

    /**
     * The alert is shown only after the service answers, so ConnectState.await polls the fragment
     * manager until the fragment tagged "alert_dialog_fragment" exists, then returns the text it
     * carries under "textKey".
     */
    private static String alert(LCCDeviceManagementActivity activity) {
        Fragment alert = ConnectState.await(() -> activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_fragment"));
        return alert.getArguments().getString("textKey");
    }

    @Test
    public void deviceManagementShowsWhatTheServiceAnswers() {
        // Without credentials: the device list, which the stand-in refuses as not signed in.
        LCCDeviceManagementActivity activity = Robolectric.buildActivity(LCCDeviceManagementActivity.class).setup().get();
        // With no USERNAME extra in its intent, the activity puts the plain device-management
        // fragment in its container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LCCDeviceManagementFragment);
        assertEquals(activity.getString(R.string.device_was_deauthorised_from_server), alert(activity));

        // With a user name: the user's devices, whose failed load is the generic failure.
        Intent intent = new Intent(app, LCCDeviceManagementActivity.class).putExtra("USERNAME", "someone").putExtra("PASSWORD", "secret");
        activity = Robolectric.buildActivity(LCCDeviceManagementActivity.class, intent).setup().get();
        // With USERNAME and PASSWORD extras, the username/password variant of the fragment is
        // placed in the container instead.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LCCDeviceManagementUsernamePasswordFragment);
        assertEquals(activity.getString(R.string.lcc_device_management_failed), alert(activity));
    }

    @Test
    public void aDeviceListAnswerAfterTheScreenClosedIsDropped() {
        // The stand-in's refusal arrives once the screen is gone; the fragment is detached by then.
        Robolectric.buildActivity(LCCDeviceManagementActivity.class).create().start().resume().pause().stop().destroy();
        // Running every queued and delayed UI task delivers the late answer; there is no
        // assertion, so the test passes as long as delivering it to the detached fragment throws
        // nothing.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    @Test
    public void aCaptchaDialogRebuiltWithoutItsCallerCloses() {
        ActivityController<LCCDeviceManagementActivity> controller = Robolectric.buildActivity(LCCDeviceManagementActivity.class).setup();
        // The listener is passed through the constructor and does nothing, since only the dialog's
        // survival across recreation is checked.
        new CaptchaWebViewDialogFragment("http://www.wifi-provider.example/prelogin", new CaptchaListener() {
            @Override public void onSuccess() {}
            @Override public void onFailure() {}
        }).show(controller.get().getSupportFragmentManager(), "captcha");
        // Idling commits the pending transaction from show, so the tagged fragment can be found.
        ShadowLooper.idleMainLooper();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("captcha"));
        // Recreation destroys the activity and restores its fragments; the restored dialog no
        // longer has the listener given to its constructor, and after idling it is expected to
        // have dismissed itself.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("captcha"));
    }

    @Test
    public void bootStartsTheForegroundServiceOnlyForARegisteredDeviceThatWantsIt() {
        // With default settings (not registered, auto-connect off), the boot broadcast must start
        // nothing, so getNextStartedService returns null.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        // Both the registration flag and the auto-connect preference must be set; commit writes
        // synchronously, so the receiver reads the new value on the next broadcast.
        SettingsHolder.getSettings().setCustomerRegistered(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_auto_connect", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ConnectionAssistForegroundService.class.getName(), start.getComponent().getClassName());
        // The service must be started with its start action, the one it checks when handling a
        // start command.
        assertEquals(ConnectionAssistForegroundService.startAction, start.getAction());
    }

    /**
     * Counts the LCCBackgroundWifiResultsReceiver instances registered with the application, so a
     * test can compare against the count taken before the service ran rather than a fixed number.
     */
    private long wifiResultsReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof LCCBackgroundWifiResultsReceiver).count();
    }

    @Test
    public void theForegroundServiceRunsWithItsNotificationUntilStopped() {
        // Baseline taken before the service exists; running it should add exactly one receiver,
        // and stopping it should remove that receiver again.
        long declared = wifiResultsReceivers();
        ServiceController<ConnectionAssistForegroundService> controller =
                Robolectric.buildService(ConnectionAssistForegroundService.class,
                        new Intent().setAction(ConnectionAssistForegroundService.startAction)).create().startCommand(0, 1);
        ConnectionAssistForegroundService service = controller.get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service creates this notification channel before it enters the foreground; the id
        // here must match the one the service uses.
        assertNotNull(manager.getNotificationChannel("com.zaldalin.fac.notifications.connectAlertChannel"));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // 888 is the id the foreground notification is posted under; the clear-receiver test below
        // posts and removes a notification under the same id.
        assertEquals(888, shadowOf(service).getLastForegroundNotificationId());
        // The ongoing flag means the notification cannot be swiped away while the service runs.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(declared + 1, wifiResultsReceivers());

        // The stop action reaches the same instance as a second start command, with start id 2;
        // the service must stop itself and unregister its receiver, which returns the count to the
        // baseline.
        controller.withIntent(new Intent().setAction(ConnectionAssistForegroundService.stopAction)).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(declared, wifiResultsReceivers());
    }

    @Test
    public void theReceiversHandleTheirBroadcasts() {
        // The notification-clear receiver takes the connect notification away.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A plain notification is posted under the connect notification id so there is something
        // for the receiver to remove.
        manager.notify(888, new Notification());
        // The explicit intent names the receiver class, so no action string is needed to reach it.
        app.sendBroadcast(new Intent(app, LCCNotificationClearReceiver.class));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(manager).getNotification(888));

        // The Wi-Fi results receiver follows the Wi-Fi only while the device is registered.
        Intent disconnected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED));
        // The receiver is called directly rather than through sendBroadcast, so it runs
        // synchronously with a NetworkInfo that reports DISCONNECTED.
        new LCCBackgroundWifiResultsReceiver().onReceive(app, disconnected);
        // While the device is not registered, the broadcast is ignored: monitoring stays off and
        // no connection state is recorded.
        assertFalse(WifiMonitor.getInstance().isMonitoring());
        assertNull(ConnectionStateManager.getConnectionStateHandler().getConnectionState());

        SettingsHolder.getSettings().setCustomerRegistered(true);
        // The same intent after registration starts Wi-Fi monitoring and turns the DISCONNECTED
        // network info into the DISCONNECTED connection state.
        new LCCBackgroundWifiResultsReceiver().onReceive(app, disconnected);
        assertTrue(WifiMonitor.getInstance().isMonitoring());
        assertEquals(ConnectionStates.ConnectionState.DISCONNECTED, ConnectionStateManager.getConnectionStateHandler().getConnectionState());
    }
}
