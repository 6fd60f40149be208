/*
 * Initializes the one-key login SDK with an app id read from manifest metadata, then requests
 * phone info from the init callback. A success callback stores the SDK result in the shared
 * PHONE_INFO, unless the user info flag quickPhoneLogin_Close is "1".
 */
package com.evvenia.gup.ui;

import android.content.Context;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ManifestMetaData;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public final class GAOneKeyLoginManager {

    public static final String EVVENIA_ONEKEY_LOGIN_APPID = "EVVENIA_ONEKEY_LOGIN_APPID";

    /**
     * Empty means no phone info; volatile so callback writes are visible to other threads.
     */
    public static volatile String PHONE_INFO = "";

    public static void init(Context context) {
        String appId = ManifestMetaData.getMetadata(context, EVVENIA_ONEKEY_LOGIN_APPID);
        OneKeyLoginManager.getInstance().init(context, appId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                GiantSDKLog.getInstance().i("OneKeyLoginManager:init-"+code+"-"+result);
                try {
                    // Runs whatever the init code is; the catch keeps errors out of the SDK
                    // callback.
                    getPhoneInfo();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void getPhoneInfo(){
        // Cleared first so a stale value is not read while the request is pending.
        PHONE_INFO = "";
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                if (1022 == code) {
                    //成功
                    try {
                        if ("1".equals(IZTLibBase.getUserInfo().get("quickPhoneLogin_Close"))) {
                            PHONE_INFO = "";
                        } else {
                            PHONE_INFO = result;
                        }
                    } catch (Throwable e) {
                        // If reading user info throws, PHONE_INFO stays empty from the clear
                        // above.
                        GiantSDKLog.getInstance().i("OneKeyLoginManager:getPhoneInfo-success" + e.getMessage());
                    }
                    GiantSDKLog.getInstance().i("OneKeyLoginManager:getPhoneInfo-success");
                } else {
                    //数据获取失败
                    GiantSDKLog.getInstance().i("OneKeyLoginManager:getPhoneInfo-failed" + code + "-" + result);
                }
            }
        });
    }

    public static String getPhoneInfoStatus(){
        return PHONE_INFO;
    }

    public static void setPhoneInfoStatus(String phoneInfo){
        PHONE_INFO = phoneInfo;
    }
}
