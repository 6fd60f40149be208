/*
 * Shows toasts from any thread. Both overloads check their inputs on the calling thread, then run
 * Toast.makeText through runOnMain, catching and logging any failure so that showing a toast never
 * throws into the caller.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quadania.mobileappsdk.log.GiantSDKLog;

/**
 * Toasts, shown on the main thread. A null context or a 0 resource id shows nothing.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(final Context context, final CharSequence text, final int duration) {
        if (context == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(context, text, duration).show();
                } catch (Throwable e) {
                    GiantSDKLog.getInstance().e("ToastUtils", "showToast: " + e.getMessage());
                }
            }
        });
    }

    public static void showToast(final Context context, final int resId, final int duration) {
        if (context == null || resId == 0) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(context, resId, duration).show();
                } catch (Throwable e) {
                    GiantSDKLog.getInstance().e("ToastUtils", "showToast: " + e.getMessage());
                }
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the toast is shown synchronously; from any other thread it is posted
        // and appears after the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
