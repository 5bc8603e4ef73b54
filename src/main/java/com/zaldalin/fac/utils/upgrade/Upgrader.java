/*
 * Runs a one-time upgrade when the installed major version is higher than the recorded one, or
 * when a legacy first-launch marker shows an earlier install. upgrade must be called first,
 * because it loads the preferences that needsUpgrade and saveAppMajorVersion read. The upgrade
 * reads favourite site ids and the registration result before deleting app files and the legacy
 * hotspot database. It then restores favourites, resets legacy settings and migrates stored
 * notifications, and finally records the current major version so the work is not repeated.
 */
package com.zaldalin.fac.utils.upgrade;

import timber.log.Timber;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import com.zaldalin.fac.di.SettingsHolder;
import com.zaldalin.fac.finder.FavouritesManager;
import com.zaldalin.fac.settings.SettingsManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Responsible for upgrading the contents and settings of the application.
 */
public class Upgrader {

    /**
     * A private preference file whose only entry after any save is the major version, because
     * saveAppMajorVersion clears it before writing.
     */
    private static final String SHARED_PREF_NAME = "UpgraderClass";
    private static final String APP_MAJOR_VERSION_KEY = "APP_MAJOR_VERSION";

    /**
     * Assigned in upgrade and null before then, so the private helpers that read it depend on
     * upgrade having run.
     */
    private SharedPreferences preferences;

    private final SettingsManager settings;

    public Upgrader() {
        this(SettingsHolder.getSettings());
    }

    /**
     * Lets a caller supply the settings manager directly; the public constructor takes it from
     * SettingsHolder.
     */
    protected Upgrader(SettingsManager settings) {
        this.settings = settings;
    }

    /*
     * Restores the favourites into the favourites manager
     */
    private void restoreFavourites(ArrayList<String> favouriteSites) {
        FavouritesManager favouritesManager = new FavouritesManager();

        if (favouriteSites != null) {
            for (String favourite : favouriteSites) {
                // Each id is parsed as a long, and Long.valueOf throws NumberFormatException for a
                // non-numeric string.
                favouritesManager.addFavouriteId(Long.valueOf(favourite));
            }
        }
    }

    private void deleteOldDatabase(Context appContext) {
        // Delete old database
        try {
            File databasePath = appContext.getDatabasePath("hotspots.jet");
            databasePath.delete();
        } catch (Throwable e) {
            Timber.e("Problem clearing database");
        }
    }

    /**
     * Parses the part of versionName before the first dot, so "4.2.1" yields 4; any failure,
     * including a non-numeric part, yields 0.
     */
    private int getAppMajorVersion(Context context) {
        int appMajorVersion = 0;
        try {
            appMajorVersion = Integer.parseInt(
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]
            );
        } catch (Exception e) {
            return appMajorVersion;
        }
        return appMajorVersion;
    }

    /**
     * Attempts to read registration result from the shared preferences
     * @return the registration result as a JSONObject or null in case of any error
     */
    private JSONObject getRegistrationResult(final Context context) {
        JSONObject regResultObject = null;

        try {
            // Read from the default shared preferences; a missing key or invalid JSON gives null.
            final String regResultString = PreferenceManager.getDefaultSharedPreferences(context).getString("registration_result", null);
            if (regResultString != null) {
                regResultObject = new JSONObject(regResultString);
            }
        } catch (Exception ex) {
            return regResultObject;
        }

        return regResultObject;
    }

    private boolean needsUpgrade(Context context) {
        // -1 means no major version has been recorded yet.
        final int oldAppMajorVersion = preferences.getInt(APP_MAJOR_VERSION_KEY, -1);
        if (oldAppMajorVersion == -1) {
            // With no recorded version, a legacy first_launch value marks an earlier install that
            // needs upgrading; the marker is removed either way.
            long firstLaunchTime = preferences.getLong("first_launch", -1);
            preferences.edit().remove("first_launch").apply();
            if (firstLaunchTime == -1) {
                // Fresh install: store the current version so later major upgrades are detected.
                saveAppMajorVersion(getAppMajorVersion(context));
            }
            return firstLaunchTime != -1;
        }

        final int newAppMajorVersion = getAppMajorVersion(context);
        // Only a higher major version triggers an upgrade: 3 to 4 upgrades, while 4 to 4 or 4 to 3
        // does not.
        return newAppMajorVersion > oldAppMajorVersion;
    }

    private void resetSettings(Context context) {
        // Reset existing settings.
        settings.resetLegacySettings(context);
    }

    /*
     * Returns a list of favourite sites saved in the old database
     */
    private ArrayList<String> readFavouriteSites(Context appContext) {
        try {
            // deleteOldDatabase removes this same file, so upgrade must call this read first.
            File databasePath = appContext.getDatabasePath("hotspots.jet");
            ArrayList<String> favouriteSites = new ArrayList<>();

            if (databasePath.exists()) {
                // NO_LOCALIZED_COLLATORS opens the file read-write without setting up the locale
                // collator.
                SQLiteDatabase favDatabase = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                String sqlQuery = "SELECT * FROM Favourites_hsf";
                Cursor c = favDatabase.rawQuery(sqlQuery, null);

                // Each row adds its site_uid as a string, which restoreFavourites later parses as
                // a long.
                while (c.moveToNext()) {
                    String siteId = c.getString(c.getColumnIndex("site_uid"));

                    favouriteSites.add(c.getString(c.getColumnIndex("site_uid")));
                }
                c.close();
                favDatabase.close();

                return favouriteSites;
            }
            else { // Database does not exist. Return empty list
                return new ArrayList<>();
            }
        }
        catch (Exception e) {
            // In case an error occurs, we at least return an empty list instead of null
            Timber.e("SQLite error due to first initialization");
            return new ArrayList<>();
        }
    }

    private void saveAppMajorVersion(int appMajorVersion) {
        SharedPreferences.Editor editor = preferences.edit();
        // Clearing first leaves the version as the file's only entry and drops any other key
        // stored there.
        editor.clear();
        editor.putInt(APP_MAJOR_VERSION_KEY, appMajorVersion);
        editor.apply();
    }

    public void upgrade(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        if (needsUpgrade(context)) {
            // Read favourite sites and registration result before stuff is deleted.
            final ArrayList<String> favouriteSites = readFavouriteSites(context);
            final JSONObject loginResult = getRegistrationResult(context);

            // Removes each entry directly inside the app files directory.
            deleteFiles(context);
            deleteOldDatabase(context);

            restoreFavourites(favouriteSites);
            resetSettings(context);

            // Notification migration finishes asynchronously, possibly after the version below has
            // been saved.
            StoredNotificationMigrator.cleanUpOldDatabases(context);

            // Saved last, so when a version was already recorded, a crash before this line leaves
            // the upgrade to run again on the next call.
            saveAppMajorVersion(getAppMajorVersion(context));
        }
    }

    protected void deleteFiles(Context appContext) {
        // Delete files within app directory
        File appDirectory = new File(appContext.getFilesDir().getPath());
        File files[] = appDirectory.listFiles();

        // Delete files
        for (File file : files) {
            file.delete();
        }
    }

}
