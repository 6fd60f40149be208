/*
 * Decodes Base64 text to bytes and then decodes those bytes as an image, returning null if either
 * step fails.
 */
package com.evvenia.gup.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Decodes the image captcha (the Base64 part of a data URI).
 */
public class Base64Utils {

    /**
     * @return the image, or null when the text is not a Base64 image
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        try {
            // A null argument throws inside decode and is caught; decodeByteArray itself returns
            // null for bytes that are not an image.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }
}
