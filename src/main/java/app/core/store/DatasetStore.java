/*
 * Finds the SQLite dataset files under the app's HSFLibrary directory and turns them into
 * HSFDataSet objects. The listing methods scan one directory level and keep paths ending in
 * .sqlite. The read methods take those paths and fill in path, name and size. They then open each
 * database on a secondary pool thread to read fileID and lastModified from its databaseVersion
 * table. Each read blocks the caller on the job's Future, so the returned objects are complete
 * when handed back.
 */
package app.core.store;

import timber.log.Timber;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFDataSet;

import app.concurrent.ThreadPools;
import app.core.services.AppContext;
import app.core.services.DatabaseProvider;
import d.e.a.database.DatabaseHelper;
import app.net.CursorWrapper;
import com.zaldalin.fac.utils.strings.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class DatasetStore {

    private final String packageName;

    /**
     * Takes the context from AppContext, and the private constructor calls getPackageName on it at
     * once.
     */
    public DatasetStore() {
        this(AppContext.getContext());
    }

    /**
     * Create a DatasetStore with a specific application Context.
     */
    private DatasetStore(Context context) {
        this.packageName = context.getPackageName();
    }

    /**
     * Returns the text after the last '/', e.g. "x/HSFLibrary/3/a.sqlite" gives "a.sqlite"; with
     * no '/' lastIndexOf is -1, so substring(0) returns the whole path.
     */
    private String fileNameOf(String path) {
        int indexOfFilePathDivider = path.lastIndexOf("/");
        return path.substring(indexOfFilePathDivider + 1);
    }

    /**
     * Returns null when the subdirectory holds no database, and an empty HSFDataSet when the wait
     * is interrupted or the job threw, so callers see three distinct outcomes.
     */
    public HSFDataSet readFirstDataSet() {

        List<String> installedDatasets = listSubdirDatabases();
        if(installedDatasets.isEmpty()||StringUtils.isEmpty(installedDatasets.get(0)))
            return null;
        final String path = installedDatasets.get(0);
        final HSFDataSet dataset = new HSFDataSet();
        dataset.setInstalledPath(path);
        dataset.setFileName(fileNameOf(path));
        // File.length gives 0 for a file that cannot be found, so a size of 0 does not by itself
        // mean an empty database.
        dataset.setFileDatabaseSize(new File(path).length());

        final String retrieveLastModifiedSql = new StringBuilder()
                .append("SELECT * FROM databaseVersion")
                .toString();

        // The Runnable captures the final path, dataset and SQL and writes straight into the
        // dataset that is returned below.
        Future<?> retrieveLastModifiedJob = ThreadPools.getInstance().submitSecondary(new Runnable() {
            @Override
            public void run() {

                DatabaseHelper databaseProvider = DatabaseProvider.getDatabaseHelper();
                SQLiteDatabase readableDb = databaseProvider.openDatabaseAt(path);


                if (readableDb.isOpen()) {

                    try {
                        // endTransaction below sits outside the try, so it still pairs with this
                        // begin when the query or a row read throws.
                        readableDb.beginTransaction();
                        CursorWrapper cursor = new CursorWrapper(readableDb.rawQuery(retrieveLastModifiedSql, null));
                        readableDb.setTransactionSuccessful();

                        // Each row overwrites fileID and lastUpdated, so with several rows the
                        // last one wins; with none, both keep HSFDataSet's defaults.
                        while (cursor.moveToNext()) {
                            dataset.setDatasetID(cursor.getString("fileID"));
                            try {
                                // Math.abs turns a stored "-1700" into 1700; any exception while
                                // reading or parsing stores 0 instead.
                                long val = Math.abs(Long.parseLong(cursor.getString("lastModified")));
                                dataset.setLastUpdated(val);
                            } catch (Exception e) {
                                dataset.setLastUpdated(0L);
                            }
                        }
                    } catch (Exception e) {
                        Timber.e("Unable to retrieve lastModified, %s", e.getLocalizedMessage());
                    }

                    readableDb.endTransaction();
                    readableDb.close();
                }


            }
        });

        try {

            //Wait for all retrieves on second thread
            // to finish
            retrieveLastModifiedJob.get();
            // Reached only after get returned, so the fields written on the pool thread are
            // visible here.
            return dataset;
        } catch (InterruptedException | ExecutionException e) {

            Timber.e("Error fetching Amenity database Object");
            return new HSFDataSet();
        }
    }

    /**
     * Lists regular files directly inside dir, skipping subdirectories. A missing dir, or a null
     * from listFiles, gives an empty list, and the order is whatever listFiles returns.
     */
    public List<String> listFilePaths(File dir) {

        List<String> paths = new ArrayList<>();

        if (dir.exists()) {

            File[] dirFiles = dir.listFiles();

            if (dirFiles != null && dirFiles.length > 0) {

                for (File file : dirFiles) {

                    if (file.isFile()) {

                        paths.add(file.getPath());
                    }
                }
            }
        }
        return paths;
    }

    public String getDatabaseDir() {

        // For package com.x this gives "data/data/com.x/HSFLibrary/", and the trailing slash lets
        // callers append names directly.
        String databaseDir = "data/data/" + packageName + "/HSFLibrary/";
        File databaseDirFile = new File(databaseDir);
        // The mkdirs result is ignored, so a failed create still returns the path and later
        // listings simply find no files.
        if (!databaseDirFile.exists())
            databaseDirFile.mkdirs();

        return databaseDir;
    }

    public String getDownloadsDir() {
        String databaseDir = getDatabaseDir() + "Downloads/";
        File databaseDirFile = new File(databaseDir);

        if (!databaseDirFile.exists()) {
            databaseDirFile.mkdirs();
        }

        return databaseDir;
    }


    /**
     * Each job is awaited before the next is submitted, so the list follows listDatasetDatabases
     * order. A failure on any file discards the datasets already read and returns an empty list.
     */
    public ArrayList<HSFDataSet> readAllDataSets() {

        List<String> installedDatasets = listDatasetDatabases();

        final ArrayList<HSFDataSet> dataSets = new ArrayList<>();

        for(final String path:installedDatasets){
            final HSFDataSet dataset = new HSFDataSet();
            dataset.setInstalledPath(path);
            dataset.setFileName(fileNameOf(path));
            dataset.setFileDatabaseSize(new File(path).length());

            final String retrieveLastModifiedSql = new StringBuilder()
                    .append("SELECT * FROM databaseVersion")
                    .toString();

            Future<?> retrieveLastModifiedJob = ThreadPools.getInstance().submitSecondary(new Runnable(){
                @Override
                public void run() {

                    DatabaseHelper databaseProvider = DatabaseProvider.getDatabaseHelper();
                    SQLiteDatabase readableDb = databaseProvider.openDatabaseAt(path);

                    // There is no transaction or catch here, so a query failure leaves the
                    // Runnable and surfaces as ExecutionException at get below.
                    if(readableDb.isOpen()) {

                        CursorWrapper cursor = new CursorWrapper(readableDb.rawQuery(retrieveLastModifiedSql, null));

                        while (cursor.moveToNext()) {
                            dataset.setDatasetID(cursor.getString("fileID"));
                            try{
                                long val = Math.abs(Long.parseLong(cursor.getString("lastModified")));
                                dataset.setLastUpdated(val);
                            }catch (NumberFormatException e){
                                // Only NumberFormatException is caught here, and it stores
                                // LAST_UPDATED_MALFORMED_VALUE rather than the 0 used by the other
                                // readers.
                                dataset.setLastUpdated(HSFDataSet.LAST_UPDATED_MALFORMED_VALUE);
                            }
                        }

                    }
                    // Runs even when the database did not open, so such a file is still listed
                    // with only path, name and size set.
                    readableDb.close();

                    dataSets.add(dataset);
                }
            });

            try {

                //Wait for all retrieves on second thread
                // to finish
                retrieveLastModifiedJob.get();
            } catch (InterruptedException | ExecutionException e) {

                Timber.e("Error fetching installed dataset objects");
                return new ArrayList<>();
            }
        }

        return dataSets;
    }

    /**
     * Same read as readFirstDataSet, but it targets the metadata file, flags the result as a meta
     * dataset and sets no file name or size.
     */
    public HSFDataSet readMetaDataSet() {

        String metadataFilePath = findMetadataPath();
        if(metadataFilePath==null || metadataFilePath.equals(""))
            return null;
        final String path = metadataFilePath;
        final HSFDataSet dataset = new HSFDataSet();
        dataset.setInstalledPath(path);
        dataset.setIsMetaDataset(true);


        final String retrieveLastModifiedSql = new StringBuilder()
                .append("SELECT * FROM databaseVersion")
                .toString();

        Future<?> retrieveLastModifiedJob = ThreadPools.getInstance().submitSecondary(new Runnable() {
            @Override
            public void run() {

                DatabaseHelper databaseProvider = DatabaseProvider.getDatabaseHelper();
                SQLiteDatabase readableDb = databaseProvider.openDatabaseAt(path);


                if (readableDb.isOpen()) {

                    try {
                        readableDb.beginTransaction();
                        CursorWrapper cursor = new CursorWrapper(readableDb.rawQuery(retrieveLastModifiedSql, null));
                        readableDb.setTransactionSuccessful();

                        while (cursor.moveToNext()) {
                            dataset.setDatasetID(cursor.getString("fileID"));
                            try {
                                long val = Math.abs(Long.parseLong(cursor.getString("lastModified")));
                                dataset.setLastUpdated(val);
                            } catch (Exception e) {
                                dataset.setLastUpdated(0L);
                            }
                        }
                    } catch (Exception e) {
                        Timber.e("Unable to retrieve lastModified, %s", e.getLocalizedMessage());
                    }

                    readableDb.endTransaction();
                    readableDb.close();
                }


            }
        });

        try {

            //Wait for all retrieves on second thread
            // to finish
            retrieveLastModifiedJob.get();
            return dataset;
        } catch (InterruptedException | ExecutionException e) {

            Timber.e("Error fetching Meta database Object");
            return new HSFDataSet();
        }
    }

    /**
     * Opens every dataset database to answer, and an empty directory or any read failure gives
     * false.
     */
    public boolean hasDataSets() {

        ArrayList<HSFDataSet> installedDatasets = readAllDataSets();
        return (installedDatasets != null && installedDatasets.size() > 0);
    }

    public List<String> listSubdirDatabases() {

        List<String> dblList = new ArrayList<>();
        String databaseDirPath = getDatabaseDir();
        // The subdirectory named 3 is appended without a slash after the base's trailing one; it
        // is never created, so if it is missing the result is an empty list.
        String dirPath = databaseDirPath + String.valueOf(3);

        File databaseDir = new File(dirPath);
        List<String> paths = listFilePaths(databaseDir);
        for (String path : paths) {

            if (path.endsWith(".sqlite"))
                dblList.add(path);
        }

        return dblList;
    }

    /**
     * Returns the base directory's .sqlite files minus the first one ending in metadata.sqlite.
     */
    public List<String> listDatasetDatabases() {

        List<String> filePaths = listFilePaths(new File(getDatabaseDir()));
        List<String> databasePaths = new ArrayList<>();
        for (String path : filePaths) {
            if (path.endsWith(".sqlite")) {
                databasePaths.add(path);
            }
        }
        // Drop the metadata database; the loop ends right after removing it
        for (String path : databasePaths) {

            if (path.endsWith("metadata.sqlite")) {
                databasePaths.remove(path);
                break;
            }
        }

        return databasePaths;
    }


    /**
     * Returns the first path ending in metadata.sqlite, or null if there is none; an endsWith test
     * also accepts names like "oldmetadata.sqlite".
     */
    public String findMetadataPath() {

        List<String> filePaths = listFilePaths(new File(getDatabaseDir()));
        List<String> databasePaths = new ArrayList<>();
        for (String path : filePaths) {
            if (path.endsWith(".sqlite")) {
                databasePaths.add(path);
            }
        }
        for (String path : databasePaths) {

            if (path.endsWith("metadata.sqlite")) {
                return  path;
            }
        }

        return null;
    }



}
