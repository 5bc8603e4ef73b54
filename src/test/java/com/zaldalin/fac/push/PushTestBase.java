package com.zaldalin.fac.push;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldalin.fac.push.models.StoredNotification;
import com.zaldalin.fac.utils.localstorage.StoredNotificationDao;
import com.zaldalin.fac.utils.localstorage.StoredNotificationsDatabase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.datasets.DataLayerTestBase;

/**
 * The app's singletons reset as DataLayerTestBase does, plus the notification store, whose
 * singleton would otherwise keep the previous test's database open.
 */
public abstract class PushTestBase extends DataLayerTestBase {

    @Before
    public void freshStore() throws Exception {
        resetStore();
    }

    @After
    public void closeStore() throws Exception {
        resetStore();
    }

    private static void resetStore() throws Exception {
        // Reads the database's private static singleton by reflection, so each test opens a fresh
        // database file.
        Field f = StoredNotificationsDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        StoredNotificationsDatabase db = (StoredNotificationsDatabase) f.get(null);
        // Closes before clearing, so the previous test's connection is not left open when
        // getInstance creates a new one.
        if (db != null) db.close();
        f.set(null, null);
    }

    public static StoredNotificationDao dao() {
        return StoredNotificationsDatabase.getInstance(RuntimeEnvironment.getApplication()).getNotificationDao();
    }

    /** Runs a database call off the main thread, as Room requires. */
    public static <T> T io(Callable<T> call) {
        try {
            // get() blocks until the call finishes. Any exception, including one thrown by the
            // call itself, is rethrown as an AssertionError carrying its cause.
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static StoredNotification store(String title, long timestamp, int isRead) {
        StoredNotification n = new StoredNotification();
        n.title = title;
        n.body = title + " body";
        n.timestamp = timestamp;
        n.messageType = 1;
        n.isRead = isRead;
        // insertAll returns the new row ids in argument order; the single row's id is the first.
        n.setId(io(() -> dao().insertAll(n)[0]));
        return n;
    }

    /** Runs the main looper for half a second, for work that should leave nothing behind. */
    public static void settle() {
        // The condition ignores the app's state, so this always runs the looper for the full half
        // second.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 10 ms, then sleeps 10 ms of real time so
            // background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        // Checks once more after the deadline, so the caller's assertTrue reports the final state.
        return condition.getAsBoolean();
    }
}
