/*
 * Completes a channel account conversion login. It posts game, channel and device parameters to
 * the channel login endpoint, then turns the reply into SDK login messages. The request callback
 * hands replies to convertSuccess, which checks the code and may open a privacy page once.
 * sendSuccessMessage then stores the account in the shared user info via setUserInfo, builds the
 * message via setMsgInfo, and sends it. Every failure path ends in sendFailedMessage, and
 * activities implementing LoginConvertView also get a success or failure call with the code.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.presenter.GupAPiBuriedPoint;
import com.evvenia.gup.utils.AESUtils;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.widget.GiantToast;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiantConvert {
    /**
     * Fixed fields go in first. Adapter, ad id and promoter id are added only when non-empty.
     * extParams come last and can overwrite any earlier key. The result arrives only through the
     * async callback.
     */
    public static void convertAccountLogin(final Activity activity, final AccountBean accountBean, HashMap<String, Object> extParams) {
        Map<String, Object> map = new HashMap<>();
        map.put("channel_id", "" + IZTLibBase.getInstance().getPlatform());
        map.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        map.put("verify_type", "offline_sign,http_token");
        map.put("os_type", "android");
        map.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        map.put("device_udid", ZTDeviceUtil.getDeviceUdid(activity));
        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            map.put("adapter", IZTLibBase.getInstance().getAdapter());
        }
        String adid = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(adid)) {
            //adid不为空，请求参数中添加 ad_id
            map.put("ad_id", adid);
        }

        // The promoter helper is initialized on every call before its id is read.
        ZTPromoterUtils.getInstance();
        ZTPromoterUtils.init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        if (!TextUtils.isEmpty(promoterId)) {
            map.put("promoter_id", promoterId);
        }

        // Each extra value is sent in its string form. A null value becomes the text "null", which
        // is non-empty and so is sent; an empty string is skipped.
        if (null != extParams && extParams.size() > 0) {
            for (String key : extParams.keySet()) {
                if (!TextUtils.isEmpty(extParams.get(key) + "")) {
                    map.put(key, extParams.get(key) + "");
                }
            }
        }
        ZTHttpService.post().
                url(GiantConsts.Url.GIANT_URL_CHANNEL_LOGIN).
                addParams(map).
                addHeader(GiantRequest.requestConvertHeader(null)).
                enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(int stutusCode, JSONObject jsonObject, String auth) {
                        convertSuccess(GiantInvocation.UI, activity, jsonObject, accountBean);
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        // A server failure records buried point event 10009 with the response
                        // body, and the HTTP status is passed on as the failure code.
                        GupAPiBuriedPoint.sdkBuriedPoint("10009", "" + content);
                        sendFailedMessage(activity, statusCode);
                        GLog.e("convertAccountLogin_onFailure", "statusCode = " + statusCode + ",  content = " + content);
                    }

                    @Override
                    public void onNetErrorResponse(Throwable throwable) {
                        // 600 is the code the login views get for a network error
                        sendFailedMessage(activity, 600);
                    }
                });
    }

    /**
     * invocation decides whether UI work runs: the privacy page and the toast appear only for
     * GiantInvocation.UI. A missing code field counts as -1 and takes the failure path. Any
     * exception is printed and dropped, so the steps after it are skipped, including the
     * LoginConvertView callback.
     */
    public static void convertSuccess(GiantInvocation invocation, final Activity activity, JSONObject jsonObject, final AccountBean accountBean) {
        try {
            int code = -1;
            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
            }
            if (code == 0) {

                // The two nested checks reduce to: overseas and privacy_oversea equals "1". An
                // overseas login with privacy_oversea "1" shows the page; a domestic login never
                // does. The flag is set only when the page is started, so the check repeats on
                // every later login until then.
                boolean isFirstLoginPrivacyShown = ZTSharedPrefs.getBoolean(activity, "first_login_privacy");
                if (!isFirstLoginPrivacyShown && invocation.equals(GiantInvocation.UI)) {
                    Log.d("giant", "onLoginComplete: first login show privacy");
                    String privacyOfChina = IZTLibBase.getUserInfo().get("privacy_china");
                    String privacyOfOversea = IZTLibBase.getUserInfo().get("privacy_oversea");
                    if (ZTGiantTools.isOverseas() || !"1".equals(privacyOfChina)) {
                        if (ZTGiantTools.isOverseas() && "1".equals(privacyOfOversea)) {

                            Log.d("giant", "convertSuccess:isOverseas- true");
                            Intent intent = new Intent();
                            intent.setClassName(activity, "com.evvenia.abroadgup.ui.GupUserAgreementActivity");
                            intent.putExtra("type", "privacy");
                            activity.startActivity(intent);
                            ZTSharedPrefs.putPair(activity, "first_login_privacy", true);
                        }
                    }
                }
                // The login message is sent before the toast and before the view callback.
                sendSuccessMessage(activity, jsonObject);

                if (invocation.equals(GiantInvocation.UI)) {
                    // The toast is shown on the main thread. When this runs on another thread, it
                    // is posted with runOnUiThread; otherwise it is shown directly.
                    if (Looper.getMainLooper() != Looper.myLooper()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GiantToast.getInstance().showText(activity, accountBean.getView_name(), accountBean.getType());
                            }
                        });
                    } else {
                        GiantToast.getInstance().showText(activity, accountBean.getView_name(), accountBean.getType());
                    }
                }
                if (activity instanceof LoginConvertView) {
                    setLoginConvertCallback((LoginConvertView) activity, code);
                }
            } else {
                sendFailedMessage(activity, code);
                GLog.e("convertAccountLogin_onSuccess", "code = " + code + ",  jsonObject = " + jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Gson maps the response to ConvertAccountBean. The account is bound by openid, and user info
     * is stored before the message is built. The message is sent as a scan-code login when the
     * saved login way equals QUADANIA_SCANCODE_LOGIN, otherwise as a normal login. GiantSdkApi is
     * then told the conversion completed with code 0. A response without entity fails at the bind
     * step, and nothing is sent.
     */
    private static void sendSuccessMessage(Activity activity, JSONObject jsonObject) {
        Gson gson = new Gson();
        try {
            ConvertAccountBean convertAccountBean = gson.fromJson(jsonObject.toString(), ConvertAccountBean.class);
            ZTBaseUtils.bindAccount(convertAccountBean.entity.openid);
            setUserInfo(activity, convertAccountBean, jsonObject);
            ZTMessage msg = setMsgInfo(activity, convertAccountBean, jsonObject);
            if (ZTSharedPrefs.getInt(activity, "giant_user_login_ways") == ZTConsts.QUADANIA_SCANCODE_LOGIN) {
                ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_SCANCODE_LOGIN, msg);
            } else {
                ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_LOGIN, msg);
            }
            GiantSdkApi.getInstance().onLoginConvertComplete(activity, 0, convertAccountBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the user info and builds the message like sendSuccessMessage, but binds and sends
     * nothing. Returns null if parsing or storing throws before the message is built.
     */
    public static ZTMessage getZTMessage(Activity activity, JSONObject jsonObject) {
        Gson gson = new Gson();
        ZTMessage msg = null;
        try {
            ConvertAccountBean convertAccountBean = gson.fromJson(jsonObject.toString(), ConvertAccountBean.class);
            setUserInfo(activity, convertAccountBean, jsonObject);
            msg = setMsgInfo(activity, convertAccountBean, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    private static ZTMessage setMsgInfo(Activity activity, ConvertAccountBean convertAccountBean, JSONObject jsonObject) {
        // The raw response goes to the anti-addiction handler first, whatever happens while the
        // message is being built.
        GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(jsonObject);
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        // errcode stays 0 in every case. If a put throws, the fields added so far are kept and the
        // partial message is returned.
        try {
            msg.put("account", convertAccountBean.entity.account);
            msg.put("token", convertAccountBean.token);
            msg.put("accid", convertAccountBean.entity.openid);
            msg.put("channel", IZTLibBase.getInstance().getPlatform());
            msg.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
            msg.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
            msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
            msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
            msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());
            // type carries the stored user level, not the login way.
            msg.put("type", ZTSharedPrefs.getInt(activity, GiantConsts.UserInfo.GIANT_USER_LEVEL));

            if (jsonObject.has("entity")) {
                msg.put("entity", jsonObject.getJSONObject("entity"));
            }
            if (jsonObject.has("extra_data")) {
                msg.put("extra_data", jsonObject.getJSONObject("extra_data"));
            }
            if (!TextUtils.isEmpty(convertAccountBean.sign)) {
                msg.put("sign", convertAccountBean.sign);
            }
            String gaplaySignSwitch = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
            // gaplaySign and the decrypted stored view name are added only when gaplaySignSwitch
            // is exactly "1" and the response contains gaplaySign.
            if (!TextUtils.isEmpty(gaplaySignSwitch) && "1".equals(gaplaySignSwitch) && jsonObject.has("gaplaySign")) {
                msg.put("gaplaySign", jsonObject.optString("gaplaySign"));
                msg.put("viewName", AESUtils.decrypt(ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Copies the account fields into the shared user info as strings, so later code can read them
     * by key. entity and extra_data are stored as JSON text. Only JSONException is caught here;
     * other exceptions, such as one from a null entity, reach the caller.
     */
    private static void setUserInfo(Activity activity, ConvertAccountBean convertAccountBean, JSONObject jsonObject) {
        try {
            GiantSDKLog.getInstance().d("setUserInfo", "ACCID:" + convertAccountBean.entity.openid);
            IZTLibBase.getUserInfo().set("accid", convertAccountBean.entity.openid);
            IZTLibBase.getUserInfo().set("token", convertAccountBean.token);
            IZTLibBase.getUserInfo().set("account", convertAccountBean.entity.account);
            if (jsonObject.has("entity")) {
                IZTLibBase.getUserInfo().set("entity", jsonObject.getJSONObject("entity").toString());
            }
            if (jsonObject.has("extra_data")) {
                IZTLibBase.getUserInfo().set("extra_data", jsonObject.getJSONObject("extra_data").toString());
            }
            if (!TextUtils.isEmpty(convertAccountBean.sign)) {
                IZTLibBase.getUserInfo().set("sign", convertAccountBean.sign);
            }
            String gaplaySignSwitch = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
            if (!TextUtils.isEmpty(gaplaySignSwitch) && "1".equals(gaplaySignSwitch) && jsonObject.has("gaplaySign")) {
                IZTLibBase.getUserInfo().set("gaplaySign", jsonObject.optString("gaplaySign"));
                IZTLibBase.getUserInfo().set("viewName", AESUtils.decrypt(ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure always goes out as a normal login message with errcode -1, never as a scan-code
     * login. The code reaches only the LoginConvertView callback.
     */
    private static void sendFailedMessage(Activity activity, int code) {
        ZTMessage msg = new ZTMessage();
        msg.errcode = -1;
        ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_LOGIN, msg);
        if (activity instanceof LoginConvertView) {
            setLoginConvertCallback((LoginConvertView) activity, code);
        }
    }

    /**
     * Code 0 means success. Any other value, whether an HTTP status or a server code, goes to
     * loginConvertFailure unchanged.
     */
    private static void setLoginConvertCallback(LoginConvertView loginConvertView, int code) {
        if (code == 0) {
            loginConvertView.loginConvertSuccess();
        } else {
            loginConvertView.loginConvertFailure(code);
        }
    }
}
