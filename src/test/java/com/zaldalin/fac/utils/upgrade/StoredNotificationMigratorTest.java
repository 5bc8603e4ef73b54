/*
 * Builds legacy SQLite files that use the old StoredNotifications schema in the app's database
 * folder. It then stores a first-launch time in the "UpgraderClass" preferences and runs the
 * upgrader that the default UI factory creates. The checks cover which files still exist
 * afterwards and which rows reached the DAO from PushTestBase.
 */
package com.zaldalin.fac.utils.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.push.PushTestBase;
import com.zaldalin.fac.push.models.StoredNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoredNotificationMigratorTest extends PushTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A legacy notification database of an older version, with the given titles, last changed at the given time. */
    private File legacy(String name, long modified, String... titles) {
        // The databases folder may not exist yet in a fresh test app, hence the mkdirs.
        File file = app.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE StoredNotifications (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title TEXT, body TEXT, fullMessage TEXT, "
                + "actionButtonTitle TEXT, timestamp INTEGER NOT NULL, messageId TEXT, messageType INTEGER NOT NULL, productId INTEGER NOT NULL, isRead INTEGER NOT NULL)");
        // Rows get timestamps 1000, 1001, ... in title order, so later titles are newer: "kept" is
        // 1000 and "read one" 1001.
        long time = 1000;
        for (String title : titles) {
            // Every row has messageType 2 and productId 5; a title starting with "read" is stored
            // with isRead 1, any other with 0.
            db.execSQL("INSERT INTO StoredNotifications (title, body, timestamp, messageType, productId, isRead) VALUES (?, ?, ?, 2, 5, ?)",
                    new Object[]{title, title + " body", time++, title.startsWith("read") ? 1 : 0});
        }
        db.close();
        // Set after the writes and close, since writing to the file changes its modification time.
        file.setLastModified(modified);
        return file;
    }

    private void upgradeFromOlderVersion() {
        // an older install left its first-launch time, so the upgrade runs
        app.getSharedPreferences("UpgraderClass", Context.MODE_PRIVATE).edit().putLong("first_launch", 1).commit();
        UiFactories.createDefaultUiFactory().createUpgrader().upgrade(app);
    }

    /** Only the most recently changed legacy database is moved into the store; the others are deleted. */
    @Test
    public void movesTheNewestLegacyDatabase() {
        // The older file's modification time is the earlier one, so names play no part in which
        // database is chosen.
        File older = legacy("PushNotifications.db", 1_600_000_000_000L, "stale");
        File newest = legacy("NetworkAnalytics.db", 1_700_000_000_000L, "kept", "read one");

        upgradeFromOlderVersion();

        // The migration completes without blocking upgrade, so the test waits until the chosen
        // file is gone.
        assertTrue(waitFor(() -> !newest.exists()));
        assertFalse(older.exists());
        List<StoredNotification> moved = io(() -> dao().getAll());
        // Only the newest file's two rows arrive; "stale" from the older file does not.
        assertEquals(2, moved.size());
        // "read one" (timestamp 1001) comes before "kept" (1000), so getAll lists newer rows
        // first.
        assertEquals("read one", moved.get(0).title);
        assertEquals(1, moved.get(0).isRead);
        assertEquals("kept", moved.get(1).title);
        assertEquals(5, moved.get(1).productId);
        // Only "kept" is unread, since "read one" was stored with isRead 1.
        assertEquals(1, (int) io(() -> dao().countUnread()));
    }

    /** A legacy file that cannot be read is left in place and nothing is moved. */
    @Test
    public void unreadableLegacyFileIsKept() throws Exception {
        File broken = app.getDatabasePath("ProductUsage.db");
        broken.getParentFile().mkdirs();
        // Plain text rather than SQLite content, so opening it as a database fails.
        java.nio.file.Files.write(broken.toPath(), "not a database".getBytes());

        upgradeFromOlderVersion();
        // No file disappears in this case that could be waited for, so settle lets pending work
        // finish before the checks.
        settle();

        assertTrue(broken.exists());
        assertEquals(0, (int) io(() -> dao().countAll()));
    }
}
