/*
 * Gathers device identifiers and builds the client-info JSON. initDeviceInfo reads each value into
 * the ZTDeviceInfo singleton, and its readDeviceId step falls back to getDeviceUdid, which caches
 * one install id in a volatile field and in ZTSharedPrefs. getClientInfo reads the MAC back from
 * ZTDeviceInfo rather than from the interface, so that field is "" until initDeviceInfo has run;
 * its other fields are read on each call.
 */
package com.quadania.mobileappsdk.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.Utils;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Device identifiers and the client-info header. initDeviceInfo fills ZTDeviceInfo and never
 * throws.
 */
public class ZTDeviceUtil {

    private static final String TAG = "ZTDeviceUtil";
    /** ZTSharedPrefs key of the generated install id, used when ANDROID_ID is unavailable. */
    private static final String KEY_DEVICE_UDID = "zt_device_udid";
    /** ANDROID_ID value shared by many old devices, so not usable as an id. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";
    /**
     * Returned by getMacAddr whenever no real address is read, so callers always get a MAC-shaped
     * string.
     */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * Cached install id; volatile, so the unlocked read in getDeviceUdid sees a value fully
     * written by another thread.
     */
    private static volatile String sDeviceUdid;

    private ZTDeviceUtil() {
    }

    /**
     * Collects model, device id, local IP, MAC and user agent into ZTDeviceInfo. Each value is read
     * on its own, so one failure leaves the others filled.
     */
    public static void initDeviceInfo(Context context) {
        ZTDeviceInfo info = ZTDeviceInfo.getInstance();
        // With a null argument the application context from Utils is used; if that is null too,
        // readDeviceId returns "" and readUserAgent skips the WebView call.
        Context ctx = context != null ? context : Utils.getApp();
        try {
            info.setDeviceModel(Build.MODEL);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "model: " + e.getMessage());
        }
        try {
            info.setDeviceId(readDeviceId(ctx));
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "device id: " + e.getMessage());
        }
        try {
            info.setAppIp(readLocalIpv4());
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "ip: " + e.getMessage());
        }
        try {
            info.setAppMac(getMacAddr());
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "mac: " + e.getMessage());
        }
        try {
            info.setUa(readUserAgent(ctx));
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "ua: " + e.getMessage());
        }
    }

    /**
     * A stable id of this install: ANDROID_ID, else a random UUID kept in ZTSharedPrefs. The same
     * value on every call.
     */
    public static String getDeviceUdid(Context context) {
        String udid = sDeviceUdid;
        // Fast path without the lock once an id is cached; the check is repeated inside the lock,
        // so two first callers generate only one UUID.
        if (!TextUtils.isEmpty(udid)) {
            return udid;
        }
        synchronized (ZTDeviceUtil.class) {
            if (!TextUtils.isEmpty(sDeviceUdid)) {
                return sDeviceUdid;
            }
            Context ctx = context != null ? context : Utils.getApp();
            if (ctx == null) {
                // Nothing is cached on this path, so a later call with a usable context can still
                // produce the id.
                return "";
            }
            String id = null;
            try {
                id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
                GiantSDKLog.getInstance().e(TAG, "android id: " + e.getMessage());
            }
            // Either case falls back to the id in ZTSharedPrefs, so a generated id survives
            // restarts and is reused instead of being drawn again.
            if (TextUtils.isEmpty(id) || BROKEN_ANDROID_ID.equalsIgnoreCase(id)) {
                id = ZTSharedPrefs.getString(ctx, KEY_DEVICE_UDID);
                if (TextUtils.isEmpty(id)) {
                    // A random UUID with its dashes removed: 36 characters become 32 hex digits.
                    id = UUID.randomUUID().toString().replace("-", "");
                    // putPair logs and swallows a failed write; the id then still holds for this
                    // process, but it is not found on the next start.
                    ZTSharedPrefs.putPair(ctx, KEY_DEVICE_UDID, id);
                }
            }
            sDeviceUdid = id;
            return id;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The X-Client-Info header: {"sdk_version","device_udid","os_version":"android/x",
     * "device_type","mac"}.
     */
    public static String getClientInfo() {
        JSONObject json = new JSONObject();
        try {
            IZTLibBase base = IZTLibBase.getInstance();
            json.put("sdk_version", base == null ? "" : base.getChannelSDKVersion());
            // Uses the base's activity when there is one, else the application context, for the
            // udid lookup.
            Context ctx = base != null && base.mActivity != null ? base.mActivity : Utils.getApp();
            json.put("device_udid", getDeviceUdid(ctx));
            json.put("os_version", "android/" + Build.VERSION.RELEASE);
            json.put("device_type", Build.MODEL);
            json.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "client info: " + e.getMessage());
        }
        // A JSON failure is logged and the keys put before it remain, so the result is at least
        // "{}".
        return json.toString();
    }

    /**
     * MAC address of wlan0 as "AA:BB:..". Android 6+ hides it from apps; then, or when there is
     * no such interface, "02:00:00:00:00:00".
     */
    public static String getMacAddr() {
        try {
            // Interfaces are walked in the order the system lists them, and only the first one
            // named wlan0 is used.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                // An interface with no readable hardware address gives the fixed value instead of
                // an empty string.
                if (mac == null || mac.length == 0) {
                    return HIDDEN_MAC;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X prints a Byte as unsigned, e.g. byte -1 becomes "FF" and 10 becomes
                    // "0A".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "getMacAddr: " + e.getMessage());
        }
        return HIDDEN_MAC;
    }

    /**
     * IMEI where it may still be read (phone permission granted, Android 9 or lower), else the
     * install id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readDeviceId(Context ctx) {
        if (ctx == null) {
            return "";
        }
        // Both conditions must hold before TelephonyManager is touched; a SecurityException or an
        // empty result inside is logged or skipped, and control falls through to the install id.
        if (Build.VERSION.SDK_INT <= 28
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm == null ? null : tm.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
            } catch (Throwable e) {
                GiantSDKLog.getInstance().e(TAG, "imei: " + e.getMessage());
            }
        }
        // Every path that yields no IMEI ends here, so with a non-null context the device id is
        // never "".
        return getDeviceUdid(ctx);
    }

    /**
     * The first non-loopback IPv4 address of the device, or "".
     */
    private static String readLocalIpv4() throws Exception {
        Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
        if (nifs == null) {
            return "";
        }
        for (NetworkInterface nif : Collections.list(nifs)) {
            if (!nif.isUp() || nif.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                // Returns the first IPv4 address of the first qualifying interface and passes over
                // IPv6 ones. Other exceptions reach initDeviceInfo, which then leaves the IP
                // unset.
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    /**
     * The WebView's default user agent, else the system http.agent.
     */
    private static String readUserAgent(Context ctx) {
        String ua = null;
        if (ctx != null) {
            try {
                ua = WebSettings.getDefaultUserAgent(ctx);
            } catch (Throwable e) {
                GiantSDKLog.getInstance().i(TAG, "webview ua unavailable: " + e.getMessage());
            }
        }
        // Also reached when ctx is null or the WebView call failed.
        if (TextUtils.isEmpty(ua)) {
            ua = System.getProperty("http.agent");
        }
        return ua == null ? "" : ua;
    }
}
