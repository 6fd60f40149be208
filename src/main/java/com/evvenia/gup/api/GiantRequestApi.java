/*
 * Sends account-authorization requests to the login server and turns the replies into messages for
 * the SDK. A public entry (authLogin or realNameAuth) builds a NetCallback and passes it to a
 * private request method, which posts the auth code in a header. A 200 reply goes to authSuccess,
 * which parses and saves the account. It then either answers straight from the reply's
 * channel_info or chains a second, GET request through convertAccountLogin. The public entry's
 * callback decides which message, if any, reaches ZTLibGiant, and two static helpers map failures
 * to error strings.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.net.ResponseCallback;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiantRequestApi {

    /**
     * Set once by the constructor and used later from async callbacks: for string resources and
     * the confirm dialog, for the device udid and for saving the login account.
     */
    private Context context;
    public GiantRequestApi(Context context) {
        this.context = context;
    }

    /**
     * Posts the code to the re-authorization URL; only a success reaches the SDK, as a
     * QUADANIA_REALNAME_AUTH message with errcode forced to 0. Failures produce no message because
     * both other callbacks are empty, and reAuthLogin never calls onCheckSupport.
     */
    public void realNameAuth(String auth) {
        reAuthLogin(auth, new NetCallback() {
            @Override
            public void onSuccess(JSONObject account) {
                try {
                    // The shared context is cast to Activity; if it is not one, the
                    // ClassCastException is caught below and no message is sent.
                    ZTMessage msg = GiantConvert.getZTMessage((Activity) IZTLibBase.getInstance().getContext(), account);
                    if (null != msg) {
                        msg.errcode = 0;
                        ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_REALNAME_AUTH, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onCheckSupport(int code, String msg) {

            }
        });
    }

    /**
     * Sends at most one QUADANIA_OFFLINE_LOGIN message per attempt. It is the converted account
     * when the reply's "code" is 0, and an errcode -1 message on every other success or failure
     * path. A 412 instead shows a dialog and sends no login message.
     */
    public void authLogin(String auth) {
        authLogin(auth, new NetCallback() {
            @Override
            public void onSuccess(JSONObject account) {
                try {
                    // Defaults to -1 so a reply without a "code" field counts as a failure and
                    // falls through to the errcode -1 message below.
                    int code = -1;
                    if (account.has("code")) {
                        code = account.getInt("code");
                    }
                    if (0 == code) {
                        ZTMessage msg = GiantConvert.getZTMessage((Activity) IZTLibBase.getInstance().getContext(), account);
                        if (null != msg) {
                            ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_OFFLINE_LOGIN, msg);
                            // Returning here keeps the fall-through failure message from also
                            // being sent after a successful conversion; a null msg does fall
                            // through.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 登录失败
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_OFFLINE_LOGIN, msg);
            }

            @Override
            public void onFailure() {
                // 登录失败
                ZTMessage msg = new ZTMessage();
                msg.errcode = -1;
                ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_OFFLINE_LOGIN, msg);
            }

            @Override
            public void onCheckSupport(int code, String msg) {
                // Uses the server's text, or a localized fallback string resource when it is
                // empty. The dialog's click handler does nothing, so the dialog only informs. Any
                // exception while building or showing it is printed and swallowed.
                try {
                    if (TextUtils.isEmpty(msg)) {
                        msg = context.getString(ResourceUtil.getStringId(context, "evvenia_gup_check_support_tips"));
                    }
                    ConfirmDialog confirmDialog = new ConfirmDialog(context, msg);
                    confirmDialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    confirmDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts type "auth", the platform as channel_id, the optional ad_id and the channel_login
     * flag; GiantRequest.requestHeader carries the auth code. A 200 goes to authSuccess. Other
     * success codes, failures and network errors become onFailure, except 412, which becomes
     * onCheckSupport.
     */
    private void authLogin(String auth, final NetCallback mNetCallback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", "auth");
        // Concatenating with an empty string yields a String whatever getPlatform returns.
        String channel_id = "" + IZTLibBase.getInstance().getPlatform();
        map.put("channel_id", channel_id);

        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id", ad_id);
        }
        // 是否只是渠道登陆
        map.put("channel_login", GiantRequest.CHANNEL_LOGIN);

        ZTHttpService
                .post()
                .url(GiantConsts.Url.REQ_URL_POST_AUTH)
                .addParams(map)
                .addHeader(GiantRequest.requestHeader(auth))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, JSONObject jsonObject, String mAuth) {
                        if (HttpURLConnection.HTTP_OK == code) {
                            // Prefers the auth value returned with the response and falls back to
                            // the one that was sent, so the saved account always carries a code
                            // when one was supplied.
                            if (TextUtils.isEmpty(mAuth)) {
                                authSuccess(context, jsonObject, auth, mNetCallback);
                            } else {
                                authSuccess(context, jsonObject, mAuth, mNetCallback);
                            }
                            return;
                        } else if (null != mNetCallback) {
                            mNetCallback.onFailure();
                        }

                    }

                    @Override
                    public void onFailure(int code, String string) {
                        if (null != mNetCallback) {
                            // 412 is the only status routed to onCheckSupport; every other failure
                            // becomes a plain onFailure.
                            if (412 == code) {
                                mNetCallback.onCheckSupport(code, string);
                            } else {
                                mNetCallback.onFailure();
                            }
                        }
                    }

                    // a 401 with detail and extra (expired auth code) arrives here
                    @Override
                    public void onFailure(int code, String string, JSONObject extra) {
                        // Drops extra and reuses the two-argument routing, so this case ends in
                        // onFailure unless the code is 412.
                        onFailure(code, string);
                    }

                    @Override
                    public void onNetErrorResponse(Throwable throwable) {
                        if (null != mNetCallback) {
                            mNetCallback.onFailure();
                        }
                    }
                });
    }

    /**
     * The reply must hold an "account" object; without it, or on any parse error, the catch
     * reports onFailure. The account is saved before branching. With channel_info, that object
     * alone goes to onSuccess. Otherwise the account's uid and token are sent as openid and token
     * to convertAccountLogin, whose reply is reported instead.
     */
    private void authSuccess(Context context, JSONObject jsonObject, String mAuth, NetCallback mNetCallback) {
        try {
            Gson gson = new Gson();
            // jsonObject.get throws a JSONException when "account" is absent, which lands in the
            // catch below.
            AccountBean account = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            // optString turns a missing "token" into an empty string rather than throwing.
            account.setToken(jsonObject.optString("token"));
            account.setAuthCode(mAuth);
            // 保存登录信息
            GiantUtil.saveLoginAccountInfo(context, account);

            // 是否已有渠道平台返回的信息
            if (jsonObject.has("channel_info")) {
                account.setChannel_info(jsonObject.getJSONObject("channel_info"));
                if (null != mNetCallback) {
                    mNetCallback.onSuccess(jsonObject.getJSONObject("channel_info"));
                }
            } else {
                // 没有
                HashMap<String, Object> extraMap = new HashMap<>();
                extraMap.put("openid", account.getUid());
                extraMap.put("token", account.getToken());
                convertAccountLogin(extraMap, mNetCallback);
            }
        } catch (Exception e) {
            if (null != mNetCallback) {
                mNetCallback.onFailure();
            }
        }
    }

    /**
     * Sends the same parameters as authLogin but to the re-authorization URL. Its routing is
     * simpler: every non-200 code, failure or network error, including 412, becomes onFailure.
     * There is no three-argument onFailure override.
     */
    private void reAuthLogin(String auth, final NetCallback mNetCallback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", "auth");
        String channel_id = "" + IZTLibBase.getInstance().getPlatform();
        map.put("channel_id", channel_id);

        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id", ad_id);
        }
        // 是否只是渠道登陆
        map.put("channel_login", GiantRequest.CHANNEL_LOGIN);

        ZTHttpService
                .post()
                .url(GiantConsts.Url.REQ_URL_POST_REAUTH)
                .addParams(map)
                .addHeader(GiantRequest.requestHeader(auth))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, JSONObject jsonObject, String mAuth) {
                        if (HttpURLConnection.HTTP_OK == code) {
                            // Unlike authLogin, the returned auth value is passed as-is, with no
                            // fallback to the code that was sent.
                            authSuccess(context, jsonObject, mAuth, mNetCallback);
                            return;
                        } else if (null != mNetCallback) {
                            mNetCallback.onFailure();
                        }

                    }

                    @Override
                    public void onFailure(int code, String string) {
                        if (null != mNetCallback) {
                            mNetCallback.onFailure();
                        }
                    }

                    @Override
                    public void onNetErrorResponse(Throwable throwable) {
                        if (null != mNetCallback) {
                            mNetCallback.onFailure();
                        }
                    }
                });
    }


    /**
     * Issues a GET to the channel-login URL with platform, game and device fields, optional
     * adapter, ad and promoter ids, then the extras. The header comes from
     * requestConvertHeader(null), so no auth code is attached. A 200 hands the whole reply to
     * onSuccess, where authLogin checks its "code"; anything else becomes onFailure.
     */
    private void convertAccountLogin(HashMap<String, Object> extra, final NetCallback mNetCallback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("channel_id", "" + IZTLibBase.getInstance().getPlatform());
        map.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        // A fixed comma-separated list of two verification methods.
        map.put("verify_type", "offline_sign,http_token");
        map.put("os_type", "android");
        map.put("device_type",
                ZTDeviceInfo.getInstance().getDeviceModel());
        map.put("device_udid",
                ZTDeviceUtil.getDeviceUdid(context));

        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            map.put("adapter", IZTLibBase.getInstance().getAdapter());
        }

        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(ad_id)) {
            map.put("ad_id", ad_id);
        }
        // init runs before getPromoterId on every call; promoter_id is added only when the result
        // is non-empty.
        ZTPromoterUtils.init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        if(!TextUtils.isEmpty(promoterId)){
            map.put("promoter_id", promoterId);
        }
        // 扩展
        if (null != extra && extra.size() > 0) {
            // Extras are written after the fixed fields, so an extra key such as "channel_id"
            // overwrites the value set above. Each value is stringified and skipped only when that
            // string is empty.
            for (String key : extra.keySet()) {
                if (!TextUtils.isEmpty("" + extra.get(key))) {
                    map.put(key, "" + extra.get(key));
                }
            }
        }
        ZTHttpService
                .get()
                .url(GiantConsts.Url.GIANT_URL_CHANNEL_LOGIN)
                .addParams(map)
                .addHeader(GiantRequest.requestConvertHeader(null))
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, JSONObject jsonObject, String mAuth) {
                        if (HttpURLConnection.HTTP_OK == code) {
                            if (null != mNetCallback) {
                                mNetCallback.onSuccess(jsonObject);
                            }
                            return;
                        } else if (null != mNetCallback) {
                            mNetCallback.onFailure();
                        }

                    }

                    @Override
                    public void onFailure(int code, String string) {
                        if (null != mNetCallback) {
                            mNetCallback.onFailure();
                        }
                    }

                    @Override
                    public void onNetErrorResponse(Throwable throwable) {
                        if (null != mNetCallback) {
                            mNetCallback.onFailure();
                        }
                    }
                });
    }

    /**
     * Returns the ZTException constant of the first matching instanceof test. The order matters:
     * SocketTimeoutException, ConnectException and UnknownHostException are IOException
     * subclasses, and ConnectException extends SocketException. They must be tested before the
     * broader types. Null or unmatched throwables give the RuntimeException constant, and the
     * empty catch guarantees a return value.
     */
    public static String getNetError(Throwable throwable) {
        String msg = ZTException.RuntimeException;
        try {
            if (null != throwable) {
                if (throwable instanceof java.net.SocketTimeoutException) {
                    msg = ZTException.SocketTimeoutException;
                } else if (throwable instanceof java.net.ConnectException) {
                    msg = ZTException.ConnectException;
                } else if (throwable instanceof java.net.SocketException) {
                    msg = ZTException.SocketException;
                } else if (throwable instanceof java.net.UnknownHostException) {
                    msg = ZTException.UnknownHostException;
                } else if (throwable instanceof java.io.IOException) {
                    msg = ZTException.IOException;
                } else if (throwable instanceof NullPointerException) {
                    msg = ZTException.NullPointerException;
                } else if (throwable instanceof ClassCastException) {
                    msg = ZTException.ClassCastException;
                } else if (throwable instanceof IllegalArgumentException) {
                    msg = ZTException.IllegalArgumentException;
                } else if (throwable instanceof SecurityException) {
                    msg = ZTException.SecurityException;
                } else if (throwable instanceof UnsupportedOperationException) {
                    msg = ZTException.UnsupportedOperationException;
                } else {
                    msg = ZTException.RuntimeException;
                }
            } else {
                msg = ZTException.RuntimeException;
            }
        } catch (Throwable e) {
        }
        return msg;
    }

    /**
     * Appends a fixed code in parentheses to ZTException.getExceptionStr(); if that call throws,
     * the RuntimeException constant is returned instead.
     */
    public static String getVerificationError() {
        String msg = ZTException.RuntimeException;
        try {
            msg = ZTException.getExceptionStr() + "(200014)";
        } catch (Throwable e) {
        }
        return msg;
    }

    /**
     * CALLBACK
     *
     *
     */
    public interface NetCallback {

        /**
         * Receives either the reply's channel_info object or the whole channel-login reply,
         * depending on which branch authSuccess took.
         */
        public void onSuccess(JSONObject jsonObject);

        public void onFailure();

        /**
         * Invoked only for an HTTP 412 from the authorization request; the re-authorization and
         * channel-login requests never call it.
         */
        public void onCheckSupport(int code, String msg);
    }
}
