/*
 * Declares the storage operations for saved notifications: bulk insert and delete, a full clear,
 * counts, newest-first and oldest-first reads, and a stream of the unread count.
 */
package com.zaldalin.fac.utils.localstorage;

import com.zaldalin.fac.push.models.StoredNotification;

import io.reactivex.Flowable;

import java.util.List;

public interface StoredNotificationDao {

    List<StoredNotification> getAll();

    void clearAll();

    long[] insertAll(StoredNotification... stores);

    int countAll();

    long[] insertAll(List<StoredNotification> stores);

    List<StoredNotification> getLatestTwo();

    StoredNotification getOldest();

    int countUnread();

    Flowable<Integer> observeUnreadCount();

    int delete(StoredNotification item);

    int delete(List<StoredNotification> items);


}
