/*
 * Builds GET requests: the trimmed URL is parsed, every parameter is appended as a query pair in
 * insertion order, and then the tag and headers are applied. enqueue runs the shared checks before
 * send, and execute returns the response synchronously.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTSynResponse;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET请求builder：参数加在URL的查询串上。
 */
public class ZTGetBuilder extends ZTHttpRequestBuilder<ZTGetBuilder> {

    @Override
    public void enqueue(ZTAsynCallback callback) {
        ZTAsynCallback cb = prepareCallback(callback);
        if (cb == null) {
            return;
        }
        try {
            // Any throw while building or sending, such as HttpUrl.get rejecting a malformed URL,
            // goes to onNetFailure with a null request instead of reaching the caller.
            send(cb, buildRequest());
        } catch (Throwable t) {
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
            // Wrapping keeps execute's failures to a single checked exception type.
            throw new IOException(e);
        }
        return executeRequest(request);
    }

    private Request buildRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(rebuildUrl(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are already strings because addParams stores String.valueOf, and
                // addQueryParameter percent-encodes them.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue().toString());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        if (tag != null) {
            builder.tag(tag);
        }
        if (headers != null) {
            appendHeaders(builder, headers);
        }
        return builder.get().build();
    }
}
