/*
 * write appends a line while holding LOCK and closes the current file once it grows past the size
 * limit. traverseToZipAndUpload queues uploadAll, which closes the current file and lists the
 * pending ones under the same lock, then gzips and sends them outside the lock. LOCK and the
 * static sequence counter are the only shared state, and closeCurrent relies on its caller holding
 * LOCK. The boolean from GADCUploader.uploadFile decides whether a file is deleted or kept.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * The local event store: one JSON line per event, appended to files under files/gadc/.
 * <p>
 * New lines go to the current file. A full current file, and the current file at each upload,
 * becomes a pending file. An upload sends each pending file gzipped to the batch endpoint and
 * deletes it only when the server accepted it; a file that failed stays for the next upload.
 * Writes and uploads run on {@link GADCThreadPool#SERIAL_EXECUTOR}, so they never overlap.
 */
public class GADCFile {

    private static final String DIR_NAME = "gadc";
    private static final String CURRENT_NAME = "events.log";
    private static final String PENDING_PREFIX = "pending_";
    private static final String PENDING_SUFFIX = ".log";
    // a current file past this size is closed and a new one started
    private static final long MAX_FILE_SIZE = 512 * 1024;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Object LOCK = new Object();
    /**
     * Counts the files closed in this process; it keeps names distinct when two files close in the
     * same millisecond, and it restarts at 0 in each new process.
     */
    private static int sequence = 0;

    /**
     * Appends one event line to the current file.
     */
    public static void write(Context context, String jsonLine) throws IOException {
        if (jsonLine == null) {
            return;
        }
        synchronized (LOCK) {
            File current = new File(getDir(context), CURRENT_NAME);
            // Opening in append mode for every line means each event is written to the file before
            // write returns, at the cost of one open and close per call.
            OutputStream out = new FileOutputStream(current, true);
            try {
                out.write((jsonLine + "\n").getBytes(UTF8));
            } finally {
                out.close();
            }
            // The size is checked after the append, so a file can pass MAX_FILE_SIZE by up to one
            // line before it is closed.
            if (current.length() > MAX_FILE_SIZE) {
                closeCurrent(context);
            }
        }
    }

    /**
     * Uploads every stored event on the data SDK's serial worker; returns at once.
     */
    public static void traverseToZipAndUpload(final Context context) {
        // The application context is captured so the queued task does not keep an Activity alive.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        GADCThreadPool.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadAll(appContext);
                } catch (Throwable e) {
                    GADCLog.e(e, "traverseToZipAndUpload error");
                }
            }
        });
    }

    private static void uploadAll(Context context) throws IOException {
        File[] pending;
        synchronized (LOCK) {
            // Closing the current file first includes every event written so far, and writes that
            // arrive during the upload go to a new current file.
            closeCurrent(context);
            pending = getDir(context).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(PENDING_PREFIX) && name.endsWith(PENDING_SUFFIX);
                }
            });
        }
        // listFiles returns null when the directory cannot be read, which is handled like an empty
        // directory.
        if (pending == null || pending.length == 0) {
            GADCLog.d("traverseToZipAndUpload: no file");
            return;
        }
        // oldest first: the names carry the time they were closed
        Arrays.sort(pending);
        // The timestamp is zero-padded to 13 digits and the sequence to 4, so name order is
        // closing order: ..._0007.log sorts before ..._0008.log in the same millisecond, and both
        // sort before any later millisecond.
        for (File file : pending) {
            byte[] gz = gzip(file);
            if (GADCUploader.uploadFile(context, gz)) {
                // A file that cannot be deleted stays pending, so its events are sent again on the
                // next upload.
                if (!file.delete()) {
                    GADCLog.e("cannot delete uploaded file " + file.getName());
                }
                GADCLog.i("uploaded " + file.getName());
            } else {
                // the server is not reachable now; the rest waits for the next upload
                GADCLog.i("upload failed, kept " + file.getName());
                return;
            }
        }
    }

    private static File getDir(Context context) {
        File dir = new File(context.getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Turns a non-empty current file into a pending file. Call holding LOCK. */
    private static void closeCurrent(Context context) {
        File dir = getDir(context);
        File current = new File(dir, CURRENT_NAME);
        // A missing or empty current file is left alone, so an upload with no new events creates
        // no pending file.
        if (!current.exists() || current.length() == 0) {
            return;
        }
        sequence++;
        // Example: time 1700000000123 and sequence 7 give pending_1700000000123_0007.log.
        String name = String.format(Locale.US, "%s%013d_%04d%s", PENDING_PREFIX, System.currentTimeMillis(),
                sequence % 10000, PENDING_SUFFIX);
        if (!current.renameTo(new File(dir, name))) {
            GADCLog.e("cannot close event file");
        }
    }

    private static byte[] gzip(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bytes);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                gz.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Closing the gzip stream before toByteArray writes the final compressed data and the
        // trailer; reading the bytes earlier would give an incomplete archive.
        gz.close();
        return bytes.toByteArray();
    }
}
