/*
 * Static helpers that produce image data for a WeChat share. decodeUrl reads a bitmap from an
 * http(s) address or a file path, getScale gives the divisor that fits a width and height into a
 * box, and bmpToByteArray encodes a bitmap as JPEG within a byte limit. The methods share no state
 * and do not call one another. Each returns null or a fallback value on failure instead of
 * throwing.
 */
package com.evvenia.gup.payment.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信分享缩略图
 */
public class BitmapUtil {

    /**
     * Log tag used by both failure logs below.
     */
    private static final String TAG = "WxPPaySdk";

    /**
     * Loads an image from an http(s) URL or a file path. Blocking: call it off the main thread.
     *
     * @return the bitmap, or null on any failure
     */
    public static Bitmap decodeUrl(String img) {
        // Null or empty input returns before any network or file access.
        if (img == null || img.length() == 0) {
            return null;
        }
        // Only these two prefixes take the network path; any other text, a content URI included,
        // is handed to decodeFile as a path.
        if (img.startsWith("http://") || img.startsWith("https://")) {
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                conn = (HttpURLConnection) new URL(img).openConnection();
                // Ten-second limits on connecting and on each read; a timeout surfaces as an
                // exception, is caught below and gives null.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoInput(true);
                conn.connect();
                // Any status other than 200, such as a redirect that was not followed, yields
                // null; the finally block still closes everything.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = conn.getInputStream();
                // decodeStream returns null when the body is not an image, so a 200 answer
                // carrying HTML also gives null.
                return BitmapFactory.decodeStream(in);
            } catch (Throwable e) {
                GiantSDKLog.getInstance().i(TAG, "BitmapUtil:decodeUrl -- " + e.getMessage());
                return null;
            } finally {
                // Close errors are swallowed so that disconnect below always runs.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Throwable ignored) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        try {
            // decodeFile returns null for a missing or non-image file rather than throwing.
            return BitmapFactory.decodeFile(img);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(TAG, "BitmapUtil:decodeUrl -- " + e.getMessage());
            return null;
        }
    }

    /**
     * The factor f with w / f <= maxW and h / f <= maxH, touching at least one bound (600x400 at
     * 150x150 gives 4.0). Never 0.
     */
    public static double getScale(int maxW, int maxH, int w, int h) {
        // The larger ratio wins so both sides fit: maxW 150, maxH 150, w 600, h 400 gives max(4.0,
        // 2.67) = 4.0, that is 150x100.
        double scale = Math.max((double) w / maxW, (double) h / maxH);
        // maxW 0 gives Infinity, 0/0 gives NaN and w = h = 0 gives 0; all of these fall back to 1,
        // so a caller dividing by the result never divides by zero.
        if (scale > 0 && !Double.isInfinite(scale) && !Double.isNaN(scale)) {
            return scale;
        }
        return 1;
    }

    /**
     * Encodes as JPEG, lowering the quality until the data is at most maxBytes long.
     *
     * @return the data, or null when it cannot be encoded that small
     */
    public static byte[] bmpToByteArray(Bitmap bmp, int maxBytes, boolean needRecycle) {
        byte[] result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Tries quality 100, 90, … 0, eleven attempts at most; reset drops the previous
            // attempt so size() measures only the current one.
            for (int quality = 100; quality >= 0; quality -= 10) {
                out.reset();
                // If compress reports failure, the loop stops and result stays null.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                    break;
                }
                // The first quality that fits is kept; if even quality 0 is larger than maxBytes,
                // the loop ends with result still null.
                if (out.size() <= maxBytes) {
                    result = out.toByteArray();
                    break;
                }
            }
        } catch (Throwable e) {
            // A null bmp also lands here as a NullPointerException, giving null.
            GiantSDKLog.getInstance().i(TAG, "BitmapUtil:bmpToByteArray -- " + e.getMessage());
        } finally {
            // Recycling is in finally, so it happens on success and failure alike; with
            // needRecycle true the caller must not touch bmp afterwards.
            if (needRecycle && bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        return result;
    }
}
