/*
 * Sends the version-4 login and order-creation requests and turns their responses into SDK
 * messages. The public convertAccount builds device, channel, promoter and caller fields into
 * RequestParams and may show the loading dialog; its private overload posts them to the login URL
 * and, on code 0, stores openid, token, entity and sign into the shared user info and reports
 * login. The public payQuadaNia builds order fields plus a time-stamped MD5 signature, runs an
 * optional reflective PreOrder hook, then hands off to the private overload, which posts to the
 * order URL and reports through sendMessage and ZTPayIntf. Both flows share one loading dialog
 * held in mProgress.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;
import com.quadania.mobileappsdk.sdk.view.LoadingDialog;
import com.quadania.mobileappsdk.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class QuadaNia4 implements QuadaNiaListener {

    /**
     * The single loading dialog shared by login and payment; showLoading creates it lazily on the
     * UI thread and hideLoading sets it back to null, so the next showLoading builds a new dialog
     * for whichever activity it is given.
     */
    private LoadingDialog mProgress;

    @Override
    public int getCurrentVersion() {
        // Reports 4 as the flow version of this listener; the URLs below come from the matching V4
        // config constants.
        return 4;
    }

    @Override
    public String getPayUrl() {
        // The order endpoint is the V4 create-order base with "/service/create" appended; the
        // private payQuadaNia posts to it and also logs it together with the query string.
        return ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/service/create";
    }

    @Override
    public String getConvertUrl() {
        // The login endpoint is the V4 login base with "/service/v2/login" appended.
        return ZTConsts.Config.CONFIG_V4_LOGIN_URL + "/service/v2/login";
    }

    @Override
    public void convertAccount(final Activity mActivity, final IZTLibBase ztBase, final HashMap<String, Object> extraMap,
                               final HashMap<String, Boolean> controlSuccessMap, final ZTConvertSimple listener) {
        ZTGiantCommonUtils.ZTLog.d("convertAccount", "开始登陆。。。");
        final RequestParams params = new RequestParams();
        // adapter is sent only when the base instance has a non-empty one, so the field is absent
        // rather than empty.
        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            params.put("adapter", IZTLibBase.getInstance().getAdapter());
        }
        // Appending "" turns the platform value into the string form the parameter needs.
        params.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        // token类型
        params.put("verify_type", "offline_sign,http_token");
        params.put("os_type", "android");
        params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        params.put("device_udid", ZTDeviceUtil.getDeviceUdid(mActivity));
        params.put("os_version", ZTDeviceUtil.getOsVersion());
        params.put("sdk_version", IZTLibBase.getInstance().getFrameworkVersion());
        // ad_id is added further down only when it is non-null, so an empty configured value is
        // still sent as an empty field.
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");

        // Catching Throwable means any promoter failure, including an Error, only drops
        // promoter_id and the login still goes ahead.
        try {
            ZTPromoterUtils.init();
            String promoterId = ZTPromoterUtils.getPromoterId();
            if (!TextUtils.isEmpty(promoterId)) {
                params.put("promoter_id", promoterId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (ad_id != null) {
            params.put("ad_id", ad_id);
        }
        // Caller extras are put after the fixed fields. An entry is skipped when its value is null
        // or its string form is empty, e.g. {"a": null, "b": "", "c": 5} adds only c = "5".
        if (extraMap != null && extraMap.size() > 0) {
            for (String key : extraMap.keySet()) {
                if (extraMap.get(key) != null && !TextUtils.isEmpty(extraMap.get(key) + "")) {
                    params.put(key, extraMap.get(key) + "");
                }
            }
        }

        ZTGiantCommonUtils.ZTLog.d("convertAccount", "请求参数：" + params.toString());

        // The dialog is shown only when a control map is given and lacks the "isVisiableProgress"
        // key; a null map shows nothing, and the key suppresses the dialog whatever Boolean it
        // holds.
        if (controlSuccessMap != null && !controlSuccessMap.containsKey("isVisiableProgress")) {
            try {
                // Logs the calling thread only; showLoading posts its work to the UI thread, so it
                // may be called from any thread.
                ZTGiantCommonUtils.ZTLog.d("convertAccount ", " mProgress 是否在主线程： " + (Thread.currentThread() ==  Looper.getMainLooper().getThread()));

                showLoading(mActivity);

                ZTGiantCommonUtils.ZTLog.d("convertAccount ", " mProgress success ");
            } catch (Exception e) {
                ZTGiantCommonUtils.ZTLog.d("convertAccount ", " mProgress exception");
            }
        }
        // Hands the built params to the private overload that actually sends the request.
        convertAccount(mActivity, ztBase, extraMap, controlSuccessMap, listener, params);
    }

    /**
     * Sends the prepared login params and interprets the response. Every callback path dismisses
     * the loading dialog before doing anything else, and the listener is told the outcome through
     * onSuccess(sdk), onSuccess(code) or onFailure.
     */
    private void convertAccount(final Activity mActivity, final IZTLibBase ztBase, final HashMap<String, Object> extraMap,
                                final HashMap<String, Boolean> controlSuccessMap, final ZTConvertSimple listener,
                                RequestParams params) {
        String url = getConvertUrl();
        ZTGiantCommonUtils.ZTLog.d("convertAccount", "url: " + url);
        Map<String, Object> headerMap = new HashMap<String, Object>();
        // The Host header is set explicitly to the configured V4 login host on every request.
        headerMap.put("Host", ZTConsts.Config.CONFIG_V4_LOGIN_HOST);
        // If client info cannot be built, the failure is only logged and the request is sent
        // without X-CLIENT-INFO.
        try {
            headerMap.put("X-CLIENT-INFO", ZTDeviceUtil.getClientInfo());
        } catch (Throwable e1) {
            Log.e("giant", "convertAccount：" + e1.getMessage());
        }
        ZTHttpService.get().url(url)
                .addParams(params)
                .addHeader(headerMap)
                .enqueue(new ZTDefaultAsynCallback() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                        super.onSuccess(ztHttpBaseBean);
                        String content = ztHttpBaseBean.rawResponse;
                        int statusCode = ztHttpBaseBean.errorCode;
                        // Status 412 is treated as an unsupported client: the message defaults to
                        // a string resource, is replaced by the body's "detail" when the body is
                        // JSON with that key, is wrapped with the status code by
                        // ZTException.ServerFail and shown in a confirm dialog. The listener is
                        // not called on this path.
                        if (statusCode == 412) {
                            dismiss(mActivity);
                            String unSupportContent = ResourceUtil.getStringForResName(mActivity, "evvenia_base_check_support_tips");
                            try {
                                if (!TextUtils.isEmpty(content)) {
                                    JSONObject object = new JSONObject(content);
                                    if (object.has("detail")) {
                                        unSupportContent = object.getString("detail");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A body that is not valid JSON leaves the resource text in place,
                            // because the JSONException is caught just above.
                            unSupportContent = ZTException.ServerFail(unSupportContent, statusCode);
                            showSupportDialog(mActivity, unSupportContent);
                        } else {
                            dismiss(mActivity);
                            try {
                                ZTGiantCommonUtils.ZTLog.i("convertAccount", "网络返回数据：" + content);
                                JSONObject jsonObject = new JSONObject(content);
                                // code defaults to -1, so a body without "code" goes to the
                                // failure branch and the listener receives onSuccess(-1, ztBase).
                                int code = -1;
                                if (jsonObject.has("code")) {
                                    code = jsonObject.getInt("code");
                                }
                                if (code == 0) {
                                    // The full response is handed to the anti-addiction API before
                                    // it is parsed into a ZTSDK.
                                    GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(jsonObject);
                                    ZTSDK sdk = ParseJson.parseJson4(jsonObject);

                                    // openid and token go into the shared user info, where later
                                    // calls in the SDK can read them.
                                    IZTLibBase.getUserInfo().set("accid", sdk.openid);
                                    IZTLibBase.getUserInfo().set("token", sdk.token);
                                    // The account is saved to shared preferences unless the
                                    // control map is non-null and has an "account" key.
                                    if (controlSuccessMap == null || !controlSuccessMap.containsKey("account")) {
                                        ZTGiantCommonUtils.ZTLog.d("convertAccount", "convertAccount accout put value...");
                                        ZTSharedPrefs.putPair(mActivity, "account", sdk.account);
                                    }

                                    // errcode 0 marks success; the message's account field is a
                                    // fixed literal rather than sdk.account.
                                    final ZTMessage msg = new ZTMessage();
                                    msg.errcode = 0;
                                    msg.put("action", "login");
                                    msg.put("channel", IZTLibBase.getInstance().getPlatform());
                                    msg.put("accid", sdk.openid);
                                    msg.put("account", "默认账号");
                                    msg.put("token", sdk.token);

                                    // entity is stored as a JSON string in user info; payQuadaNia
                                    // later parses it back to read account_type.
                                    if (jsonObject.has("entity")) {
                                        JSONObject entity = jsonObject.getJSONObject("entity");
                                        IZTLibBase.getUserInfo().set("entity", entity.toString());
                                        msg.put("entity", entity);
                                    }
                                    if (jsonObject.has("sign")) {
                                        String sign = jsonObject.getString("sign");
                                        IZTLibBase.getUserInfo().set("sign", sign);
                                        msg.put("sign", sign);
                                    }
                                    if (jsonObject.has("extra_data")){
                                        JSONObject extra_data = jsonObject.getJSONObject("extra_data");
                                        msg.put("extra_data", extra_data);
                                    }
                                    // gaplaySign is copied only when the switch is exactly "1" and
                                    // the response contains the key; viewName is then set to the
                                    // parsed account.
                                    String gaplaySignSwitch = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
                                    if (!TextUtils.isEmpty(gaplaySignSwitch) && gaplaySignSwitch.equals("1")) {
                                        if (jsonObject.has("gaplaySign")) {
                                            String gaplaySign = jsonObject.optString("gaplaySign");
                                            IZTLibBase.getUserInfo().set("gaplaySign", gaplaySign);
                                            msg.put("gaplaySign", gaplaySign);
                                            msg.put("viewName", sdk.account);
                                        }
                                    }

                                    // A failure to read the device model is ignored, leaving
                                    // mobile_type out of the message.
                                    try {
                                        msg.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
                                    } catch (Exception e) {
                                    }
                                    msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
                                    msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
                                    msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());


                                    // Without a "send_message" key the listener runs first and
                                    // then ztBase broadcasts the login message; with the key the
                                    // message is only attached to sdk.message, so sending it is
                                    // left to the listener.
                                    if (controlSuccessMap == null || !controlSuccessMap.containsKey("send_message")) {
                                        if (listener != null) {
                                            listener.onSuccess(sdk, ztBase);
                                        }
                                        ztBase.sendMessage(ZTConsts.QUADANIA_LOGIN, msg);
                                    } else {
                                        sdk.message = msg;
                                        if (listener != null) {
                                            listener.onSuccess(sdk, ztBase);
                                        }
                                    }
                                    // The account binding runs on both branches, after the
                                    // listener has been called.
                                    ZTBaseUtils.bindAccount(sdk.openid);
                                    ZTGiantCommonUtils.ZTLog.d("convertAccount", "登陆成功，发送ZTGAME_LOGIN成功信息 ");
                                } else {
                                    // A non-zero code goes to the integer onSuccess overload, and
                                    // no login message is sent.
                                    if (listener != null) {
                                        listener.onSuccess(code, ztBase);
                                    }
                                    ZTGiantCommonUtils.ZTLog.e("convertAccount", "登陆失败，发送ZTGAME_LOGIN失败信息： " + jsonObject.toString());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ZTGiantCommonUtils.ZTLog.e("convertAccount", "登陆异常： " + e.getMessage());
                                if (listener != null) {
                                    listener.onFailure(e, e.getMessage(), ztBase);
                                }
                            }
                        }
                    }

                    @Override
                    public void onServerFailure(int errorCode, String errorMessage) {
                        // A server-side failure is passed to the listener as a new Throwable built
                        // from the server's message.
                        super.onServerFailure(errorCode, errorMessage);
                        dismiss(mActivity);
                        if (listener != null) {
                            listener.onFailure(new Throwable(errorMessage), errorMessage, ztBase);
                        }
                        ZTGiantCommonUtils.ZTLog.e("convertAccount", "登陆失败");

                    }

                    @Override
                    public void onNetFailure(Throwable e) {
                        super.onNetFailure(e);
                        dismiss(mActivity);
                        if (listener != null) {
                            listener.onFailure(e, e.getMessage(), ztBase);
                        }
                    }
                });
    }


    /**
     * Builds the order request from payInfo, which must be non-null because it is dereferenced
     * right away, then signs it, runs the optional PreOrder hook and calls payStart before
     * sending.
     */
    @Override
    public void payQuadaNia(final Activity mActivity, final ZTPayInfo payInfo, final IZTLibBase libBase, final ZTPayIntf payIntf) {

        final RequestParams params = new RequestParams();

        params.put("adapter", payInfo.getAdapter());
        params.put("channel_id", payInfo.getChannelId());
        params.put("openid", payInfo.getOpenid());
        params.put("os_type", "android");
        params.put("server_name", payInfo.getServerName());
        params.put("character", payInfo.getCharName());
        // A null or empty order type is sent as an empty string, so the field is always present.
        params.put("order_type", TextUtils.isEmpty(payInfo.getOrderType()) ? "" : payInfo.getOrderType());
        if (payInfo.getToken() != null) {
            params.put("vendor_access_token", payInfo.getToken());
        }

        // vendor_params is sent only when the configured payment method is "0". page_type defaults
        // to "2" and is taken from the Mpayrecomm JSON when present, e.g. {"page_type":"1"} gives
        // vendor_params {"page_type":"1"}, while unparsable JSON keeps "2".
        if ("0".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
            String page_type = "2";
            try {
                if (!TextUtils.isEmpty(payInfo.getMpayrecomm())) {
                    JSONObject recommJson = new JSONObject(payInfo.getMpayrecomm());
                    page_type = recommJson.optString("page_type", page_type);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                JSONObject vendor_params = new JSONObject();
                vendor_params.put("page_type", page_type);
                params.put("vendor_params", vendor_params.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        params.put("game_id", payInfo.getGameId());
        params.put("zone_id", payInfo.getZoneId());
        params.put("uid", payInfo.getOpenid());
        params.put("account", payInfo.getAccount());
        // The amount arrives in hundredths and is divided as a float, e.g. 1999 becomes "19.99"
        // and 600 becomes "6.0". The signature appends the same expression, so both carry the same
        // text.
        params.put("amount", String.valueOf(payInfo.getAmount() / 100f));
        params.put("product_name", payInfo.getProductName());
        params.put("product_id", payInfo.getProductId());
        params.put("extra", payInfo.getExtra());
        params.put("currency", payInfo.getCurrency());
        // entity comes from the login response; if it was never stored or is not valid JSON,
        // parsing throws, the Throwable is swallowed and account_type is left out.
        String entity = IZTLibBase.getUserInfo().get("entity");
        try {
            JSONObject jsonObject = new JSONObject(entity);
            if (jsonObject.has("account_type")) {
                params.put("account_type", jsonObject.optInt("account_type"));
            }
        } catch (Throwable e) {
        }
        params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
        params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());

        // The getInstance result is not used; init and getPromoterId are called statically, and
        // promoter_id is sent only when the id is non-null and non-empty.
        ZTPromoterUtils.getInstance();
        ZTPromoterUtils.init();
        String promoterId = ZTPromoterUtils.getPromoterId();
        if (promoterId != null && !"".equals(promoterId)) {
            params.put("promoter_id", promoterId);
        }
        //ad_id
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (ad_id != null) {
            params.put("ad_id", ad_id);
        }
        // The signature is built in two MD5 steps: first over the salt followed by the device
        // UDID, then over that hex digest followed by game id, adapter, channel id, openid, zone
        // id, product id, amount text and timestamp, in that fixed order, with null fields
        // appended as whatever getUnNullString returns.
        try {
            final String device_udid = ZTDeviceUtil.getDeviceUdid(mActivity);
            // The timestamp is in seconds, and the same value is sent as gtime and appended to the
            // signed string, so both always match.
            Long currentTime = System.currentTimeMillis() / 1000;
            final String privateKey = "YOUR_ORDER_SIGN_SALT";
            String mGsign = Md5Util.strMD5(privateKey + device_udid);
            StringBuilder sb = new StringBuilder(mGsign)
                    .append(StringUtils.getUnNullString(payInfo.getGameId()))
                    .append(StringUtils.getUnNullString(payInfo.getAdapter()))
                    .append(StringUtils.getUnNullString(payInfo.getChannelId()))
                    .append(StringUtils.getUnNullString(payInfo.getOpenid()))
                    .append(StringUtils.getUnNullString(payInfo.getZoneId()))
                    .append(StringUtils.getUnNullString(payInfo.getProductId()))
                    .append(String.valueOf(payInfo.getAmount() / 100f))
                    .append(currentTime);
            // These four fields are put inside the try, so if any step throws, none of
            // device_type, device_udid, gtime or gsign is sent and the error is only logged.
            params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
            params.put("device_udid", device_udid);
            params.put("gtime", currentTime + "");
            params.put("gsign", Md5Util.strMD5(sb.toString()));
        } catch (Exception e) {
            Log.e("giant", "下单验签：" + e.getMessage());
        }

        ZTGiantCommonUtils.ZTLog.out("preOrderMethod ", "preOrderMethod ");
        // getMethod looks up a public PreOrder(RequestParams) on the base instance's runtime
        // class, inherited methods included. It runs before the request is sent, so it can change
        // params. If it is missing or fails, this is only logged and the order continues.
        Method preOrderMethod = null;
        try {
            preOrderMethod = IZTLibBase.getInstance().getClass().getMethod("PreOrder", RequestParams.class);
        } catch (NoSuchMethodException e1) {
            ZTGiantCommonUtils.ZTLog.out("preOrderMethod ", "NoSuchMethodException  =" + e1.getMessage());
        }
        if (preOrderMethod != null) {
            try {
                preOrderMethod.invoke(IZTLibBase.getInstance(), params);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
        }

        // payStart is signalled before the request is queued; payEnd(0) is called only on the
        // successful create-order path below.
        payIntf.payStart();

        payQuadaNia(mActivity, libBase,payIntf, params);
    }

    /**
     * Posts the order params and maps each outcome to a message: success sends
     * QUADANIA_CREATE_ORDER through the base handler, code 301 sends QUADANIA_PAY with errcode 0,
     * and every other case goes through failure().
     */
    private void payQuadaNia(final Activity mActivity, final IZTLibBase libBase,final ZTPayIntf payIntf, RequestParams params) {
        showLoading(mActivity);
        ZTGiantCommonUtils.ZTLog.out("payQuadaNia(ZTPayInfo payInfo)", "支付参数: " + getPayUrl() + "?" + params.toString());

        Map<String, Object> headerMap = new HashMap<String, Object>();
        headerMap.put("Host", ZTConsts.Config.CONFIG_V4_CREATE_ORDER_HOST);
        try {
            headerMap.put("X-CLIENT-INFO", ZTDeviceUtil.getClientInfo());
        } catch (Throwable e1) {
            Log.e("giant", "下单验签："+e1.getMessage());
        }
        ZTHttpService.get().url(getPayUrl())
                .addParams(params)
                .addHeader(headerMap)
                .enqueue(new ZTDefaultAsynCallback() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                        super.onSuccess(ztHttpBaseBean);
                        String content = ztHttpBaseBean.rawResponse;
                        ZTGiantCommonUtils.ZTLog.i("payQuadaNia(ZTPayInfo payInfo)","网络返回数据: " + content);
                        dismiss(mActivity);
                        // The paying state is cleared as soon as any HTTP response arrives, before
                        // the body is examined; failure() clears it again, which does no harm.
                        IZTLibBase.getInstance().clearPaying();
                        try {
                            // The body is parsed before the status check, so a 412 with a body
                            // that is not JSON lands in the catch and reports the generic failure.
                            JSONObject jsonObject = new JSONObject(content);
                            // On 412 the parsed body goes to the anti-addiction API and is passed
                            // to failure, so its detail reaches the game.
                            if (412 == (ztHttpBaseBean.errorCode)) {
                                GAAntiAddictionApi.getInstance().payAntiAddictionResponse(jsonObject);
                                failure(jsonObject);
                            } else {
                                int code = -1;
                                if (jsonObject.has("code")) {
                                    code = jsonObject.getInt("code");
                                }
                                if (code == 0) {

                                    // A server "extra" object is stored on the shared pay info
                                    // before the order id is checked.
                                    if (jsonObject.has("extra"))
                                        IZTLibBase.getPayInfo().setJsonExtra(jsonObject.getJSONObject("extra"));

                                    // getString throws if order_id is missing, which is handled by
                                    // the JSONException catch; an empty id is logged as client
                                    // error 10004 and reported as a failure.
                                    final String order_id = jsonObject.getString("order_id");
                                    if (order_id == null || order_id.length() == 0) {
                                        Log.e("giant", "创建订单失败");
                                        ZTBuriedPoint.clientErrorBuriedPoint(IZTLibBase.getUserInfo().get("game_id"), "10004", "创建订单失败");
                                        failure(jsonObject);
                                        return;
                                    }
                                    IZTLibBase.getPayInfo().setOrderId(order_id);

                                    // The success message is built and sent on the base handler,
                                    // taking product, type and character from the stored pay info,
                                    // with null or empty values sent as "", and is followed by
                                    // payEnd(0).
                                    libBase.getBaseHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ZTMessage msg = new ZTMessage();
                                            msg.errcode = 0;
                                            msg.put("order_id", order_id);
                                            msg.put("product_id", TextUtils.isEmpty(IZTLibBase.getPayInfo().getProductId()) ? "" : IZTLibBase.getPayInfo().getProductId());
                                            msg.put("order_type", TextUtils.isEmpty(IZTLibBase.getPayInfo().getOrderType()) ? "" : IZTLibBase.getPayInfo().getOrderType());
                                            msg.put("character", TextUtils.isEmpty(IZTLibBase.getPayInfo().getCharName()) ? "" : IZTLibBase.getPayInfo().getCharName());

                                            libBase.sendMessage(ZTConsts.QUADANIA_CREATE_ORDER, msg);

                                            payIntf.payEnd(0);
                                        }
                                    });
                                } else {
                                    // Code 301 with an order id stores the id and sends
                                    // QUADANIA_PAY with errcode 0 directly on this callback, with
                                    // no create-order message and no payEnd call.
                                    if (301 == code) {
                                        final String order_id = jsonObject.getString("order_id");
                                        if (order_id == null || order_id.length() == 0) {
                                            Log.e("giant", "创建订单失败");
                                            ZTBuriedPoint.clientErrorBuriedPoint(IZTLibBase.getUserInfo().get("game_id"), "10004", "创建订单失败");
                                            failure(jsonObject);
                                        } else {
                                            IZTLibBase.getPayInfo().setOrderId(order_id);
                                            ZTMessage msg = new ZTMessage();
                                            msg.errcode = 0;
                                            libBase.sendMessage(ZTConsts.QUADANIA_PAY, msg);
                                        }
                                    } else {
                                        // Any other code is reported as the generic failure, with
                                        // no server detail.
                                        failure(null);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged as client error 10003 before the generic
                            // failure is reported.
                            e.printStackTrace();
                            Log.e("giant", "Json解析失败");
                            ZTBuriedPoint.clientErrorBuriedPoint(IZTLibBase.getUserInfo().get("game_id"), "10003", "Json解析失败");
                            failure(null);
                        }
                    }

                    @Override
                    public void onServerFailure(int errorCode, String errorMessage) {
                        super.onServerFailure(errorCode, errorMessage);
                        dismiss(mActivity);
                        failure(null);
                    }


                    @Override
                    public void onNetFailure(Throwable e) {
                        super.onNetFailure(e);
                        dismiss(mActivity);
                        failure(null);
                        ZTGiantCommonUtils.ZTLog.e("payQuadaNia onNetErrorResponse", "支付失败");
                    }

                    // Sends QUADANIA_PAY with errcode 5. The "error" value is the literal failure
                    // text unless the object has a non-empty "detail", in which case the whole
                    // object is sent, e.g. {"detail":"x"} puts the JSONObject itself, not "x".
                    private void failure(JSONObject object) {
                        String detail_error = "";
                        try {
                            if (object != null && object.has("detail")) {
                                detail_error = object.optString("detail");
                            }
                        } catch (Throwable e) {
                        }
                        libBase.clearPaying();

                        ZTMessage msg = new ZTMessage();
                        msg.errcode = 5;
                        msg.put("error", TextUtils.isEmpty(detail_error) ? "创建订单失败" : object);
                        msg.put("order_type", TextUtils.isEmpty(IZTLibBase.getPayInfo().getOrderType()) ? "" : IZTLibBase.getPayInfo().getOrderType());
                        libBase.sendMessage(ZTConsts.QUADANIA_PAY, msg);
                    }
                });
    }

    /**
     * The dialog is hidden only when one exists and the activity is non-null and not finishing;
     * otherwise mProgress keeps its old dialog, which the next showLoading reuses.
     */
    private void dismiss(final Activity mActivity) {
        if (mProgress != null && mActivity != null && !mActivity.isFinishing()) {
            try {
                hideLoading();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the server's unsupported-client text in a ConfirmDialog; the click callback does
     * nothing, so closing the dialog is left to ConfirmDialog.
     */
    private void showSupportDialog(Context context, String content) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, content);
        confirmDialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onClick(View v) {

            }
        });
        confirmDialog.show();
    }

    /**
     * Creation and show() are posted to the activity's UI thread. An existing dialog is reused,
     * and one that is already showing is not shown again, so repeated calls leave a single dialog;
     * every error is swallowed.
     */
    private void showLoading(final Activity activity) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mProgress == null) {
                            mProgress = new LoadingDialog(activity);
                        }
                        if (!mProgress.isShowing()) {
                            mProgress.show();
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * After dismissing, the field is cleared so the next showLoading builds a new dialog instead
     * of reusing a dismissed one; errors are swallowed.
     */
    private void hideLoading() {
        try {
            if (mProgress != null) {
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                mProgress = null;
            }
        } catch (Throwable e) {
        }
    }
}
