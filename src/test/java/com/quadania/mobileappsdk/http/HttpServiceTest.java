/*
 * Sends requests built from ZTHttpService's get, post and download builders to the local test
 * server and checks what reaches the callback for each outcome. Every request goes through send.
 * It enqueues the request with a Got recorder, waits until onFinish has run and then asserts that
 * onSuccess or onNetFailure ran on the main looper. The @Before step runs before each test: it
 * initialises the shared HTTP client and loads the server's server list into the ZTDomainSwitch
 * singleton. Tests then read the server's request log to see what was actually sent.
 */
package com.quadania.mobileappsdk.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.quadania.backend.Recorded;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.http.httpservice.ZTDomainSwitch;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.https.ZTCerDownload;
import com.quadania.mobileappsdk.http.httpservice.request.ZTHttpRequestBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2: ZTHttpService's status and failure paths against the loopback stand-in. */
public class HttpServiceTest extends SdkTestBase {
    /**
     * Base of every URL under test; the server records this host on each request it receives, as
     * the r.host check shows.
     */
    private static final String APIS = "https://apis.sdk.vendor-c.example";
    private final Context app = RuntimeEnvironment.getApplication();

    /** Records what reached the callback, and whether it ran on the main thread. */
    static class Got extends ZTDefaultAsynCallback<ZTHttpBaseBean> {
        /**
         * Returned from onInterceptResponse. The download case shows that when this is true for a
         * 2xx reply, onSuccess receives no bean.
         */
        final boolean intercept;
        ZTHttpBaseBean bean;
        Throwable failure;
        boolean intercepted;
        boolean finished;
        /**
         * Starts true and is ANDed on every success or failure call, so a single call off the main
         * looper leaves it false for good.
         */
        boolean onMain = true;

        Got(boolean intercept) {
            this.intercept = intercept;
        }

        @Override
        public boolean onInterceptResponse(Call call, Response response) {
            intercepted = true;
            return intercept;
        }

        @Override
        public void onSuccess(ZTHttpBaseBean b) {
            bean = b;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onNetFailure(Throwable t) {
            failure = t;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFinish(Request request, boolean isSuccess) {
            // send polls this flag, and this is the only place it is set.
            finished = true;
        }
    }

    /**
     * Blocks the test until the request is finished, then fails the test if any result callback
     * ran off the main looper.
     */
    private static Got send(ZTHttpRequestBuilder<?> builder, boolean intercept) throws Exception {
        final Got got = new Got(intercept);
        builder.enqueue(got);
        waitFor(() -> got.finished);
        assertTrue(got.onMain);
        return got;
    }

    @Before
    public void client() throws Exception {
        // Runs before every test, so each test starts from a client set up for the Robolectric
        // application.
        ZTHttpService.initZtHttpClient(null, RuntimeEnvironment.getApplication());
        // Loads the server's own server list into the domain-switch singleton before any request
        // is built.
        ZTDomainSwitch.getInstance().setServerList(new JSONObject(server.serverListJson()));
    }

    @Test
    public void everyStatusWithABodyReachesOnSuccess() throws Exception {
        // A GET with a query parameter and a header whose JSON value holds non-ASCII text.
        Got ok = send(ZTHttpService.get().url(APIS + "/sdk-plugins/game/startup").addParams("game_id", "5001")
                .addHeader("X-CLIENT-INFO", "{\"device_type\":\"小米\"}"), false);
        assertEquals(200, ok.bean.errorCode);
        assertEquals(0, new JSONObject(ok.bean.rawResponse).getInt("code"));
        assertTrue(ok.bean.rawHeaders.get("Content-Type").startsWith("application/json"));
        Recorded r = server.requests("/sdk-plugins/game/startup").get(0);
        assertEquals("apis.sdk.vendor-c.example", r.host);
        assertEquals("5001", r.param("game_id"));
        // The header arrives with its non-ASCII characters percent-encoded as UTF-8 bytes: each of
        // the two characters becomes three %XX groups.
        assertEquals("{\"device_type\":\"%E5%B0%8F%E7%B1%B3\"}", r.header("X-CLIENT-INFO"));

        // intercept=true here proves the hook is skipped for a 404. The body still reaches
        // onSuccess, with errorCode 404 and the raw JSON error.
        Got missing = send(ZTHttpService.post().url(APIS + "/no/such/path").addParams("name", "玩家"), true);
        assertFalse("intercept only for 2xx", missing.intercepted);
        assertEquals(404, missing.bean.errorCode);
        assertEquals("{\"detail\":\"Not Found\"}", missing.bean.rawResponse);
        assertEquals("玩家", server.requests("/no/such/path").get(0).param("name"));

        // A 2xx download with intercept=true: the callback claims the response, so onSuccess gets
        // no bean.
        Got taken = send(ZTHttpService.download().url(APIS + "/sdk-plugins/server_sdk_example_com.cer"), true);
        assertTrue(taken.intercepted);
        assertNull(taken.bean);
    }

    @Test
    public void failuresReachOnNetFailure() throws Exception {
        // An empty URL ends in onNetFailure, not in a thrown exception.
        assertTrue(send(ZTHttpService.get().url(""), false).failure != null);
        // Port 1 on loopback has no listener here, so the connect fails and onNetFailure is
        // called.
        assertTrue(send(ZTHttpService.post().url("http://127.0.0.1:1/"), false).failure != null);
        // a certificate file that does not parse is ignored: the stand-in is no longer trusted
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), ZTCerDownload.cerFileName))) {
            out.write("<html>404</html>".getBytes("UTF-8"));
        }
        assertTrue(send(ZTHttpService.get().url(APIS + "/sdk-plugins/game/startup"), false).failure != null);
        // With no active network the call fails locally. The request count is the same before and
        // after, so nothing reached the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int before = server.requests().size();
        assertTrue(send(ZTHttpService.post().url(APIS + "/sdk-plugins/game/startup"), false).failure != null);
        assertEquals(before, server.requests().size());
    }
}
