/*
 * Runs the guest login request through ApiModel and routes each of its four outcomes according to
 * who asked. For GiantInvocation.INTERFACE calls, results go to GiantUtil or
 * ZTLibGiant.sendGiantMessage and no view is involved. For any other invocation, results go to the
 * attached AccountListView, and every failure kind also records burying point 10002.
 */
package com.evvenia.gup.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.AccountListView;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;

import org.json.JSONObject;

public class AccountListPresenter extends MvpBasePresenter<AccountListView> {

    /**
     * UI entry point; the caller's view must be attached, or the request is never made.
     */
    public void guestLogin(Context context, String user, String captcha_id, String captcha_input){
        guestLogin(GiantInvocation.UI,context,user,captcha_id,captcha_input);
    }

    public void guestLogin(final GiantInvocation invocation, Context context, String user, String captcha_id, String captcha_input){
        // Non-UI invocations skip the attached-view requirement so the request can run with no
        // screen; a UI call with no view attached returns without doing anything.
        if(isViewAttached()||!invocation.equals(GiantInvocation.UI))
            ApiModel.getInstance().guestLogin(invocation, context,user, captcha_id, captcha_input,  new ResponseCallback() {
                @Override
                public void onSuccess(int code, JSONObject msg, String auth) {
                    if(invocation.equals(GiantInvocation.INTERFACE)){ //接口调用
                        Log.d("LoginGuestPresenter", "onSuccess");
                        if (!TextUtils.isEmpty(msg.toString())) {
                            // The app-wide context from IZTLibBase is used here, not the context
                            // passed in, because the passed context is not captured by the
                            // callback.
                            GiantUtil.vistorLoginOK(GiantInvocation.INTERFACE, IZTLibBase.getInstance().getContext(), msg, auth);
                        }
                    }else {
                        // The view may detach while the request is in flight, so getView() is
                        // checked on every callback before it is used.
                        if(getView()!=null){
                            getView().onGuestSuccess(msg,auth);
                        }
                    }
                }
                @Override
                public void onFailure(int code, String msg) {
                    // Interface callers get the server message with code -1; network errors,
                    // below, get code -4 with text from GiantRequestApi.getNetError.
                    if(invocation.equals(GiantInvocation.INTERFACE)){ //接口调用
                        ZTLibGiant.sendGiantMessage(-1, msg);
                    }else {
                        GupAPiBuriedPoint.sdkBuriedPoint("10002",""+msg);
                        if(getView()!=null){
                            getView().onGuestFailure(code,msg);
                        }
                    }
                }
                @Override
                public void onNetErrorResponse(Throwable msg) {
                    if(invocation.equals(GiantInvocation.INTERFACE)){ //接口调用
                        ZTLibGiant.sendGiantMessage(-4, GiantRequestApi.getNetError(msg));
                    }else {
                        GupAPiBuriedPoint.sdkBuriedPoint("10002","网络异常");
                        if(getView()!=null){
                            getView().onGuestNetError(msg);
                        }
                    }
                }
                @Override
                public void onVerification(int code, JSONObject msg) {
                    if(invocation.equals(GiantInvocation.INTERFACE)){ //接口调用
                        // An interface caller is shown no captcha image; the verification demand
                        // becomes a -1 message instead.
                        ZTLibGiant.sendGiantMessage(-1, GiantRequestApi.getVerificationError());
                    }else {
                        GupAPiBuriedPoint.sdkBuriedPoint("10002","code-"+code);
                        if(getView()!=null){
                            getView().onGuestVerificationImage(code,msg);
                        }
                    }
                }
            });
    }


}
