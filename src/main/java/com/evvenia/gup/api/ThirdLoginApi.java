/*
 * Starts a guest or third-party login and submits the platform's login data to the server.
 * authorizedLogin chooses by type: guest login through the presenter, a named share-SDK platform
 * login using the caller's callback, a special type 19, or an error message for anything else.
 * thirdLogin posts the login data, enriched with the app id, together with the channel id, an
 * optional ad id and a fixed channel_login flag.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.text.TextUtils;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.presenter.MainGiantPresenter;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdLoginApi {

    public static void thirdLogin(int type, String loginData, ResponseCallback mResponseCallback){
        Map<String, Object> map = new HashMap<>();
        map.put("type", GAShareType.getTypeByActionId(type));

        // If loginData is not valid JSON the exception is printed and the original string is sent
        // unchanged without an app_id.
        try {
            JSONObject extJson = new JSONObject(loginData);
            String appID = MShareSDK.getInstance().getmPlatform().getMarsPlatform("MAppID");
            extJson.put("app_id", appID);
            loginData = extJson.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        map.put("login_data", loginData);

        String channel_id = "" + IZTLibBase.getInstance().getPlatform();
        if (!TextUtils.isEmpty(channel_id)) {
            map.put("channel_id", channel_id);
        }

        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id", ad_id);
        }
        String auth = "";
        try {
            String bindVisitor = IZTLibBase.getUserInfo().get("config.login_interface_bindvisitor");
            // Only the exact value "1" enables this lookup, which reads the stored auth code of
            // type "0", the same number authorizedLogin uses for guest login. Any failure is
            // swallowed and leaves auth empty.
            if (!TextUtils.isEmpty(bindVisitor) && "1".equals(bindVisitor)) {
                auth = DBManager.getInstance(IZTLibBase.getInstance().getContext()).queryAuthCodeByType("0");
            }
        }catch (Throwable e){
        }
        // 是否只是渠道登陆
        map.put("channel_login", "1");

        ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_THIRDLOGIN)
                .addParams(map)
                .addHeader(GiantRequest.requestHeader(TextUtils.isEmpty(auth)?null:auth))
                .enqueue(mResponseCallback);
    }

    /**
     * 授权登陆
     *
     * @param type
     * @param mMShareSDKCallback
     */
    public static void authorizedLogin(Activity mActivity, int type, MShareSDKCallback mMShareSDKCallback) {
        // Each case starts its login and returns at once; platform results arrive through
        // mMShareSDKCallback. The guest path does not use that callback: it passes the stored
        // visitor info as the username to MainGiantPresenter.guestLogin.
        switch (type) {
            case 0: {//游客登陆
                String strUsername = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "giant_visitor_login_info");
                new MainGiantPresenter().guestLogin(GiantInvocation.INTERFACE, IZTLibBase.getInstance().getContext(), strUsername, null, null);
                break;
            }
            case GAShareType.FACEBOOK: //facebook 授权登陆
                MShareSDK.getInstance().doLogin(mActivity, "MPlatformFB", mMShareSDKCallback);
                break;
            case GAShareType.GOOGLE: //google play授权登陆
                MShareSDK.getInstance().doLogin(mActivity, "MPlatformGP", mMShareSDKCallback);
                break;
            case GAShareType.TWITTER: //twitter授权登陆
                MShareSDK.getInstance().doLogin(mActivity, "MPlatformTT", mMShareSDKCallback);
                break;
            case GAShareType.LINE: //LINE授权登陆
                MShareSDK.getInstance().doLogin(mActivity, "MPlatformLINE", mMShareSDKCallback);
                break;
            case GAShareType.QQ: //QQ授权登陆
                MShareSDK.getInstance().doLogin(mActivity, "MPlatformQQ", mMShareSDKCallback);
                break;
            case GAShareType.WEIBO:// 微博授权登陆
                MShareSDK.getInstance().doLogin(mActivity, "MPlatformWB", mMShareSDKCallback);
                break;
            case GAShareType.DOUYIN:// 抖音授权登陆
                MShareSDK.getInstance().doLogin(mActivity, "MPlatformDY", mMShareSDKCallback);
                break;
            case GAShareType.WECHAT:// 微信授权登陆
                MShareSDK.getInstance().doLogin(mActivity, "MPlatformWX", mMShareSDKCallback);
                break;
            case GAShareType.WEWORK: //企业微信授权登陆
                MShareSDK.getInstance().doLogin(mActivity, "MPlatformWW", mMShareSDKCallback);
                break;
            case GAShareType.TAPTAP: {// TapTap授权登陆
                MShareSDK.getInstance().doLogin(mActivity, "MPlatformTapTap", mMShareSDKCallback);
                break;
            }
            // Type 19 is handled by GiantUtil.gotoFeiShu with only the activity, so
            // mMShareSDKCallback is not used.
            case 19: {// 飞书登陆（特殊）
                GiantUtil.gotoFeiShu(mActivity);
                break;
            }
            // Unknown types send a -1 "login error" message through ZTLibGiant and never invoke
            // the callback.
            default:
                // 类型错误
                ZTLibGiant.sendGiantMessage(-1, "login error");
                break;

        }
    }
}
