/*
 * Reports a device as rooted when the build tags contain test-keys or when any path in a fixed
 * list of su binaries and superuser APKs exists. The checks stop at the first hit.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.os.Build;

import java.io.File;

/**
 * Guesses whether the device is rooted.
 */
public class GADCRootUtil {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
            "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/system/bin/failsafe/su", "/system/sd/xbin/su"
    };

    private static final String[] SUPERUSER_APKS = {
            "/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/system/app/SuperSU/SuperSU.apk"
    };

    public static boolean isDeviceRooted() {
        try {
            String tags = Build.TAGS;
            if (tags != null && tags.contains("test-keys")) {
                return true;
            }
            for (String path : SU_PATHS) {
                if (new File(path).exists()) {
                    return true;
                }
            }
            for (String path : SUPERUSER_APKS) {
                if (new File(path).exists()) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        // An exception from any check ends the search with false, so callers never see one.
        return false;
    }
}
