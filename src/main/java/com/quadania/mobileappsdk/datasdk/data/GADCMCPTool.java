/*
 * Finds the ZIP End of Central Directory record of an APK. From that record it either walks the
 * APK Signing Block that sits just before the central directory, or reads the comment that follows
 * the record. Both public readers open the file themselves, share findEocd and the little-endian
 * helpers, close the file in finally and turn every failure into null.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the channel text that the packaging tool puts into the installed APK.
 * <p>
 * The text (UTF-8, e.g. "x_giantadid__&lt;adid&gt;") is stored as an ID-value pair of the APK
 * Signing Block under {@link #CHANNEL_BLOCK_ID}. Pairs with other IDs are left alone, so the
 * signature stays valid with v2/v3 signing. Older packages carry the same text as the ZIP comment
 * (End of Central Directory), which {@link #readApk(File)} reads.
 */
public class GADCMCPTool {

    /** ID of the channel pair in the APK Signing Block ("GADC" as ASCII bytes, big-endian). */
    public static final int CHANNEL_BLOCK_ID = 0x47414443;

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final String APK_SIG_BLOCK_MAGIC = "APK Sig Block 42";
    // signing blocks are small; anything bigger is taken as a damaged file
    private static final long MAX_BLOCK_SIZE = 16L * 1024 * 1024;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String getPackageCodePath(Context context) {
        return context.getPackageCodePath();
    }

    /**
     * The UTF-8 value of the channel pair in the APK Signing Block, or null when the APK has no
     * block or no such pair. Never throws.
     */
    public static String getApkSigningBlock(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apk, "r");
            long eocd = findEocd(raf);
            if (eocd < 0) {
                return null;
            }
            // Offset 16 of the record holds where the central directory starts, and a signing
            // block, if there is one, ends exactly there. A start below 32 leaves no room for the
            // smallest block (an 8-byte size plus the 24-byte footer), and a start past the record
            // is impossible.
            long cdOffset = readUInt32(raf, eocd + 16);
            if (cdOffset < 32 || cdOffset > eocd) {
                return null;
            }
            // footer: uint64 size of block (without this first field), then the 16-byte magic
            byte[] footer = new byte[24];
            raf.seek(cdOffset - 24);
            raf.readFully(footer);
            ByteBuffer fb = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            long blockSize = fb.getLong(0);
            if (!APK_SIG_BLOCK_MAGIC.equals(new String(footer, 8, 16, UTF8))) {
                return null;
            }
            // The leading size field does not count itself, so the block spans blockSize + 8 bytes
            // and ends at cdOffset. Example: blockSize 39 and cdOffset 1000 put the start at 953.
            long blockStart = cdOffset - blockSize - 8;
            // A size below 24 could not hold the footer; the upper bound also keeps the int cast
            // and the array allocated below small.
            if (blockSize < 24 || blockSize > MAX_BLOCK_SIZE || blockStart < 0) {
                return null;
            }
            byte[] block = new byte[(int) (blockSize + 8)];
            raf.seek(blockStart);
            raf.readFully(block);
            ByteBuffer bb = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
            // The leading size must equal the copy in the footer, otherwise these bytes are not a
            // signing block.
            if (bb.getLong(0) != blockSize) {
                return null;
            }
            // ID-value pairs lie between the leading size and the footer
            int pos = 8;
            int end = block.length - 24;
            while (pos + 12 <= end) {
                // Each pair is a uint64 length that covers the 4-byte id and the value, followed
                // by the id and then the value.
                long len = bb.getLong(pos);
                // A length under 4 has no room for the id, and a length reaching past the footer
                // cannot be valid; either one ends the search. Example: one pair with a 3-byte
                // value has length 7, giving blockSize 39, an array of 47 bytes and end 23; at pos
                // 8 the limit is 23 - 8 - 8 = 7, and the value is bytes 20 to 22.
                if (len < 4 || len > end - pos - 8) {
                    return null;
                }
                int id = bb.getInt(pos + 8);
                if (id == CHANNEL_BLOCK_ID) {
                    return new String(block, pos + 12, (int) (len - 4), UTF8);
                }
                pos += 8 + (int) len;
            }
            return null;
        } catch (Throwable e) {
            return null;
        } finally {
            close(raf);
        }
    }

    /**
     * The ZIP comment of the APK, or null when there is none. Never throws.
     */
    public static String readApk(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apk, "r");
            long eocd = findEocd(raf);
            if (eocd < 0) {
                return null;
            }
            // The comment length is the uint16 at offset 20 of the record, and the comment starts
            // right after the record's 22 fixed bytes.
            int commentLength = readUInt16(raf, eocd + 20);
            if (commentLength == 0) {
                return null;
            }
            byte[] comment = new byte[commentLength];
            raf.seek(eocd + EOCD_MIN_SIZE);
            raf.readFully(comment);
            return new String(comment, UTF8);
        } catch (Throwable e) {
            return null;
        } finally {
            close(raf);
        }
    }

    /**
     * Offset of the End of Central Directory record, or -1. The record is searched backwards over
     * the largest possible comment and must end exactly at the end of the file.
     */
    private static long findEocd(RandomAccessFile raf) throws java.io.IOException {
        long fileLength = raf.length();
        if (fileLength < EOCD_MIN_SIZE) {
            return -1;
        }
        // A ZIP comment is at most 65535 bytes, so the record lies within the last 65535 + 22
        // bytes of the file; a smaller file is read whole.
        int maxCommentLength = (int) Math.min(0xFFFF, fileLength - EOCD_MIN_SIZE);
        byte[] tail = new byte[maxCommentLength + EOCD_MIN_SIZE];
        long tailStart = fileLength - tail.length;
        raf.seek(tailStart);
        raf.readFully(tail);
        ByteBuffer bb = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
        // Scanning up from comment length 0 tries the record nearest the end of the file first.
        // Requiring the stored length to equal the number of bytes after the record rejects
        // signature bytes that happen to sit inside a comment. Example: a file with no comment
        // matches at commentLength 0, at pos = tail.length - 22.
        for (int commentLength = 0; commentLength <= maxCommentLength; commentLength++) {
            int pos = tail.length - EOCD_MIN_SIZE - commentLength;
            if (bb.getInt(pos) == EOCD_SIGNATURE && (bb.getShort(pos + 20) & 0xFFFF) == commentLength) {
                return tailStart + pos;
            }
        }
        return -1;
    }

    private static long readUInt32(RandomAccessFile raf, long offset) throws java.io.IOException {
        byte[] b = new byte[4];
        raf.seek(offset);
        raf.readFully(b);
        // The mask keeps the value unsigned, so the bytes FF FF FF FF give 4294967295 instead of
        // -1.
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
    }

    private static int readUInt16(RandomAccessFile raf, long offset) throws java.io.IOException {
        byte[] b = new byte[2];
        raf.seek(offset);
        raf.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
    }

    private static void close(RandomAccessFile raf) {
        if (raf != null) {
            try {
                raf.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
