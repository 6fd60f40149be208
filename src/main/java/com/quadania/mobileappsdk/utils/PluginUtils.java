/*
 * Starts the SDK's optional plugins: doPlugin runs init on a background CPU thread, and init tries
 * each plugin in turn. Most plugins are reached by class name through ReflectUtils, so a plugin
 * that is not packaged only causes a caught, logged failure. Each plugin has its own try block, so
 * one failure does not stop the later ones. callfunction exposes the same reflective call without
 * any catch.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.constant.PackageConstants;

public class PluginUtils {

    private PluginUtils() {

    }

    public static void doPlugin(final Context context, final String gameId, final boolean isLandscape) {
        // init runs inside doInBackground, off the calling thread. onSuccess only logs.
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                PluginUtils.init(context, gameId, isLandscape);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                cancel();
                GiantSDKLog.getInstance().d("doPlugin onSuccess");
            }
        });
    }

    public static void init(Context context, String gameId, boolean isLandscape) {
        try {
            // The data plugin is started only when ZTGiantTools.isOverseas() returns false.
            // Overseas builds skip it without logging.
            if (!ZTGiantTools.isOverseas()) {
                ZTBaseUtils.initDataPlugin(context, gameId);
            }

        } catch (Exception e) {
            GiantSDKLog.getInstance().v("You Don't Have Data's Plugin" + e.getMessage());

        }
        try {
            // Calls getInstance and then initWithGameId on the returned object. The context passed
            // is IZTLibBase's own context, not the one given to init.
            ReflectUtils.reflect("com.quadania.mobileappsdk.activeplugin.ZTActive").method("getInstance")
                    .method("initWithGameId", IZTLibBase.getInstance().getContext(), gameId, isLandscape);
            Log.d(IZTLibBase.TAG, "PluginUtils:active init");
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "You Don't Have Active's Plugin" + e.getMessage());
        }

        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK").method("initSdk", IZTLibBase.getInstance().getContext());
            Log.d(IZTLibBase.TAG, "PluginUtils:share init");
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "You Don't Have Share's Plugin " + e.getMessage());

        }

        try {
            ReflectUtils.reflect(PackageConstants.GIANT_ONEKEY_LOGIN_PLUGIN).method("init", context);
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "You Don't Have OneKeyLogin's Plugin " + e.getMessage());
        }

        try {
            // gameId must be a decimal integer string. Otherwise Integer.valueOf throws
            // NumberFormatException, which is logged with the missing-push-plugin message. This
            // block catches Throwable, so errors such as NoClassDefFoundError are logged too.
            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.XGPush").method("getInstance").method("registerPush", Integer.valueOf(gameId), IZTLibBase.getInstance().getPlatform());
            Log.d(IZTLibBase.TAG, "PluginUtils:push init");
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "You Don't Have Push's Plugin:" + e.getMessage());

        }

        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.adplugin.api.GiantAdApi").method("getInstance").method("init");
            Log.d(IZTLibBase.TAG, "PluginUtils:ad init");
        } catch (Exception e) {
            GiantSDKLog.getInstance().v("You Don't Have Ad's Plugin:" + e.getMessage());

        }
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenRecordInit");
            Log.d(IZTLibBase.TAG, "PluginUtils:record init");
        } catch (Exception e) {
            GiantSDKLog.getInstance().v("You Don't Have record's Plugin:" + e.getMessage());

        }
    }

    public static void callfunction(String className, String methodName, Object... arg){
        // Unlike init, this has no try block, so whatever ReflectUtils throws for a missing class
        // or method reaches the caller.
        ReflectUtils.reflect(className).method(methodName, arg);
    }

}
