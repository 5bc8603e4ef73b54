/*
 * Kinds of notification that ProfileNotifications.createNotification knows how to build.
 */
package com.velvitia.profilemanager.notification;

public enum NotificationType {
    ProfileConflict,
    WiFiControlDisabled,
    ProfileInstallState,
    SubscriberAuthError
}
