/*
 * Wraps another request body so that each chunk OkHttp writes through a counting sink reports
 * bytes so far and the total to onProgress. Type and length come straight from the wrapped body.
 */
package com.quadania.mobileappsdk.http.httpservice.progress;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 包装请求体，写出时通过回调的onProgress通知上传进度（在写出的网络线程调用）。
 */
public class ZTWrapProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final ZTAsynCallback callback;

    public ZTWrapProgressRequestBody(RequestBody delegate, ZTAsynCallback callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // If the wrapped body reports -1 (unknown length), written never equals total and done is
        // never true.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // E.g. a 10000-byte body written as 8192 and then 1808 bytes reports (8192, 10000,
                // false) and then (10000, 10000, true).
                written += byteCount;
                if (callback != null) {
                    callback.onProgress(written, total, written == total);
                }
            }
        });
        delegate.writeTo(counting);
        // The flush pushes bytes still held in the intermediate buffer to the real sink; without
        // it the tail and the final progress call could be lost.
        counting.flush();
    }
}
