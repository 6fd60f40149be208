/*
 * Builds the per-event maps from several sources: the GADCApp and GADCBuild field groups, identity
 * fields of the GADCSDKApi singleton, values saved by GADCPreferences, and device queries made
 * here through system services and reflection. A single lazily created instance keeps only a
 * context. Each build method makes a new GADCHashMap, so callers own what they receive. Every
 * device query catches its own failures and returns an empty string, so a denied permission or an
 * absent library yields blank fields instead of an exception.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.List;
import java.util.Map;

/**
 * Builds the base data ("base_data") sent with every event.
 */
public class GADCWrappedData {

    /**
     * volatile makes the double-checked creation in instance() publish a fully constructed object
     * to other threads.
     */
    private static volatile GADCWrappedData instance;

    /** Optional plugins reported with event 1010: key in base data, class of the plugin. */
    private static final String[][] SDK_MODULES = {
            {"m_data", "com.quadania.mobileappsdk.datasdk.api.GADCSDKApi"},
            {"m_push", "com.quadania.mobileappsdk.xgplugin.XGPush"},
            {"m_share", "com.evvenia.gup.sharesdk.MShareSDK"},
            {"m_active", "com.quadania.mobileappsdk.activeplugin.ZTActive"},
            {"m_ad", "com.quadania.mobileappsdk.adplugin.api.GiantAdApi"},
            {"m_record", "com.quadania.mobileappsdk.record.ScreenRecord"},
            {"m_barrage", "com.quadania.mobileappsdk.barrage.BarrageSDKApi"},
            {"m_onekey_login", "com.evvenia.gup.ui.GAOneKeyLoginManager"},
            {"m_pay", "com.evvenia.gup.payment.api.PayPlatformSdk"}
    };

    /** Keys the login-search and pay-recommendation requests read; never left out. */
    private static final String[] DEVICE_KEYS = {
            "appid", "sim_operate_id", "gaid", "imei", "appunid", "mac", "oaid", "android_id"
    };

    private final Context context;

    private GADCWrappedData(Context context) {
        // The application context outlives any Activity passed in, so the singleton does not keep
        // an Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GADCWrappedData instance(Context context) {
        // Only the first call's context is used; once the instance exists, later contexts are
        // ignored.
        if (instance == null) {
            synchronized (GADCWrappedData.class) {
                if (instance == null) {
                    instance = new GADCWrappedData(context);
                }
            }
        }
        return instance;
    }

    /**
     * App, build and device fields, the identity fields the SDK has seen, and the channel info.
     */
    public Map<String, Object> buildAllData() {
        GADCHashMap data = new GADCHashMap();
        data.putAll(new GADCApp(context).build());
        data.putAll(new GADCBuild(context).build());

        // The identity fields are read from the singleton at call time, so values set after login
        // appear in the next build.
        GADCSDKApi api = GADCSDKApi.instance(context);
        data.put("appid", getAppId(api));
        data.put("openid", api.openid);
        data.put("account", api.account);
        data.put("charid", api.charid);
        data.put("zoneid", api.zoneid);
        data.put("openidtype", api.openidtype);
        data.put("SysLanguage", api.SysLanguage);
        data.put("level", api.level);
        data.put("page", GADCPreferences.getPage(context));
        data.put("ad_id", GADCPreferences.getAdId(context));
        data.put("channel_id", GADCPreferences.getChannelId(context));

        data.put("net", getNetworkType());
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            data.put("screen_w", dm.widthPixels);
            data.put("screen_h", dm.heightPixels);
            data.put("screen_dpi", dm.densityDpi);
        } catch (Throwable ignored) {
        }

        data.put("sim_operate_id", getSimOperator());
        data.put("imei", getImei());
        data.put("mac", getMac());
        // Through getGaid this method can block, so it must not run on the main thread.
        data.put("gaid", getGaid());
        // no OAID provider is linked into this SDK
        data.put("oaid", "");
        data.put("appunid", GADCPreferences.getAppUnid(context));
        // The time is in seconds, as a string: 1700000000123 ms becomes "1700000000".
        data.put("logtime", String.valueOf(System.currentTimeMillis() / 1000));

        // An app id or appunid with no saved value ends up as "" here; a key that already holds a
        // value, even an empty one, is left unchanged.
        for (String key : DEVICE_KEYS) {
            if (data.get(key) == null) {
                data.put(key, "");
            }
        }
        return data;
    }

    /**
     * The fields every event needs to be traced: game, user, device and time.
     */
    public Map<String, Object> buildSimpleData() {
        GADCHashMap data = new GADCHashMap();
        GADCSDKApi api = GADCSDKApi.instance(context);
        data.put("appid", getAppId(api));
        data.put("openid", api.openid);
        data.put("os", 2);
        data.put("sdk_version", GADCApp.SDK_VERSION_NAME);
        // A new GADCBuild is created here only to read the android id.
        data.put("android_id", new GADCBuild(context).getAndroidId());
        data.put("appunid", GADCPreferences.getAppUnid(context));
        data.put("logtime", String.valueOf(System.currentTimeMillis() / 1000));
        return data;
    }

    /**
     * The installed packages, as "app_list": [{pkg, name, ver}, ...].
     */
    public Map<String, Object> appInstalledData() {
        GADCHashMap data = new GADCHashMap();
        JSONArray list = new JSONArray();
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            for (PackageInfo pi : packages) {
                JSONObject app = new JSONObject();
                app.put("pkg", pi.packageName);
                CharSequence label = pi.applicationInfo != null ? pi.applicationInfo.loadLabel(pm) : null;
                app.put("name", label == null ? "" : label.toString());
                app.put("ver", pi.versionName == null ? "" : pi.versionName);
                list.put(app);
            }
        } catch (Throwable e) {
            // A failure part-way keeps the packages already added, so the report can hold a
            // partial list; the list is empty when the first call fails.
            GADCLog.e(e, "read installed packages error");
        }
        data.put("app_list", list);
        return data;
    }

    /**
     * Which optional plugins are packaged ("1" or "0"), for event 1010.
     */
    public Map<String, Object> buildSdkModuleData() {
        GADCHashMap data = new GADCHashMap();
        for (String[] module : SDK_MODULES) {
            // Class.forName also initialises the class it finds, so each packaged plugin's static
            // initialisers run here.
            data.put(module[0], isClassPresent(module[1]) ? "1" : "0");
        }
        data.put("sdk_version", GADCApp.SDK_VERSION_NAME);
        return data;
    }

    private String getAppId(GADCSDKApi api) {
        String appId = api.appId;
        // An empty field falls back to the saved app id, and "" is returned when neither exists,
        // so appid is never null.
        if (appId == null || appId.length() == 0) {
            appId = GADCPreferences.getAppId(context);
        }
        return appId == null ? "" : appId;
    }

    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A missing or disconnected network reports "none", while a thrown exception reports
            // "", so the two cases stay distinct.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String sub = info.getSubtypeName();
                // Mobile networks report the subtype name, such as "LTE", and plain "mobile" only
                // when the system gives no subtype.
                return sub == null || sub.length() == 0 ? "mobile" : sub;
            }
            // Any other connected type reports the system's type name unchanged.
            return info.getTypeName();
        } catch (Throwable e) {
            return "";
        }
    }

    private String getSimOperator() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the SIM's MCC+MNC digits; a null result, like an exception,
            // becomes "".
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Throwable e) {
            return "";
        }
    }

    /** The IMEI where the system still gives it (it needs READ_PHONE_STATE, and API 29+ refuses). */
    @SuppressWarnings("deprecation")
    private String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the permission getDeviceId throws a SecurityException, which the catch turns
            // into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    private String getMac() {
        try {
            // Only the wlan0 interface is read; a device without it, or one that hides its
            // address, gives "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02X prints a byte as two unsigned hex digits, so the bytes 0x0A and 0xF1 give
                // "0A:F1".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The Google advertising id when Play services' ads-identifier library is packaged by the game;
     * "" otherwise. It blocks, so it is only called on the data SDK's own threads.
     */
    private String getGaid() {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            // getAdvertisingIdInfo is static, hence the null receiver; getId is then looked up on
            // the runtime class of the returned object.
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            Object id = getId.invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
