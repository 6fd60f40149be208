/*
 * Logs in again from a stored auth code, either for the account-switch view or for interface
 * callers with no screen, and also offers a view-only guest login. When an interface-mode auth
 * login fails, rePullAuth finds the stored account for that code and restarts its third-party
 * authorization. The outcome of that authorization arrives in mMShareSDKCallback and goes to
 * GiantSdkApi.thirdLogin or out as a -1 or -2 message. Network errors are mapped to a ZTException
 * name, recorded for analytics, and then routed to the view or to ZTLibGiant.
 */
package com.evvenia.gup.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.AccountSwitchView;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class AccountSwitchPresenter extends MvpBasePresenter<AccountSwitchView> {

    /**
     * Shared by every rePullAuth call. In all three outcomes, onDestroy is called on the current
     * MShareSDK platform before the result is passed on.
     */
    private MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {//三方重新拉取授权
        @Override
        public void onSuccess(int actionId, String data) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            GiantSdkApi.getInstance().thirdLogin(actionId, data);
        }
        @Override
        public void onError(int actionId, String msg) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            ZTLibGiant.sendGiantMessage(-1, msg);
        }
        @Override
        public void onCancel(int actionId, String msg) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            ZTLibGiant.sendGiantMessage(-2, msg);
        }
    };
    /**
     * 根据authCode重新拉去登录信息
     * @param auth
     * @param channel_id
     * @param ad_id
     */
    public void autoLoginAuth(String auth, String channel_id, String ad_id){
        autoLoginAuth(GiantInvocation.UI,auth,channel_id,ad_id);
    }


    /**
     * Runs when the view is attached or the invocation is not UI. The model call is given
     * GiantInvocation.UI whatever the invocation is; the routing of results depends only on the
     * invocation captured by this callback.
     */
    public void autoLoginAuth(final GiantInvocation invocation, final String authCode, String channel_id,
                           String ad_id){
        if(isViewAttached()||!invocation.equals(GiantInvocation.UI)) {
            ApiModel.getInstance().autoLoginAuth(GiantInvocation.UI, authCode, channel_id,
                    ad_id, new ResponseCallback() {
                        @Override
                        public void onSuccess(int code, JSONObject msg, String auth) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){ //接口调用
                                if (!TextUtils.isEmpty(msg.toString())) {
                                    // An auth returned by the server takes precedence; when it is
                                    // empty, the original authCode is passed on instead.
                                    // IZTLibBase's context must be an Activity here, or the cast
                                    // throws.
                                    if (TextUtils.isEmpty(auth)) {
                                        GiantUtil.loginAutoOrSwitchData(GiantInvocation.INTERFACE,
                                                (Activity) IZTLibBase.getInstance().getContext(), msg, authCode);
                                    } else {
                                        GiantUtil.loginAutoOrSwitchData(GiantInvocation.INTERFACE,
                                                (Activity) IZTLibBase.getInstance().getContext(),
                                                msg, auth);
                                    }
                                }
                            }else {
                                if(getView()!=null){
                                    if (TextUtils.isEmpty(auth))
                                        getView().onAuthLoginSuccess(msg,authCode);
                                    else
                                        getView().onAuthLoginSuccess(msg,auth);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                // Interface callers get no failure message directly; instead, the
                                // stored account's third-party authorization is started again.
                                rePullAuth(code, authCode);
                            }else {
                                GupAPiBuriedPoint.sdkBuriedPoint("10003",""+msg);
                                if(getView()!=null){
                                    getView().onAuthLoginFailure(code, msg);
                                }
                            }
                        }
                        @Override
                        public void onFailure(int code, String msg, JSONObject extraData) {
                            if(invocation.equals(GiantInvocation.INTERFACE)){
                                Log.i("GiantSDKLogin","AccountSwitchPresenter -- auto auth onFailure");
                                rePullAuth(code, authCode);
                            }else {
                                GupAPiBuriedPoint.sdkBuriedPoint("10003",""+msg);
                                if(getView()!=null){
                                    getView().onAuthLoginFailure(code, msg, extraData);
                                }
                            }

                        }

                        @Override
                        public void onNetErrorResponse(Throwable msg) {
                            // Remains RuntimeException for a null throwable or for one that
                            // matches none of the checks below.
                            String error = ZTException.RuntimeException;
                            try {
                                if (msg != null) {
                                    // Order matters: SocketTimeoutException and ConnectException
                                    // are both IOExceptions, and ConnectException is also a
                                    // SocketException, so the specific checks have to come first.
                                    // For example, an UnknownHostException passes the socket
                                    // branches and maps to ZTException.UnknownHostException.
                                    if (msg instanceof SocketTimeoutException) {
                                        error = ZTException.SocketTimeoutException;
                                    } else if (msg instanceof ConnectException) {
                                        error = ZTException.ConnectException;
                                    } else if (msg instanceof SocketException) {
                                        error = ZTException.SocketException;
                                    } else if (msg instanceof UnknownHostException) {
                                        error = ZTException.UnknownHostException;
                                    } else if (msg instanceof IOException) {
                                        error = ZTException.IOException;
                                    }
                                }
                                // Analytics sits inside the try block, so an exception there is
                                // printed and the routing below still runs.
                                GupAPiBuriedPoint.sdkBuriedPoint("10003", error);
                                String game_id = IZTLibBase.getUserInfo().get("game_id");
                                JSONObject obj = new JSONObject();
                                obj.put("account_switch_net_exception",msg.toString());
                                IZTLibBase.getInstance().onGAEvent(game_id,"pt.2001",obj.toString(), 0,true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(invocation.equals(GiantInvocation.INTERFACE)){ //接口调用
                                ZTLibGiant.sendGiantMessage(-1, error);
                            }else {
                                if(getView()!=null){
                                    // The view receives code 600 for every network error from this
                                    // request.
                                    getView().onAuthLoginFailure(600, error);
                                }
                                GLog.e("AccountSwitchPresenter","网络问题 ："+msg.toString());
                            }
                        }
                    });
        }
    }

    /**
     * The account saved for authCode supplies the third-party login type, and ThirdLoginApi
     * reports back through mMShareSDKCallback. Any exception, including a failed account lookup,
     * ends in a -1 message.
     */
    private void rePullAuth(int code, String authCode) {
        try {
            Log.i("GiantSDKLogin","rePullAuth");
            AccountBean account = DBManager.getInstance(IZTLibBase.getInstance().getActivity()).queryAccountByAuth(authCode);
            int openType=account.getType();
            ThirdLoginApi.authorizedLogin(IZTLibBase.getInstance().getActivity(), openType, mMShareSDKCallback);
        } catch (Exception e) {
            ZTLibGiant.sendGiantMessage(-1, "登录出错");
            Log.i("GiantSDKLogin","rePullAuth: exception"+e.getMessage());
        }
    }


    /**
     * View-only guest login without invocation routing; it does nothing when no view is attached.
     * Burying point 10002 is recorded only while the view is still present.
     */
    public void guestLogin(Context context, String user, String captcha_id, String captcha_input){
        if(isViewAttached())
            ApiModel.getInstance().guestLogin(GiantInvocation.UI,context,user, captcha_id, captcha_input,  new ResponseCallback() {
                @Override
                public void onSuccess(int code, JSONObject msg, String auth) {
                    if(getView()!=null){
                        getView().onGuestSuccess(msg,auth);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if(getView()!=null){
                        GupAPiBuriedPoint.sdkBuriedPoint("10002",""+msg);
                        getView().onGuestFailure(code,msg);
                    }
                }
                @Override
                public void onNetErrorResponse(Throwable msg) {
                    if(getView()!=null){
                        GupAPiBuriedPoint.sdkBuriedPoint("10002","网络异常");
                        getView().onGuestNetError(msg);
                    }
                }
                @Override
                public void onVerification(int code, JSONObject msg) {
                    if(getView()!=null){
                        GupAPiBuriedPoint.sdkBuriedPoint("10002","code-"+code);
                        getView().onGuestVerificationImage(code,msg);
                    }
                }
            });
    }


}
