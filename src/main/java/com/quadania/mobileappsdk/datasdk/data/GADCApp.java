/*
 * Collects the host app's identity into a key-value map: package name, version code and name,
 * update and install times, the SDK version constant and one manifest metadata value. build clears
 * and refills the inherited dataMap on every call, so each call returns the same map object and
 * drops earlier contents.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import java.text.SimpleDateFormat;

public class GADCApp extends GADCIData {

    public static final String SDK_VERSION_NAME = "2.6.1";

    public GADCApp(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();

        try {
            dataMap.put("app_name", context.getPackageName());
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int, and appending an empty string stores it as text, so 42
            // becomes "42".
            dataMap.put("app_ver_code", pi.versionCode + "");
            dataMap.put("app_ver_name", pi.versionName);
            // The PackageInfo times are epoch milliseconds. They are rendered in the default time
            // zone as fourteen digits with no separators: a four-digit year, then two digits each
            // for month, day, hour, minute and second.
            dataMap.put("app_ver_update", formatDate(pi.lastUpdateTime));
            dataMap.put("app_ins_update", formatDate(pi.firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            GADCLog.e(e, "NameNotFoundException error");
        }

        dataMap.put("sdk_version", SDK_VERSION_NAME);

        try {
            dataMap.put("b_sdk_version", getMetadata(context, "EVVENIA_VERSIONCODE"));
        } catch (Throwable ignored) {
        }

        return dataMap;
    }

    private String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(time);
    }

    /**
     * Returns the manifest meta-data value for the key as text, or null when the package, the
     * bundle or the key is missing.
     */
    public static String getMetadata(Context context, String metadata_name) {
        String ver = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // a missing key throws here and yields null
                ver = appInfo.metaData.get(metadata_name).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception ignored) {
        }

        return ver;
    }
}
