/*
 * Holds the state and steps shared by the GET and POST builders: fluent setters gather the URL,
 * parameters, headers and the callback thread, and subclasses turn them into an OkHttp request.
 * The asynchronous path is prepareCallback, then the subclass's build, then send. The synchronous
 * path is checkExecutable, then the build, then executeRequest. Both paths take the client that
 * ZTHttpService returns for the request's host, and appendHeaders percent-encodes header values
 * OkHttp would reject instead of dropping them.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import android.text.TextUtils;

import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTSynResponse;
import com.quadania.mobileappsdk.http.httpservice.utils.ZTNet;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 请求参数builder基类。
 */
public abstract class ZTHttpRequestBuilder<T extends ZTHttpRequestBuilder<T>> {

    private static final String TAG = "ZTHttpService";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    protected String url;
    protected Object tag;
    protected Map<String, Object> headers;
    protected Map<String, Object> params;
    protected boolean mainDo = true;

    @SuppressWarnings("unchecked")
    private T self() {
        // The unchecked cast holds as long as each subclass passes itself as T, as ZTGetBuilder
        // and ZTPostBuilder do.
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    /**
     * 加入多个参数：值为null的不加入，其他值按toString()转为文本。
     */
    public T addParams(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                addParams(entry.getKey(), entry.getValue());
            }
        }
        return self();
    }

    /**
     * Null keys or values are dropped and values are stored as text. Insertion order is kept, and
     * a repeated key replaces the value in its first position: a=1, b=2, a=3 sends a=3, b=2.
     */
    public T addParams(String key, Object value) {
        if (key != null && value != null) {
            if (params == null) {
                params = new LinkedHashMap<String, Object>();
            }
            params.put(key, String.valueOf(value));
        }
        return self();
    }

    public T addHeader(Map<String, ?> headers) {
        if (headers != null) {
            for (Map.Entry<String, ?> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    addHeader(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return self();
    }

    /**
     * A repeated name overwrites the earlier value, and header() later replaces as well, so each
     * name is sent once.
     */
    public T addHeader(String key, String value) {
        if (key != null && value != null) {
            if (headers == null) {
                headers = new LinkedHashMap<String, Object>();
            }
            headers.put(key, value);
        }
        return self();
    }

    /**
     * true（默认）：回调在主线程执行；false：回调在网络线程执行。
     */
    public T setMainDo(boolean mainDo) {
        this.mainDo = mainDo;
        return self();
    }

    /**
     * 域名解析由ZTHttpService的Dns按服务器列表处理，这里URL保持域名不变。
     */
    protected String rebuildUrl(String url) {
        // Only surrounding whitespace is removed; null stays null and makes HttpUrl.get throw in
        // the subclass.
        return url == null ? null : url.trim();
    }

    /**
     * 加入请求头：跳过null值；OkHttp不接受的字符（非ASCII、控制字符）按UTF-8做%编码。
     */
    protected void appendHeaders(Request.Builder builder, Map<String, ?> headers) {
        if (builder == null || headers == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : headers.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            if (name == null || value == null) {
                continue;
            }
            try {
                // Invalid names still throw here; that header is logged and skipped, and the
                // others are kept.
                builder.header(name, headerValue(String.valueOf(value)));
            } catch (IllegalArgumentException e) {
                GiantSDKLog.getInstance().e(TAG, "header ignored: " + name + " " + e.getMessage());
            }
        }
    }

    static String headerValue(String value) {
        StringBuilder sb = null;
        int i = 0;
        while (i < value.length()) {
            int cp = value.codePointAt(i);
            int len = Character.charCount(cp);
            // Allowed means printable ASCII 0x20–0x7E or tab; DEL, other control characters and
            // non-ASCII are escaped.
            boolean allowed = (cp > 0x1f || cp == '\t') && cp < 0x7f;
            if (allowed) {
                if (sb != null) {
                    sb.append((char) cp);
                }
            } else {
                // The builder is created only at the first escaped character and copies the
                // untouched prefix, so a value needing no escapes comes back as the same string.
                if (sb == null) {
                    sb = new StringBuilder(value.length() + 16);
                    sb.append(value, 0, i);
                }
                // The code point's UTF-8 bytes become %XX, e.g. "café" becomes "caf%C3%A9". A
                // surrogate pair counts as one code point, hence the step by len.
                byte[] bytes = new String(Character.toChars(cp)).getBytes(Charset.forName("UTF-8"));
                for (byte b : bytes) {
                    // The & 0xf masks drop the sign of negative bytes, so 0xC3 (byte -61) still
                    // gives 'C' and '3'.
                    sb.append('%').append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
                }
            }
            i += len;
        }
        return sb == null ? value : sb.toString();
    }

    public abstract void enqueue(ZTAsynCallback callback);

    public abstract ZTSynResponse execute() throws IOException;

    /**
     * 发送前的准备：回调线程设置；无网络或URL为空时交给onNetFailure并返回null。
     */
    protected ZTAsynCallback prepareCallback(ZTAsynCallback callback) {
        // The thread is set first so that even the failures below arrive on the requested thread.
        ZTAsynCallback cb = callback != null ? callback : new ZTDefaultAsynCallback();
        cb.setMainDo(mainDo);
        // Offline is checked before the URL, so with no network an empty URL is reported as
        // ConnectException. Null tells the subclass to stop, because the failure has already been
        // delivered.
        if (!ZTNet.isOnline(ZTHttpService.getApplication())) {
            GiantSDKLog.getInstance().e(TAG, "网络异常，请求不再发出: " + url);
            cb.deliverNetFailure(null, new ConnectException("网络不可用"));
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            GiantSDKLog.getInstance().e(TAG, "URL 为空");
            cb.deliverNetFailure(null, new IllegalArgumentException("URL 为空"));
            return null;
        }
        return cb;
    }

    /**
     * onStart后异步发出请求。
     */
    protected void send(ZTAsynCallback cb, Request request) {
        // onStart runs on the caller's thread before enqueue, so it precedes every other callback.
        cb.onStart(request);
        ZTHttpService.getHttpClient(request.url().host()).newCall(request).enqueue(cb);
    }

    /**
     * 同步发送前的检查：无网络或URL为空时抛出IOException。
     */
    protected void checkExecutable() throws IOException {
        if (!ZTNet.isOnline(ZTHttpService.getApplication())) {
            throw new ConnectException("网络不可用");
        }
        if (TextUtils.isEmpty(url)) {
            throw new IOException("URL 为空");
        }
    }

    /**
     * 同步发出请求并读取应答。
     */
    protected ZTSynResponse executeRequest(Request request) throws IOException {
        Response response = ZTHttpService.getHttpClient(request.url().host()).newCall(request).execute();
        try {
            ZTSynResponse result = new ZTSynResponse();
            result.code = response.code();
            ResponseBody body = response.body();
            result.body = body == null ? "" : body.string();
            // Uses the same case-insensitive, first-value map as the asynchronous path, replacing
            // ZTSynResponse's default map.
            result.headers = ZTAsynCallback.toHeaderMap(response.headers());
            return result;
        } finally {
            response.close();
        }
    }
}
