/*
 * Runs account-password login and guest login for a LoginPassportView and hands each outcome back
 * to that view. passportLogin builds the form itself and posts it through ZTHttpService, while
 * guestLogin passes the request to ApiModel with the UI invocation. Both start only while a view
 * is attached. Each callback checks getView() again because the answer arrives later, when the
 * view may be gone. Failures, network errors and verification requests are also reported through
 * GupAPiBuriedPoint, with 10007 for account login and 10002 for guest login.
 */
package com.evvenia.gup.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.mvpView.LoginPassportView;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginPassportPresenter extends MvpBasePresenter<LoginPassportView> {

    /**
     * Requests go out only while a view is attached; otherwise the call does nothing and no
     * callback ever fires.
     */
    public void passportLogin(String account, String password,String captcha_id, String captcha_input, String channel_id, String ad_id) {
        if(isViewAttached()){
            Map<String, Object> map = new HashMap<>();
            //帐号、密码
            map.put("account",account);
            map.put("password",password);
            //图片验证码
            if (!TextUtils.isEmpty(captcha_id)&&!TextUtils.isEmpty(captcha_input)) {
                map.put("captcha[id]",captcha_id);
                map.put("captcha[input]",captcha_input);
            }
            // Concatenating with "" turns the platform value into text, and a null becomes "null".
            // So the check below skips channel_id only when that text is empty.
            String mchannel_id = "" + IZTLibBase.getInstance().getPlatform();
            if (!TextUtils.isEmpty(mchannel_id)){
                map.put("channel_id",mchannel_id);
            }
            //手机id
            String mAd_id = IZTLibBase.getUserInfo().get("config.ad_id");
            // ad_id is read from the user info entry config.ad_id and is left out when that entry
            // is missing or empty.
            if (!TextUtils.isEmpty(mAd_id)){
                map.put("ad_id",mAd_id);
            }
            //渠道标识
            map.put("channel_login", GiantRequest.CHANNEL_LOGIN);
            // The POST is queued, so this method returns at once and the results reach the
            // callbacks below later.
            ZTHttpService.post()
                    .url(GiantConsts.Url.REQ_URL_POST_LOGIN)
                    .addParams(map)
                    .addHeader(GiantRequest.requestHeader(null))
                    .enqueue(new ResponseCallback() {
                        @Override
                        public void onSuccess(int code, JSONObject responseInfo, String auth) {
                            if(getView()!=null){
                                getView().onSuccess(responseInfo,auth);
                            }
                        }

                        @Override
                        public void onFailure(int code, String responseInfo) {
                            // The failure is reported before the view check, so it is tracked even
                            // when the view is gone. A null body is reported as the text "null".
                            GupAPiBuriedPoint.sdkBuriedPoint("10007", responseInfo + "");
                            if(getView()!=null){
                                getView().onFailure(code,responseInfo);
                            }
                        }

                        @Override
                        public void onNetErrorResponse(Throwable t) {
                            GupAPiBuriedPoint.sdkBuriedPoint("10007", "网络异常");
                            if(getView()!=null){
                                getView().onNetError(t);
                            }
                        }

                        @Override
                        public void onVerification(int code, JSONObject responseInfo) {
                            // Verification is tracked as "code-" plus the status, so code 2 gives
                            // "code-2", and the response is handed to the view's
                            // onVerificationImage.
                            GupAPiBuriedPoint.sdkBuriedPoint("10007", "code-" + code);
                            if(getView()!=null){
                                getView().onVerificationImage(code,responseInfo);
                            }
                        }
                    });
        }
    }

    /**
     * Unlike passportLogin, the request itself is built by ApiModel. This method only picks the UI
     * invocation and routes the outcome to the view's guest callbacks.
     */
    public void guestLogin(Context context, String deviceID, String captcha_id, String captcha_input){
        if(isViewAttached()){
           ApiModel.getInstance().guestLogin(GiantInvocation.UI,context,deviceID,captcha_id,captcha_input,new ResponseCallback() {
               @Override
               public void onSuccess(int statusCode, JSONObject responseInfo, String auth) {
                   if(getView()!=null){
                       getView().onGuestSuccess(responseInfo,auth);
                   }
               }

               @Override
               public void onFailure(int statusCode, String responseInfo) {
                   GupAPiBuriedPoint.sdkBuriedPoint("10002", responseInfo + "");
                   if(getView()!=null){
                       getView().onGuestFailure(statusCode,responseInfo);
                   }
               }

               @Override
               public void onNetErrorResponse(Throwable t) {
                   GupAPiBuriedPoint.sdkBuriedPoint("10002", "网络异常");
                   if(getView()!=null){
                       getView().onGuestNetError(t);
                   }
               }

               @Override
               public void onVerification(int code, JSONObject responseInfo) {
                   GupAPiBuriedPoint.sdkBuriedPoint("10002", "code-"  + code);
                   if(getView()!=null){
                       getView().onGuestVerificationImage(code,responseInfo);
                   }
               }
           });
        }
    }
}
