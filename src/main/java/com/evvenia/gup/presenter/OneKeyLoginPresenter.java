/*
 * Sends a one-key login request through the shared ApiModel and passes the result to the attached
 * OneKeyLoginView. The request goes out only while a view is attached. Each callback checks
 * getView() again, because the view may detach before the asynchronous response arrives. Failure,
 * network-error and verification outcomes each record event 10004 with a cause label before
 * reaching the view. Success goes straight to the view.
 */
package com.evvenia.gup.presenter;

import com.evvenia.gup.mvpView.OneKeyLoginView;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import org.json.JSONObject;

public class OneKeyLoginPresenter extends MvpBasePresenter<OneKeyLoginView> {

    public void oneKeyLogin(String type, String app_id, String isp_token) {
        // With no view attached, nothing is sent, and no callback or tracking event follows.
        if (isViewAttached()) {
            ApiModel.getInstance().oneKeyLogin(type, app_id, isp_token, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, JSONObject data, String auth) {
                    if (getView() != null)
                        getView().onSuccess(data, auth);
                }


                // A null errorMsg is tracked as the text "null", because the label is built by
                // string concatenation.
                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    //埋点统计
                    GupAPiBuriedPoint.sdkBuriedPoint("10004", "" + errorMsg);

                    if (getView() != null)
                        getView().onFailure(statusCode, errorMsg);

                }

                @Override
                public void onNetErrorResponse(Throwable throwable) {
                    //埋点统计
                    GupAPiBuriedPoint.sdkBuriedPoint("10004", "网络异常");

                    if (getView() != null)
                        getView().onNetError(throwable);
                }

                // The label carries the status code, so a status of 5 is tracked as "code-5".
                @Override
                public void onVerification(int statusCode, JSONObject data) {
                    //埋点统计
                    GupAPiBuriedPoint.sdkBuriedPoint("10004", "code-" + statusCode);
                    if (getView() != null)
                        getView().onVerificationImage(statusCode, data);

                }
            });
        }
    }
}
