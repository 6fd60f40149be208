/*
 * Checks runtime permissions against the Application held by Utils, returning true only when each
 * listed permission is granted. The result is false before Utils.init or for a null array, and
 * true for an empty one.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks against the application.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True when every permission is granted to the app; false when there is no application yet.
     */
    public static boolean isGranted(String... permissions) {
        Context ctx = Utils.getApp();
        if (ctx == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
