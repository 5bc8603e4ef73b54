/*
 * Manages the SQLite metadata database. It installs the database from the bundled asset, tells
 * whether the bundled copy is newer than the installed one, and opens it with the dataset files
 * attached as schemas. All file paths come from DatasetStore, built by appending names to its
 * database directory. attachAllDatabases does the opening on a secondary pool thread while the
 * caller blocks on the Future, and the worker hands back the connection, the schema lists and any
 * failure through instance fields. The SQLiteOpenHelper base gets a name and version 1, but its
 * create and upgrade hooks do nothing.
 */
package d.e.a.database;

import timber.log.Timber;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.DatabaseException;
import app.concurrent.ThreadPools;
import app.core.services.AppContext;
import app.core.services.ServiceLocator;
import app.net.CursorWrapper;
import app.net.IoUtils;
import com.zaldalin.fac.utils.strings.StringUtils;
import app.core.store.DatasetStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final AssetManager 			assets;
    private final DatasetStore 			storage;
    /**
     * Connection that carries the attachments. It is null until an attach run opens the file, and
     * it is closed and cleared at the start of each new run.
     */
    private SQLiteDatabase 				database = null;
    /**
     * Schema names attached from listDatasetDatabases, in attach order. Each attach run replaces
     * the list with a new one, so references taken before a run keep the old names.
     */
    protected List<String> 				attachedDatasets = new ArrayList<>();
    private List<String> 				attachedMetaDatasets = new ArrayList<>();
    /**
     * Written by the attach worker and read by the caller after the Future completes. Only the
     * most recent failure of a run survives.
     */
    private DatabaseException 			lastError = null;

    // using default mechanisms for default params.
    public DatabaseHelper() {

        this(AppContext.getContext(), ServiceLocator.getDatasetStore());
    }

    protected DatabaseHelper(Context context, DatasetStore store) {

        // The name and version only satisfy SQLiteOpenHelper. This class opens its files directly
        // by path rather than through the helper's getters.
        super(context, "metadata.sqlite", null, 1);
        this.storage = store;
        this.assets = context.getAssets();
    }

    /**
     * Reads the version stamp of the bundled asset. SQLite opens only files, so the asset is first
     * copied to a temporary metadata_bundle.sqlite in the database directory. A copy failure
     * throws META_DATABASE_INSTALL_ERROR.
     */
    private long copyBundleAndGetLastModified() throws DatabaseException {

        String path = storage.getDatabaseDir().concat("metadata_bundle.sqlite");
        File dbFile = new File(path);
        if (dbFile.exists()) { dbFile.delete(); }
        try {
            InputStream myInput = assets.open("metadata.sqlite");

            OutputStream myOutput = new FileOutputStream(path);

            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = myInput.read(buffer))>0){

                myOutput.write(buffer, 0, length);
            }

            // close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (IOException e) {

            Timber.e("Unable to read metadata.sqlite from assets");
            throw new DatabaseException(DatabaseException.ErrorCode
                    .META_DATABASE_INSTALL_ERROR,
                    "Meta Database could not be installed");
        }

        // The stamp is read after the streams are closed so SQLite sees the complete file, and the
        // temporary copy is deleted once it has been read.
        long lastModified = readLastModified(path);
        dbFile.delete();
        return lastModified;
    } // copyBundleAndGetLastModified()

    /**
     * Returns the last path segment up to its first dot, so '/x/us-west.v2.sqlite' gives
     * 'us-west'. The filename must contain a dot, since indexOf would return -1 and substring
     * would throw.
     */
    private String getDatasetName(String path) {

        String[] components = path.split("/");
        String filename = components[components.length - 1];
        return filename.substring(0, filename.indexOf("."));
    }

    /**
     * Reads lastModified from every row of databaseVersion and returns the absolute value parsed
     * from the last row. It returns -1 when the database is not open or no row is read. A failure
     * to open throws META_DATABASE_ACCESS_ERROR, including when no file exists at path. A failure
     * while reading rows is only logged, and the current value is returned.
     */
    private long readLastModified(String path) throws DatabaseException {

        try {
            SQLiteDatabase openDatabase =
                    SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (openDatabase.isOpen()) {
                long lastModified = -1;
                try {
                    openDatabase.beginTransaction();
                    Cursor result =
                            openDatabase.rawQuery("SELECT lastModified FROM databaseVersion", null);
                    CursorWrapper wrapper = new CursorWrapper(result);
                    openDatabase.setTransactionSuccessful();
                    while (wrapper.moveToNext()) {
                        try {
                            String modified = wrapper.getString("lastModified");
                            // Math.abs makes a stored '-1700' read as 1700. A non-numeric value
                            // makes parseLong throw.
                            lastModified = Math.abs(Long.parseLong(modified));

                        } catch (Exception e) {

                            throw new DatabaseException(DatabaseException.ErrorCode.META_DATABASE_ACCESS_ERROR,
                                    "Meta Database last modified could not be retrieved");
                        }
                    }
                } catch (Exception e) {

                    Timber.e("Unable to retrieve lastModified, %s",
                            e.getLocalizedMessage());

                } finally {
                    // Runs on every path, so the transaction is ended and the file handle released
                    // before returning.
                    openDatabase.endTransaction();
                    openDatabase.close();
                }

                return lastModified;
            }
            return -1;
        } catch (SQLException e2) {

            throw new DatabaseException(DatabaseException.ErrorCode.META_DATABASE_ACCESS_ERROR,
                    "Meta Database could not be opened");
        }
    } // readLastModified()

    /**
     * Returns the live field, not a copy. The next attach run assigns a new list.
     */
    public List<String> getAttachedDatasets() { return attachedDatasets; }

    /**
     * Each call opens a new read-write connection, which the caller must close.
     * NO_LOCALIZED_COLLATORS skips creating the LOCALIZED collator.
     */
    public SQLiteDatabase openDatabase() { return SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS); }

    /**
     * The name is appended directly, so getDatabaseDir must end with a separator.
     */
    public String getDatabasePath() {

        return storage.getDatabaseDir().concat("metadata.sqlite");
    } // getDatabasePath()

    /**
     * Counts the dataset files the store finds on disk, whether or not they are attached.
     */
    public boolean hasDatasets() { return storage.listDatasetDatabases().size() > 0; }

    /**
     * True only after an attach run has attached at least one subdirectory database.
     */
    public boolean hasMetaDatasets() { return !attachedMetaDatasets.isEmpty(); }

    /**
     * Compares the bundled asset's stamp with the installed file's stamp. It returns true only
     * when both stamps are readable (not -1) and the bundled one is larger.
     */
    public boolean isUpdateAvailable() throws DatabaseException {

        long installLastModified = copyBundleAndGetLastModified();
        long lastModified = readLastModified(getDatabasePath());

        String softwareLastModified = String.valueOf(installLastModified);
        String packageVersion = String.valueOf(lastModified);

        // When the installed stamp has more decimal digits, the bundled stamp is treated as epoch
        // seconds and converted. A 10-digit seconds value then becomes a 14-digit yyyyMMddHHmmss
        // value, comparable with a 14-digit installed stamp.
        if (packageVersion.length() > softwareLastModified.length()) {

            installLastModified = convertTimestamp(installLastModified);
        }

        return installLastModified != -1 && lastModified != -1 && installLastModified > lastModified;
    }

    @SuppressLint("SimpleDateFormat")
    protected long convertTimestamp(Long timestamp) {

        // Date takes milliseconds, hence the factor of 1000. A four-digit year gives a 14-digit
        // result, which fits in a long.
        Date d = new Date(timestamp * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // seconds since the epoch become a yyyyMMddHHmmss number in UTC
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Long.parseLong(format.format(d));
    }

    @Override
    protected void finalize() throws Throwable {

        database.close();
        database = null;
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        /* nothing to do here */
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        /* nothing to do here */
    }

    /**
     * Rebuilds the attached connection. It closes any previous connection, then on a secondary
     * pool thread opens the installed metadata file and attaches each dataset path and each
     * subdirectory path, recording the schema names that succeed. The caller blocks until that
     * work ends. Returns true when nothing failed. Otherwise it throws the last recorded error,
     * while the connection and lists keep whatever did attach.
     */
    public boolean attachAllDatabases() throws DatabaseException {

        final List<String> datasetPaths = storage.listDatasetDatabases();
        String metaPath = storage.findMetadataPath();
        final List<String> subdirPaths = storage.listSubdirDatabases();

        // findMetadataPath is only checked for emptiness here. The connection itself is opened at
        // getDatabasePath.
        if (StringUtils.isEmpty(metaPath)) { throw new DatabaseException(DatabaseException.ErrorCode.META_DATABASE_NOT_FOUND,
                "Meta Database file was not found at path"); }

        // The old connection and its attachments are released before a fresh set is built.
        if (database != null) {

            database.close();
            database = null;
        }

        // Cleared so that an error from a previous run cannot fail this one.
        lastError = null;

        // The work runs on the secondary pool, but get() below makes the call synchronous for the
        // caller.
        Future<?> attachFuture = ThreadPools.getInstance().submitSecondary(new Runnable() {

            @Override
            public void run() {

                // open original database
                SQLiteDatabase db = openDatabase();
                if (db.isOpen()) {

                    // New lists rather than clear(), so lists handed out earlier keep their old
                    // contents.
                    attachedDatasets = new ArrayList<>();
                    attachedMetaDatasets = new ArrayList<>();

                    // attach each of the found datasets
                    // dataset name is based on the filename.
                    for (String path : datasetPaths) {

                        // "-" is replaced by "_" in the schema name
                        String name = getDatasetName(path).replaceAll("-", "_");
                        // Attach dataset query
                        String query = "ATTACH DATABASE '" + path + "' as " + name;
                        // Execute the ATTACH statement on the original data

                        try {
                            // For '/d/us-west.v2.sqlite' this runs ATTACH DATABASE
                            // '/d/us-west.v2.sqlite' as us_west. If two paths share a name before
                            // the first dot, they map to one schema name and the second ATTACH
                            // fails.
                            db.execSQL(query);
                            attachedDatasets.add(name);
                        } catch (SQLException e) {

                            // Overwrites any earlier error. The loop continues, so later datasets
                            // are still attached.
                            lastError = new DatabaseException(DatabaseException.ErrorCode.DATASET_ATTACH_ERROR,
                                    "Dataset '" + name + "' could not be attached to the main database.");
                        }
                    } // for each database path

                    // Subdirectory databases go through the same naming and attach steps but are
                    // recorded in attachedMetaDatasets.
                    for (String path : subdirPaths) {

                        // "-" is replaced by "_" in the schema name
                        String name = getDatasetName(path).replaceAll("-", "_");
                        // Attach dataset query
                        String query = "ATTACH DATABASE '" + path + "' as " + name;
                        // Execute the ATTACH statement on the original data

                        try {
                            db.execSQL(query);
                            attachedMetaDatasets.add(name);
                        } catch (SQLException e) {

                            lastError = new DatabaseException(DatabaseException.ErrorCode.DATASET_ATTACH_ERROR,
                                    "Dataset '" + name + "' could not be attached to the main database.");
                        }
                    } // for each database path

                    // Assigned even when some attaches failed, so getDatabase returns the
                    // connection while the caller receives the thrown error.
                    database = db;

                } else {

                    // Reached only when the opened connection reports it is not open. The database
                    // field then stays null.
                    lastError = new DatabaseException(DatabaseException.ErrorCode.META_DATABASE_ACCESS_ERROR,
                            "Meta Database could not be opened");
                }
            }
        });

        try {
            // An exception thrown inside the worker, such as openDatabase failing, arrives here
            // wrapped in ExecutionException.
            attachFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            // If waiting fails, the attach is reported as failed.
            Timber.e("attachAllDatabases() task did not complete");
            lastError = new DatabaseException(DatabaseException.ErrorCode.DATASET_ATTACH_ERROR,
                    "Datasets could not be attached to the main database.");
        }

        // Once get() returns, the worker's writes to lastError and to the lists are visible on
        // this thread.
        if (lastError != null) { throw lastError; }
        else { return true; }
    } // attachAllDatabases()

    /**
     * Same flags as openDatabase, but for any path. The caller owns the returned connection and
     * must close it.
     */
    public SQLiteDatabase openDatabaseAt(String path) { return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS); }

    /**
     * Copies the bundled metadata asset to getDatabasePath only when no file exists there. An
     * existing install is left as it is, even if it is older. Returns true on both paths. On an IO
     * failure it closes both streams, deletes the partial file so a later call can retry, and
     * throws META_DATABASE_INSTALL_ERROR.
     */
    public boolean installIfMissing() throws DatabaseException {

        String path = getDatabasePath();
        File dbFile = new File(path);
        if (!dbFile.exists()) {
            InputStream ins = null;
            OutputStream os = null;
            try {
                ins = assets
                        .open("metadata.sqlite");
                os = new FileOutputStream(path);

                // transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                while ((length = ins.read(buffer)) > 0) {

                    os.write(buffer, 0, length);
                }

                // close the streams
                os.flush();
                os.close();
                ins.close();

                return true;

            } catch (IOException e) {

                IoUtils.closeOutputStream(os);
                IoUtils.closeInputStream(ins);
                dbFile.delete();
                throw new DatabaseException(DatabaseException.ErrorCode.META_DATABASE_INSTALL_ERROR,
                        "Meta Database could not be installed");
            }
        }

        return true;
    }

    /**
     * Live list of subdirectory schema names from the last attach run.
     */
    public List<String> getAttachedMetaDatasets() { return attachedMetaDatasets; }

    /**
     * Null until an attach run opens the file, and cleared by finalize.
     */
    public SQLiteDatabase getDatabase() { return database; }
}
