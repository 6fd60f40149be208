/*
 * Posts events, event files and two lookup requests to the data server, and reads the JSON
 * answers. Form requests go through postForm and file bodies are built directly; both end in
 * execute, which borrows the core's OkHttp client by reflection and turns any non-2xx or non-JSON
 * answer into null. A request counts as accepted only when that JSON has code 0. Only
 * uploadSingleContent moves to another thread; the other methods block their caller.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the data SDK's requests to the data server. The calls are synchronous and run on the data
 * SDK's own threads. They go through the core's OkHttp client (ZTHttpService.getHttpClient(host),
 * reached by reflection), so the core's server list and certificate apply.
 * <p>
 * The URLs are fields so that tests can point them elsewhere.
 */
public class GADCUploader {

    /**
     * These are public and not final, so they can be reassigned at run time, and each request
     * reads the current value.
     */
    public static String EVENT_URL = "https://stat.sdk.vendor-c.example/gadc/event";
    public static String BATCH_URL = "https://stat.sdk.vendor-c.example/gadc/batch";
    public static String LOGIN_SEARCH_URL = "https://stat.sdk.vendor-c.example/gadc/login-search";
    public static String MPAY_RECOMM_URL = "https://stat.sdk.vendor-c.example/gadc/mpay-recomm";

    private static final String CORE_HTTP_SERVICE = "com.quadania.mobileappsdk.http.httpservice.ZTHttpService";
    /**
     * The gzipped file body is sent as raw bytes with this type.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final String MPAY_RESULT_KEY = "mpayrecomm_page_result";

    /**
     * Sends one event (base_data, event_type, extra_data, sign) on the serial worker. When it is
     * not accepted, the event is appended to the event file and goes with the next file upload.
     */
    public static void uploadSingleContent(final Context context, final Map<String, String> value) {
        // The map is captured, not copied, and is read later on the worker, so changes the caller
        // makes after this call can reach the request.
        GADCThreadPool.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    JSONObject json = postForm(EVENT_URL, value);
                    // optInt gives -1 when code is missing, so an answer without code counts as
                    // not sent; a null answer from execute counts the same way.
                    sent = json != null && json.optInt("code", -1) == 0;
                    GADCLog.d("uploadSingleContent " + value.get("event_type") + " -> " + json);
                } catch (Throwable e) {
                    GADCLog.d(e, "uploadSingleContent " + value.get("event_type") + " failed");
                }
                // Network errors, non-2xx statuses and non-zero codes all end here, and the event
                // is kept as its mapS2Json text. If that write fails, the event is lost.
                if (!sent) {
                    try {
                        GADCFile.write(context, GADCMap2Json.mapS2Json(value));
                        GADCLog.i("event " + value.get("event_type") + " kept for the next upload");
                    } catch (IOException e) {
                        GADCLog.e(e, "write new line into file error");
                    }
                }
            }
        });
    }

    /**
     * Sends one gzipped event file. True when the server answered 2xx with code 0.
     */
    public static boolean uploadFile(Context context, byte[] gzipBody) {
        try {
            // Unlike uploadSingleContent, this blocks the calling thread and keeps nothing on
            // failure; the false result leaves the decision to the caller.
            Request request = new Request.Builder()
                    .url(BATCH_URL)
                    .post(RequestBody.create(OCTET_STREAM, gzipBody))
                    .build();
            JSONObject json = execute(request);
            return json != null && json.optInt("code", -1) == 0;
        } catch (Throwable e) {
            GADCLog.d(e, "uploadFile failed");
            return false;
        }
    }

    /**
     * Login search request; the answer is only logged.
     */
    public static void dologinSearch(Context context, Map<String, String> params, String jsonData) {
        try {
            JSONObject json = postForm(LOGIN_SEARCH_URL, params);
            GADCLog.d("dologinSearch -> " + json);
        } catch (Throwable e) {
            GADCLog.d(e, "dologinSearch failed");
        }
    }

    /**
     * Pay recommendation request. On code 0 the answer's data (holding page_type) is stored for
     * the openid in the core's "mpayrecomm_page_result" entry, which the core reads before pay.
     */
    public static void doMpayRecomm(Context context, Map<String, String> params) {
        try {
            JSONObject json = postForm(MPAY_RECOMM_URL, params);
            GADCLog.d("doMpayRecomm -> " + json);
            // Any answer other than code 0 leaves the stored entry untouched.
            if (json == null || json.optInt("code", -1) != 0) {
                return;
            }
            JSONObject data = json.optJSONObject("data");
            String openid = params.get("openid");
            if (data == null || TextUtils.isEmpty(openid)) {
                return;
            }
            JSONObject result;
            // The stored text maps openid to data. An empty or unparsable entry, such as the ""
            // returned when the core is unreachable, starts a new object.
            try {
                result = new JSONObject(GADCPreferences.getZTSharedPrefs(context, MPAY_RESULT_KEY));
            } catch (Throwable e) {
                result = new JSONObject();
            }
            // put replaces an earlier result for the same openid and keeps the results of other
            // openids.
            result.put(openid, data);
            GADCPreferences.setZTSharedPrefs(context, MPAY_RESULT_KEY, result.toString());
        } catch (Throwable e) {
            GADCLog.d(e, "doMpayRecomm failed");
        }
    }

    private static JSONObject postForm(String url, Map<String, String> params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null keys and values are left out, matching GADCMd5.sign, which skips null
                // values too.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        return execute(request);
    }

    /**
     * The JSON answer of a 2xx response; null for any other status or a body that is not JSON.
     * Throws on network failure.
     */
    private static JSONObject execute(Request request) throws Exception {
        Response response = getHttpClient(request.url()).newCall(request).execute();
        try {
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            if (!response.isSuccessful()) {
                GADCLog.i(request.url().encodedPath() + " HTTP " + response.code());
                return null;
            }
            try {
                return new JSONObject(text);
            } catch (Throwable e) {
                GADCLog.i(request.url().encodedPath() + " not JSON: " + text);
                return null;
            }
        } finally {
            // Closing in finally releases the connection on every path, including a JSON parse
            // failure.
            response.close();
        }
    }

    private static OkHttpClient getHttpClient(HttpUrl url) throws Exception {
        // The request host is passed to the core's getHttpClient. A missing class or method, or a
        // result that is not an OkHttpClient, throws here and is caught by the public callers.
        return (OkHttpClient) Class.forName(CORE_HTTP_SERVICE)
                .getMethod("getHttpClient", String.class)
                .invoke(null, url.host());
    }
}
