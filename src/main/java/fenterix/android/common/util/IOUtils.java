/*
 * Stream, storage and file-system helpers that work independently of each other. They read a
 * stream into text, copy streams with progress, measure free space, find and mark the app's
 * external directory, and delete whole trees.
 */
package fenterix.android.common.util;

import android.content.Context;
import android.os.StatFs;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Stream and file helpers. Streams are read to the end but never closed here; closing stays with
 * the caller.
 */
public class IOUtils {

    /**
     * Append everything the stream holds to the builder, read as UTF-8 text.
     * 
     * @param in
     *            The stream to read.
     * @param sb
     *            The builder to append to.
     * @throws IOException
     *             If reading fails; what was read so far stays in the builder.
     */
    public static void readAllInto(final InputStream in, final StringBuilder sb) throws IOException {
        // The reader wraps the caller's stream and is not closed, since closing it would close
        // that stream too. Its decoder joins UTF-8 sequences that span two reads.
        final Reader reader = new InputStreamReader(in, "UTF-8");
        final char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, count);
        }
    }

    /**
     * Copy the input stream to the output stream until the input ends.
     * 
     * @param in
     *            The source stream.
     * @param out
     *            The destination stream.
     * @param bufferSize
     *            The size of the copy buffer, in bytes.
     * @param progressListener
     *            (optional) Told the total number of bytes copied after each write.
     * @throws IOException
     *             If reading or writing fails.
     */
    public static void copyStream(final InputStream in, final OutputStream out, final int bufferSize,
            final ProgressListener progressListener) throws IOException {
        final byte[] buffer = new byte[bufferSize];
        long total = 0;
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            // total is cumulative: with a 4096-byte buffer and a 10,000-byte input whose reads
            // fill the buffer, the listener hears 4096, 8192 and then 10,000.
            total += count;
            if (progressListener != null) {
                progressListener.onProgress(total);
            }
        }
        // Flushing pushes buffered output to the destination before returning, but out stays open.
        out.flush();
    }

    /**
     * @param path
     *            A directory on the file system to measure.
     * @return The number of bytes free for the app on that file system.
     */
    public static long availableBytes(final String path) {
        final StatFs stat = new StatFs(path);
        // Casting before multiplying keeps the product in long: 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, past the int maximum of 2,147,483,647.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * @param context
     *            The context.
     * @return The app's own files directory on external storage, or null when there is no
     *         external storage.
     */
    public static File getAppExternalFilesDir(final Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * Make sure the directory holds an empty ".nomedia" file, so the media scanner skips it.
     * 
     * @param dir
     *            The directory.
     * @return true if the marker file exists afterwards.
     */
    public static boolean createNoMedia(final File dir) {
        final File marker = new File(dir, ".nomedia");
        if (marker.exists()) {
            return true;
        }
        // The result of mkdirs is ignored. If the directory still cannot be made, createNewFile
        // throws IOException and false is returned. createNewFile also returns false if the file
        // appeared between the exists check and this call.
        dir.mkdirs();
        try {
            return marker.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Delete the file, or the directory with everything in it. A null file is ignored.
     * 
     * @param file
     *            The file or directory to delete.
     */
    public static void deleteRecursively(final File file) {
        if (file == null) {
            return;
        }
        // listFiles gives null for a plain file, so only directories recurse. Children go first
        // because a non-empty directory cannot be deleted, and failed deletes are ignored.
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
