/*
 * Exercises the stored-notification DAO against a real database under Robolectric, through the
 * store, io, waitFor and dao helpers of PushTestBase. One test subscribes to the unread count and
 * watches it while rows are added, one is marked read, and the table is cleared. The other checks
 * that the oldest and latest rows are chosen by timestamp and that deleting a row reports how many
 * rows went.
 */
package com.zaldalin.fac.utils.localstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldalin.fac.push.PushTestBase;
import com.zaldalin.fac.push.models.StoredNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class StoredNotificationsDatabaseTest extends PushTestBase {

    /** Only rows with isRead 0 count as unread, and the observed count follows every change to the table. */
    @Test
    public void unreadCountFollowsTheStore() {
        // The subscriber appends from an io thread while the test thread reads, so the list must
        // tolerate concurrent access.
        List<Integer> counts = new CopyOnWriteArrayList<>();
        Disposable observing = dao().observeUnreadCount().subscribeOn(Schedulers.io()).subscribe(counts::add);
        // Seeing the initial 0 proves the subscription is live before any row is written.
        assertTrue(waitFor(() -> counts.contains(0)));

        StoredNotification first = store("first", 1000, 0);
        store("second", 2000, 0);
        store("seen", 3000, 1);
        // Only the latest emission is checked, since intermediate counts may or may not arrive;
        // two rows have isRead 0 and "seen" has 1, so the count settles at 2.
        assertTrue(waitFor(() -> counts.get(counts.size() - 1) == 2));

        first.isRead = 1;
        // Writing the same row again changes it rather than adding one: unread falls from 2 to 1
        // while countAll stays 3.
        io(() -> dao().insertAll(first));
        assertTrue(waitFor(() -> counts.get(counts.size() - 1) == 1));
        assertEquals(1, (int) io(() -> dao().countUnread()));
        assertEquals(3, (int) io(() -> dao().countAll()));

        // The lambda returns null so the void clearAll fits io's value-returning form.
        io(() -> { dao().clearAll(); return null; });
        assertTrue(waitFor(() -> counts.get(counts.size() - 1) == 0));
        observing.dispose();
    }

    /** The oldest row is the one the 100-row limit replaces; the latest two feed the grouped notification. */
    @Test
    public void oldestAndLatestTwo() {
        assertEquals(null, io(() -> dao().getOldest()));
        // Insertion order (b, a, c) differs from timestamp order, so the answers below can only
        // come from the timestamps.
        store("b", 2000, 0);
        store("a", 1000, 0);
        store("c", 3000, 0);

        StoredNotification oldest = io(() -> dao().getOldest());
        assertEquals("a", oldest.title);
        List<StoredNotification> latest = io(() -> dao().getLatestTwo());
        assertEquals("c", latest.get(0).title);
        assertEquals("b", latest.get(1).title);
        // The first delete removes one row; the same row deleted again matches nothing and gives
        // 0.
        assertEquals(1, (int) io(() -> dao().delete(oldest)));
        assertEquals(0, (int) io(() -> dao().delete(oldest)));
    }
}
