/*
 * Keeps the SDK language in two steps: selectLanguage stores a tag and changes the live resources
 * at once, while updateLanguage wraps a new base context with the stored tag so that later
 * activities start in it. Both go through toLocale, which accepts only the five exact tags and
 * returns null for anything else.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Locale;

/**
 * The SDK's display language: stored under ZTSharedPrefs "evvenia_base_Language" as one of the tags
 * zh-CN, en-US, ja-JP, zh-TW, kr-KO.
 */
public final class LanguageUtils {

    private static final String TAG = "LanguageUtils";

    private LanguageUtils() {
    }

    /**
     * Stores the tag and applies its locale to the context's and the application's resources.
     * Unknown tags are ignored.
     */
    @SuppressWarnings("deprecation")
    public static void selectLanguage(Context context, String tag) {
        Locale locale = toLocale(tag);
        if (locale == null) {
            GiantSDKLog.getInstance().i(TAG, "selectLanguage: unknown tag " + tag);
            return;
        }
        // Stored before applying, so even if updating the resources fails, updateLanguage picks up
        // the choice next time.
        ZTSharedPrefs.putPair(context, ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE, tag);
        try {
            if (context != null) {
                apply(context.getResources(), locale);
                Context app = context.getApplicationContext();
                // The application's resources are updated too, unless they are the same object as
                // the context's, which would only apply the locale twice.
                if (app != null && app.getResources() != context.getResources()) {
                    apply(app.getResources(), locale);
                }
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "selectLanguage: " + e.getMessage());
        }
    }

    /**
     * A context whose configuration uses the stored language, for attachBaseContext; the context
     * itself when no language is stored.
     */
    public static Context updateLanguage(Context base) {
        if (base == null) {
            return null;
        }
        try {
            Locale locale = toLocale(ZTSharedPrefs.getString(base, ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE));
            if (locale == null) {
                return base;
            }
            // A copy, so the base context's own configuration is left unchanged and only the
            // returned context uses the locale.
            Configuration config = new Configuration(base.getResources().getConfiguration());
            config.setLocale(locale);
            return base.createConfigurationContext(config);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "updateLanguage: " + e.getMessage());
            return base;
        }
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        // Unlike updateLanguage, this changes the existing configuration in place and pushes it
        // back with updateConfiguration.
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static Locale toLocale(String tag) {
        // Matching is exact and case-sensitive: "zh-cn" or "en" give null, which both callers
        // treat as no language.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        if ("zh-CN".equals(tag)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if ("en-US".equals(tag)) {
            return Locale.US;
        } else if ("ja-JP".equals(tag)) {
            return Locale.JAPAN;
        } else if ("zh-TW".equals(tag)) {
            return Locale.TRADITIONAL_CHINESE;
        } else if ("kr-KO".equals(tag)) {
            return Locale.KOREA;
        }
        return null;
    }
}
