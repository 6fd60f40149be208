/*
 * Wraps one SharedPreferences file for the SDK: getPrefs resolves a context, putPair writes any
 * value by its type, and the getters read with fixed defaults. Every public method catches its own
 * failures, so a storage problem shows up as a log line or a default value, never as an exception.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.Utils;

/**
 * The SDK's preferences: one fixed private SharedPreferences file. A null context falls back to the
 * application kept by Utils. Getters return their default when the key is missing, when the stored
 * value has another type, or when there is no context at all.
 */
public class ZTSharedPrefs {

    /**
     * File name of the store; other parts (the data SDK) that must share it use this name with
     * MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "ztsdk_shared_prefs";

    private static final String TAG = "ZTSharedPrefs";

    private ZTSharedPrefs() {
    }

    private static SharedPreferences getPrefs(Context ctx) {
        Context context = ctx;
        if (context == null) {
            context = Utils.getApp();
        }
        if (context == null) {
            return null;
        }
        // Uses the application context when the given context has one, and keeps the given context
        // when getApplicationContext returns null.
        Context app = context.getApplicationContext();
        if (app != null) {
            context = app;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value with the put matching its type (String, Integer, Boolean, Long, Float; any
     * other object as its string). A null value removes the key. Written synchronously, because
     * some callers end the process right after.
     */
    public static void putPair(Context ctx, String key, Object value) {
        // A null key is ignored without a log, while a missing context is logged below.
        if (key == null) {
            return;
        }
        try {
            SharedPreferences prefs = getPrefs(ctx);
            if (prefs == null) {
                GiantSDKLog.getInstance().e(TAG, "putPair: no context for " + key);
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            // Types are tried in this order, and anything else is stored through String.valueOf.
            // For example, putPair(ctx, "k", 3.5) stores the Double as the string "3.5", which
            // only getString can read.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
            // commit writes to disk before returning, unlike apply.
            editor.commit();
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "putPair " + key + " failed: " + e.getMessage());
        }
    }

    /**
     * The stored string, or "".
     */
    public static String getString(Context ctx, String key) {
        try {
            SharedPreferences prefs = getPrefs(ctx);
            if (prefs == null || key == null) {
                return "";
            }
            // A value stored under another type makes getString throw ClassCastException, which
            // the catch turns into "".
            String value = prefs.getString(key, "");
            return value == null ? "" : value;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The stored boolean, or false.
     */
    public static boolean getBoolean(Context ctx, String key) {
        try {
            SharedPreferences prefs = getPrefs(ctx);
            if (prefs == null || key == null) {
                return false;
            }
            // The default false cannot be told apart from a stored false.
            return prefs.getBoolean(key, false);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The stored int, or -1.
     */
    public static int getInt(Context ctx, String key) {
        try {
            SharedPreferences prefs = getPrefs(ctx);
            if (prefs == null || key == null) {
                return -1;
            }
            // A stored -1 reads the same as a missing key or a failure, so callers that need to
            // tell these apart cannot use -1 as a real value.
            return prefs.getInt(key, -1);
        } catch (Throwable e) {
            return -1;
        }
    }
}
