/*
 * Offers a region check and plain-text file I/O under the external storage root. isOverseas reads
 * the configuration held in IZTLibBase's user info. readFromSDCard and writeTOSDCard both resolve
 * paths against Environment.getExternalStorageDirectory, so a file written as relDir "dir" and
 * fileName "name" reads back with relPath "dir/name".
 */
package com.quadania.mobileappsdk.common;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Region switch and small files on the external storage.
 */
public class ZTGiantTools {

    private ZTGiantTools() {
    }

    /**
     * True when the configuration sets "config.gadc.is_gp" to "1" (overseas build). False when the
     * key is unset or no user info exists.
     */
    public static boolean isOverseas() {
        ZTUserInfo info = IZTLibBase.getUserInfo();
        if (info == null) {
            return false;
        }
        // Comparing from the constant's side gives false, not an exception, when the key has no
        // value.
        return ZTConsts.ConfigValue.GP_1.equals(info.get(ZTConsts.Config.GADC_IS_GP));
    }

    /**
     * The UTF-8 text of a file under the external storage root, or null when it is missing or
     * unreadable.
     */
    public static String readFromSDCard(String relPath) {
        if (relPath == null) {
            return null;
        }
        InputStream in = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), relPath);
            // A missing path and a directory both return null here.
            if (!file.isFile()) {
                return null;
            }
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // The whole file is buffered in memory, 1024 bytes per read, before it is decoded.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Throwable e) {
            // Any failure, including a denied storage permission, reads as null, so callers cannot
            // tell it from a missing file.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes the text (UTF-8) to relDir/fileName under the external storage root, creating the
     * folders. Throws when the storage cannot be written, e.g. without the storage permission.
     */
    public static void writeTOSDCard(String relDir, String fileName, String content) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), relDir == null ? "" : relDir);
        // An existing folder passes on isDirectory, because mkdirs returns false when the folder
        // is already there.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // FileOutputStream replaces any existing file of that name; a null content writes an empty
        // file.
        OutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }
}
