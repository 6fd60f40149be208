/*
 * Serves as the process-wide entry point for third-party login and sharing. It is a lazily created
 * singleton that resolves a platform implementation by id through MPlatformReflect and delegates
 * to it. initSdk must run first: it stores the context, starts the platform message thread and
 * fetches a remote screenshot setting that it caches in shared preferences. doLogin and doShare
 * each replace mPlatform. getPlatformId, getVersion, logout and getmPlatform then act on whichever
 * platform was resolved last. MPlatform's handler reads the callback back through getmPlatform, so
 * this field also decides where results are delivered.
 */
package com.evvenia.gup.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class MShareSDK {

    private static final String TAG = "GiantSDKSocialBase";

    private static final String CLASSTAG = MShareSDK.class.getSimpleName();

    private MPlatform mPlatform;

    private Context mContext;

    /**
     * The holder class loads on the first call, so the JVM's class-initialisation rules create the
     * instance lazily and exactly once.
     */
    public static MShareSDK getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 当调用其他功能前，必须先调用此初始化
     */
    public static void initSdk(final Context context) {
        GiantSDKLog.getInstance().i(TAG, "MShareSDK:initSdk()");
        // Stored on the singleton so that getContext can return it later.
        getInstance().mContext = context;
        //开启消息线程
        MPlatformReflect.startPlatformHandlThread();
        // The request is asynchronous, so initSdk returns before the screenshot setting is cached.
        // The callbacks below run when the response arrives.
        ZTHttpService.get().url(ZTConsts.Config.CONFIG_SDK_APIS_URL + "/sdk-plugins/api/exception")
                .addParams("exceptions_type", "screenshot")
                .addParams("platform", "android")
                .enqueue(new ZTDefaultAsynCallback() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean response) {
                        GiantSDKLog.getInstance()
                                .d(TAG, "MShareSDK -- initSdk success");
                        int code = response.errorCode;
                        String message = response.rawResponse;
                        // The cache is updated only when the status is HTTP 200 and the body's
                        // code is 0. Any other status or code, a body without a code key, or a
                        // parse error leaves the stored value as it was.
                        if (HttpURLConnection.HTTP_OK == code) {
                            try {
                                JSONObject object = new JSONObject(message);
                                if (object.has("code")) {
                                    int codeInner = object.optInt("code");
                                    if (codeInner == 0) {
                                        JSONObject data = object.getJSONObject("data");
                                        // The expected body is
                                        // {"code":0,"data":{"screenshot":{"android":[...]}}}. The
                                        // android array is saved as JSON text under the key
                                        // "screenshot".
                                        JSONArray array = data.getJSONObject("screenshot").getJSONArray("android");
                                        GiantSDKLog.getInstance()
                                                .d(TAG, "MShareSDK -- initSdk success" + array.toString());
                                        ZTSharedPrefs.putPair(context, "screenshot", array.toString());
                                    }
                                }
                            } catch (Throwable exception) {
                            }
                        }
                    }

                    @Override
                    public void onServerFailure(int errorCode, String message) {
                        // Runs the base callback's own handling first, then logs the server error.
                        super.onServerFailure(errorCode, message);
                        GiantSDKLog.getInstance()
                                .d(TAG, "MShareSDK -- initSdk onServerFailure " + errorCode + ":" + message);
                    }

                    @Override
                    public void onNetFailure(Throwable e) {
                        super.onNetFailure(e);
                        GiantSDKLog.getInstance()
                                .d(TAG, "MShareSDK -- initSdk onNetFailure " + e.getMessage());
                    }
                });
    }

    /**
     * 用户登录（此为入口）：调用登录入口之前请初始化initSDK
     *
     * @param activity
     * @param platform 平台id
     */
    public void doLogin(Activity activity, @NonNull String platform, MShareSDKCallback mShareSDKCallback) {
        GiantSDKLog.getInstance().i(TAG, "MShareSDK:doLogin()");
        // The resolved platform replaces any earlier one, so later calls such as logout or
        // getPlatformId act on this platform.
        mPlatform = MPlatformReflect.getMPlatform(platform);
        if (mPlatform == null) {
            GiantSDKLog.getInstance().i(TAG, "MShareSDK:doLogin -- Please configure the platform");
            // When no platform is found, the method returns without calling mShareSDKCallback, so
            // the caller gets no result at all.
            return;
        }
        mPlatform.doLogin(activity, mShareSDKCallback);
    }

    /**
     * 分享（此为入口）：调用分享入口之前请初始化initSDK
     *
     * @param activity
     * @param platform 平台id
     */
    public void doShare(Activity activity, @NonNull String platform, GAShareParams params, int type) {
        GiantSDKLog.getInstance().i(TAG, "MShareSDK:doShare()");
        mPlatform = MPlatformReflect.getMPlatform(platform);
        if (mPlatform == null) {
            GiantSDKLog.getInstance().i(TAG, "MShareSDK:doShare -- Please configure the platform");
            return;
        }
        // A callback left over from an earlier login is cleared, and null is passed as the
        // callback below. The platform handler therefore drops share results instead of handing
        // them to a stale login callback.
        if (mPlatform.getMarsCallback() != null) {
            mPlatform.setMarsCallback(null);
        }
        if (mPlatform.checkArgs(params)) {
            //埋点统计
            try {
                // The tracking event is best effort: any exception while building or sending it is
                // logged, and the share still goes ahead.
                String gameId = IZTLibBase.getUserInfo().get("game_id");
                //传入data 为{"type":..,"platName":..,"shareParams":..}
                JSONObject object = new JSONObject();
                object.put("type", type);
                object.put("platName", platform);
                object.put("shareParams", params.toString());
                IZTLibBase.getInstance().onGAEvent(gameId, "pt.3001", object.toString(), 0, true);

            } catch (Exception e) {
                GiantSDKLog.getInstance()
                        .i(TAG, "MShareSDK:doShare exception " + e.getMessage());
            }
            mPlatform.doShare(activity, params, type, null);
        } else {
            GiantSDKLog.getInstance().i(TAG, "MShareSDK:doShare -- checkArgs fail, Please checkArgs");
        }
    }

    public int getPlatformId() {
        GiantSDKLog.getInstance().i(TAG, "MShareSDK:getPlatformId()");
        // Returns 0 while no platform has been resolved by doLogin or doShare.
        int result = 0;
        if (mPlatform != null) {
            GiantSDKLog.getInstance().i(TAG, "MShareSDK:getPlatformId -- Please configure the platform");
            result = mPlatform.getPlatformId();
        } else {
            GiantSDKLog.getInstance().i(TAG, "MShareSDK:getPlatformId -- Please specify the platform");
        }
        return result;
    }

    public String getVersion() {
        GiantSDKLog.getInstance().i(TAG, "MShareSDK:getVersion()");
        // Returns an empty string while no platform has been resolved by doLogin or doShare.
        String result = "";
        if (mPlatform != null) {
            GiantSDKLog.getInstance().i(TAG, "MShareSDK:getVersion -- Please configure the platform");
            result = mPlatform.getVersion();
        } else {
            GiantSDKLog.getInstance().i(TAG, "MShareSDK:getVersion -- Please specify the platform");
        }
        return result;
    }

    public Context getContext() {
        return mContext;
    }

    public void setMarsDebug() {

    }

    /**
     * 账号登出（当前平台）
     */
    public void logout() {
        GiantSDKLog.getInstance().i(TAG, "MShareSDK:logout()");
        if (mPlatform != null) {
            // Acts only on the most recently resolved platform. Platforms used earlier are not
            // logged out by this call.
            mPlatform.logout();
        } else {
            GiantSDKLog.getInstance().i(TAG, "MShareSDK:logout -- Please specify the platform");
        }
    }

    public MPlatform getmPlatform() {
        return mPlatform;
    }

    /**
     * Accepts both numeric ids and platform class names. For example, "8" and "MPlatformLINE" give
     * true, "4" gives false, and null gives false because the literal is the receiver of equals.
     * The match is exact and case-sensitive. It neither resolves a platform nor changes mPlatform.
     */
    public boolean onlySupportUrlVideoShare(String platform) {
        return "1".equals(platform) || "2".equals(platform) || "3".equals(platform) || "8".equals(platform)
                || "10".equals(platform) || "MPlatformWX".equals(platform) || "MPlatformWXMoments".equals(platform)
                || "MPlatformQQ".equals(platform) || "MPlatformTT".equals(platform) || "MPlatformLINE".equals(platform);
    }

    private static class SingletonHolder {
        private static MShareSDK INSTANCE = new MShareSDK();
    }

}
