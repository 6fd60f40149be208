/*
 * Sends a set-password request through the shared ApiModel singleton and maps its callbacks onto
 * SettingPasswordView methods. Nothing is sent unless a view is attached. Each callback checks
 * getView() again, since the response arrives later and the view may have been detached. Failure
 * and network-error outcomes record event 10008 and then notify the view. The verification outcome
 * records the event and writes a log line without calling the view.
 */
package com.evvenia.gup.presenter;

import android.util.Log;

import com.evvenia.gup.mvpView.SettingPasswordView;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingPasswordPresenter extends MvpBasePresenter<SettingPasswordView> {
    public void settingPwd(String uid, String auth, String change_mobile_key, String password) {
        if (isViewAttached()) {
            ApiModel.getInstance().settingPwd(uid, auth, change_mobile_key, password, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, JSONObject data, String auth) {
                    // The auth given to settingPwdSuccess comes from the response, because the
                    // callback parameter shadows the method's own auth argument.
                    if (getView() != null)
                        getView().settingPwdSuccess(data, auth);
                }

                @Override
                public void onSuccessJsonArray(int statuCode, JSONArray data, String auth) {

                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    //埋点统计
                     GupAPiBuriedPoint.sdkBuriedPoint("10008", "" + errorMsg);

                    if (getView() != null)
                        getView().settingPwdFailure(statusCode, errorMsg);
                }

                @Override
                public void onNetErrorResponse(Throwable throwable) {
                    //埋点统计
                    GupAPiBuriedPoint.sdkBuriedPoint("10008", "网络异常");

                    if (getView() != null)
                        getView().settingPwdError(throwable);

                }

                // The status code goes into the tracking label, so status 7 is recorded as
                // "code-7".
                @Override
                public void onVerification(int statusCode, JSONObject data) {
                    //埋点统计
                    GupAPiBuriedPoint.sdkBuriedPoint("10008", "code-" + statusCode);

                    Log.e("onVerification","图片验证码 暂时没有消息发出去");

                }
            });
        }
    }
}
