/*
 * Receives Firebase Cloud Messaging data messages and acts on the integer "messageType" field.
 * Types 1 and 2 are saved to the stored-notifications database, which is held to 100 rows by
 * deleting the oldest first, and are then shown. Type 3 checks whether the device is still
 * authenticated. Type 4 refreshes the entitlement cache, and type 5 checks the current Wi-Fi
 * network. Output goes one of two ways: when the app is in the foreground it is a local
 * "fcmNotificationReceived" broadcast; otherwise it is a system notification with id 4565 on the
 * account alert channel. onCreate must run first, because it sets the sound URI and, on Android O
 * and later, creates that channel. The database handle is a static field shared by all instances.
 */
package com.zaldalin.fac.push.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import c.a.e_2;
import c.a.m;
import c.a.p;

import com.zaldalin.connectionassist.ConnectionAssist;
import com.zaldalin.connectionassist.ConnectionAssistCallback;
import com.zaldalin.connectionassist.ConnectionResultCallback;
import com.zaldalin.fac.SplashScreen;
import com.zaldalin.fac.connect.ConnectionManager;
import com.zaldalin.fac.connect.notification.NotificationFactory;
import com.zaldalin.fac.connect.notification.NotificationType;
import com.zaldalin.fac.injection.AppContext;
import com.zaldalin.fac.injection.AppDataStore;
import com.zaldalin.fac.injection.AppPreferences;
import com.zaldalin.fac.injection.ClientIdProvider;
import com.zaldalin.fac.injection.ConnectionAssistProvider;
import com.zaldalin.fac.injection.WifiManagerProvider;
import com.zaldalin.fac.entitlement.Entitlement;
import com.zaldalin.fac.entitlement.EntitlementCacheUpdateListener;
import com.zaldalin.fac.entitlement.EntitlementManager;
import com.zaldalin.fac.entitlement.EntitlementType;
import com.zaldalin.fac.entitlement.actions.EntitlementAction;
import com.zaldalin.fac.push.models.StoredNotification;
import com.zaldalin.fac.utils.ForegroundMonitor;
import com.zaldalin.fac.utils.localstorage.LocalStorage;
import com.zaldalin.fac.utils.localstorage.StoredNotificationsDatabase;
import com.zaldalin.fac.utils.strings.StringChecks;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.shaw.wififinder.R;

import e.a.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles incoming messages from Firebase Cloud Messaging.
 */
public class BsgFcmListenerService extends FirebaseMessagingService implements EntitlementCacheUpdateListener
{
    /**
     * Refreshes the entitlement cache with this service as listener, marks revoked entitlements as
     * removed, and clears all entitlement data on logout.
     */
    private final EntitlementManager entitlementManager;
    /**
     * Read only through isAppForeground, which decides between a local broadcast and a system
     * notification.
     */
    private final ForegroundMonitor  foregroundMonitor;
    /**
     * Every notification from this service is posted and cancelled under the single id 4565, so
     * each new one replaces the one before it.
     */
    private final NotificationManager notificationManager;
    private final WifiManager wifiManager;
    private final ConnectionManager connectionManager;
    /**
     * Used only for message type 3, to ask whether the device is still authenticated.
     */
    private final ConnectionAssist authStatusChecker;

    /**
     * Null until onCreate builds it from the bundled raw sound; it is the sound for every
     * notification and for the channel.
     */
    private Uri notificationSoundUri;

    /**
     * Static, so every instance shares it; each constructor call reassigns it from the context it
     * is given.
     */
    private static StoredNotificationsDatabase notificationsDatabase;

    /**
     * Creates the service with its default dependencies.
     */
    public BsgFcmListenerService()
    {
        // Android creates services through this no-argument constructor, so the dependencies come
        // from the static providers here.
        this(
                AppDataStore.getEntitlementManager(),
                WifiManagerProvider.getForegroundMonitor(),
                WifiManagerProvider.getNotificationManager(),
                WifiManagerProvider.getWifiManager(),
                ClientIdProvider.getConnectionManager(),
                ConnectionAssistProvider.getConnectionAssist(),
                AppContext.getContext());
    }

    /**
     * Lets the dependencies be supplied directly; the context is used only to open the
     * notifications database.
     */
    public BsgFcmListenerService(final EntitlementManager entitlementManager,
                                 final ForegroundMonitor foregroundMonitor,
                                 final NotificationManager notificationManager,
                                 final WifiManager wifiManager,
                                 final ConnectionManager connectionManager,
                                 final ConnectionAssist authStatusChecker,
                                 final Context context)
    {
        this.entitlementManager = entitlementManager;
        this.foregroundMonitor = foregroundMonitor;
        this.notificationManager = notificationManager;
        this.wifiManager = wifiManager;
        this.connectionManager = connectionManager;
        this.authStatusChecker = authStatusChecker;

        notificationsDatabase = StoredNotificationsDatabase.getInstance(context);
    }

    /**
     * Reached only when more than one stored notification is unread. It reads the inbox list, then
     * builds one grouped summary whose lines are the stored titles.
     */
    private void showInboxNotification(final int unreadNotificationCount)
    {
        m.a((p<ArrayList<StoredNotification>>) emitter ->
        {
            // Database query to fetch the notifications listed in the inbox
            List<StoredNotification> notificationList = notificationsDatabase.notificationDao().getInboxNotifications();
            // Copied into a new ArrayList because the emitted type is ArrayList rather than List.
            emitter.a(new ArrayList<>(notificationList));
        }).b(c.a.h.a_2.b()).a(c.a.a.b.a_2.a()).a(new c.a.f.b_2<ArrayList<StoredNotification>>()
        {
            @Override
            public void a(Throwable t)
            {
                a_2.d("Error fetching 2 notifications");

                a();
            }

            @Override
            public void a(ArrayList<StoredNotification> notificationList)
            {
                Intent inboxIntent = new Intent(BsgFcmListenerService.this, SplashScreen.class);
                // SplashScreen can recognise this action and open the inbox instead of its normal
                // start.
                inboxIntent.setAction("actionShowPushNotificationInbox");

                // Request code 0 with FLAG_UPDATE_CURRENT makes a later inbox notification update
                // the extras of this PendingIntent rather than add a second one.
                PendingIntent contentIntent = PendingIntent.getActivity(BsgFcmListenerService.this, 0, inboxIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    
                // Sets up a inbox style notification to show Unread notifications in a list
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.a(BsgFcmListenerService.this.getString(R.string.notification_count, unreadNotificationCount));
    
                // One inbox line per stored notification, showing only its title.
                for (int index = 0; index < notificationList.size(); index++)
                {
                    StoredNotification notification = notificationList.get(index);
                    inboxStyle.c(notification.title);
                }
    
                // Build a message reminding the user that there are more unread notifications
                int notificationsRemaining = unreadNotificationCount - notificationList.size();
                // The count can exceed the rows returned. For example, 7 unread with 5 listed adds
                // a "more" line for 2; when the list covers all of them, no line is added.
                if (notificationsRemaining > 0)
                {
                    inboxStyle.b(BsgFcmListenerService.this.getString(R.string.notification_more, notificationsRemaining));
                }
    
                // The channel id must match the one created in onCreate, or Android O and later
                // will not show the notification.
                Notification notification = new NotificationCompat.Builder(BsgFcmListenerService.this, "com.zaldalin.fac.notifications.accountAlertChannel")
                        .a("com.zaldalin.fac.key_group_product_notifications")
                        .a((CharSequence) BsgFcmListenerService.this.getString(R.string.notification_count, unreadNotificationCount))
                        .b((CharSequence) BsgFcmListenerService.this.getString(R.string.app_name))
                        .a(R.drawable.notification_bar_icon_notification_multiple)
                        .c(ContextCompat.c(BsgFcmListenerService.this, R.color.brand_color))
                        .setStyle(inboxStyle)
                        .d(true)
                        .a(contentIntent)
                        .f(true)
                        .setSound(notificationSoundUri)
                        .b();
    
                // Issue the notification.
                notificationManager.notify(4565, notification);

                a();
            }
        });
    }

    /**
     * Sends the message only inside this app's process; receivers depend on the action name and
     * the two extra keys, so changing them breaks those listeners.
     */
    private void broadcastNotification(final int messageType, final String content)
    {
        Intent fcmNotificationIntent = new Intent();
        fcmNotificationIntent.setAction("fcmNotificationReceived");
        fcmNotificationIntent.putExtra("fcmNotificationMessageType", messageType);
        fcmNotificationIntent.putExtra("fcmNotificationMessageContent", content);

        LocalBroadcastManager.getInstance(BsgFcmListenerService.this)
            .a(fcmNotificationIntent);
    }

    /**
     * Used for message types 3 and 5. The notification with id 4565 is cancelled first in every
     * case, even when nothing replaces it.
     */
    private void showAccountNotification(final int messageType, final String messageTitle, final String messageBody, final String fullMessage)
    {
        // Clear any existing notification
        notificationManager.cancel(4565);

        // fullMessage wins when it is non-empty; otherwise the short body is used. For example, an
        // empty fullMessage with body "X" gives "X".
        final String messageContent = !StringChecks.isEmpty(new String[]{fullMessage}) ? fullMessage : messageBody;

        // In the foreground only the content has to be non-empty. In the background both the title
        // and the content must be non-empty, otherwise nothing is shown.
        if (isAppForeground())
        {
            // Notify local listeners
            if (!StringChecks.isEmpty(new String[]{messageContent}))
            {
                broadcastNotification(messageType, messageContent);
            }
        }
        else
        {
            if (!StringChecks.isEmpty(new String[]{messageTitle}) && !StringChecks.isEmpty(new String[]{messageContent}))
            {
                Notification notification = NotificationFactory.createNotification(
                        this,
                        NotificationType.AccountConnection,
                        notificationSoundUri,
                        "com.zaldalin.fac.notifications.accountAlertChannel",
                        messageTitle, messageContent);

                notificationManager.notify(4565, notification);
            }
        }
    }

    /**
     * An asynchronous task to check that there is room to store the new Notification in the database, then
     * store it.
     * @param storedNotification details to save in database
     */
    private void saveNotification(final StoredNotification storedNotification)
    {
        // First step of saving: reads the row count. The branch in the callback below then decides
        // between deleting the oldest row first or inserting directly.
        m.a((p<Integer>) emitter ->
        {
            // Database query to fetch a count of the number of Notification records
            int count = notificationsDatabase.notificationDao().getCount();
            emitter.a(count);
        }).b(c.a.h.a_2.b()).a(c.a.a.b.a_2.a()).a(new c.a.f.b_2<Integer>()
        {
            // At 100 or more rows, the oldest is deleted before inserting, so the table stays at
            // 100. Below 100 the new row is inserted directly. If the count query fails, the
            // notification is neither stored nor shown.
            @Override
            public void a(Integer e)
            {
                // Just found out whether we can store the notification
                if (e >= 100)
                {
                    deleteOldestNotification(storedNotification);
                }
                else
                {
                    storeNotification(storedNotification);
                }

                a();
            }

            @Override
            public void a(Throwable e)
            {
                a_2.d("Error fetching notifications count");

                a();
            }
        });
    }

    /**
     * Starts removal through each revoked entitlement's registered action, all sharing one
     * listener. The user is notified only once every action has reported, whether by completing or
     * by failing.
     */
    private void removeRevokedEntitlements(final List<Entitlement> revokedEntitlements, final String userMessage, final boolean updatedEntitlementsExist)
    {
        EntitlementAction.EntitlementOperationListener entitlementOperationListener = new EntitlementAction.EntitlementOperationListener()
        {
            // A single counter shared by all the actions; it reaches the list size only after each
            // action has reported once.
            int completedCount = 0;

            @Override
            public void onWorkStarted(final EntitlementAction action)
            {
            }

            @Override
            public void onWorkFailed(final EntitlementAction action)
            {
                finishOne();
            }

            @Override
            public void onWorkComplete(final EntitlementAction action)
            {
                // Completions are matched to revokedEntitlements by their registered action, so
                // the order in which actions complete does not matter.
                for (Entitlement entitlement : revokedEntitlements)
                {
                    // Identity comparison against the registered action, so every revoked
                    // entitlement whose type maps to the completed action is marked removed.
                    if (AppDataStore.getEntitlementActions().get(entitlement.getType()) == action)
                    {
                        entitlementManager.setRemoved(entitlement);
                    }
                }
                finishOne();
            }

            private void finishOne()
            {
                completedCount++;

                // The user is only notified after the last action has finished, and only when a
                // message was built.
                if (completedCount == revokedEntitlements.size() && !StringChecks.isEmpty(new String[]{userMessage}))
                {
                    // When other entitlements were also added or updated, the revoke text goes
                    // into the entitlement-change notification; otherwise it is shown as a
                    // device-revoked notice.
                    if (updatedEntitlementsExist)
                    {
                        showEntitlementChangeNotification(userMessage);
                    }
                    else
                    {
                        showDeviceRevokedNotification(userMessage);
                    }
                }
            }
        };

        // The list comes from entitlementCacheUpdateFinished, which already skipped entitlements
        // with no registered action, so each lookup here has an action.
        for (Entitlement entitlement : revokedEntitlements)
        {
            EntitlementType entitlementType = entitlement.getType();

            EntitlementAction action = AppDataStore.getEntitlementActions().get(entitlementType);
            // The result of each removal comes back asynchronously through the shared listener.
            action.remove(entitlementOperationListener);
        }
    }

    /**
     * An asynchronous task to delete the oldest Notification to make space in the database.
     * @param storedNotification details to save in database when the space is available
     */
    private void deleteOldestNotification(final StoredNotification storedNotification)
    {
        // Finds and deletes the oldest stored notification. If the delete reports zero rows, the
        // error path runs and the new notification is never stored or shown.
        c.a.b_2.a((e_2) emitter ->
        {
            // Database query to find the oldest Notification object
            StoredNotification oldestNotification = notificationsDatabase.notificationDao().getOldest();
            int     rowsDeleted     = notificationsDatabase.notificationDao().delete(oldestNotification);

            if (rowsDeleted > 0)
            {
                // Deleted a notification object
                emitter.b();
            }
            else
            {
                // Failed to delete
                emitter.a(new Throwable("Failed to delete old notification"));
            }
        }).b(c.a.h.a_2.b()).a(c.a.a.b.a_2.a()).a(new c.a.f.a_2()
        {
            @Override
            public void a(Throwable error)
            {
                a_2.a(error.getLocalizedMessage());

                a();
            }

            @Override
            public void b()
            {
                // Only after a successful delete is the new notification inserted, which keeps the
                // row count from going above the cap.
                a_2.a("Notifications deleted ok");

                // Database query to add the new notification
                storeNotification(storedNotification);

                a();
            }
        });
    }

    /**
     * An asynchronous task to store the new Notification in the database.
     * @param storedNotification details to save in database
     */
    private void storeNotification(final StoredNotification storedNotification)
    {
        // Inserts the new row. The success path goes on to show it, so a notification appears only
        // once it is actually in the database.
        c.a.b_2.a((e_2) emitter ->
        {
            // Database query to add the new notification
            notificationsDatabase.notificationDao().insert(new StoredNotification[]{storedNotification});
            emitter.b();
        }).b(c.a.h.a_2.b()).a(c.a.a.b.a_2.a()).a(new c.a.f.a_2()
        {
            @Override
            public void a(Throwable error)
            {
                a_2.a("Notifications storage failed");

                a();
            }

            @Override
            public void b()
            {
                a_2.a("Notifications stored ok");

                showUnreadNotification(storedNotification);

                a();
            }
        });
    }

    /**
     * In the foreground, listeners get message type 1101 with the text; otherwise a DeviceRevoked
     * system notification replaces any current one.
     */
    private void showDeviceRevokedNotification(final String messageContent)
    {
        if (isAppForeground())
        {
            // Clear any existing notification
            notificationManager.cancel(4565);

            // Broadcast device revoke notification type locally
            broadcastNotification(1101, messageContent);
        }
        else
        {
            // The user is not in the app currently so it's time to notify them

            Notification notification = NotificationFactory.createNotification(
                    this,
                    NotificationType.DeviceRevoked,
                    notificationSoundUri,
                    "com.zaldalin.fac.notifications.accountAlertChannel",
                    messageContent);

            notificationManager.notify(4565, notification);
        }
    }

    private void updateEntitlementCache()
    {
        // Passes this service as the EntitlementCacheUpdateListener; the two listener methods
        // further down handle the refresh outcome.
        entitlementManager.updateCache(BsgFcmListenerService.this);
    }

    /**
     * In the foreground only a generic popup string is broadcast, tagged with the stored message
     * type rather than its title or body. In the background the display depends on how many rows
     * are still unread.
     */
    private void showUnreadNotification(final StoredNotification storedNotification)
    {
        // The app is already open!
        if (isAppForeground())
        {
            // Clear any existing notification
            notificationManager.cancel(4565);

            // Broadcast notification type locally
            broadcastNotification(storedNotification.messageType, getString(R.string.notification_popup));
        }
        else
        {
            m.a((p<Integer>) emitter ->
            {
                // Query to get count
                int unreadCount = notificationsDatabase.notificationDao().getUnreadCount();
                emitter.a(unreadCount);
            }).b(c.a.h.a_2.b()).a(c.a.a.b.a_2.a()).a(new c.a.f.b_2<Integer>()
            {
                @Override
                public void a(Integer e)
                {
                    a_2.a("unread notification count = %d", e);

                    // No unread rows means nothing to display.
                    if (e < 1)
                    {
                        // There are no unread notifications in the database!
                        return;
                    }

                    // If there's only one unread notification we can show a heads up popup of it
                    if (e == 1)
                    {
                        // Exactly one unread row must be the one just stored, so its own title and
                        // body are shown as a single notification.
                        Notification notification =
                                NotificationFactory.createNotification(
                                        BsgFcmListenerService.this,
                                        NotificationType.AccountInformation,
                                        notificationSoundUri,
                                        "com.zaldalin.fac.notifications.accountAlertChannel",
                                        storedNotification.title,
                                        storedNotification.body);

                        notificationManager.notify(4565, notification);
                    }
                    // However if there's more than one we can nudge them about the Inbox feature to view all unread
                    else if (e > 1)
                    {
                        // For example, 3 unread rows give a grouped inbox summary instead of the
                        // latest message alone.
                        showInboxNotification(e);
                    }

                    a();
                }

                @Override
                public void a(Throwable e)
                {
                    a_2.d("Error fetching unread notifications count");

                    a();
                }
            });
        }
    }

    /**
     * Foreground listeners get the "no prompt" wording, while the system notification uses the
     * prompting text. With names, the result is "<names>\n\n<text>"; with null or empty names,
     * only the fixed text is used.
     */
    private void showEntitlementChangeNotification(final String entitlementNames)
    {
        if (isAppForeground())
        {
            // Clear any existing notification
            notificationManager.cancel(4565);

            String messageContent;

            if (StringChecks.isEmpty(new String[]{entitlementNames}))
            {
                messageContent = getString(R.string.entitlement_change_notification_message_no_prompt);
            }
            else
            {
                messageContent = entitlementNames + "\n\n" + getString(R.string.entitlement_change_notification_message_no_prompt);
            }

            // Sent to local listeners with message type 4.
            BsgFcmListenerService.this.broadcastNotification(4, messageContent);
        }
        else
        {
            String messageBody;
            if (StringChecks.isEmpty(new String[]{entitlementNames}))
            {
                messageBody = getString(R.string.entitlement_change_notification_message);
            }
            else
            {
                messageBody = entitlementNames + "\n\n" + getString(R.string.entitlement_change_notification_message);
            }

            Notification notification = NotificationFactory.createNotification(
                    BsgFcmListenerService.this,
                    NotificationType.EntitlementUpdate,
                    notificationSoundUri,
                    "com.zaldalin.fac.notifications.accountAlertChannel",
                    messageBody);
            notificationManager.notify(4565, notification);
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Any field may be missing, in which case get returns null and the stored or displayed
        // value is null.
        Map<String, String> data = remoteMessage.getData();

        final String messageId = data.get("messageId");
        final String messageTypeStr = data.get("messageType");
        final String messageTitle = data.get("title");
        final String messageBody = data.get("body");
        final String fullMessage = data.get("fullMessage");

        // A message with no type is ignored.
        if (StringChecks.isEmpty(new String[]{messageTypeStr}))
        {
            return;
        }

        // A type that is not a decimal integer makes parseInt throw, so such a message is not
        // handled.
        int messageType = Integer.parseInt(messageTypeStr);

        // Types outside 1 to 5 fall through the switch with no effect.
        switch (messageType)
        {
            // A plain message, stored as unread (readState 0) with the current time, and shown
            // once it has been saved.
            case 1:
            {
                StoredNotification storedNotification = new StoredNotification();
                storedNotification.title = messageTitle;
                storedNotification.body = messageBody;
                storedNotification.fullMessage = fullMessage;
                storedNotification.timestamp = System.currentTimeMillis();
                storedNotification.messageId = messageId;
                storedNotification.messageType = messageType;
                storedNotification.readState = 0;

                saveNotification(storedNotification);

                break;
            }
            // Same as type 1 but also keeps an action button title and a product id, which
            // defaults to 0 when absent.
            case 2:
            {
                final String actionButtonTitle = data.get("actionButtonTitle");
                final String productIdStr      = data.get("productId");
                int        productId         = 0;

                if (!StringChecks.isEmpty(new String[]{productIdStr}))
                {
                    // A non-numeric productId throws here, and the message is not stored.
                    productId = Integer.parseInt(productIdStr);
                }

                StoredNotification storedNotification = new StoredNotification();
                storedNotification.title = messageTitle;
                storedNotification.body = messageBody;
                storedNotification.fullMessage = fullMessage;
                storedNotification.actionButtonTitle = actionButtonTitle;
                storedNotification.timestamp = System.currentTimeMillis();
                storedNotification.productId = productId;
                storedNotification.messageId = messageId;
                storedNotification.messageType = messageType;
                storedNotification.readState = 0;

                saveNotification(storedNotification);

                break;
            }
            // A failed status check does nothing beyond the error callback, so local state is
            // kept.
            case 3:
            {
                // Check the device's auth state and clear local state if it is no longer authenticated
                authStatusChecker.getAuthStatus(new ConnectionAssistCallback()
                {
                    @Override
                    public void onError(int status, final String message)
                    {
                        a_2.d("Error getting Auth status: %s", message);
                    }

                    @Override
                    public void onResult(final boolean isAuthenticated)
                    {
                        if (!isAuthenticated)
                        {
                            // Logout order: the saved username is cleared, then local storage,
                            // then entitlement data, and only then is the user notified.
                            AppPreferences.getPreferences()
                                    .edit()
                                    .putString("registered_username", null)
                                    .apply();

                            // Device state logout
                            LocalStorage.clearAll();
                            entitlementManager.clearAllData();

                            showAccountNotification(messageType, messageTitle, messageBody, fullMessage);
                        }
                    }
                });
                break;
            }
            case 4:
            {
                // The refresh result arrives later through entitlementCacheUpdateFinished or
                // entitlementCacheUpdateFailed.
                updateEntitlementCache();
                break;
            }
            // Nothing happens when Wi-Fi is off or the current SSID is empty.
            case 5:
            {
                // Only when wifi is enabled
                if (wifiManager.isWifiEnabled())
                {
                    // Check the wifi network we're connected to right now
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ssid = wifiInfo.getSSID();

                    if (!StringChecks.isEmpty(new String[]{ssid}))
                    {
                        // getSSID wraps UTF-8 network names in double quotes, so the value is
                        // passed through StringChecks.unquote before the check.
                        connectionManager.checkNetwork(StringChecks.unquote(ssid), new ConnectionResultCallback()
                        {
                            @Override
                            public void onError(final int status, final String message)
                            {
                                // Something went wrong but we have nothing we can communicate to the users.
                            }

                            @Override
                            public void onResult(boolean result)
                            {
                                // The user is notified only for a true result; false results and
                                // errors stay silent.
                                if (result)
                                {
                                    showAccountNotification(messageType, messageTitle, messageBody, fullMessage);
                                }
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    /**
     * If the monitor throws IllegalStateException, the app is treated as in the background, so the
     * user gets a system notification rather than a local broadcast.
     */
    protected boolean isAppForeground()
    {
        boolean isAppForeground = false;

        try
        {
            isAppForeground = foregroundMonitor.isInForeground();
        }
        catch (IllegalStateException e)
        {
            a_2.d("ForegroundMonitor class not initialised!");
        }

        return isAppForeground;
    }

    @Override
    public void entitlementCacheUpdateFailed()
    {
        // Right now we don't inform the user of this.
    }

    /**
     * Scans the refreshed cache, collects revoked entitlements and the names the user should hear
     * about, and notes whether any were added or updated. From that it removes the revoked ones or
     * posts a change notification.
     */
    @Override
    public void entitlementCacheUpdateFinished()
    {
        // An entitlement cache refresh has completed
        // Check if we need to do anything
        List<Entitlement> revokedEntitlements = new ArrayList<>();
        List<String>      revokedEntitlementNames = new ArrayList<>();
        boolean           entitlementsHaveChanged = false;

        // Iterate over the cache
        for (Entitlement entitlement : AppDataStore.getEntitlementCache().getEntitlements())
        {
            EntitlementType     type            = entitlement.getType();
            EntitlementAction   entitlementAction   = AppDataStore.getEntitlementActions().get(type);

            // An entitlement with no registered action is skipped completely; it is neither
            // counted as a change nor revoked.
            if (entitlementAction == null)
            {
                continue;
            }

            // Take note of the update status for any changed or new entitlements
            switch (entitlement.getUpdateState())
            {
                case Added:
                case Updated:

                    entitlementsHaveChanged = true;
                    break;
                case Revoked:

                    // Every revoked entitlement is removed, but its name is added to the message
                    // only when its action asks to inform the user.
                    revokedEntitlements.add(entitlement);

                    if (entitlementAction.informUserOfRevoke())
                    {
                        revokedEntitlementNames.add(entitlementAction.getLocalisedName());
                    }

                    break;
                default:
                    break;
            }
        }

        String userMessage = null;

        if (!revokedEntitlements.isEmpty())
        {
            // One name uses the singular format string. Several names, such as A and B, are joined
            // as "A\nB" into the plural format. With none, userMessage stays null and removal
            // happens with no notification.
            if (revokedEntitlementNames.size() == 1)
            {
                userMessage = String.format(getString(R.string.entitlement_notification_revoked_message), revokedEntitlementNames.get(0));
            }
            else if (revokedEntitlementNames.size() > 1)
            {
                final String joinedRevokedNames = TextUtils.join("\n", revokedEntitlementNames);
                userMessage = String.format(getString(R.string.entitlement_notifications_revoked_message), joinedRevokedNames);
            }

            removeRevokedEntitlements(revokedEntitlements, userMessage, entitlementsHaveChanged);
        }
        else if (entitlementsHaveChanged)
        {
            // Reached only when nothing was revoked but something was added or updated, so the
            // notification carries no names.
            showEntitlementChangeNotification(null);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        notificationSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/" + R.raw.snd_connect);

        // Need to support notification channel creation on newer OS versions
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence accountChannelTitle = getString(R.string.notif_channel_account);

            String channelId = "com.zaldalin.fac.notifications.accountAlertChannel";

            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                    .build();

            // High importance lets notifications on this channel appear as heads-up; vibration is
            // turned off and the bundled sound is attached to the channel.
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    accountChannelTitle,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.enableVibration(false);
            channel.setSound(notificationSoundUri, att);

            notificationManager.createNotificationChannel(channel);
        }
    }
}
