/*
 * Reads the siteCategories, countries and siteTypes tables in full and turns each row into a
 * library object built from its name and UID columns. Each public method runs its query as a task
 * on the secondary thread pool and then blocks on Future.get, so the caller waits for the rows
 * even though the database work runs on another thread. Rows and any error text travel back
 * through final local objects that the task writes and the caller reads after get returns.
 */
package app.hotspot.sites;

import timber.log.Timber;

import android.database.sqlite.SQLiteDatabase;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFCountry;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteCategory;
import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFSiteType;

import app.core.DatabaseException;
import app.net.CursorWrapper;
import com.zaldalin.fac.utils.strings.StringUtils;
import app.concurrent.ThreadPools;
import app.core.services.DatabaseProvider;
import d.e.a.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class MetaLookups {

    /**
     * Helper that every lookup uses to open a fresh database connection, which each task closes
     * when it finishes.
     */
    private final DatabaseHelper store;

    /**
     * Uses the shared helper from DatabaseProvider; only code inside this class can reach the
     * private constructor and supply a different helper.
     */
    public MetaLookups() {
        this(DatabaseProvider.getDatabaseHelper());
    }

    private MetaLookups(DatabaseHelper store) {
        this.store = store;
    }

    // region >> Meta lookup functions

    public ArrayList<HSFSiteCategory> getAllCategories() throws DatabaseException {
        // Filled by the pool task and read here only after task.get() returns, because the Future
        // wait orders the task's writes before that read.
        final ArrayList<HSFSiteCategory> result = new ArrayList<HSFSiteCategory>();
        // Collects the exception message from the task; if it holds any text after the wait, it is
        // turned into a DatabaseException below.
        final StringBuilder error = new StringBuilder();

        Future<?> task = ThreadPools.getInstance().submitSecondary(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = store.openDatabase();

                try {
                    // The read runs inside a transaction, and the transaction is ended below on
                    // both the success path and the catch path.
                    database.beginTransaction();

                    String getAllSQL = "SELECT * FROM siteCategories";

                    android.database.Cursor genericCursor = database.rawQuery(getAllSQL, null);
                    CursorWrapper cursor = new CursorWrapper(genericCursor);

                    while (cursor.moveToNext()) {
                        // Each row becomes one HSFSiteCategory, with categoryName as the first
                        // argument and categoryUID as the second; an empty table returns an empty
                        // list with no error.
                        HSFSiteCategory current = new HSFSiteCategory(cursor.getString("categoryName"), cursor.getString("categoryUID"));
                        result.add(current);
                    }

                    database.setTransactionSuccessful();
                    cursor.close();
                }
                catch (Exception de) {
                    // Only the message text is kept; a null message still appends the text "null",
                    // so it still counts as an error below.
                    error.append(de.getLocalizedMessage());
                }

                database.endTransaction();
                database.close();
            }
        });

        try {
            task.get();
        }
        catch (InterruptedException | ExecutionException e) {
            // An interrupted or failed wait is only logged, and execution goes on to the error
            // check and returns whatever rows were collected.
            Timber.e("getAllCategories() task did not complete");
        }

        // For example, a missing table makes rawQuery throw, its message lands in error, and the
        // caller gets META_ACCESSOR_READ_ERROR with that message appended.
        if (StringUtils.isEmpty(error.toString()) == false) // an error has occurred
            throw new DatabaseException(DatabaseException.ErrorCode.META_ACCESSOR_READ_ERROR, "Get All Categories Database Error: " + error);

        return result;
    }

    public ArrayList<HSFCountry> getAllCountries() throws DatabaseException {
        final ArrayList<HSFCountry> result = new ArrayList<HSFCountry>();
        final StringBuilder error = new StringBuilder();

        Future<?> task = ThreadPools.getInstance().submitSecondary(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = store.openDatabase();

                try {
                    database.beginTransaction();

                    String getAllSQL = "SELECT * FROM countries";

                    android.database.Cursor genericCursor = database.rawQuery(getAllSQL, null);
                    CursorWrapper cursor = new CursorWrapper(genericCursor);

                    while (cursor.moveToNext()) {
                        // Same pattern as getAllCategories, mapping countryName and countryUID
                        // into HSFCountry with the name first and the UID second.
                        HSFCountry current = new HSFCountry(cursor.getString("countryName"), cursor.getString("countryUID"));
                        result.add(current);
                    }

                    database.setTransactionSuccessful();
                    cursor.close();
                }
                catch (Exception de) {
                    error.append(de.getLocalizedMessage());
                }

                database.endTransaction();
                database.close();
            }
        });

        try {
            task.get();
        }
        catch (InterruptedException | ExecutionException e) {
            Timber.e("getAllCountries() task did not complete");
        }

        if (StringUtils.isEmpty(error.toString()) == false)
            throw new DatabaseException(DatabaseException.ErrorCode.META_ACCESSOR_READ_ERROR, "Get All Countries Database Error: " + error);

        return result;
    }

    public ArrayList<HSFSiteType> getAllTypes() throws DatabaseException {
        final ArrayList<HSFSiteType> result = new ArrayList<HSFSiteType>();
        final StringBuilder error = new StringBuilder();

        Future<?> task = ThreadPools.getInstance().submitSecondary(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = store.openDatabase();

                try {
                    database.beginTransaction();

                    String getAllSQL = "SELECT * FROM siteTypes";

                    android.database.Cursor genericCursor = database.rawQuery(getAllSQL, null);
                    CursorWrapper cursor = new CursorWrapper(genericCursor);

                    while (cursor.moveToNext()) {
                        // Site types map siteTypeName and siteTypeUID in the same way, name first
                        // and UID second.
                        HSFSiteType current = new HSFSiteType(cursor.getString("siteTypeName"), cursor.getString("siteTypeUID"));
                        result.add(current);
                    }

                    database.setTransactionSuccessful();
                    cursor.close();
                }
                catch (Exception de) {
                    error.append(de.getLocalizedMessage());
                }

                database.endTransaction();
                database.close();
            }
        });

        try {
            task.get();
        }
        catch (InterruptedException | ExecutionException e) {
            Timber.e("getAllTypes() task did not complete");
        }

        if (StringUtils.isEmpty(error.toString()) == false) // an error has occurred
            throw new DatabaseException(DatabaseException.ErrorCode.META_ACCESSOR_READ_ERROR, "Get All Site Types Database Error: " + error);

        return result;
    }
}
