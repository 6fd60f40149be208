/*
 * Runs the email flows without a screen of its own: requesting a mail verification code, logging
 * in with that code, and logging in with account and password. Each method posts a parameter map
 * through ZTHttpService and handles the reply in an anonymous ResponseCallback, so results are
 * delivered as messages, not return values. The code request reports through
 * IZTLibBase.sendMessage with QUADANIA_CALLFUNCTION_CODE and a ZTMessage of type sendMailCode,
 * with errcode 0 on success, -1 on server or parse failure and -4 on network error. The two logins
 * hand a successful reply to GiantUtil.loginSuccessData and report failures through
 * ZTLibGiant.sendGiantMessage with the same -1 and -4 codes.
 */
package com.evvenia.gup.mvpmodel;

import android.app.Activity;
import android.text.TextUtils;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.net.ResponseCallback;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EmailNoUiModel {
    /**
     * Built eagerly when the class loads; the private constructor leaves getSingle as the only way
     * to reach it.
     */
    private static final EmailNoUiModel SINGLE = new EmailNoUiModel();
    /**
     * Each log call appends the method name straight after this prefix, e.g.
     * EmailNoUiModelsendMailCode, with no separator.
     */
    private final String TAG = "EmailNoUiModel";

    private EmailNoUiModel() {
    }

    public static EmailNoUiModel getSingle() {
        return SINGLE;
    }

    /**
     * 获取邮箱验证码
     */
    public void sendMailCode(String account) {
        Map<String, Object> map = new HashMap<>();
        map.put("mail", account);
        // type is fixed to register for every code request.
        map.put("type", "register");
        ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_MAIL_CAPTCHAS)
                .addParams(map)
                .addHeader(GiantRequest.requestHeader(null))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                        // Reads lock_time from the reply and forwards it under the renamed key
                        // lockTime; if lock_time is missing, getString throws and the catch below
                        // reports errcode -1 with the exception message instead.
                        try {
                            GiantSDKLog.getInstance().d(TAG + "sendMailCode", "statusCode:" + statusCode + ",jsonObject:" + jsonObject);
                            String time = jsonObject.getString("lock_time");
                            JSONObject obj = new JSONObject();
                            obj.put("lockTime", time);

                            ZTMessage msg = new ZTMessage();
                            // errcode 0 tells the receiver the code was sent; the nested msg
                            // object holds lockTime.
                            msg.errcode = 0;
                            msg.put("type", "sendMailCode");
                            msg.put("msg", obj);
                            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE, msg);
                        } catch (Exception e) {
                            // The error report is wrapped in its own try, since building the JSON
                            // or sending can throw too; a second failure is only logged and the
                            // receiver then gets no message for this request.
                            try {
                                GiantSDKLog.getInstance().d(TAG + "sendMailCode", "解析数据异常：" + e.getMessage());
                                JSONObject obj = new JSONObject();
                                obj.put("error", e.getMessage());
                                ZTMessage msg = new ZTMessage();
                                msg.errcode = -1;
                                msg.put("type", "sendMailCode");
                                msg.put("msg", obj);
                                IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE, msg);
                            } catch (Exception e1) {
                                GiantSDKLog.getInstance().d(TAG + "sendMailCode", "onSuccess,传递error异常：" + e1.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onNetErrorResponse(Throwable error) {
                        // Network errors send errcode -4 with the text from
                        // GiantRequestApi.getNetError; the raw exception message goes only to the
                        // log.
                        try {
                            GiantSDKLog.getInstance().d(TAG + "sendMailCode", "onNetErrorResponse：" + error.getMessage());
                            JSONObject obj = new JSONObject();
                            obj.put("error", GiantRequestApi.getNetError(error));
                            ZTMessage msg = new ZTMessage();
                            msg.errcode = -4;
                            msg.put("type", "sendMailCode");
                            msg.put("msg", obj);
                            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE, msg);
                        } catch (Exception e) {
                            GiantSDKLog.getInstance().d(TAG + "sendMailCode", "onFailure,传递error异常：" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        // Server failures send the response body as the error text with errcode
                        // -1, the same code and type a parse failure uses, so the receiver can
                        // tell them apart only by the error text.
                        try {
                            GiantSDKLog.getInstance().d(TAG + "sendMailCode", "onFailure：" + statusCode + ",content：" + content);
                            JSONObject obj = new JSONObject();
                            obj.put("error", content);
                            ZTMessage msg = new ZTMessage();
                            msg.errcode = -1;
                            msg.put("type", "sendMailCode");
                            msg.put("msg", obj);
                            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE, msg);
                        } catch (Exception e) {
                            GiantSDKLog.getInstance().d(TAG + "sendMailCode", "onFailure,传递error异常：" + e.getMessage());
                        }

                    }
                });
    }

    /**
     * 邮箱验证码登录
     *
     * @param account 邮箱
     * @param code    验证码
     */
    public void mailCaptchaLogin(String account, String code) {
        // mail and captcha are put unconditionally; the channel_id, ad_id and channel_login fields
        // follow the same rules as the other logins.
        Map<String, Object> map = new HashMap<>();
        map.put("mail", account);
        map.put("captcha", code);

        String channelId = IZTLibBase.getInstance().getPlatform() + "";
        if (!TextUtils.isEmpty(channelId)) {
            map.put("channel_id", channelId);
        }
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id",ad_id);
        }


        map.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        // Uses the INTERFACE header variant with no auth, matching the INTERFACE invocation passed
        // to loginSuccessData below.
        ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_MAIL_AUTH)
                .addParams(map)
                .addHeader(GiantRequest.requestHeader(GiantInvocation.INTERFACE, null))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                        GiantSDKLog.getInstance().d(TAG + "mailCaptchaLogin", "statusCode:" + statusCode + ",jsonObject:" + jsonObject);
                        if (!TextUtils.isEmpty(jsonObject.toString())) {
                            // loginSuccessData gets the reply, the auth handed to the callback and
                            // the SDK context cast to Activity, so that context must be an
                            // Activity here or the cast throws ClassCastException.
                            GiantUtil.loginSuccessData(GiantInvocation.INTERFACE, (Activity) IZTLibBase.getInstance().getContext(), jsonObject, auth);
                        } else {
                            ZTLibGiant.sendGiantMessage(-1, "data is null");
                        }
                    }

                    @Override
                    public void onNetErrorResponse(Throwable error) {
                        // Network failure is reported with code -4 and the text from
                        // GiantRequestApi.getNetError.
                        ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(error));
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        // Logged with the status code, but only the body text reaches the
                        // receiver, under code -1.
                        GiantSDKLog.getInstance().d(TAG + "mailCaptchaLogin", "onFailure：" + statusCode + ",content：" + content);
                        ZTLibGiant.sendGiantMessage(-1, content);
                    }
                });
    }

    /**
     * 邮箱登录
     *
     * @param account  账号
     * @param password 密码
     */
    public void mailPassWordLogin(String account, String password) {
        Map<String, Object> map = new HashMap<>();
        // The email is sent under the generic account key, not mail, and goes to the shared login
        // URL rather than a mail-specific one.
        map.put("account", account);
        map.put("password", password);
        String channelId = IZTLibBase.getInstance().getPlatform() + "";
        if (!TextUtils.isEmpty(channelId)) {
            map.put("channel_id", channelId);
        }
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id",ad_id);
        }


        map.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        // Unlike mailCaptchaLogin this uses the plain null-auth header, yet a successful reply is
        // still handled as an INTERFACE login.
        ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_LOGIN)
                .addParams(map)
                .addHeader(GiantRequest.requestHeader(null))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                        GiantSDKLog.getInstance().d(TAG + "mailPassWordLogin", "onSuccess，statusCode:" + statusCode + ",jsonObject:" + jsonObject);
                        if (!TextUtils.isEmpty(jsonObject.toString())) {
                            // Same hand-off as the captcha login: the context held by IZTLibBase
                            // must be an Activity for this cast to succeed.
                            GiantUtil.loginSuccessData(GiantInvocation.INTERFACE, (Activity) IZTLibBase.getInstance().getContext(), jsonObject, auth);
                        } else {
                            ZTLibGiant.sendGiantMessage(-1, "data is null");
                        }
                    }

                    @Override
                    public void onNetErrorResponse(Throwable error) {
                        // Network failures reach the receiver as code -4 with the text from
                        // getNetError.
                        ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(error));
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {
                        // Server rejections, such as a wrong password answer, arrive here; the
                        // status code is only logged and the body is sent with code -1.
                        GiantSDKLog.getInstance().d(TAG + "mailPassWordLogin", "onFailure，statusCode：" + statusCode + ",content:" + content);
                        ZTLibGiant.sendGiantMessage(-1, content);
                    }
                });
    }
}
