/*
 * Keeps the data SDK's own values in a private preferences file, and reads the core SDK's user
 * info, region flag and shared store by class name through reflection. Every reflective call
 * catches all throwables and falls back to a neutral value (null, "" or false), so a missing core
 * class or method never reaches the caller as an exception. Writes use apply, which updates the
 * in-memory copy at once and saves to disk in the background.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * What the data SDK keeps between launches, in its own preferences file; plus the few values it
 * shares with the core SDK, which it reaches only by reflection.
 */
public class GADCPreferences {

    private static final String PREFS_NAME = "gadc_preferences";

    /**
     * These keys name values already stored on devices; renaming one makes the stored value
     * unreachable.
     */
    private static final String KEY_APP_ID = "gadc_app_id";
    private static final String KEY_AD_ID = "gadc_ad_id";
    private static final String KEY_CHANNEL_ID = "gadc_channel_id";
    private static final String KEY_PAGE = "gadc_page";
    private static final String KEY_APP_LIST_TIME = "gadc_app_list_time";
    private static final String KEY_APP_UNID = "gadc_app_unid";

    /**
     * The class names are resolved at run time, so if a core class is renamed or moved, the calls
     * quietly return their fallback values.
     */
    private static final String CORE_SHARED_PREFS = "com.quadania.mobileappsdk.common.ZTSharedPrefs";
    private static final String CORE_LIB_BASE = "com.quadania.mobileappsdk.common.IZTLibBase";
    private static final String CORE_GIANT_TOOLS = "com.quadania.mobileappsdk.common.ZTGiantTools";
    // user-info key of the core (ZTConsts.User.DATAUPLOAD_CLOSE): "1" = data upload closed
    private static final String USER_DATAUPLOAD_CLOSE = "dataUpload_Close";

    public static SharedPreferences getPreferences(Context context) {
        // Going through the application context gives the same file whatever context is passed.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A null value removes the key, so the getters return their defaults again.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    public static void saveAppId(Context context, String appId) {
        putString(context, KEY_APP_ID, appId);
    }

    public static String getAppId(Context context) {
        // The app id defaults to the empty string; the other string getters default to null.
        return getPreferences(context).getString(KEY_APP_ID, "");
    }

    public static void saveAdId(Context context, String adId) {
        putString(context, KEY_AD_ID, adId);
    }

    public static String getAdId(Context context) {
        return getPreferences(context).getString(KEY_AD_ID, null);
    }

    public static void saveChannelId(Context context, String channelId) {
        putString(context, KEY_CHANNEL_ID, channelId);
    }

    public static String getChannelId(Context context) {
        return getPreferences(context).getString(KEY_CHANNEL_ID, null);
    }

    public static void savePage(Context context, String page) {
        putString(context, KEY_PAGE, page);
    }

    public static String getPage(Context context) {
        return getPreferences(context).getString(KEY_PAGE, null);
    }

    /**
     * When the installed-app list (8001) was last logged, in ms; 0 when never.
     */
    public static long getAppListTimeInternal(Context context) {
        return getPreferences(context).getLong(KEY_APP_LIST_TIME, 0L);
    }

    public static void saveAppListTimeInternal(Context context, long time) {
        getPreferences(context).edit().putLong(KEY_APP_LIST_TIME, time).apply();
    }

    /**
     * An id made once per installation of the game.
     */
    public static synchronized String getAppUnid(Context context) {
        // The method is synchronized so two threads in this process cannot each create and store a
        // different id.
        SharedPreferences sp = getPreferences(context);
        String unid = sp.getString(KEY_APP_UNID, null);
        // TextUtils.isEmpty treats a stored empty string like no value, so that is replaced by a
        // new id as well.
        if (TextUtils.isEmpty(unid)) {
            // A random UUID without hyphens gives 32 hex characters.
            unid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_APP_UNID, unid).apply();
        }
        return unid;
    }

    /**
     * The data-upload switch: "1" = upload open, "0" = closed, "" = not known yet. It comes from
     * the core's user info "dataUpload_Close" (startup config), whose "1" means closed.
     */
    public static String getDataUploadSwitch() {
        String close = getUserInfo(USER_DATAUPLOAD_CLOSE);
        if (TextUtils.isEmpty(close)) {
            return "";
        }
        // Example: close "1" gives "0"; "0" or any other non-empty text gives "1".
        return "1".equals(close) ? "0" : "1";
    }

    /**
     * ZTGiantTools.isOverseas() of the core; false when it cannot be asked.
     */
    public static boolean isOverseas() {
        try {
            Object overseas = Class.forName(CORE_GIANT_TOOLS).getMethod("isOverseas").invoke(null);
            // Boolean.TRUE.equals treats a null or non-Boolean result as false.
            return Boolean.TRUE.equals(overseas);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * IZTLibBase.getUserInfo().get(key) of the core; null when it is not there.
     */
    public static String getUserInfo(String key) {
        try {
            // getUserInfo is invoked as a static method, and its result is then queried through
            // its own public get(String), so any type with that method works.
            Object userInfo = Class.forName(CORE_LIB_BASE).getMethod("getUserInfo").invoke(null);
            if (userInfo == null) {
                return null;
            }
            Object value = userInfo.getClass().getMethod("get", String.class).invoke(userInfo, key);
            return value == null ? null : value.toString();
        } catch (Throwable e) {
            // Failures are logged at debug level only, so they do not show unless debug logging is
            // open.
            GADCLog.d(e, "getUserInfo " + key);
            return null;
        }
    }

    /**
     * ZTSharedPrefs.getString(context, key) of the core, so both read the same store.
     */
    public static String getZTSharedPrefs(Context context, String key) {
        try {
            Object value = Class.forName(CORE_SHARED_PREFS)
                    .getMethod("getString", Context.class, String.class)
                    .invoke(null, context, key);
            // A null result and any failure both come back as "", so a caller cannot tell an
            // absent key from an unreachable core.
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            GADCLog.e(e, "getZTSharedPrefs " + key);
            return "";
        }
    }

    /**
     * ZTSharedPrefs.putPair(context, key, value) of the core, so both write the same store.
     */
    public static void setZTSharedPrefs(Context context, String key, String value) {
        try {
            // The methods are scanned instead of looked up by exact signature, so a putPair
            // declared with Context or a supertype, then String, then String or a supertype still
            // matches. The first match is used.
            for (Method method : Class.forName(CORE_SHARED_PREFS).getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if ("putPair".equals(method.getName()) && types.length == 3
                        && types[0].isAssignableFrom(Context.class) && types[1] == String.class
                        && types[2].isAssignableFrom(String.class)) {
                    method.invoke(null, context, key, value);
                    return;
                }
            }
            // Reached only when no putPair matched, and nothing is written then.
            GADCLog.e("setZTSharedPrefs: ZTSharedPrefs.putPair not found");
        } catch (Throwable e) {
            GADCLog.e(e, "setZTSharedPrefs " + key);
        }
    }
}
