/*
 * Stand-in for the carrier one-key login SDK (not served by any registry): only the members this project calls.
 * It answers from what it is given and from the device: the number is the device's own line number
 * (TelephonyManager), and the carrier token it hands back carries that number for the backend stand-in's
 * mobile-flash endpoint. No carrier is contacted.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;
    private String number;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx, String appId, final InitListener listener) {
        this.context = ctx.getApplicationContext();
        this.appId = appId;
        final boolean ok = !TextUtils.isEmpty(appId);
        post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(ok ? 1022 : 1023, ok ? "初始化成功" : failure("1023", "appId为空"));
            }
        });
    }

    /** Pre-fetch: the masked number of this device's line, 1022 on success. */
    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        number = deviceNumber();
        final String result;
        final int code;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(number)) {
            code = 1023;
            result = failure("1023", "未获取到本机号码");
        } else {
            code = 1022;
            result = "{\"number\":\"" + number.substring(0, 3) + "****" + number.substring(number.length() - 4)
                    + "\",\"protocolName\":\"运营商认证服务协议\",\"protocolUrl\":\"https://carrier-auth.example/protocol.html\"}";
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(code, result);
            }
        });
    }

    /** The auth step: a carrier token for this device's number, 1000 on success. */
    public void loginAuth(final LoginAuthListener listener) {
        final int code;
        final String result;
        if (TextUtils.isEmpty(number)) {
            code = 1011;
            result = failure("1011", "请先预取号");
        } else {
            String claim = "{\"number\":\"" + number + "\",\"app_id\":\"" + appId + "\",\"time\":" + System.currentTimeMillis() + "}";
            String token = Base64.encodeToString(claim.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
            code = 1000;
            result = "{\"token\":\"" + token + "\"}";
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.getLoginTokenStatus(code, result);
            }
        });
    }

    private String deviceNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String line = tm.getLine1Number();
            if (line == null) {
                return null;
            }
            line = line.replaceAll("[^0-9]", "");
            // a national number: the last 11 digits
            return line.length() >= 11 ? line.substring(line.length() - 11) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    private static String failure(String code, String desc) {
        try {
            return new JSONObject().put("innerCode", code).put("innerDesc", desc).toString();
        } catch (Exception e) {
            return desc;
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
