/*
 * Picks the newest of the legacy notification database files and deletes the others. It then
 * copies that file's StoredNotifications rows into the current notifications database, and deletes
 * the legacy file once the insert returns ids. cleanUpOldDatabases is the entry point: it compares
 * the files by last-modified time and passes the survivor to migrateDatabase. Rows are read
 * synchronously on the calling thread. The insert runs on the RxJava io scheduler and its result
 * is handled on the main thread, so the call returns before migration finishes.
 */
package com.zaldalin.fac.utils.upgrade;

import timber.log.Timber;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldalin.fac.di.AppContext;
import com.zaldalin.fac.push.models.StoredNotification;
import com.zaldalin.fac.utils.localstorage.StoredNotificationsDatabase;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

class StoredNotificationMigrator {

    /**
     * Candidate file names are resolved through Context.getDatabasePath; when modification times
     * tie, the name listed earlier is kept.
     */
    private static final ArrayList<String> dbNames = new ArrayList<>(Arrays.asList(
        "ProductUsage.db",
        "PushNotifications.db",
        "NetworkAnalytics.db"
    ));

    /**
     * Reads every row into memory before inserting. An error while opening or reading is only
     * logged, and rows read before it are still migrated. If no rows are read, nothing is inserted
     * and the file is left in place.
     */
    private static void migrateDatabase(File dbFile) {
        dbFile.getPath();

        final ArrayList<StoredNotification> notifications = new ArrayList<>();
        // Opened read-only; try-with-resources closes the cursor and database before the insert
        // starts.
        try (final SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            try (Cursor c = db.rawQuery("SELECT * FROM StoredNotifications", null)) {
                if (c.moveToFirst()) {
                    do {
                        StoredNotification storedNotification = new StoredNotification();

                        storedNotification.setId(c.getLong(c.getColumnIndex("id")));
                        storedNotification.title = c.getString(c.getColumnIndex("title"));
                        storedNotification.body = c.getString(c.getColumnIndex("body"));
                        storedNotification.fullMessage = c.getString(c.getColumnIndex("fullMessage"));
                        storedNotification.actionButtonTitle = c.getString(c.getColumnIndex("actionButtonTitle"));
                        storedNotification.timestamp = c.getLong(c.getColumnIndex("timestamp"));

                        storedNotification.messageId = c.getString(c.getColumnIndex("messageId"));
                        storedNotification.messageType = c.getInt(c.getColumnIndex("messageType"));
                        storedNotification.productId = c.getInt(c.getColumnIndex("productId"));
                        storedNotification.isRead = c.getInt(c.getColumnIndex("isRead"));

                        notifications.add(storedNotification);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Timber.e("Problem trying to upgrade database: %s", e.getLocalizedMessage());
        }

        if (!notifications.isEmpty()) {
            // Nothing runs until the subscribe call below, which moves the insert onto an io
            // thread.
            Completable.create(new CompletableOnSubscribe() {
                @Override
                public void subscribe(CompletableEmitter emitter) {
                    long[] ids = StoredNotificationsDatabase
                        .getInstance(AppContext.getAppContext())
                        .getNotificationDao()
                        .insertAll(notifications);

                    // An empty id array counts as failure, so the legacy file is kept.
                    if (ids.length > 0) {
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable("Error restoring list of stored notifications."));
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableCompletableObserver() {
                @Override
                public void onComplete() {
                    // Runs on the main thread, and only after a successful insert, so the source
                    // file is removed only once its rows are stored.
                    dbFile.delete();
                    // Releases the observer once its single terminal event has arrived.
                    dispose();
                }

                @Override
                public void onError(Throwable e) {
                    Timber.e(e);
                    dispose();
                }
            });
        }
    }

    static void cleanUpOldDatabases(Context context) {
        File mostRecent = null;
        // Epoch zero is the starting bound, so the first existing file with a later modified time
        // becomes the candidate; a file reporting time 0 is deleted instead.
        Date mostRecentDate = new Date(0);
        for (String path : dbNames) {
            File file = context.getDatabasePath(path);

            if (file.exists()) {
                file.getPath();

                Date modifiedDate = new Date(file.lastModified());
                // Example: with times 10, 30 and 20 in list order, the first file is kept, then
                // deleted when the second beats it, and the third is deleted on sight, leaving the
                // second.
                if (modifiedDate.after(mostRecentDate)) {
                    if (mostRecent != null) {
                        mostRecent.delete();
                    }

                    mostRecent = file;
                    mostRecentDate = modifiedDate;
                } else {
                    file.delete();
                }
            }
        }

        // Only the newest file is migrated; if none of the files exist, nothing happens.
        if (mostRecent != null) {
            migrateDatabase(mostRecent);
        }
    }
}
