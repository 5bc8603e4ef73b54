/*
 * Receives FCM data messages and turns the supported types into account alerts, data-sync requests
 * or subscriber refreshes. For alert types 1 and 2 a StoredNotification is built from the payload.
 * With storage enabled it goes through storeWithLimit, which counts rows and then calls
 * saveNotification directly, or first calls replaceOldNotification and then saveNotification;
 * showNotification runs only after the insert. Each database step runs in an Rx chain on the io
 * scheduler and hands its result to the next step on the main thread, which keeps the steps in
 * that order. onCreate sets soundUri and creates the channel that every posted notification names,
 * so it must run before any message is handled.
 */
package com.zaldalin.fac.push.fcm;

import timber.log.Timber;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import com.zaldalin.fac.push.PushRegistrar;
import com.zaldalin.fac.push.models.StoredNotification;
import com.zaldalin.fac.utils.AppForegroundTracker;
import com.zaldalin.fac.utils.localstorage.StoredNotificationsDatabase;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.di.SdkHolder;
import com.zaldalin.fac.di.SystemServices;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.notifications.NotificationBuilder;
import com.zaldalin.fac.notifications.NotificationType;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.shaw.wififinder.R;
import com.velvitia.profilemanager.subscriber.SubscriberDataManager;

import flavor.BuildFlavor;
import flavor.ConsentManager;

import app.datasets.DatasetManager;
import d.e.a.errors.callbacks.ConnectionListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Service responsible for handling incoming FCM messages.
 */
public class FcmListenerService extends FirebaseMessagingService {

    private final AppForegroundTracker foregroundMonitor;
    private final DatasetManager messagingClient;
    private final SubscriberDataManager sessionManager;
    private final NotificationManager notificationManager;
    private final PushRegistrar pushPreferences;
    /**
     * Static, so every instance shares one database handle; each constructor call reassigns it
     * from StoredNotificationsDatabase.getInstance.
     */
    private static StoredNotificationsDatabase notificationDatabase;

    /**
     * Read once from the consent manager at construction. When true, alerts are persisted and
     * capped, and the background post depends on the stored unread count.
     */
    private final boolean batchingEnabled;

    /**
     * Set in onCreate and passed to every notification built here; it stays null until onCreate
     * has run.
     */
    private Uri soundUri;

    /**
     * Default Constructor. Used by the Android framework for creating the service.
     *
     * Delegates to {@link #FcmListenerService(AppForegroundTracker, NotificationManager, Context, DatasetManager, BuildFlavor, ConsentManager)}.
     */
    public FcmListenerService() {
        // The framework creates the service through this no-argument constructor, so every
        // dependency comes from the static providers here; the other constructor lets callers
        // supply their own.
        this(SystemServices.getLifecycleTracker(), SystemServices.getNotificationManager(), AppContext.getAppContext(), SdkHolder.getSdk(), UiFactories.createDefaultUiFactory(), UiFactories.createFeatureFlags());
    }

    /**
     * Constructor for creating core Notification services.
     *
     * @param foregroundMonitor             The manager to check if the app is in foreground or background.
     * @param notificationManager           The manager used to create channels and post notifications.
     * @param context                       The context used to open the notifications database.
     * @param messagingClient               The manager to handle remote data updates.
     * @param flavor                        Provides the profile subscriber and the push registrar.
     * @param consentManager                The flags for enabling features.
     */
    public FcmListenerService(
            AppForegroundTracker foregroundMonitor,
            NotificationManager notificationManager,
            Context context,
            DatasetManager messagingClient,
            BuildFlavor flavor,
            ConsentManager consentManager) {
        this.foregroundMonitor = foregroundMonitor;
        this.notificationManager = notificationManager;
        this.messagingClient = messagingClient;
        this.sessionManager = flavor.getProfileSubscriber();
        this.pushPreferences = flavor.createPushManager();
        this.batchingEnabled = consentManager.isNotificationStorageEnabled();

        notificationDatabase = StoredNotificationsDatabase.getInstance(context);
    }

    /**
     * Frees one slot by deleting the oldest stored notification, then saves the new one. The
     * delete runs on a background scheduler and the result is handled back on the scheduler passed
     * to observeOn(). If nothing is deleted (count not above zero), the new notification is dropped and
     * never shown.
     */
    private void replaceOldNotification(StoredNotification notification) {
        Completable.create(emitter -> {
            // Runs on the io scheduler. The int returned by delete decides the outcome: above zero
            // completes the chain, anything else fails it.
            StoredNotification oldNotification = notificationDatabase.getNotificationDao().getOldest();

            int id = notificationDatabase.getNotificationDao().delete(oldNotification);
            if (id > 0) {
                emitter.onComplete();
            } else {
                emitter.onError(new Throwable("Failed to delete old notification"));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                // The new notification is inserted only after a successful delete, so the table
                // does not grow past the limit checked in storeWithLimit.
                saveNotification(notification);
                dispose();
            }

            @Override
            public void onError(Throwable e) {
                e.getLocalizedMessage();
                dispose();
            }
        });
    }

    private void broadcastNotification(int messageType, String dialogText) {
        Intent intent = new Intent();
        // Foreground receivers registered with LocalBroadcastManager match this action and read
        // the two extras below by these exact keys, so renaming any of them disconnects the
        // foreground dialog.
        intent.setAction("pushNotificationReceived");
        // Set the extras
        intent.putExtra("pushNotificationMessageType", messageType);
        intent.putExtra("pushNotificationMessageContent", dialogText);
        // Local broadcasts are delivered only within this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void saveNotification(StoredNotification notification) {
        // The insert runs on the io scheduler. showNotification is called only when the insert
        // completes, so a notification that fails to store is neither posted nor broadcast.
        Completable.create(emitter -> {
            notificationDatabase.getNotificationDao().insertAll(notification);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        showNotification(notification);
                        dispose();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispose();
                    }
                });
    }

    private void showNotification(StoredNotification notification) {
        // A false result from isAppForeground, including when the tracker is not ready, sends the
        // message down the system-notification path.
        if (isAppForeground()) {
            // If the app is Active, cancel the account notification
            notificationManager.cancel(4565);
            // Notify the foreground UI
            broadcastNotification(notification.messageType, getString(R.string.notification_popup));
        } else {
            // The unread count is read even when storage is disabled; in that case the value does
            // not change which notification is posted.
            Single.<Integer>create(emitter -> {
                int unreadCount = notificationDatabase.getNotificationDao().countUnread();
                emitter.onSuccess(unreadCount);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<Integer>() {
                @Override
                public void onSuccess(Integer unreadCount) {
                    // With storage enabled, a count below one means nothing unread is stored (for
                    // example, it was read already), so nothing is posted.
                    if (batchingEnabled && unreadCount < 1) return;

                    // Example: with storage enabled, a count of 1 posts this message alone and a
                    // count of 3 posts the grouped summary. With storage disabled, this message is
                    // posted alone whatever the count.
                    if (!batchingEnabled || unreadCount == 1) {
                        Notification singleNotification = NotificationBuilder.buildNotification(FcmListenerService.this,
                                NotificationType.AccountInformation, soundUri,
                                "com.zaldalin.fac.notifications.accountAlertChannel", notification.title, notification.body);
                        // Posting under the fixed id 4565 replaces any earlier alert with that id
                        // instead of stacking a new one; the grouped summary and the foreground
                        // cancel use the same id.
                        notificationManager.notify(4565, singleNotification);
                    } else {
                        FcmListenerService.this.showGroupedNotification(unreadCount);
                    }
                    dispose();
                }

                @Override
                public void onError(Throwable e) {
                    Timber.e("Error fetching unread notifications count");
                    dispose();
                }
            });
        }
    }

    /**
     * Builds a multi-line summary from the rows returned by getLatestTwo, read on the io
     * scheduler, and posts it under the same id as single alerts, so it replaces them.
     */
    private void showGroupedNotification(int unreadCount) {
        Single.<ArrayList<StoredNotification>>create(single -> {
            List<StoredNotification> lastUnreadMessages = notificationDatabase.getNotificationDao().getLatestTwo();

            ArrayList<StoredNotification> notifications = new ArrayList<>(lastUnreadMessages);
            single.onSuccess(notifications);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<ArrayList<StoredNotification>>() {
            @Override
            public void onSuccess(ArrayList<StoredNotification> notifications) {
                // Example: 5 unread and 2 rows fetched gives moreCount 3 and a "more" line; 2
                // unread and 2 rows gives 0, so moreString is null.
                int moreCount = unreadCount - notifications.size();
                String moreString = moreCount > 0 ? getString(R.string.notification_more, moreCount) : null;

                String appName = getString(R.string.app_name);
                String countString = getString(R.string.notification_count, unreadCount);
                String summaryString = getString(R.string.notification_count, unreadCount);
                // Entries are added in a fixed order: app name, count, summary, the "more" line
                // (added even when null), then one title per fetched row.
                List<String> titles = new ArrayList<>();
                titles.add(appName);
                titles.add(countString);
                titles.add(summaryString);
                titles.add(moreString);
                for (int i = 0; i < notifications.size(); i++) {
                    titles.add(notifications.get(i).title);
                }
                Notification notification = NotificationBuilder.buildNotification(FcmListenerService.this,
                        NotificationType.AccountInformationMulti, soundUri,
                        "com.zaldalin.fac.notifications.accountAlertChannel", titles.toArray(new String[0]));
                notificationManager.notify(4565, notification);
                dispose();
            }

            @Override
            public void onError(Throwable e) {
                Timber.e("Error fetching 2 notifications");
                dispose();
            }
        });
    }

    private void storeWithLimit(StoredNotification notification) {
        // Counts all stored rows on the io scheduler, then picks the save path on the main thread.
        Single.<Integer>create(single -> {
            int notificationsCount = notificationDatabase.getNotificationDao().countAll();
            single.onSuccess(notificationsCount);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<Integer>() {
            @Override
            public void onSuccess(Integer notificationsCount) {
                // At most 100 notifications are kept; the oldest one makes room for the new one
                if (notificationsCount >= 100) {
                    // Example: with exactly 100 rows stored, the oldest is deleted first and the
                    // table is back at 100 after the insert; with 99 rows, the insert alone brings
                    // it to 100.
                    replaceOldNotification(notification);
                } else {
                    saveNotification(notification);
                }
                dispose();
            }

            @Override
            public void onError(Throwable e) {
                Timber.e("Error fetching notifications count");
                dispose();
            }
        });
    }

    /**
     * Message type 6 lands here. It starts an update check through messagingClient and takes no
     * action in either listener callback.
     */
    private void requestSync() {
        messagingClient.checkForAppUpdate(new ConnectionListener() {
            @Override
            public void onError(int errorCode, String message) {

            }

            @Override
            public void onConnectionChanged(boolean isSyncFinished) {

            }
        });
    }

    private void refreshAppState() {
        // Message type 8 lands here; the refresh is left entirely to the subscriber manager.
        sessionManager.refresh();
    }

    protected boolean isAppForeground() {
        boolean isForegroundState = false;
        // An IllegalStateException from the tracker is logged and treated as background, so the
        // caller posts a system notification.
        try {
            isForegroundState = foregroundMonitor.isInForeground();
        } catch (IllegalStateException e) {
            Timber.e("ForegroundMonitor class not initialised!");
        }

        return isForegroundState;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The sound URI is built from the package name and a fixed raw resource path. The same URI
        // is set on the channel below and kept in soundUri for individual notifications.
        Uri resourceUri = Uri.parse("android.resource://" + getPackageName() + "/raw/2131755008");
        this.soundUri = resourceUri;

        // Notification channels exist only from API 26 (O); on older versions no channel is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String accountChannelName = getString(R.string.notif_channel_account);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .build();

            // This channel id must match the string passed to NotificationBuilder in
            // showNotification and showGroupedNotification, or those posts name a channel that was
            // never created.
            NotificationChannel accountChannel = new NotificationChannel(
                    "com.zaldalin.fac.notifications.accountAlertChannel", accountChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            accountChannel.enableVibration(false);
            // Vibration is off, and the custom sound uses notification usage and the notification
            // stream for every alert posted on this channel.
            accountChannel.setSound(resourceUri, audioAttributes);

            notificationManager.createNotificationChannel(accountChannel);
        }
    }

    @Override
    public void onMessageReceived(@NotNull RemoteMessage remoteMessage) {
        // Show notification. If app is NOT in the foreground, show the builtNotification
        if (pushPreferences.isSupported()) {
            Map<String, String> data = remoteMessage.getData();

            String messageId = data.get("messageId");
            String messageTypeStr = data.get("messageType");
            String title = data.get("title");
            String message = data.get("body");
            String fullMessage = data.get("fullMessage");

            // A blank or missing messageType ends handling. Only 1, 2, 6 and 8 have cases, so any
            // other parsed number is ignored.
            if (StringUtils.isBlank(messageTypeStr)) return;

            int messageType = Integer.parseInt(messageTypeStr);
            switch (messageType) {
                // simple type of push - show notification to user, unless the app is in the foreground,
                // in which case show a dialog
                case 1: {
                    StoredNotification storedNotification = new StoredNotification();
                    storedNotification.title = title;
                    storedNotification.body = message;
                    storedNotification.fullMessage = fullMessage;
                    storedNotification.timestamp = System.currentTimeMillis();
                    storedNotification.messageId = messageId;
                    storedNotification.messageType = messageType;
                    storedNotification.isRead = 0;

                    // With storage disabled the notification is only shown, never persisted. The
                    // background path then posts this message on its own.
                    if (batchingEnabled) {
                        storeWithLimit(storedNotification);
                    } else {
                        showNotification(storedNotification);
                    }

                    break;
                }
                case 2: {
                    // another push type, with ACTION button - also if the app is in the foreground, show a dialog only
                    String actionButtonCaption = data.get("actionButtonTitle");
                    String productIdStr = data.get("productId");

                    // productId stays 0 when the payload has no productId or a blank one.
                    int productId = 0;
                    if (!StringUtils.isBlank(productIdStr)) {
                        productId = Integer.parseInt(productIdStr);
                    }

                    StoredNotification notification = new StoredNotification();
                    notification.title = title;
                    notification.body = message;
                    notification.fullMessage = fullMessage;
                    notification.actionButtonTitle = actionButtonCaption;
                    notification.timestamp = System.currentTimeMillis();
                    notification.productId = productId;
                    notification.messageId = messageId;
                    notification.messageType = messageType;
                    notification.isRead = 0;

                    // Same routing as type 1: stored under the cap when storage is enabled,
                    // otherwise shown directly.
                    if (batchingEnabled) {
                        storeWithLimit(notification);
                    } else {
                        showNotification(notification);
                    }

                    break;
                }
                // the app needs to sync data
                case 6: {
                    requestSync();
                    break;
                }
                case 8: {
                    refreshAppState();
                    break;
                }
            }
        }
    }

    @Override
    public void onNewToken(@NotNull String token) {
        // Register for push with the current instance token
        FcmRegistrationJobIntentService.enqueueWork(this, new Intent(this, FcmRegistrationJobIntentService.class));
    }
}
