/*
 * Wraps android.util.Log with one shared tag and a debug switch. All methods are static and can be
 * called from any thread, since both settings are volatile.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.util.Log;

/**
 * Log of the data SDK. i and e always print; d prints only when debug is open.
 */
public class GADCLog {

    private static volatile String tag = "GiantSdkDC";
    private static volatile boolean open = false;

    public static void tag(String newTag) {
        // A null or empty tag is ignored, so the previous tag stays.
        if (newTag != null && newTag.length() > 0) {
            tag = newTag;
        }
    }

    public static void open(boolean isOpen) {
        open = isOpen;
    }

    public static void i(String msg) {
        // String.valueOf turns a null message into the text null instead of failing.
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (open) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(Throwable e, String msg) {
        if (open) {
            Log.d(tag, String.valueOf(msg), e);
        }
    }

    public static void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable e, String msg) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
