package com.zaldalin.fac.utils.logging;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Enhanced logging: keeps the recent debug and warning lines in memory so they can be written to
 * a file, and passes them on to Timber.
 */
public class LogManager {

    /**
     * At most 500 lines are kept; the oldest is dropped first.
     */
    private static final int MAX_LINES = 500;
    private static final List<String> lines = new ArrayList<>();

    /**
     * Synchronized because lines can be logged from any thread into the one shared list.
     */
    private static synchronized void record(String level, String tag, String message) {
        if (lines.size() >= MAX_LINES) {
            // remove(0) shifts every remaining line, so each drop costs up to MAX_LINES moves.
            lines.remove(0);
        }
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the time is in the
        // device's time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        lines.add(time + " " + level + "/" + tag + ": " + message);
    }

    public static void debug(String tag, String message) {
        record("D", tag, message);
        // The line is recorded whether or not Timber logs it.
        Timber.tag(tag).d(message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void warning(String tag, String message) {
        record("W", tag, message);
        Timber.tag(tag).w(message);
    }

    public static synchronized void clearLogs() {
        lines.clear();
    }

    /**
     * @return the path of the written file, or null if it could not be written
     */
    public static synchronized String writeLogsToFile(Context context) {
        // Every call overwrites the same file in the app's private files directory.
        File file = new File(context.getFilesDir(), "logs.txt");
        // try-with-resources closes the writer also when writing fails.
        try (FileWriter writer = new FileWriter(file)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Timber.e(e, "Unable to write logs");
            // Null tells the caller that no file path is available.
            return null;
        }
    }

    /**
     * No log collection service is configured for this app, so the upload always fails.
     */
    public static void uploadLogs(Context context, LogUploadCallback callback) {
        callback.onFailure("no log upload service configured");
    }
}
