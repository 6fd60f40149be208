/*
 * Provides a single shared logger over android.util.Log. Info and error always print, while debug
 * and verbose ask IZTLibBase's debug mode on every call, so a change takes effect at once. Each
 * level has a default-tag overload that forwards to the tagged one.
 */
package com.quadania.mobileappsdk.log;

import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * The SDK's log. i and e always print; d and v print only when the SDK instance exists and its
 * debug mode is on. Every method is null-safe and never throws, so it can be called before any
 * instance has been built.
 */
public class GiantSDKLog {

    private static final String DEFAULT_TAG = "GiantSDK";

    private static final GiantSDKLog INSTANCE = new GiantSDKLog();

    private GiantSDKLog() {
    }

    public static GiantSDKLog getInstance() {
        return INSTANCE;
    }

    public void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public void d(String tag, String msg) {
        if (isDebug()) {
            print(Log.DEBUG, tag, msg);
        }
    }

    public void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public void v(String tag, String msg) {
        if (isDebug()) {
            print(Log.VERBOSE, tag, msg);
        }
    }

    public void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static boolean isDebug() {
        try {
            IZTLibBase base = IZTLibBase.getInstance();
            // A missing instance, or any failure while asking, counts as non-debug and hides debug
            // output.
            return base != null && base.getDebugMode();
        } catch (Throwable e) {
            return false;
        }
    }

    private static void print(int priority, String tag, String msg) {
        try {
            // A null tag becomes the default tag and a null message prints as "null"; any
            // exception from logging is swallowed.
            Log.println(priority, tag == null ? DEFAULT_TAG : tag, msg == null ? "null" : msg);
        } catch (Throwable ignored) {
        }
    }
}
