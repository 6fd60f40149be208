/*
 * Runs the account lookup and guest login for a MainGiantView, plus a guest login that needs no
 * view. queryLoginAccount and guestLogin hand their requests to ApiModel and route each callback
 * to the view, reporting view-path failures through GupAPiBuriedPoint with 10001 and 10002.
 * guestLogin branches on the invocation: INTERFACE results finish the login through
 * GiantUtil.vistorLoginOK or go out as ZTLibGiant messages. guestZTLogin skips the view entirely
 * and reports only through those SDK paths.
 */
package com.evvenia.gup.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.MainGiantView;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainGiantPresenter extends MvpBasePresenter<MainGiantView> {
    /**
     * Runs only while a view is attached. The lookup has no invocation parameter, so it only
     * serves the view.
     */
    public void queryLoginAccount(String deviceID, String captcha_id, String captcha_input, String nationcode) {
        if(isViewAttached()){
            ApiModel.getInstance().queryLoginAccount(deviceID,captcha_id,captcha_input,nationcode,new ResponseCallback(){
                @Override
                public void onSuccess(int statusCode, JSONObject responseInfo, String auth) {
                    if(getView()!=null){
                        // Results arrive either as an object or as an array. The view receives
                        // whichever came, with the other argument null.
                        getView().onLoginQuerySuccess(responseInfo,null);
                    }
                }

                @Override
                public void onSuccessJsonArray(int statusCode, JSONArray responseInfo, String auth) {
                    if(getView()!=null){
                        getView().onLoginQuerySuccess(null,responseInfo);
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseInfo) {
                    if(getView()!=null){
                        // Here tracking sits inside the view check, so failures are reported only
                        // while a view is still attached.
                        GupAPiBuriedPoint.sdkBuriedPoint("10001", responseInfo + "");
                        getView().onLoginQueryFailure(statusCode,responseInfo);
                    }
                }

                @Override
                public void onNetErrorResponse(Throwable t) {
                    if(getView()!=null){
                        GupAPiBuriedPoint.sdkBuriedPoint("10001", "网络异常");
                        getView().onLoginQueryNetError(t);
                    }
                }

                @Override
                public void onVerification(int code, JSONObject responseInfo) {
                    if(getView()!=null){
                        // Tracked as "code-" plus the status, so 5 gives "code-5".
                        GupAPiBuriedPoint.sdkBuriedPoint("10001", "code-"  + code);
                        getView().onLoginQueryVerificationImage(code,responseInfo);
                    }
                }
            });
        }
    }

    /**
     * 快速登录
     */
    public void guestLogin(Context context, String account, String captcha_id, String captcha_input) {
        guestLogin(GiantInvocation.UI, context, account, captcha_id, captcha_input);
    }

    /**
     * 游客登陆
     */
    public void guestLogin(final GiantInvocation invocation, Context context, String account, String captcha_id, String captcha_input) {
        // invocation must not be null. Any invocation other than UI proceeds without an attached
        // view.
        if(isViewAttached()||!invocation.equals(GiantInvocation.UI)){
            ApiModel.getInstance().guestLogin(invocation,context,account,captcha_id,captcha_input,new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, JSONObject responseInfo, String auth) {
                    if (invocation.equals(GiantInvocation.INTERFACE)) {
                        Log.d("LoginGuestPresenter","onSuccess");
                        if (!TextUtils.isEmpty(responseInfo.toString())) {
                            // The visitor login is completed with IZTLibBase's context, not the
                            // context passed in, which goes only to ApiModel.
                            GiantUtil.vistorLoginOK(GiantInvocation.INTERFACE,IZTLibBase.getInstance().getContext(), responseInfo, auth);
                        }
                    }else {
                        if(getView()!=null){
                            getView().onGuestSuccess(responseInfo,auth);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseInfo) {
                    if (invocation.equals(GiantInvocation.INTERFACE)) {
                        ZTLibGiant.sendGiantMessage(-1, responseInfo);
                    } else {
                        GupAPiBuriedPoint.sdkBuriedPoint("10002", responseInfo+ "");
                        if (getView() != null) {
                            getView().onGuestFailure(statusCode,responseInfo);
                        }
                    }
                }

                @Override
                public void onNetErrorResponse(Throwable t) {
                    if (invocation.equals(GiantInvocation.INTERFACE)) {
                        ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(t));
                    } else {
                        GupAPiBuriedPoint.sdkBuriedPoint("10002", "网络异常");
                        if (getView() != null) {
                            getView().onGuestNetError(t);
                        }
                    }
                }

                @Override
                public void onVerification(int code, JSONObject responseInfo) {
                    if (invocation.equals(GiantInvocation.INTERFACE)) {
                        // On the INTERFACE path a verification request becomes a -1 message with
                        // the text from GiantRequestApi.getVerificationError. The response body is
                        // not passed on.
                        ZTLibGiant.sendGiantMessage(-1,GiantRequestApi.getVerificationError());
                    } else {
                        // Tracked as "code" followed directly by the status, so 3 gives "code3".
                        GupAPiBuriedPoint.sdkBuriedPoint("10002", "code" + code);
                        if (getView() != null) {
                            getView().onGuestVerificationImage(code,responseInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs with no view check and asks ApiModel for the INTERFACE flow, yet completes a success
     * through GiantUtil.vistorLoginOK with GiantInvocation.UI. Nothing is tracked. Failures and
     * verification go out as ZTLibGiant messages with -1, and network errors with -4.
     */
    public void guestZTLogin(Context context, String account, String captcha_id, String captcha_input) {
        ApiModel.getInstance().guestLogin(GiantInvocation.INTERFACE,context,account,captcha_id,captcha_input,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject responseInfo, String auth) {
                        // Login completes only when the response renders to non-empty text;
                        // otherwise nothing is reported at all.
                        if (!TextUtils.isEmpty(responseInfo.toString())) {
                            GiantUtil.vistorLoginOK(GiantInvocation.UI, IZTLibBase.getInstance().getContext(), responseInfo, auth);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseInfo) {
                        ZTLibGiant.sendGiantMessage(-1, responseInfo);
                    }

                    @Override
                    public void onNetErrorResponse(Throwable t) {
                        ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(t));
                    }

                    @Override
                    public void onVerification(int code, JSONObject responseInfo) {
                        ZTLibGiant.sendGiantMessage(-1,GiantRequestApi.getVerificationError());
                    }
                });
    }
}
