/*
 * Gates Android logcat output behind a runtime switch. Each call reads a boolean from
 * ZTSharedPrefs under the key returned by getLogAll(), and writes one line under the fixed tag
 * "giant" only when that boolean is true. The one-argument methods forward to the two-argument
 * ones with "unkonw_method" as the label. The two-argument ones write the label inside 【】, then
 * the content, then the current thread id.
 */
package com.evvenia.gup.utils;

import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

public class GLog {

    /**
     * The key is the host app's package name once IZTLibBase has an instance with a context, and
     * the literal "log_all" before that. So the switch read before each log can differ between
     * those two states.
     */
    public static String getLogAll() {
        String defaultLogAll = "log_all";
        if (IZTLibBase.getInstance() != null && IZTLibBase.getInstance().getContext() != null) {
            defaultLogAll = IZTLibBase.getInstance().getContext().getPackageName();
        }
        return defaultLogAll;
    }

    public static void d(String content) {
        String callerMethodName = "unkonw_method";
        d(callerMethodName, content);
    }

    public static void w(String content) {
        String callerMethodName = "unkonw_method";
        w(callerMethodName, content);
    }

    public static void i(String content) {
        String callerMethodName = "unkonw_method";
        i(callerMethodName, content);
    }

    public static void e(String content) {
        String callerMethodName = "unkonw_method";
        e(callerMethodName, content);
    }

    /**
     * Any exception while reading the switch, such as IZTLibBase having no instance yet, is caught
     * and printed, so logging never throws to the caller. w, i and e below follow the same pattern
     * at their own log levels.
     */
    public static void d(String TAG, String content) {
        try {
            if (ZTSharedPrefs.getBoolean(IZTLibBase.getInstance().getContext(), getLogAll())) {
                Log.d("giant", "Method_Log【" + TAG + "】-- " + content + " 线程id：" + Thread.currentThread().getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void w(String TAG, String content) {
        try {
            if (ZTSharedPrefs.getBoolean(IZTLibBase.getInstance().getContext(), getLogAll())) {
                Log.w("giant", "Method_Log【" + TAG + "】-- " + content + " 线程id：" + Thread.currentThread().getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void i(String TAG, String content) {
        try {
            if (ZTSharedPrefs.getBoolean(IZTLibBase.getInstance().getContext(), getLogAll())) {
                Log.i("giant", "Method_Log【" + TAG + "】-- " + content + " 线程id：" + Thread.currentThread().getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String TAG, String content) {
        try {
            if (ZTSharedPrefs.getBoolean(IZTLibBase.getInstance().getContext(), getLogAll())) {
                Log.e("giant", "Method_Log【" + TAG + "】-- " + content + " 线程id：" + Thread.currentThread().getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
