/*
 * Decodes a bitmap resource in two passes: one reads only its size, and the second decodes the
 * pixels with the power-of-two sample size from calculateInSampleSize.
 */
package com.evvenia.gup.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads background bitmaps down-sampled to about the size they are shown at.
 */
public class UIUtils {

    /**
     * Decodes a bitmap resource with an inSampleSize that brings it near reqWidth x reqHeight.
     *
     * @return the bitmap, or null for id 0 or a resource that is not a bitmap
     */
    public static Bitmap setViewBackground(Resources res, int resId, int reqWidth, int reqHeight) {
        if (resId == 0) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With this flag the decode returns null and fills only outWidth and outHeight, so no
            // pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Must be reset before the second pass, or that pass would also return no bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Largest power of 2 that keeps both sides at least as large as requested.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Non-positive requested sizes, or an image no larger than requested, keep 1.
        if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // 2000x1000 with a request of 400x300: the halves are 1000x500, 500 ≥ 300 gives 2,
            // then 250 < 300 stops, so the decode is 1000x500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
