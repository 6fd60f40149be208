/*
 * Turns OkHttp's asynchronous outcomes into a fixed sequence of callbacks that always ends with
 * onFinish. A transport error goes to onNetFailure. Any received response, whatever its status, is
 * read into a ZTHttpBaseBean and passed to onSuccess, and a failed body read goes to
 * onServerFailure. The builders call setMainDo and then onStart before enqueueing, and OkHttp
 * later calls onFailure or onResponse on its own thread. deliver either posts to the main looper
 * or runs inline, and deliverNetFailure lets builders report errors before any call exists.
 */
package com.quadania.mobileappsdk.http.httpservice.callback;

import android.os.Handler;
import android.os.Looper;

import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 异步请求回调。OkHttp的结果在这里分发：
 * 网络错误 → onNetFailure；有应答（任何HTTP状态）→ onSuccess(Response, bean)；
 * 读取应答体失败 → onServerFailure。onInterceptResponse只对2xx应答调用，返回true表示应答已被自行处理。
 * 默认在主线程回调，setMainDo(false)时在网络线程回调（onInterceptResponse总在网络线程）。
 */
public abstract class ZTAsynCallback<T extends ZTHttpBaseBean> implements Callback {

    /**
     * Volatile because the builder writes it on the enqueueing thread while deliver reads it on
     * OkHttp's callback thread.
     */
    private volatile boolean mainDo = true;

    /** 请求发出前调用（调用enqueue的线程） */
    public abstract void onStart(Request request);

    /** 请求结束后调用 */
    public abstract void onFinish(Request request, boolean isSuccess);

    /** 上传进度 */
    public abstract void onProgress(long currentBytes, long totalBytes, boolean done);

    /** 2xx应答时在网络线程调用，返回true表示应答已处理，不再读取应答体 */
    public abstract boolean onInterceptResponse(Call call, Response response);

    public abstract void onSuccess(Response response, ZTHttpBaseBean bean);

    public abstract void onSuccess(ZTHttpBaseBean bean);

    public abstract void onServerFailure(int errorCode, String errorMessage);

    public abstract void onNetFailure(Throwable throwable);

    /** 由请求builder设置：true在主线程回调，false在当前（网络）线程回调 */
    public void setMainDo(boolean mainDo) {
        this.mainDo = mainDo;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliverNetFailure(call == null ? null : call.request(), e);
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        final Request request = call.request();
        final int code = response.code();
        // Returning true skips the body read, the bean and onSuccess, so the response is closed
        // here and only onFinish(request, true) is delivered.
        if (response.isSuccessful() && onInterceptResponse(call, response)) {
            response.close();
            deliver(new Runnable() {
                @Override
                public void run() {
                    onFinish(request, true);
                }
            });
            return;
        }

        String body;
        try {
            ResponseBody responseBody = response.body();
            // A missing body becomes "", so an empty response still reaches onSuccess with
            // rawResponse "".
            body = responseBody == null ? "" : responseBody.string();
        } catch (final IOException e) {
            response.close();
            deliver(new Runnable() {
                @Override
                public void run() {
                    onServerFailure(code, e.getMessage());
                    onFinish(request, false);
                }
            });
            return;
        }

        final ZTHttpBaseBean bean = new ZTHttpBaseBean();
        bean.errorCode = code;
        bean.rawResponse = body == null ? "" : body;
        bean.errorMsg = response.message();
        bean.rawHeaders = toHeaderMap(response.headers());
        // Non-2xx statuses still go to onSuccess and only onFinish's flag tells them apart, e.g. a
        // 404 gives onSuccess and then onFinish(request, false).
        final boolean success = response.isSuccessful();
        deliver(new Runnable() {
            @Override
            public void run() {
                onSuccess(response, bean);
                onFinish(request, success);
            }
        });
    }

    /**
     * 把失败交给onNetFailure（请求未发出时由builder调用，request可为null）。
     */
    public void deliverNetFailure(final Request request, final Throwable t) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onNetFailure(t);
                onFinish(request, false);
            }
        });
    }

    /** 应答头转为 名称 → 值（名称保持收到时的写法，同名取第一个） */
    public static Map<String, String> toHeaderMap(Headers headers) {
        // Names match case-insensitively and the first value wins: "Set-Cookie: a" then
        // "set-cookie: b" gives one entry "Set-Cookie" → "a", which get("SET-COOKIE") also finds.
        // A null Headers gives an empty map.
        Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (headers == null) {
            return map;
        }
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            if (!map.containsKey(name)) {
                map.put(name, headers.value(i));
            }
        }
        return map;
    }

    private void deliver(Runnable r) {
        if (mainDo) {
            // Each runnable carries a whole callback pair, so onFinish always runs right after its
            // result callback on the main thread.
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }
}
