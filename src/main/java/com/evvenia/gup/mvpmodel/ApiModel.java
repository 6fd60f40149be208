/*
 * Builds and sends the account requests of the login flow: account lookup, guest login, login by
 * stored auth, password setting, image captcha fetch and one-tap mobile login. Each method fills a
 * parameter map, picks a URL from GiantConsts.Url and a header from GiantRequest.requestHeader,
 * then enqueues the POST with the caller's ResponseCallback, so results arrive asynchronously and
 * nothing is returned. The class keeps no request state; its only shared object is the lazily
 * built singleton. The guest, auth and one-tap logins each add the same channel_id, ad_id and
 * channel_login fields read from IZTLibBase.
 */
package com.evvenia.gup.mvpmodel;

import android.content.Context;
import android.text.TextUtils;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.net.ResponseCallback;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import java.util.HashMap;
import java.util.Map;

public class ApiModel {

    /**
     * Created by the first getInstance call and reused by every later one.
     */
    private static ApiModel instance;

    /**
     * Checks instance twice, before and inside the lock on ApiModel.class, so that concurrent
     * first callers do not each build an object and later callers skip the lock entirely.
     */
    public static ApiModel getInstance() {
        if (instance == null) {
            synchronized (ApiModel.class) {
                if (instance == null) {
                    instance = new ApiModel();
                }
            }
        }
        return instance;
    }

    /**
     * 查询登录账号
     *
     * @param account    账号
     * @param captcha_id 验证码id
     * @param srtCaptcha 验证码内容
     */
    public void queryLoginAccount(String account, String captcha_id, String srtCaptcha, String nationcode, ResponseCallback mResponseCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("account", account);

        // Captcha fields are sent only as a pair: if either the id or the typed input is empty,
        // both keys are left out, e.g. id "7" with empty input sends no captcha keys at all.
        if (!TextUtils.isEmpty(captcha_id) && !TextUtils.isEmpty(srtCaptcha)) {
            map.put("captcha[id]", captcha_id);
            map.put("captcha[input]", srtCaptcha);
        }
        // nationcode is put unconditionally, even when null or empty.
        map.put("nationcode", nationcode);

        // Sent with a header built from a null auth, since the account is not logged in yet.
        ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_QUERY_ACCOUNT)
                .addParams(map)
                .addHeader(GiantRequest.requestHeader(null))
                .enqueue(mResponseCallback);

    }

    /**
     * 游客登录
     *
     * @param invocation     调用方式
     * @param act            上下文
     * @param account        账号，为空时使用设备id
     * @param captcha_id     验证码id
     * @param srtCaptcha     验证码内容
     * @param mResponseCallback 请求回调
     */
    public void guestLogin(GiantInvocation invocation, Context act, String account, String captcha_id, String srtCaptcha, ResponseCallback mResponseCallback) {
        Map<String, Object> map = new HashMap<>(16);
        // A given account takes precedence and the device udid is only the fallback, so the two
        // are never sent together.
        if (!TextUtils.isEmpty(account)) {
            map.put("account", account);
        } else {
            String uuid = ZTDeviceUtil.getDeviceUdid(act);
            // device_udid is sent only when non-empty and not equal to this literal; otherwise the
            // request carries neither account nor device id.
            if (!TextUtils.isEmpty(uuid) && !"000000000000000".equals(uuid)) {
                map.put("device_udid", uuid);
            }
        }
        if (!TextUtils.isEmpty(captcha_id) && !TextUtils.isEmpty(srtCaptcha)) {
            map.put("captcha[id]", captcha_id);
            map.put("captcha[input]", srtCaptcha);
        }

        // The platform value is turned into text by concatenation before the empty check.
        String channelId = IZTLibBase.getInstance().getPlatform() + "";
        if (!TextUtils.isEmpty(channelId)) {
            map.put("channel_id", channelId);
        }
        // ad_id comes from the user-info map under config.ad_id and is omitted when absent or
        // empty.
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id",ad_id);
        }

        // channel_login is added on every call with the constant from GiantRequest.
        map.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        // INTERFACE invocations get the two-argument header variant, any other invocation the
        // plain one; neither carries auth here.
        ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_GUEST_LOGIN)
                .addParams(map)
                .addHeader(invocation.equals(GiantInvocation.INTERFACE) ? GiantRequest.requestHeader(GiantInvocation.INTERFACE, null) : GiantRequest.requestHeader(null))
                .enqueue(mResponseCallback);
    }


    /**
     * 自动登录
     *
     * @param invocation    调用方式
     * @param auth          auth
     * @param mResponseCallback 回调
     */
    public void autoLoginAuth(GiantInvocation invocation, String auth,
                              String pd_id, String ad_id,
                              ResponseCallback mResponseCallback) {
        Map<String, Object> map = new HashMap<>(16);
        // type is fixed to auth and the body holds no credentials; the stored auth token travels
        // only in the header chosen below.
        map.put("type", "auth");
        String channelId = IZTLibBase.getInstance().getPlatform() + "";
        if (!TextUtils.isEmpty(channelId)) {
            map.put("channel_id", channelId);
        }
        String ad_id_str = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id_str)) {
            map.put("ad_id",ad_id_str);
        }

        map.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        // Same header choice as guestLogin, except the auth token is passed in both variants.
        ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_AUTH)
                .addParams(map)
                .addHeader(invocation.equals(GiantInvocation.INTERFACE) ? GiantRequest.requestHeader(GiantInvocation.INTERFACE, auth) : GiantRequest.requestHeader(auth))
                .enqueue(mResponseCallback);
    }


    /**
     * 设置密码
     *
     * @param uid                用户uid
     * @param auth               auth
     * @param change_mobile_key  change_mobile_key
     * @param password           密码
     * @param mResponseCallback      回调
     */
    public void settingPwd(String uid, String auth,
                           String change_mobile_key, String password,
                           ResponseCallback mResponseCallback) {
        Map<String, Object> map = new HashMap<>();
        // Both body fields are optional: an empty key or password is dropped, so the request may
        // carry either, both or neither.
        if (!TextUtils.isEmpty(change_mobile_key)) {
            map.put("change_mobile_key", change_mobile_key);
        }
        if (!TextUtils.isEmpty(password)) {
            map.put("password", password);
        }
        // The uid is substituted into the URL template by GiantUtil.replaceUrlUID, and the header
        // carries auth to identify the session.
        ZTHttpService.post()
                .url(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_PASSWORD_CHANGES,uid))
                .addParams(map)
                .addHeader(GiantRequest.requestHeader(auth))
                .enqueue(mResponseCallback);
    }

    /**
     * 获取图形验证码
     *
     * @param mResponseCallback 回调
     */
    public void getCaptch(ResponseCallback mResponseCallback) {
        Map<String, Object> map = new HashMap<>();
        // The udid is read through the SDK's global context, not a caller-supplied one, and is put
        // without the empty check used in guestLogin.
        map.put("device_udid", ZTDeviceUtil.getDeviceUdid(IZTLibBase.getInstance().getContext()));
        ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_IMAGE_CAPTCHAS)
                .addParams(map)
                .addHeader(GiantRequest.requestHeader(null))
                .enqueue(mResponseCallback);
    }

    /**
     * 手机号一键登录
     *
     * @param type   方式参数
     * @param appId  app_id
     * @param token  isp_token
     * @param mResponseCallback 回调
     */
    public void oneKeyLogin(String type, String appId, String token,
                            ResponseCallback mResponseCallback) {
        Map<String, Object> map = new HashMap<>();
        // type, app_id and isp_token are put unconditionally, even when null.
        map.put("type", type);
        map.put("app_id", appId);
        map.put("isp_token", token);
        String channelId = IZTLibBase.getInstance().getPlatform() + "";
        if (!TextUtils.isEmpty(channelId)) {
            map.put("channel_id", channelId);
        }
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id",ad_id);
        }


        map.put("channel_login", GiantRequest.CHANNEL_LOGIN);
        // Posted with a null-auth header like the other first-time logins.
        ZTHttpService.post()
                .url(GiantConsts.Url.REQ_URL_POST_MOBILE_FLASH)
                .addParams(map)
                .addHeader(GiantRequest.requestHeader(null))
                .enqueue(mResponseCallback);

    }

}
