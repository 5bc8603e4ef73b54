/*
 * Looks up town names in a SQLite database that ships as an app asset. ensureDatabaseCopied copies
 * the asset into app storage once; openDatabase opens that copy read-write, and findTownNames
 * queries it with MATCH, joins the hits with commas and splits them back into a list. If
 * findTownNames runs before the copy, opening fails and it returns null.
 */
package com.velvitia.hsfsearchtermmapping.mappingterms;

import timber.log.Timber;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class MappingTermsDatabase {
    private final static String SEARCH_DB_NAME = "mappingterms.sqlite";

    private final Context context;

    public MappingTermsDatabase(Context context) {
        this.context = context;
    }

    /**
     * Streams the asset to the files directory in 1024-byte chunks; on any failure the partial
     * file is deleted so that a later call copies it again.
     */
    private void copyDatabaseFromAssets() {
        try{
            InputStream myInput = context.getAssets().open(SEARCH_DB_NAME);
            String outFileName = getDatabaseFilePath();
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0){
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
        }
        catch (Throwable e){
            e.printStackTrace();
            new File(getDatabaseFilePath()).delete();
        }
    }

    private boolean databaseFileExists(){
        return new File(getDatabaseFilePath()).exists();
    }

    private String getDatabaseFilePath() {
        // copyDatabaseFromAssets, databaseFileExists and openDatabase all take their path from
        // here, so they always refer to the same file.
        return context.getFilesDir().getPath().concat(SEARCH_DB_NAME);
    }

    public ArrayList<String> findTownNames(String criteria) {
        String townNames = null;
        String likeQueryFormat = "SELECT townNameText from townNames WHERE townNameText MATCH ?";

        SQLiteDatabase db = null;
        try {
            db = openDatabase();
        } catch (SQLiteException e) {
            Timber.e(e, "Failed to open DB");
        }
        if (null != db && db.isOpen()) {
            Cursor locations = db.rawQuery(likeQueryFormat, new String[]{String.valueOf(criteria)});

            while (locations.moveToNext()) {
                if (null == townNames) {
                    townNames = locations.getString(0);
                } else {
                    // Names are joined with commas, and the separator is skipped when the text
                    // already ends in one. For rows "Leeds" and "York" the text becomes
                    // "Leeds,York", and the later split yields [Leeds, York].
                    if (!townNames.endsWith(",")) {
                        townNames = townNames.concat(",");
                    }
                    townNames = townNames.concat(locations.getString(0));
                }
            }
            locations.close();

            db.close();
        } else {
            Timber.e("Failed to open DB");
        }

        // Null, not an empty list, is returned when no row matched or the database could not be
        // opened.
        ArrayList<String> list = null;
        if (null != townNames) {
            list = new ArrayList<>();
            Collections.addAll(list, townNames.split(","));
        }

        return list;
    }

    /**
     * NO_LOCALIZED_COLLATORS skips Android's locale collator setup, so the file needs no
     * android_metadata table. A file that cannot be opened makes this throw SQLiteException.
     */
    public SQLiteDatabase openDatabase(){
        return SQLiteDatabase.openDatabase(getDatabaseFilePath(), null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public void ensureDatabaseCopied(){
        // Copies only when no file exists, so an existing file is never replaced by the asset
        // again.
        if (!databaseFileExists()){
            copyDatabaseFromAssets();
        }
    }
}
