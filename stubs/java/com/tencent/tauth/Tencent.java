/*
 * Stand-in for the QQ sign-in SDK (not served by any registry): only what the QQ share platform calls.
 * No QQ app or server is contacted. A login authorizes this device for the app id it is given: the openid is
 * made from the app id and the device, the access token is new for each login. A share succeeds when it carries
 * something to share. Answers arrive on the main thread, through the listener. A test's own call
 * (cancelNext / failNext) makes the next login or share end as cancelled by the user or failed.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

public class Tencent {
    /**
     * A fixed label here, not a release number of the QQ SDK.
     */
    public static final String SDK_VERSION = "stand-in 1.0";

    private static boolean cancelNext;
    private static UiError failNext;

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** The next login or share ends with onCancel. */
    public static synchronized void cancelNext() {
        cancelNext = true;
    }

    /** The next login or share ends with onError(code, message). */
    public static synchronized void failNext(int code, String message) {
        failNext = new UiError(code, message);
    }

    /**
     * Activity and scope are ignored and no user step happens, while the QQ SDK opens the QQ app
     * or a web page to ask for the permissions named in scope.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        if (answerAsTold(listener)) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            post(listener, new UiError(-5, "appid为空"), null);
            return;
        }
        JSONObject result = new JSONObject();
        try {
            openId = hex(appId + "|" + device()).toUpperCase(Locale.ROOT);
            byte[] token = new byte[16];
            new SecureRandom().nextBytes(token);
            accessToken = String.format("%032X", new BigInteger(1, token));
            result.put("ret", 0).put("openid", openId).put("access_token", accessToken)
                    .put("expires_in", 7776000);
        } catch (Exception e) {
            post(listener, new UiError(-6, String.valueOf(e)), null);
            return;
        }
        post(listener, null, result);
    }

    /**
     * The activity is ignored and no QQ screen opens, unlike the QQ SDK, which hands the share to
     * the QQ app.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (answerAsTold(listener)) {
            return;
        }
        if (params == null || (TextUtils.isEmpty(params.getString("title"))
                && TextUtils.isEmpty(params.getString("imageLocalUrl")))) {
            post(listener, new UiError(-6, "分享内容为空"), null);
            return;
        }
        try {
            post(listener, null, new JSONObject().put("ret", 0));
        } catch (Exception e) {
            post(listener, new UiError(-6, String.valueOf(e)), null);
        }
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
    }

    private static boolean answerAsTold(final IUiListener listener) {
        final boolean cancel;
        final UiError error;
        synchronized (Tencent.class) {
            cancel = cancelNext;
            error = failNext;
            cancelNext = false;
            failNext = null;
        }
        if (cancel) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
            return true;
        }
        if (error != null) {
            post(listener, error, null);
            return true;
        }
        return false;
    }

    private static void post(final IUiListener listener, final UiError error, final Object result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onComplete(result);
                }
            }
        });
    }

    private String device() {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignored) {
            // no settings provider
        }
        return TextUtils.isEmpty(id) ? Build.FINGERPRINT : id;
    }

    private static String hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
