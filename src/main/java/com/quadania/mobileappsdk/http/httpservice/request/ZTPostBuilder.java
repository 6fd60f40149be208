/*
 * Builds POST requests whose parameters travel in insertion order as a UTF-8 URL-encoded form
 * body. The URL, tag and headers are handled as in the GET builder. enqueue reports build failures
 * through onNetFailure, and execute rethrows them as IOException after the shared network and URL
 * checks.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTSynResponse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * POST请求builder：参数以表单（application/x-www-form-urlencoded，UTF-8）发送。
 */
public class ZTPostBuilder extends ZTHttpRequestBuilder<ZTPostBuilder> {

    @Override
    public void enqueue(ZTAsynCallback callback) {
        ZTAsynCallback cb = prepareCallback(callback);
        if (cb == null) {
            return;
        }
        try {
            send(cb, buildRequest());
        } catch (Throwable t) {
            // Build or send errors, such as a malformed URL, reach onNetFailure with a null
            // request instead of the caller.
            cb.deliverNetFailure(null, t);
        }
    }

    @Override
    public ZTSynResponse execute() throws IOException {
        checkExecutable();
        Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        return executeRequest(request);
    }

    private Request buildRequest() {
        // The explicit charset makes FormBody encode non-ASCII values as UTF-8 percent escapes.
        FormBody.Builder form = new FormBody.Builder(Charset.forName("UTF-8"));
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue().toString());
            }
        }
        // Parameters stay out of the URL; a malformed trimmed URL throws IllegalArgumentException
        // here.
        Request.Builder builder = new Request.Builder().url(HttpUrl.get(rebuildUrl(url)));
        if (tag != null) {
            builder.tag(tag);
        }
        if (headers != null) {
            appendHeaders(builder, headers);
        }
        // With no parameters the body is an empty form, still sent as POST.
        return builder.post(form.build()).build();
    }
}
