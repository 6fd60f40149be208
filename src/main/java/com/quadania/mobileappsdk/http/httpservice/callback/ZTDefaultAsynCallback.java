/*
 * A no-op base for callers who override only what they need: lifecycle hooks do nothing, responses
 * are never intercepted, results are logged at debug level and failures at error level.
 */
package com.quadania.mobileappsdk.http.httpservice.callback;

import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 默认回调：各方法只记日志，子类覆盖需要的方法（覆盖时可调用super）。
 */
public class ZTDefaultAsynCallback<T extends ZTHttpBaseBean> extends ZTAsynCallback<T> {

    private static final String TAG = "ZTHttpService";

    @Override
    public void onStart(Request request) {
    }

    @Override
    public void onFinish(Request request, boolean isSuccess) {
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes, boolean done) {
    }

    @Override
    public boolean onInterceptResponse(Call call, Response response) {
        // False makes ZTAsynCallback always read the body into a bean.
        return false;
    }

    @Override
    public void onSuccess(Response response, ZTHttpBaseBean bean) {
        // Forwarding means a subclass that overrides only the one-argument onSuccess still
        // receives every response.
        onSuccess(bean);
    }

    @Override
    public void onSuccess(ZTHttpBaseBean bean) {
        GiantSDKLog.getInstance().d(TAG, "onSuccess：" + (bean == null ? "null" : bean.errorCode + " " + bean.rawResponse));
    }

    @Override
    public void onServerFailure(int errorCode, String errorMessage) {
        GiantSDKLog.getInstance().e(TAG, "onServerFailure：" + errorCode + " " + errorMessage);
    }

    @Override
    public void onNetFailure(Throwable throwable) {
        GiantSDKLog.getInstance().e(TAG, "onNetFailure：" + throwable);
    }
}
