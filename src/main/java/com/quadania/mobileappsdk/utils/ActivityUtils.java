/*
 * Reads and acts on the activity list that Utils tracks: finding the top activity, checking or
 * finishing activities of one exact class, and locking orientation. Activities that are already
 * finishing are ignored by the class-based helpers.
 */
package com.quadania.mobileappsdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import com.quadania.mobileappsdk.log.GiantSDKLog;

/**
 * The activity stack kept by Utils.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * The top live activity, or null when none is known.
     */
    public static Activity getTopActivity() {
        return Utils.getTopActivity();
    }

    public static boolean isActivityExistsInStack(Class<? extends Activity> clz) {
        if (clz == null) {
            return false;
        }
        for (Activity a : Utils.getActivityList()) {
            // equals on the class means an exact match: a subclass of clz does not count.
            if (a.getClass().equals(clz) && !a.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes every live activity of this class.
     */
    public static void finishActivity(Class<? extends Activity> clz) {
        if (clz == null) {
            return;
        }
        for (Activity a : Utils.getActivityList()) {
            // Skipping finishing activities avoids calling finish twice on the same one.
            if (a.getClass().equals(clz) && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    /**
     * Locks the activity to landscape or portrait (following the sensor). On Android 8.0 a
     * translucent or floating activity may not request an orientation, so it is left alone.
     */
    public static void setRequestedOrientation(Activity activity, boolean landscape) {
        if (activity == null) {
            return;
        }
        // Only API level 26 is checked; on every other level the request goes ahead, and any
        // failure is caught and logged below.
        if (Build.VERSION.SDK_INT == 26 && isTranslucentOrFloating(activity)) {
            return;
        }
        try {
            activity.setRequestedOrientation(landscape
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e("ActivityUtils", "setRequestedOrientation: " + e.getMessage());
        }
    }

    private static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray ta = null;
        try {
            ta = activity.getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
            // Indexes 0 and 1 follow the order of the attribute array: translucent first, then
            // floating.
            return ta.getBoolean(0, false) || ta.getBoolean(1, false);
        } catch (Throwable e) {
            // If the theme cannot be read, the activity counts as opaque, so the orientation
            // request is still made.
            return false;
        } finally {
            if (ta != null) {
                // Recycling in finally returns the TypedArray on every path.
                ta.recycle();
            }
        }
    }
}
