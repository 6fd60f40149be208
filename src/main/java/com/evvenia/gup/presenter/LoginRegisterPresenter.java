/*
 * Runs SMS code requests, mobile registration and account login, each usable from the UI or from
 * an interface call. Every public action has a shortcut that forwards GiantInvocation.UI to an
 * overload taking the invocation explicitly. The overload posts its form through ZTHttpService and
 * branches on the invocation in each callback. INTERFACE results are saved through GiantUtil or
 * sent as messages via IZTLibBase or ZTLibGiant. Any other invocation reports failures via
 * GupAPiBuriedPoint and hands the result to the attached LoginRegisterView. A UI request is sent
 * only while a view is attached, but an INTERFACE request needs no view.
 */
package com.evvenia.gup.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.LoginRegisterView;
import com.evvenia.gup.net.ResponseCallback;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRegisterPresenter extends MvpBasePresenter<LoginRegisterView> {

    /**
     * Entry point for the view. Because it passes UI, the request is dropped unless a view is
     * attached.
     */
    public void getVerifierCode(String tel, String type, String nation_code) {
        getVerifierCode(GiantInvocation.UI, tel, type,nation_code);
    }

    /**
     * invocation must not be null, since equals is called on it before the request is built. Any
     * invocation other than UI bypasses the view-attached check.
     */
    public void getVerifierCode(final GiantInvocation invocation, String tel, String type, String nation_code) {
        if(isViewAttached()||!invocation.equals(GiantInvocation.UI)){
            Map<String, Object> map = new HashMap<>();
            map.put("mobile", tel);
            map.put("type", type);
            // An empty or null nation_code falls back to "86", so the nationcode key is always
            // sent: "" gives "86" and "44" stays "44".
            map.put("nationcode", TextUtils.isEmpty(nation_code)?"86":nation_code);
            // The POST is queued, so results arrive later in the callbacks. Unlike the register
            // and login requests, its header is built the same way for every invocation.
            ZTHttpService.post()
                    .url(GiantConsts.Url.REQ_URL_POST_SMS_CAPTCHA)
                    .addParams(map)
                    .addHeader(GiantRequest.requestHeader(null))
                    .enqueue(new ResponseCallback() {
                        @Override
                        public void onSuccess(int code, JSONObject responseInfo, String auth) {
                            // On the INTERFACE path the response JSON travels in a ZTMessage with
                            // errcode 0 under QUADANIA_GA_SENDMOBILE_CODE, and the view is never
                            // touched.
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                Log.d("send",code+"");
                                ZTMessage msg = new ZTMessage();
                                msg.errcode = 0;
                                msg.setJson_obj(responseInfo);
                                IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_GA_SENDMOBILE_CODE, msg);
                            }else {
                                if(getView()!=null){
                                    getView().onSuccess(responseInfo,auth);
                                }
                            }
                        }

                        // There are two failure overloads, and this one carries extraData. On the
                        // INTERFACE path both send the same errcode -1 message with the body under
                        // "failure". On the view path only this one passes extraData on.
                        @Override
                        public void onFailure(int statusCode, String responseInfo, JSONObject extraData) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                Log.d("send",statusCode+",content="+responseInfo);
                                ZTMessage msg = new ZTMessage();
                                msg.errcode = -1;
                                msg.put("failure", responseInfo);
                                IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_GA_SENDMOBILE_CODE, msg);
                            }else {
                                // Failures of this request are tracked with code 10005, but only
                                // on the view path; INTERFACE callers get the SDK message instead.
                                GupAPiBuriedPoint.sdkBuriedPoint("10005", responseInfo + "");
                                if(getView()!=null){
                                    getView().onFailure(statusCode, responseInfo,extraData);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String responseInfo) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                Log.d("send",code+",content="+responseInfo);
                                ZTMessage msg = new ZTMessage();
                                msg.errcode = -1;
                                msg.put("failure", responseInfo);
                                IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_GA_SENDMOBILE_CODE, msg);
                            }else {
                                GupAPiBuriedPoint.sdkBuriedPoint("10005", responseInfo + "");
                                if(getView()!=null){
                                    getView().onFailure(code,responseInfo);
                                }
                            }
                        }

                        @Override
                        public void onNetErrorResponse(Throwable t) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                Log.d("send","onNetErrorResponse="+t.getMessage());
                                // A network error on the INTERFACE path sends errcode -1 with no
                                // "failure" entry. The exception message is only logged.
                                ZTMessage msg = new ZTMessage();
                                msg.errcode = -1;
                                IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_GA_SENDMOBILE_CODE, msg);
                            }else {
                                // The view path reports a fixed message instead of the exception
                                // text and then passes the Throwable to the view.
                                GupAPiBuriedPoint.sdkBuriedPoint("10005", "网络异常");
                                if(getView()!=null){
                                    getView().onNetError(t);
                                }
                            }

                        }


                    });
        }

    }

    public void mobileRegister(String mobile, String captcha, String nation_code, String ad_id) {
        mobileRegister(GiantInvocation.UI,mobile, captcha,nation_code,ad_id);
    }

    /**
     * The same view-attached rule as getVerifierCode applies. The form always has mobile, captcha
     * and channel_login. channel_id, ad_id and nationcode are added only when non-empty, and
     * nationcode has no default here, unlike in the SMS request.
     */
    public void mobileRegister(final GiantInvocation invocation, String mobile, String captcha, String nationcode, String ad_id) {
        if(isViewAttached()||!invocation.equals(GiantInvocation.UI)) {
            Map<String, Object> map = new HashMap<>();
            //手机号
            map.put("mobile", mobile);
            //短信验证码
            map.put("captcha", captcha);
            //渠道id
            String mChannelId = "" + IZTLibBase.getInstance().getPlatform();
            if (!TextUtils.isEmpty(mChannelId)) {
                map.put("channel_id", mChannelId);
            }
            //手机id
            String mAdId = IZTLibBase.getUserInfo().get("config.ad_id");
            if (!TextUtils.isEmpty(mAdId)) {
                map.put("ad_id", mAdId);
            }
            //国家标识码
            if (!TextUtils.isEmpty(nationcode)) {
                map.put("nationcode", nationcode);
            }
            //渠道标识
            map.put("channel_login", GiantRequest.CHANNEL_LOGIN);
            ZTHttpService.post()
                    .url(GiantConsts.Url.REQ_URL_POST_MOBILEREGISTER)
                    .addParams(map)
                    .addHeader(invocation.equals(GiantInvocation.INTERFACE)?GiantRequest.requestHeader(GiantInvocation.INTERFACE,null):GiantRequest.requestHeader(null))
                    .enqueue(new ResponseCallback() {
                        @Override
                        public void onSuccess(int code, JSONObject responseInfo, String auth) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                Log.d("onSuccess","interface onsuccess ");
                                // Login data is saved only when the response renders to non-empty
                                // text. The cast requires IZTLibBase's current context to be an
                                // Activity, or a ClassCastException is thrown.
                                if (!TextUtils.isEmpty(responseInfo.toString())) {
                                    GiantUtil.loginSuccessData(GiantInvocation.INTERFACE,(Activity) IZTLibBase.getInstance().getContext(), responseInfo, auth);
                                }
                            }else {
                                if(getView()!=null){
                                    // On the view path nothing is stored here; the response and
                                    // auth string go straight to the view.
                                    getView().onRegisterSuccess(responseInfo,auth);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String responseInfo) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                // INTERFACE failures go out through ZTLibGiant.sendGiantMessage
                                // with -1 and the raw body, and they are not tracked.
                                ZTLibGiant.sendGiantMessage(-1, responseInfo);
                            }else {
                                GupAPiBuriedPoint.sdkBuriedPoint("10006", responseInfo + "");
                                if(getView()!=null){
                                    getView().onFailure(code,responseInfo);
                                }
                            }
                        }

                        @Override
                        public void onNetErrorResponse(Throwable t) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                // Network errors use -4 and the text that
                                // GiantRequestApi.getNetError builds from the Throwable, which
                                // keeps them distinct from server failures (-1).
                                ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(t));
                            }else {
                                GupAPiBuriedPoint.sdkBuriedPoint("10006", "网络异常");
                                if(getView()!=null){
                                    getView().onNetError(t);
                                }
                            }
                        }
                    });
        }
    }

    public void passportLogin(String account, String pwd,String captcha_id, String captcha_input, String nation_code, String ad_id) {
        passportLogin(GiantInvocation.UI, account, pwd, captcha_id, captcha_input, nation_code, ad_id);
    }

    /**
     * Builds the same optional fields as mobileRegister plus the captcha pair, which is sent only
     * when both id and input are non-empty.
     */
    public void passportLogin(final GiantInvocation invocation, String account, String pwd, String captcha_id, String captcha_input, String nation_code, String ad_id) {
        if(isViewAttached()||!invocation.equals(GiantInvocation.UI)) {
            // The initial capacity of 16 is only a sizing hint; the map holds at most eight
            // entries here.
            Map<String, Object> map = new HashMap<>(16);
            //帐号、密码
            map.put("account", account);
            map.put("password",  pwd);
            //图片验证码
             if (!TextUtils.isEmpty(captcha_id)&&!TextUtils.isEmpty(captcha_input)) {
                map.put("captcha[id]",captcha_id);
                map.put("captcha[input]",captcha_input);
            }
            //渠道id
            String mChannelId = "" + IZTLibBase.getInstance().getPlatform();
            if (!TextUtils.isEmpty(mChannelId)) {
                map.put("channel_id", mChannelId);
            }
            //手机id
            String mAdId = IZTLibBase.getUserInfo().get("config.ad_id");
            if (!TextUtils.isEmpty(mAdId)) {
                map.put("ad_id", mAdId);
            }
            //国家标识码
            if (!TextUtils.isEmpty(nation_code)) {
                map.put("nationcode", nation_code);
            }
            //渠道标识
            map.put("channel_login", GiantRequest.CHANNEL_LOGIN);
            ZTHttpService.post()
                    .url(GiantConsts.Url.REQ_URL_POST_LOGIN)
                    .addParams(map)
                    .addHeader(invocation.equals(GiantInvocation.INTERFACE)?GiantRequest.requestHeader(GiantInvocation.INTERFACE,null):GiantRequest.requestHeader(null))
                    .enqueue(new ResponseCallback() {
                        @Override
                        public void onSuccess(int code, JSONObject responseInfo, String auth) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                Log.d("onSuccess","interface onsuccess ");
                                if (!TextUtils.isEmpty(responseInfo.toString())) {
                                    // The INTERFACE success path matches mobileRegister's: login
                                    // data is saved through GiantUtil.loginSuccessData with the
                                    // context cast to Activity.
                                    GiantUtil.loginSuccessData(GiantInvocation.INTERFACE,(Activity) IZTLibBase.getInstance().getContext(), responseInfo, auth);
                                }
                            }else {
                                if(getView()!=null){
                                    // A successful UI login is delivered through the view's
                                    // onRegisterSuccess, the same method mobileRegister uses, so
                                    // that view method must handle both.
                                    getView().onRegisterSuccess(responseInfo,auth);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String responseInfo) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                ZTLibGiant.sendGiantMessage(-1, responseInfo);
                            }else {
                                // Login failures and network errors on the view path are tracked
                                // with 10007, the same code LoginPassportPresenter uses for
                                // account login.
                                GupAPiBuriedPoint.sdkBuriedPoint("10007", responseInfo + "");
                                if(getView()!=null){
                                    getView().onFailure(code,responseInfo);
                                }
                            }
                        }

                        @Override
                        public void onNetErrorResponse(Throwable t) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(t));
                            }else {
                                GupAPiBuriedPoint.sdkBuriedPoint("10007", "网络异常");
                                if(getView()!=null){
                                    getView().onNetError(t);
                                }
                            }
                        }
                    });
        }
    }
}
