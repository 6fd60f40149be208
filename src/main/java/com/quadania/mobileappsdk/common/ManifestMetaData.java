/*
 * Looks up one application meta-data value by key and returns it as text, turning every failure
 * into null.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data.
 */
public class ManifestMetaData {

    private ManifestMetaData() {
    }

    /**
     * The value of an application {@code <meta-data>} entry as a string (numbers and booleans as
     * their text), or null when it is absent.
     */
    public static String getMetadata(Context context, String key) {
        // A null context or null key returns null without asking the package manager.
        if (context == null || key == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            // Bundle values keep the manifest's type, so an integer entry such as 10001 becomes
            // "10001".
            return value == null ? null : String.valueOf(value);
        } catch (Throwable e) {
            // Any lookup error, including a missing package, is treated like an absent key.
            return null;
        }
    }
}
