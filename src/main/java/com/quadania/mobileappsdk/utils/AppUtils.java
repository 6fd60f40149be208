/*
 * Reports whether a package is installed by asking the PackageManager for its info; a null
 * context, a null or empty name, or an unknown package gives false.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed-app queries (Android 11+ needs the package in the manifest's queries).
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isAppInstalled(String packageName) {
        Context ctx = Utils.getApp();
        if (ctx == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
