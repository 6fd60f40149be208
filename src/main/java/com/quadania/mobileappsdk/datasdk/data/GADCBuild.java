/*
 * Gathers device and OS facts into the inherited dataMap: Build constants, the Android ID, root
 * and debuggable flags, an emulator verdict and the default WebView user agent. build clears the
 * map and then fills it in a fixed order. Each step that calls into the system is wrapped, so a
 * failure drops only its own key instead of aborting the whole snapshot.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

public class GADCBuild extends GADCIData {

    public GADCBuild(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();

        dataMap.put("android_id", getAndroidId());
        dataMap.put("b_board", Build.BOARD);

        dataMap.put("os", 2);
        dataMap.put("b_brand", Build.BRAND);
        dataMap.put("b_abi", Build.CPU_ABI);
        dataMap.put("b_abi2", Build.CPU_ABI2);
        // SUPPORTED_ABIS exists only from API 21, so b_sup_abis is absent on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            StringBuilder sb = new StringBuilder();
            for (String abi : abis) {
                sb.append(abi).append(",");
            }
            // The loop leaves a trailing comma, which the substring removes:
            // {"arm64-v8a","armeabi-v7a"} gives "arm64-v8a,armeabi-v7a".
            String ret = sb.toString();
            dataMap.put("b_sup_abis", ret.substring(0, ret.length() - 1));
        }
        dataMap.put("b_device", Build.DEVICE);
        dataMap.put("b_display", Build.DISPLAY);
        dataMap.put("b_fingering", Build.FINGERPRINT);
        dataMap.put("b_hardware", Build.HARDWARE);
        dataMap.put("b_host", Build.HOST);
        dataMap.put("is_root", GADCRootUtil.isDeviceRooted() ? 1 : 0);
        dataMap.put("b_id", Build.ID);
        dataMap.put("b_manu", Build.MANUFACTURER);
        dataMap.put("b_model", Build.MODEL);
        dataMap.put("b_product", Build.PRODUCT);
        dataMap.put("b_radio", Build.getRadioVersion());
        dataMap.put("b_serial", Build.SERIAL);
        //"release-keys"代表了Android系统是release版本，比如是官方的公测版本；
        //而build.prop中会有关键词：test-keys, 代表了是测试版本。
        dataMap.put("b_tags", Build.TAGS);
        // Build.TIME is epoch milliseconds, formatted like the app times as yyyyMMddHHmmss in the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        dataMap.put("b_time", sdf.format(Build.TIME));

        //是否在调试状态
        try {
            if (context.getApplicationInfo() != null) {
                // The bitmask test yields 1 when the host app's debuggable flag is set and 0
                // otherwise.
                dataMap.put("b_isdebug", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0);
            }
        } catch (Throwable ignored) {

        }

        try {
            // Reads a public static IS_EMULATOR field by reflection. If the lookup or the read
            // throws, isEmulator decides instead, and if that also throws, b_isemulator is left
            // out.
            Field field = Build.class.getField("IS_EMULATOR");
            field.setAccessible(true);
            boolean emulator = field.getBoolean(Build.class);
            dataMap.put("b_isemulator",emulator ? 1 : 0);
        } catch (Throwable ignored) {
            //获取模拟器特征
            try {
                dataMap.put("b_isemulator", isEmulator() ? 1 : 0);
            } catch (Throwable ignored2) {
            }
        }

        dataMap.put("b_version_os", Build.VERSION.SDK_INT + "");
        dataMap.put("b_type", Build.TYPE);

        String userAgent = "";
        try {
            // getDefaultUserAgent needs API 17, so on older devices ua is stored as an empty
            // string rather than omitted.
            if (Build.VERSION.SDK_INT >= 17) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
            dataMap.put("ua", userAgent);
        } catch (Throwable ignored) {
        }

        return dataMap;
    }

    /**
     * Returns the Settings.Secure value for "android_id", or an empty string if the lookup throws.
     */
    public String getAndroidId() {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception ignored) {
        }
        return androidId;
    }

    /**
     * Returns true as soon as any one heuristic matches, checking left to right. The telephony
     * check runs last, only when every other test fails, and anything it throws reaches build's
     * catch.
     */
    private boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.equalsIgnoreCase("unknown")
                // from Android 8 on, ordinary apps read the serial as "unknown" on every device
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.SERIAL.equalsIgnoreCase("unknown"))
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.equalsIgnoreCase("google_sdk")
                || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android");
    }
}
