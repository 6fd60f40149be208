/*
 * Gives channel code a logcat wrapper and a toast helper that both swallow their own failures.
 * ZTLog routes every level through print, and d also asks IZTLibBase for debug mode on each call.
 * ZTToast moves to the main looper when it is called from another thread.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Small helpers shared by the channel code: a log and a short toast.
 */
public class ZTGiantCommonUtils {

    private ZTGiantCommonUtils() {
    }

    /**
     * Log to logcat. d prints only in the SDK's debug mode; i, e and out always print.
     */
    public static class ZTLog {
        private static final String TAG = "ZTGiant";

        /**
         * A missing base or a failing getDebugMode counts as not debug, so d stays silent before
         * the SDK is set up.
         */
        private static boolean isDebug() {
            try {
                IZTLibBase base = IZTLibBase.getInstance();
                return base != null && base.getDebugMode();
            } catch (Throwable e) {
                return false;
            }
        }

        private static void print(int priority, String tag, String msg) {
            try {
                // A null tag becomes ZTGiant and a null message the text "null", so a call never
                // fails on missing arguments.
                Log.println(priority, tag == null ? TAG : tag, msg == null ? "null" : msg);
            } catch (Throwable ignored) {
            }
        }

        public static void d(String msg) {
            d(TAG, msg);
        }

        public static void d(String tag, String msg) {
            if (isDebug()) {
                print(Log.DEBUG, tag, msg);
            }
        }

        public static void i(String tag, String msg) {
            print(Log.INFO, tag, msg);
        }

        public static void e(String tag, String msg) {
            print(Log.ERROR, tag, msg);
        }

        /**
         * Same output as i: INFO priority, printed whatever the debug mode.
         */
        public static void out(String tag, String msg) {
            print(Log.INFO, tag, msg);
        }
    }

    /**
     * A short toast, shown on the main thread. A null context shows nothing.
     */
    public static class ZTToast {
        public static void showShort(final Context context, final String text) {
            if (context == null) {
                return;
            }
            Runnable show = new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    } catch (Throwable e) {
                        ZTLog.e("ZTToast", "showShort failed: " + e.getMessage());
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                show.run();
            } else {
                // A new Handler on the main looper posts the toast, which then shows after the
                // current main-thread work; on the main thread it shows at once.
                new Handler(Looper.getMainLooper()).post(show);
            }
        }
    }
}
