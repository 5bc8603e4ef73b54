/*
 * Stream helpers: copy moves bytes in 4 KiB chunks and returns the count, copyFile copies one file
 * after creating its parent directories, and the close helpers log failures instead of throwing.
 */
package app.net;

import timber.log.Timber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    public static int copy(final InputStream input, final OutputStream output) throws IOException {
        final int bufsize = 4096;
        final byte[] buffer = new byte[bufsize];
        int count = 0;
        int n;
        while ((n = input.read(buffer, 0, bufsize)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        output.flush();
        // copy closes the output itself but leaves the input open, so callers still own and close
        // the input.
        output.close();

        return count;
    }


    // hacky way to copy large sized binary files.
    public static void copyFile(File inFile, File outFile) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {

            // Parent directories are created first so opening outFile does not fail on a missing
            // folder.
            outFile.getParentFile().mkdirs();
            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);
            copy(in, out);

        } finally {
            // If opening failed, in or out is still null. The close helpers catch the resulting
            // NullPointerException and only log it, so the original IOException still propagates.
            closeInputStream(in);
            closeOutputStream(out);
        }
    }


    //safely close the input stream
    public static void closeInputStream(final InputStream stream) {
        try {
            stream.close();
        } catch (final Exception e) {
           Timber.e("Failed to close InputStream, %s", e.getLocalizedMessage());
        }
    }

    //safely close the output stream
    public static void closeOutputStream(final OutputStream stream) {
        try {
            stream.close();
        } catch (final Exception e) {
            Timber.e("Failed to close OutputStream, %s", e.getLocalizedMessage());
        }
    }
}
