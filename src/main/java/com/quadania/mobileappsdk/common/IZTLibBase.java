/*
 * Acts as the shared base for channel adapters that a game drives through one static instance.
 * newInstance loads an asset properties file into a static ZTUserInfo and creates the concrete
 * subclass from the class name stored there. It also sets service hosts and starts helper
 * components. The game-facing calls (init, login, role updates, pay, lifecycle) mostly record
 * state in that user info, send 8001 telemetry and forward to optional components by reflection,
 * ignoring any that are absent. Results travel through sendMessage to a main-looper handler, which
 * adds fields and telemetry before calling mListener.onFinished. newInstance must run before
 * getInstance returns non-null, and initQuadaNia must run before login or pay, since it sets both
 * listeners.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quadania.mobileappsdk.aidl.mainpro.GiantRemoteService;
import com.quadania.mobileappsdk.http.httpservice.ZTDomainSwitch;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.QuadaNiaFactory;
import com.quadania.mobileappsdk.sdk.QuadaNiaListener;
import com.quadania.mobileappsdk.sdk.ZTPayIntf;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.hp.HpStub;
import com.quadania.mobileappsdk.sdk.permission.GANewPrivateDialog;
import com.quadania.mobileappsdk.sdk.view.GAPayLoadingDialog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.LanguageUtils;
import com.quadania.mobileappsdk.utils.Md5Util;
import com.quadania.mobileappsdk.utils.PermissionUtils;
import com.quadania.mobileappsdk.utils.PluginUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.StringUtils;
import com.quadania.mobileappsdk.utils.Utils;
import com.quadania.mobileappsdk.utils.helper.PermissionHelper;
import com.quadania.mobileappsdk.webview.GAWebActivity;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public abstract class IZTLibBase extends IZTLibBaseExtend {

    /**
     * Returned unchanged by the three getters below. FRAMEWORK_VERSION is also part of TAG and
     * goes to HpStub when init finishes.
     */
    private static final long FRAMEWORK_VERSION_CODE = 124L;
    private static final String FRAMEWORK_VERSION = "2.6.0";
    private static final String CHANNEL_SDKVERSION = "2.6.0";

    /**
     * A public, non-final static, built once at class load as the prefix plus the framework
     * version, for example "GiantSdkBase-2.6.0".
     */
    public static String TAG = "GiantSdkBase-" + FRAMEWORK_VERSION;

    /**
     * Replaced with a fresh object on every newInstance call and filled from the config asset.
     * Most methods call getUserInfo() without a null check, so they need newInstance to have run
     * and destroyQuadaNia not to have cleared it.
     */
    private static ZTUserInfo mInstanceUserInfo = null;
    /**
     * Written by payQuadaNia, setPayInfo and covertPayParams. The handler reads it to add order
     * fields to QUADANIA_PAY results.
     */
    private static ZTPayInfo mInstancePayInfo = null;
    /**
     * Volatile so getInstance sees the object once loadConfigProperties publishes it. It is
     * assigned only while null and cleared by delInstance.
     */
    static volatile IZTLibBase mInstanceLib = null;
    /**
     * Set only by setActivity, together with mActivity. mGameActivity is set only by newInstance.
     */
    protected Activity mLoginActivity;
    protected Activity mGameActivity;
    protected boolean mIsLandScape;
    protected String mAppName;
    /**
     * Both flags start false. They are set by enableDebugMode, or in initEVVENIAFront when
     * config.log is non-empty, and nothing here clears them.
     */
    private boolean isPrintLog = false;
    private boolean isPrintLogGame = false;
    /**
     * Written only by the deprecated setter. It is protected, so subclasses can read it.
     */
    protected int mTencentLoginType;
    /**
     * Created lazily by the order-id path of payQuadaNia and set back to null by the delayed
     * runnable once the order message has been sent.
     */
    private GAPayLoadingDialog gaPayLoadingDialog;

    @Deprecated
    public void setTencentLoginType(int tencentLoginType) {
        GiantSDKLog.getInstance().d("IZTLibBase：setTencentLoginType|Type：" + tencentLoginType);
        mTencentLoginType = tencentLoginType;
    }

    public long getFrameworkCode() {
        return FRAMEWORK_VERSION_CODE;
    }

    public String getFrameworkVersion() {
        return FRAMEWORK_VERSION;
    }

    public String getChannelSDKVersion() {
        return CHANNEL_SDKVERSION;
    }


    public abstract int getPlatform();

    public final void enableDebugMode() {
        GiantSDKLog.getInstance().d("IZTLibBase：enableDebugMode");
        isPrintLog = true;
        isPrintLogGame = true;
    }

    public final boolean getDebugMode() {
        return isPrintLog;
    }

    public final boolean getDebugModeGame() {
        return isPrintLogGame;
    }

    /**
     * Receives every ZTMessage result last, in dispatchMessage. While it is null, the handler
     * still runs ztBaseDispatchMessage but then drops the message without telemetry.
     */
    protected IZTListener mListener = null;
    /**
     * Used directly by most methods without a null check. It is filled by setActivity or
     * newInstance, or lazily from the top activity by getContext and getActivity.
     */
    protected Activity mActivity;
    /**
     * Chosen by game id in initEVVENIAFront. The SDK-side branch of payQuadaNia calls it without a
     * null check.
     */
    protected QuadaNiaListener mGameListener;

    /**
     * Guarded by the synchronized pair isPaying and clearPaying, which together act as a
     * single-owner lock on SDK-side payments.
     */
    private boolean paying = false;

    public boolean isLandscape() {
        GiantSDKLog.getInstance().d("IZTLibBase：isLandscape|result：" + mIsLandScape);
        return mIsLandScape;
    }

    /**
     * Fills mActivity from the current top activity only while it is null, then caches that
     * object, so later calls return it even after another activity comes to the front. getActivity
     * works the same way.
     */
    public final Context getContext() {
        if (mActivity == null) {
            mActivity = ActivityUtils.getTopActivity();
            GiantSDKLog.getInstance().d("IZTLibBase：getContext|Activity：" + (mActivity == null ? null : mActivity.getClass()));
        }

        return mActivity;
    }

    public final Activity getActivity() {
        if (mActivity == null) {
            mActivity = ActivityUtils.getTopActivity();
            GiantSDKLog.getInstance().d(TAG, "IZTLibBase:getActivity|Activity：" + (mActivity == null ? null : mActivity.getClass()));
        }

        return mActivity;
    }

    public final String getAppName() {
        return mAppName;
    }

    /**
     * The message is taken from the handler's pool and queued on the main looper. The listener
     * therefore always runs on the main thread, even when a subclass reports from a background
     * thread. what should be one of the ZTConsts result codes.
     */
    public final void sendMessage(int what, ZTMessage data) {
        Message msg = libBaseHandler.obtainMessage();
        msg.what = what;
        msg.obj = data;
        libBaseHandler.sendMessage(msg);
    }

    /**
     * Overrides dispatchMessage rather than handleMessage, so it also runs for Runnables posted to
     * this handler, such as the delayed order task. Those carry no ZTMessage and leave at the
     * instanceof check. The order is: super, then the subclass hook, then login telemetry, then
     * adding fields per code, then logging, then the listener.
     */
    private Handler libBaseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            try {
                // The subclass hook sees every message first, even when mListener is null. Its
                // exceptions are logged and swallowed so delivery to the game still happens.
                ztBaseDispatchMessage(msg);
            } catch (Exception e) {
                GiantSDKLog.getInstance().v(TAG, "libBaseHandler:dispatchMessage|info：" + e.getMessage());
            }

            if (mListener == null) {
                return;
            }

            // Filters out posted Runnables and any message a caller queued with some other obj
            // type.
            if (!(msg.obj instanceof ZTMessage)) {
                return;
            }

            ZTMessage data = (ZTMessage) msg.obj;
            try {
                // A successful login records event 1010 through the data component. A failed login
                // sends 12003 with the code and body, plus an 8001 report with result -1. Any JSON
                // or reflection error is swallowed so the listener still gets the message.
                if (data.errcode == 0 && ZTConsts.QUADANIA_LOGIN == msg.what) {
                    traceEvent1010(data);
                } else if (data.errcode != 0 && ZTConsts.QUADANIA_LOGIN == msg.what) {
                    JSONObject eventData = new JSONObject();
                    eventData.put("ga_msg", data.getJson_obj().toString());
                    eventData.put("ga_code", data.errcode);
                    ZTBuriedPoint.sdkBuriedPoint("12003", eventData.toString());
                    ZTBuriedPoint.clientBuriedPoint8001(1, "0", -1, data.getJson_obj().toString());
                }
            } catch (Throwable e) {
                GiantSDKLog.getInstance().i(TAG, "libBaseHandler:dispatchMessage|info：" + e.getMessage());
            }

            // These device fields are put into the same JSON object the listener receives, so a
            // successful login result reaches the game with mobile_type, imei, ip and mac added.
            // The 8001 report is sent after they are added.
            if (data.errcode == 0 && ZTConsts.QUADANIA_LOGIN == msg.what) {
                try {
                    data.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
                    data.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
                    data.put("ip", ZTDeviceInfo.getInstance().getAppIp());
                    data.put("mac", ZTDeviceInfo.getInstance().getAppMac());
                    ZTBuriedPoint.clientBuriedPoint8001(1, "0", 0, data.getJson_obj().toString());
                } catch (Exception e) {
                    GiantSDKLog.getInstance().i(TAG, "libBaseHandler:dispatchMessage|Exception：" + e.getMessage());
                }

                try {
                    // Needs accid, an entity object and gaplaySign in the result. If any is
                    // missing, getString or getJSONObject throws and HpStub is not told about the
                    // login.
                    String accid = data.getJson_obj().getString("accid");
                    String entity = data.getJson_obj().getJSONObject("entity").toString();
                    String sign = data.getJson_obj().getString("gaplaySign");
                    HpStub.OnGiantUserLogin(accid, entity, sign);
                } catch (Throwable e) {
                }

            } else if (ZTConsts.QUADANIA_PAY == msg.what) {
                try {
                    // Empty order fields become "" rather than null. If no pay info has been
                    // stored, the first access throws, the Throwable is caught, and the result
                    // goes on without these four keys.
                    data.put("order_id", TextUtils.isEmpty(mInstancePayInfo.getOrderId()) ? "" : mInstancePayInfo.getOrderId());
                    data.put("product_id", TextUtils.isEmpty(mInstancePayInfo.getProductId()) ? "" : mInstancePayInfo.getProductId());
                    data.put("order_type", TextUtils.isEmpty(mInstancePayInfo.getOrderType()) ? "" : mInstancePayInfo.getOrderType());
                    data.put("character", TextUtils.isEmpty(mInstancePayInfo.getCharName()) ? "" : mInstancePayInfo.getCharName());
                } catch (Throwable e) {
                    GiantSDKLog.getInstance().v(TAG, "libBaseHandler:dispatchMessage|" + e.getMessage());
                }
                try {
                    // Only failed payments are reported here, under the same 8001 action "25" that
                    // payQuadaNia uses for its start report.
                    if (data.errcode != 0) {
                        ZTBuriedPoint.clientBuriedPoint8001(1, "25", -1, data.getJson_obj().toString());
                    }
                } catch (Throwable e) {
                    GiantSDKLog.getInstance().i(TAG, "libBaseHandler:dispatchMessage|Exception：" + e.getMessage());
                }
            } else if (ZTConsts.QUADANIA_INIT == msg.what) {
                try {
                    Gson gson = new Gson();
                    // Serializes the whole properties map of the user info with Gson and adds the
                    // signing-key MD5. Init success or failure is then reported as result 0 or -1
                    // under action "1".
                    JSONObject jsonObject = new JSONObject(gson.toJson(ZTUserInfo.getProps()));
                    jsonObject.put("kestore_md5", Md5Util.getSignMd5Str());
                    if (data.errcode == 0) {
                        ZTBuriedPoint.clientBuriedPoint8001(1, "1", 0, jsonObject.toString());
                    } else {
                        ZTBuriedPoint.clientBuriedPoint8001(1, "1", -1, jsonObject.toString());
                    }
                } catch (Throwable e) {
                }

                try {
                    // Passes the game id that initEVVENIAFront stored and the platform number as a
                    // string, for example "84" when getPlatform returns 84.
                    HpStub.OnGiantSdkFinishedInit(getFrameworkVersion(), getUserInfo().get("game_id"), "" + getPlatform());
                } catch (Throwable e) {
                }
            } else if (ZTConsts.QUADANIA_REALNAME_AUTH == msg.what) {
                ZTBuriedPoint.sdkBuriedPoint("12004", "");
            }

            if (data.getJson_obj() != null) {
                GiantSDKLog.getInstance().d(TAG, "libBaseHandler:dispatchMessage|json：" + data.getJson_obj());
            }
            GiantSDKLog.getInstance().d(TAG, "libBaseHandler -- what : " + msg.what + ", errorcode = " + data.errcode + ", data = " + data.getJson_obj());
            // Called last, so the listener receives the object after login or pay fields have been
            // added. The same JSON instance is passed on rather than a copy.
            mListener.onFinished(msg.what, data.errcode, data.getJson_obj());
        }

        // Returns true when the login body has no entity and nothing is sent, and false after the
        // event call. The caller ignores the value. A missing openid makes getString throw, which
        // the caller's try catches, so no event goes out.
        private boolean traceEvent1010(ZTMessage data) throws JSONException {
            if (!data.getJson_obj().has("entity")) {
                GiantSDKLog.getInstance().d("libBaseHandler:dispatchMessage-no entity，no trace 1010");
                return true;
            }

            JSONObject entity = (JSONObject) data.getJson_obj().get("entity");
            JSONObject eventData = new JSONObject();
            eventData.put("openid", entity.getString("openid"));

            if (entity.has("account")) {
                eventData.put("account", entity.getString("account"));
            }
            // Only numeric types below 1000 go out as openidtype, as a string. For example, type 3
            // gives "3", and type 1000 or a missing type leaves the key out.
            if (entity.has("type") && entity.getInt("type") < 1000) {
                eventData.put("openidtype", "" + entity.getInt("type"));
            }
            String curLanguage = ZTSharedPrefs.getString(mActivity, ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE);
            // The stored base language falls back to the Chinese constant when unset or empty.
            if (curLanguage == null || TextUtils.isEmpty(curLanguage)) {
                curLanguage = ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH;
            }
            eventData.put("SysLanguage", curLanguage);

            GiantSDKLog.getInstance().d("libBaseHandler:dispatchMessage|trace 1010，eventData：" + eventData.toString());
            // Calls the static instance(activity) on the data SDK class, then event on the
            // returned object with policy 0 and base-data collection on. This mirrors onGAEvent
            // with a fixed event type.
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", mActivity)
                    .method("event", "1010", eventData.toString(), 0, true);
            return false;
        }
    };

    /**
     * The main-looper handler that delivers results to the game.
     */
    public Handler getBaseHandler() {
        return libBaseHandler;
    }

    /**
     * Runs after an order id supplied by the game has been reported (from the delayed runnable),
     * and after a game-listener payment ends with code 0.
     */
    protected abstract void postPayQuadaNia();

    /**
     * Empty by default. Subclasses override it to see every handler message on the main thread
     * before the base logic runs.
     */
    public void ztBaseDispatchMessage(Message msg) {
    }

    /**
     * Test-and-set: returns the previous value and always leaves the flag true. For example, the
     * first call returns false and claims the flag, and every later call returns true until
     * clearPaying.
     */
    private synchronized boolean isPaying() {
        boolean ret = paying;
        if (!paying) {
            paying = true;
        }

        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:isPaying|result：" + paying);
        return ret;
    }

    /**
     * Releases the flag claimed in isPaying. Until this is called, every SDK-side payQuadaNia
     * returns false.
     */
    public synchronized void clearPaying() {
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:clearPaying");
        paying = false;
    }

    /**
     * The default adapter name is null. covertPayParams uses it only when the pay info carries no
     * adapter, and payment method "1" or "4" replaces it afterwards.
     */
    public String getAdapter() {
        return null;
    }

    /**
     * Clears the instance, user info and pay info together. Until newInstance runs again,
     * getInstance and getUserInfo return null. destroyQuadaNia calls this last.
     */
    @Deprecated
    public static synchronized void delInstance() {
        mInstanceLib = null;
        mInstanceUserInfo = null;
        mInstancePayInfo = null;
    }

    public static ZTUserInfo getUserInfo() {
        return mInstanceUserInfo;
    }

    public static ZTPayInfo getPayInfo() {
        return mInstancePayInfo;
    }

    public static void setPayInfo(ZTPayInfo payInfo) {
        mInstancePayInfo = payInfo;
    }

    /**
     * The same activity becomes both the working activity and the login activity.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        mLoginActivity = activity;
    }

    /**
     * Creates a new ZTUserInfo by reflection on every call, dropping any accid, game_id or role
     * fields stored before. If creation fails, the old object (or null) stays in place.
     */
    private static void newUserInfoInstance() {
        try {
            Object obj = ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTUserInfo")
                    .newInstance()
                    .get();
            if (obj instanceof ZTUserInfo) {
                mInstanceUserInfo = (ZTUserInfo) obj;
            }
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:newUserInfoInstance| Exception:" + e.getMessage());
        }
    }

    /**
     * Always returns true once a subclass instance exists. On the first call loadConfigProperties
     * creates that instance, so the null check below already passes and the activity is assigned
     * then. Each later call reloads the config into a new user info but keeps the same instance.
     * Every later startup step has its own try, so a missing optional component does not stop the
     * rest.
     */
    public static boolean newInstance(final Activity ac) {
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:newInstance");
        Utils.init(ac);
        loadConfigProperties(ac);

        if (mInstanceLib != null) {
            mInstanceLib.mActivity = ac;
            mInstanceLib.mGameActivity = ac;
        }

        //域名切换
        try {
            // Outside the home region the login, order, API and passport hosts are replaced, and
            // the three URL constants are rebuilt as the HTTPS prefix plus the new host. The
            // passport host gets no matching URL update here.
            if(ZTGiantTools.isOverseas()){
                ZTConsts.Config.CONFIG_V4_LOGIN_HOST = "abd-channel.gamesdk.example";
                ZTConsts.Config.CONFIG_V4_CREATE_ORDER_HOST = "abd-pay.gamesdk.example";
                ZTConsts.Config.CONFIG_SDK_APIS_HOST = "abd-apis.gamesdk.example";
                ZTConsts.Config.CONFIG_SDK_API_GIANT_HOST = "abd-passport-api.gamesdk.example";

                ZTConsts.Config.CONFIG_V4_LOGIN_URL = ZTConsts.Config.HTTPS + ZTConsts.Config.CONFIG_V4_LOGIN_HOST;
                ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL = ZTConsts.Config.HTTPS + ZTConsts.Config.CONFIG_V4_CREATE_ORDER_HOST;
                ZTConsts.Config.CONFIG_SDK_APIS_URL = ZTConsts.Config.HTTPS + ZTConsts.Config.CONFIG_SDK_APIS_HOST;
            }
            //开放本地service域名
            String server_list = ZTSharedPrefs.getString(ac, "server_list_spkey");
            if(TextUtils.isEmpty(server_list)){
                ZTDomainSwitch.getInstance().setServerList(new JSONObject("{\n \"apis.gamesdk.example\": [\n  \"203.0.113.1\",\n  \"203.0.113.2\"\n ],\n \"channel.gamesdk.example\": [\n  \"203.0.113.3\",\n  \"203.0.113.4\"\n ],\n \"passport-api.gamesdk.example\": [\n  \"203.0.113.3\",\n  \"203.0.113.5\"\n ],\n \"pay.gamesdk.example\": [\n  \"203.0.113.3\",\n  \"203.0.113.4\"\n ],\n \"abd-apis.gamesdk.example\": [\n  \"203.0.113.6\"\n ],\n \"abd-passport-api.gamesdk.example\": [\n  \"203.0.113.6\"\n ],\n \"abd-pay.gamesdk.example\": [\n  \"203.0.113.6\"\n ]\n}"));
                ZTSharedPrefs.putPair(ac, "server_list_spkey", "{\n \"apis.gamesdk.example\": [\n  \"203.0.113.1\",\n  \"203.0.113.2\"\n ],\n \"channel.gamesdk.example\": [\n  \"203.0.113.3\",\n  \"203.0.113.4\"\n ],\n \"passport-api.gamesdk.example\": [\n  \"203.0.113.3\",\n  \"203.0.113.5\"\n ],\n \"pay.gamesdk.example\": [\n  \"203.0.113.3\",\n  \"203.0.113.4\"\n ],\n \"abd-apis.gamesdk.example\": [\n  \"203.0.113.6\"\n ],\n \"abd-passport-api.gamesdk.example\": [\n  \"203.0.113.6\"\n ],\n \"abd-pay.gamesdk.example\": [\n  \"203.0.113.6\"\n ]\n}");
            }else{
                ZTDomainSwitch.getInstance().setServerList(new JSONObject(server_list));
            }
        } catch (Throwable e) {
        }

        try {
            // Lets a subclass run its own startup without changing this signature. getMethod finds
            // only public methods, and a missing one throws NoSuchMethodException, which is
            // swallowed.
            Method onCreateGameMethod = getInstance().getClass().getMethod("onCreateGame");
            if (null != onCreateGameMethod) {
                onCreateGameMethod.invoke(getInstance());
            }
        } catch (Throwable e) {
        }
        //集成网络SDK
        try {
            // The HTTP client is set up with the application context rather than the activity.
            ZTHttpService.initZtHttpClient(null, ac.getApplication());
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:newInstance|" + e.getMessage());
        }
        //集成支付平台SDK
        try {
            // Both payment components are optional. If a class is absent, the reflection call
            // throws and is ignored.
            ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk")
                    .method("getInstance")
                    .method("onCreate",ac);
        } catch (Throwable e) {
        }
        try {
            ReflectUtils.reflect("com.evvenia.gup.payment.gp.GpNBOUtil")
                    .method("getInstance")
                    .method("init",ac);
        } catch (Throwable e) {
        }

        try {
            HpStub.Initialize(ac);
        } catch (Throwable e) {
        }

        return mInstanceLib != null;
    }

    /**
     * Never creates an instance. It returns null until newInstance has created one and after
     * delInstance. The reread inside the lock only repeats the volatile read.
     */
    public static IZTLibBase getInstance() {
        IZTLibBase mLibBase = mInstanceLib;
        if (mLibBase == null) {
            synchronized (IZTLibBase.class) {
                mLibBase = mInstanceLib;
            }
        }
        return mLibBase;
    }

    /**
     * Loads ztsdk_config.properties from assets into a fresh user info, closing the stream in
     * finally. If the asset is missing, the user info stays empty, config.sdk.class is null,
     * reflection fails and no instance is created. The class in config.sdk.class must be a
     * subclass of this one, or it is silently ignored.
     */
    private static void loadConfigProperties(Activity ac) {
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:loadConfigProperties");
        newUserInfoInstance();
        InputStream inputStream = null;
        try {
            Properties pro = new Properties();
            inputStream = ac.getAssets().open("ztsdk_config.properties"); //配置文件路径
            pro.load(inputStream);
            mInstanceUserInfo.putAll(pro);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:loadConfigProperties| Exception" + e.getMessage());
        } finally {
            //关闭文件流
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        if (mInstanceLib == null) {
            try {
                Object obj = ReflectUtils.reflect(mInstanceUserInfo.get("config.sdk.class"))
                        .newInstance()
                        .get();
                if (obj instanceof IZTLibBase) {
                    mInstanceLib = (IZTLibBase) obj;
                }
            } catch (Throwable e) {
                GiantSDKLog.getInstance().v(TAG, "IZTLibBase:loadConfigProperties|：" + e.getMessage());
            }
        }
    }


    /**
     * initEVVENIAFront always runs first, so the listener, game id and game listener are set even
     * while the privacy dialog is waiting. Overseas builds go straight on. At home, init goes on
     * when the user agreed before, or when privacy_china is set to anything other than empty or
     * "1". For example, "0" skips the dialog, while a missing value or "1" shows it.
     */
    public void initQuadaNia(final String gameId, final String appName, final boolean isLandScape, final IZTListener listener) {
        Log.i(TAG,"initQuadaNia");
        initEVVENIAFront(gameId, appName, isLandScape, listener);

        //国内权限判断
        if(ZTGiantTools.isOverseas()){
            Log.i(TAG,"initQuadaNia isOverseas");
            initPermission(gameId, appName, isLandScape);
        }else{
            String privateClose = getUserInfo().get("privacy_china");
            boolean userHasAgree = ZTSharedPrefs.getBoolean(mActivity, "giant_user_agree_privacy");
            Log.i(TAG,"initQuadaNia:privateClose-"+privateClose+"-userHasAgree-"+userHasAgree);
            if (userHasAgree || !(TextUtils.isEmpty(privateClose) || "1".equals(privateClose))) {
                initPermission(gameId, appName, isLandScape);
            } else {//未同意隐私政策,弹出提示弹窗
                try {
                    // Runs on the UI thread and dismisses any earlier dialog first, so only one is
                    // shown. Agree continues init. Disagree finishes the activity and ends the
                    // process. If scheduling throws, for example because there is no activity,
                    // init goes on without asking.
                    getInstance().mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mGANewPrivateDialog != null) {
                                if (mGANewPrivateDialog.isShowing()) {
                                    mGANewPrivateDialog.dismiss();
                                }
                                mGANewPrivateDialog = null;
                            }
                            mGANewPrivateDialog = new GANewPrivateDialog(mActivity);
                            mGANewPrivateDialog.registerLoginCallback(new GANewPrivateDialog.GAPrivacyResultCallBack() {
                                @Override
                                public void agree() {
                                    initPermission(gameId, appName, isLandScape);
                                }

                                @Override
                                public void disagree() {
                                    try {
                                        mActivity.finish();
                                    } catch (Throwable e) {
                                    }
                                    System.exit(0);
                                    int pid = android.os.Process.myPid();
                                    android.os.Process.killProcess(pid);
                                }
                            });
                            mGANewPrivateDialog.show();
                        }
                    });
                } catch (Throwable e) {
                    initPermission(gameId, appName, isLandScape);
                }
            }
        }
    }
    
    /**
     * Holds the one privacy dialog currently shown, so a repeated initQuadaNia can dismiss it
     * before making a new one.
     */
    private GANewPrivateDialog mGANewPrivateDialog;
    /**
     * Every path ends in initEVVENIABack, whether the permission is granted, denied, already held,
     * or the request throws.
     */
    private void initPermission(String gameId, String appName, boolean isLandScape) {
        try {
            // Above API 28, meaning Android 10 and later, the phone-state permission is not
            // requested at all.
            if (Build.VERSION.SDK_INT > 28) {//Android 10及以上
                Log.i(TAG, "SDK_INT=" + Build.VERSION.SDK_INT);
                initEVVENIABack(gameId, appName, isLandScape);
            } else {
                if (!PermissionUtils.isGranted("android.permission.READ_PHONE_STATE")) {
                    PermissionHelper.requestPhone(new PermissionHelper.OnPermissionGrantedListener() {
                        @Override
                        public void onPermissionGranted() {
                            Log.i(TAG, "onGranted");
                            initEVVENIABack(gameId, appName, isLandScape);
                        }
                    }, new PermissionHelper.OnPermissionDeniedListener() {
                        @Override
                        public void onPermissionDenied() {
                            Log.i(TAG, "permission onDenied");
                            initEVVENIABack(gameId, appName, isLandScape);
                        }
                    });
                }else{
                    initEVVENIABack(gameId, appName, isLandScape);
                }
            }
        } catch (Throwable e) {
            initEVVENIABack(gameId, appName, isLandScape);
        }
    }

    /**
     * A non-empty config.log turns on both debug flags before anything is logged. The game id goes
     * both to user info and to shared preferences, with getPlatform saved as channel_id. The
     * preferences copy is readable by code that runs before user info is rebuilt.
     */
    private void initEVVENIAFront(final String gameId, final String appName, final boolean isLandScape, final IZTListener listener) {

        GiantSDKLog.getInstance().v(TAG, "IZTLibBase:initEVVENIAFront|gameId:" + gameId
                + ",appName:" + appName + ",isLandScape:" + isLandScape);

        if (!TextUtils.isEmpty(getUserInfo().get("config.log"))) {
            isPrintLog = isPrintLogGame = true;
            GiantSDKLog.getInstance().d(TAG, "IZTLibBase:initQuadaNia|Start Log Server");
        }
        if (isPrintLog) {
            try {
                GiantSDKLog.getInstance().d(TAG, "IZTLibBase:initQuadaNia|PackageName|Sign--" + mActivity.getPackageName() + "|" + Md5Util.getSignMd5Str());
            } catch (Throwable e) {
                GiantSDKLog.getInstance().d(TAG, "IZTLibBase:initQuadaNia " + e.getMessage());
            }
        }

        mAppName = appName;
        mIsLandScape = isLandScape;
        mListener = listener;

        getUserInfo().set("game_id", gameId); //当前game_id
        ZTSharedPrefs.putPair(mActivity, "game_id", gameId);
        ZTSharedPrefs.putPair(mActivity, "channel_id", String.valueOf(getPlatform()));

        // Game ids "5008" and "5010" get game listener version 3 and every other id gets 4.
        // payQuadaNia depends on mGameListener being set here.
        if ("5008".equals(gameId) || "5010".equals(gameId)) {
            mGameListener = QuadaNiaFactory.getInstance(3);

            GiantSDKLog.getInstance().i("IZTLibBase:initQuadaNia|接入的版本是: 3");
        } else {
            mGameListener = QuadaNiaFactory.getInstance(4);
            GiantSDKLog.getInstance().i("IZTLibBase:initQuadaNia|接入的版本是: 4");
        }
    }

    /**
     * Runs once the privacy and permission steps are done. It sets up device info, startup tasks
     * and plugins, starts the remote service, and calls the channel hook last so that subclass
     * init can use all of them. The elapsed time in milliseconds is logged.
     */
    private void initEVVENIABack(final String gameId, final String appName, final boolean isLandScape) {

        GiantSDKLog.getInstance().v(TAG, "IZTLibBase:initEVVENIABack|gameId:" + gameId
                + ",appName:" + appName + ",isLandScape:" + isLandScape);
        long startTime = System.currentTimeMillis();
        GiantSDKLog.getInstance().i(TAG, "IZTLibBase:initQuadaNia| Start");

        GiantSDKLog.getInstance().i(TAG, "IZTLibBase:initQuadaNia|Version：" + getFrameworkVersion() + " Channel's SDK Version:" + getChannelSDKVersion());
        ZTDeviceUtil.initDeviceInfo(mActivity);
        ZTBaseUtils.startup(gameId, getInstance().getActivity());
        PluginUtils.doPlugin(mActivity, gameId, isLandScape);

        try {
            mActivity.startService(new Intent(mActivity, GiantRemoteService.class));
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:loadConfigProperties|Exception：" + e.getMessage());
        }

        initEVVENIAChannelBack(gameId, appName, isLandScape);
        long endTime = System.currentTimeMillis();
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:initQuadaNia|initQuadaNia Time:" + (endTime - startTime) + " ms");
    }

    /**
     * Empty by default. Subclasses place their channel-specific init here, and it runs at the end
     * of initEVVENIABack.
     */
    public void initEVVENIAChannelBack(final String gameId, final String appName, final boolean isLandScape) {

    }


    /**
     * The base only records the call time as epoch milliseconds in preferences. Subclasses perform
     * the actual login and report it with sendMessage(QUADANIA_LOGIN, ...), which starts the
     * handler's login steps.
     */
    public void loginQuadaNia(final String zoneId, final String zoneName, boolean isAutoLogin) {
        GiantSDKLog.getInstance().d(TAG, String.format("IZTLibBase:loginQuadaNia|zoneId:%s,zoneName:%s,isAutoLogin:%b", zoneId, zoneName, isAutoLogin));
        ZTSharedPrefs.putPair(mActivity, "last_login_time", String.valueOf(System.currentTimeMillis()));
        GiantSDKLog.getInstance().d("loginQuadaNia", "开始调用登陆方法  ,线程id: " + Thread.currentThread().getId());
    }

    /**
     * Stores the role in user info under charid, charname, charlevel, zoneId and zoneName.
     * covertPayParams later reads charname, zoneId and zoneName to fill missing pay fields. The
     * map is not read here.
     */
    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> map) {
        try {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:loginOkQuadaNiaWithMap");
            getUserInfo().set("charid", roleId);
            getUserInfo().set("charname", roleName);
            getUserInfo().set("charlevel", roleLevel);
            getUserInfo().set("zoneId", zoneId);
            getUserInfo().set("zoneName", zoneName);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:loginOkQuadaNiaWithMap|Exception：" + e.getMessage());
        }
    }

    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        GiantSDKLog.getInstance().i(TAG, "IZTLibBase:loginOkQuadaNia|roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel);
        loginOkQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, null);
    }

    /**
     * Writes the same five keys as loginOkQuadaNia, so the most recent of login, create or
     * level-up decides the pay defaults.
     */
    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> map) {
        try {
            GiantSDKLog.getInstance().d(TAG, "IZTLibBase:createRoleQuadaNiaWithMap|roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel);
            getUserInfo().set("charid", roleId);
            getUserInfo().set("charname", roleName);
            getUserInfo().set("charlevel", roleLevel);
            getUserInfo().set("zoneId", zoneId);
            getUserInfo().set("zoneName", zoneName);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:createRoleQuadaNiaWithMap|：" + e.getMessage());
        }
    }

    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName) {
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:createRoleQuadaNia|roleId:" + roleId + ",roleName:" + roleName + ",roleLevel:" + roleLevel);
        createRoleQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, null);
    }

    /**
     * Stores the level under charlevel, the same key the other role calls use.
     */
    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, String level, Map<String, Object> map) {
        try {
            GiantSDKLog.getInstance().d(TAG, "IZTLibBase:roleLevelUpQuadaNiaWithMap|roleId:" + roleId + ",roleName:" + roleName + ",level:" + level);
            getUserInfo().set("charid", roleId);
            getUserInfo().set("charname", roleName);
            getUserInfo().set("charlevel", level);
            getUserInfo().set("zoneId", zoneId);
            getUserInfo().set("zoneName", zoneName);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:roleLevelUpQuadaNiaWithMap|：" + e.getMessage());
        }
    }

    /**
     * An int level is turned into a string, for example 12 into "12", and then the map overload
     * runs with a null map.
     */
    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, int level) {
        try {
            GiantSDKLog.getInstance().d(TAG, "IZTLibBase:roleLevelUpQuadaNia|roleId:" + roleId + ",roleName:" + roleName + ",level:" + level);
            roleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName, String.valueOf(level), null);
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:roleLevelUpQuadaNia| ：" + e.getMessage());
        }
    }

    /**
     * Logged in means accid is non-null, and logoutQuadania clears it. Every call also sends an 8001
     * report, including the calls made inside payQuadaNia and funLogin.
     */
    public boolean isLogined() {
        boolean isLogin;

        if (getUserInfo().get("accid") != null) {
            isLogin = true;
        } else {
            isLogin = false;
        }

        try {
            JSONObject message = new JSONObject();
            message.put("isLogin", "" + isLogin);
            ZTBuriedPoint.clientBuriedPoint8001(1, "2", 0, message.toString());
        } catch (JSONException e) {
            GiantSDKLog.getInstance().v(TAG, "IZTLibBase:isLogined，8001 upload error|" + e.getMessage());
        }

        return isLogin;
    }

    /**
     * Empty hook for subclasses.
     */
    public void payOrderQuadaNia(ZTPayInfo mZTPayInfo) {
    }

    @Deprecated
    public void saveZoneId(final String openId, final String gameId, final String zoneId) {
    }

    @Deprecated
    public void getZoneIdforServices(final String openId, final String gameId, ZTNetCallBack iCallBack) {
    }

    @Deprecated
    public void bindMobileQuadaNia() {
    }

    /**
     * The zone id is written on the UI thread, so a pay call made right after this may still see
     * the old value.
     */
    @Deprecated
    public void setZoneId(final String zoneId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUserInfo().set("zoneId", zoneId);
                GiantSDKLog.getInstance().d(TAG, "设置区id,  zoneId : " + zoneId);
            }
        });
    }

    /**
     * Looks up openid in the JSON object saved under mpayrecomm_page_result and returns that
     * entry. With no saved data, no entry or a parse error, it returns {"page_type":"2"}.
     */
    private JSONObject getMpayRecomm(String openid) {
        JSONObject json;

        try {
            String mpayrecomm_page_result = ZTSharedPrefs.getString(mActivity, "mpayrecomm_page_result");
            if (!TextUtils.isEmpty(mpayrecomm_page_result)) {
                JSONObject json_result = new JSONObject(mpayrecomm_page_result);
                if (json_result.has(openid)) {
                    return json_result.getJSONObject(openid);
                }
            }
        } catch (Throwable e) {
        }

        json = new JSONObject();
        try {
            json.put("page_type", "2");
        } catch (Throwable e) {
        }

        return json;
    }


    /**
     * Has two paths. With an order id from the game, the pay info is stored, a loading dialog is
     * shown and the order is reported after a delay, and true is returned without checking login
     * or the paying flag. Without one, the SDK path needs a logged-in user and a free paying flag,
     * fills missing fields and hands over to mGameListener. It returns false when either check
     * fails.
     */
    public boolean payQuadaNia(final ZTPayInfo payInfo) {

        ZTBuriedPoint.clientBuriedPoint8001(1, "25", 0,
                String.format("payQuadaNia|param:%s", payInfo.toString()));
        GiantSDKLog.getInstance().d(TAG, "payQuadaNia(ZTPayInfo payInfo)开始调用支付方法");
        try {
            // Only payment method "0" attaches a recommendation. It is looked up by the order's
            // openid, or by the logged-in accid when openid is empty.
            if ("0".equals(getUserInfo().get("config.payment.method"))) {
                if (TextUtils.isEmpty(payInfo.getOpenid())) {
                    payInfo.setMpayrecomm(getMpayRecomm(getUserInfo().get("accid")).toString());
                } else {
                    payInfo.setMpayrecomm(getMpayRecomm(payInfo.getOpenid()).toString());
                }
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(TAG, "setMpayrecomm" + e.getMessage());
        }

        if (!TextUtils.isEmpty(payInfo.getOrderId())) {
            GiantSDKLog.getInstance().d(TAG, "payQuadaNia 接入方下单,提供订单号.start");

            // From here on the handler uses these order fields to add to later QUADANIA_PAY
            // results.
            mInstancePayInfo = payInfo;
            try {
                if (payInfo.getJsonExtra() != null) {
                    mInstancePayInfo.setJsonExtra(payInfo.getJsonExtra());
                    ZTGiantCommonUtils.ZTLog.d("payQuadaNia", "订单参数： " + payInfo.getJsonExtra() + "order_id" + payInfo.getOrderId());
                }
                final String order_id = payInfo.getOrderId();
                if (order_id != null && order_id.length() != 0) {
                    mInstancePayInfo.setOrderId(order_id);

                    // The dialog is reused when one exists and is shown only if it is not already
                    // visible, so calling twice quickly does not stack dialogs.
                    if (null == gaPayLoadingDialog) {
                        gaPayLoadingDialog = new GAPayLoadingDialog(mActivity);
                    }

                    if (!gaPayLoadingDialog.isShowing()) {
                        gaPayLoadingDialog.show();
                    }

                    // Delay is 200 to 499 ms (nextInt(300) gives 0..299, plus 200). After it, what
                    // 19 reports the order id, the dialog closes, and postPayQuadaNia runs.
                    libBaseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ZTMessage msg = new ZTMessage();
                            msg.errcode = 0;
                            msg.put("order_id", order_id);

                            sendMessage(ZTConsts.QUADANIA_CREATE_ORDER, msg);
                            if (null != gaPayLoadingDialog && gaPayLoadingDialog.isShowing()) {
                                gaPayLoadingDialog.dismiss();
                            }
                            gaPayLoadingDialog = null;
                            postPayQuadaNia();
                        }
                    }, new Random().nextInt(300) + 200);
                } else {
                    ZTBuriedPoint.clientErrorBuriedPoint(getUserInfo().get("game_id"), "10001", "创建订单失败：订单号不能为空");

                    ZTGiantCommonUtils.ZTLog.i("payQuadaNia", "创建订单失败：订单号不能为空");
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 5;
                    msg.put("error", "创建订单失败");

                    sendMessage(ZTConsts.QUADANIA_PAY, msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ZTGiantCommonUtils.ZTLog.i("payQuadaNia", "支付异常：" + e.getMessage());
                ZTBuriedPoint.clientErrorBuriedPoint(getUserInfo().get("game_id"), "10002", "创建订单失败：订单号不能为空");
                ZTMessage msg = new ZTMessage();
                msg.errcode = 5;
                msg.put("error", "创建订单失败");

                sendMessage(ZTConsts.QUADANIA_PAY, msg);
            }
            GiantSDKLog.getInstance().d("payOrderQuadaNia", "接入方下单,提供订单号 。。。end");

            return true;
        }

        boolean ret = true;

        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:payQuadaNia sdk下单...     start");

        // isLogined runs first and sends its own 8001 report. isPaying is reached only for a
        // logged-in user, so a call that is not logged in never claims the paying flag.
        if (isLogined() == false) {
            ret = false;
        } else if (isPaying() == true) {
            ret = false;
        }

        if (ret) {
            // payInfo becomes the static pay info first, so covertPayParams reads and writes the
            // same object here.
            mInstancePayInfo = payInfo;
            covertPayParams(payInfo);

            mGameListener.payQuadaNia(mActivity, mInstancePayInfo, this, new ZTPayIntf() {
                @Override
                public void payStart() {
                }

                @Override
                public void payEnd(int code) {
                    // postPayQuadaNia runs only on code 0. Other codes leave any follow-up to the
                    // game listener.
                    if (code == 0) {
                        postPayQuadaNia();
                    }
                }
            });
        }

        return ret;
    }

    public void toolBarQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "show toolbar quadania");
    }

    public void hideToolBar() {
        GiantSDKLog.getInstance().d(TAG, "hide toolbar quadania");
    }

    /**
     * The base has no channel quit dialog. Subclasses return true when the channel shows its own.
     */
    public boolean isHasQuitDialog() {
        GiantSDKLog.getInstance().d(TAG, "isHasQuitDialog是否有第三方渠道的退出确认弹出框接口被调用。。。");
        return false;
    }

    public boolean isHasSwitchAccountQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "isHasSwitchAccountZTGame是否有切换账号接口被调用。。。");
        ZTBuriedPoint.clientBuriedPoint8001(1, "5", 0, "");
        return false;
    }

    public boolean isHasCenterQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "isHasCenterZTGame是否有用户中心接口被调用。。。");
        ZTBuriedPoint.clientBuriedPoint8001(1, "7", 0, "");
        return false;
    }

    /**
     * Clears anti-addiction state before a subclass switches account.
     */
    public void switchAccountQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "switchAccountZTGame开始切换账号  ");
        ZTBuriedPoint.clientBuriedPoint8001(1, "3", 0, "");
        GAAntiAddictionApi.getInstance().clear();
    }

    public void enterCenterQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "enterCenterZTGame开始调用用户中心方法");
        ZTBuriedPoint.clientBuriedPoint8001(1, "6", 0, "");
    }

    /**
     * The base reports quit as finished right away, through the handler, with errcode 0.
     */
    public void quitQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "退出方法 quitQuadaNia 被调用");
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        sendMessage(ZTConsts.QUADANIA_QUIT, msg);
    }

    /**
     * Setting accid to null makes isLogined false from now on, and covert_accid is reset to "".
     * The logout result reaches the listener through the handler.
     */
    public void logoutQuadania() {
        GAAntiAddictionApi.getInstance().clear();

        GiantSDKLog.getInstance().d(TAG, "logoutZtgame注销接口被调用 。。。");
        getUserInfo().set("accid", null);
        ZTSharedPrefs.putPair(mActivity, "covert_accid", "");
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        sendMessage(ZTConsts.QUADANIA_LOGOUT, msg);
    }

    @Deprecated
    public void onCreateQuadaNia() {
    }

    /**
     * Each lifecycle forward has its own catch, so a missing or failing component never breaks the
     * host activity's callback.
     */
    public void onPauseQuadaNia() {
        GiantSDKLog.getInstance().d("onPause", "生命周期方法 onPause 被调用");
        try {
            HpStub.OnPause();
        } catch (Throwable e) {
        }
    }

    /**
     * Stops screen recording through the optional record plugin before HpStub hears about onStop.
     */
    public void onStopQuadaNia() {
        ZTGiantCommonUtils.ZTLog.out("onStop", "生命周期方法 onStop 被调用");
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenRecordStop");
            Log.d("base", "ScreenRecordStop  record_plugin ");
        } catch (Throwable e) {

        }
        try {
            HpStub.OnStop();
        } catch (Throwable e) {

        }
    }

    public void onStartQuadaNia() {
        ZTGiantCommonUtils.ZTLog.out("onStart", "生命周期方法 onStart 被调用");
        try {
            HpStub.OnStart();
        } catch (Throwable e) {

        }
    }

    public void onRestartQuadaNia() {
        GiantSDKLog.getInstance().d(TAG, "生命周期方法 onRestart 被调用");
        try {
            HpStub.OnRestart();
        } catch (Throwable e) {

        }
    }

    /**
     * Resumes screen recording through the optional record plugin before HpStub hears about
     * onResume.
     */
    public void onResumeQuadaNia() {
        ZTGiantCommonUtils.ZTLog.out("onResume", "生命周期方法 onResume 被调用");
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenRecordResume");
            Log.d("base", "ScreenRecordResume  record_plugin ");
        } catch (Throwable e) {

        }

        try {
            HpStub.OnResume();
        } catch (Throwable e) {

        }
    }

    @Deprecated
    public void onSaveInstanceStateQuadaNia(Bundle bundle) {
        ZTGiantCommonUtils.ZTLog.out("onSaveInstanceStateQuadaNia", "生命周期方法 onSaveInstanceStateQuadaNia 被调用");
    }

    public void onRequestPermissionsResultQuadaNia(int requestCode, String[] permissions, int[] grantResults) {
        ZTGiantCommonUtils.ZTLog.out("onRequestPermissionsResultQuadaNia", "生命周期方法 onRequestPermissionsResultQuadaNia 被调用");
    }

    public void onWindowFocusChangedQuadaNia(boolean hasFocus) {
        ZTGiantCommonUtils.ZTLog.out("onWindowFocusChangedQuadaNia", "生命周期方法 onWindowFocusChangedQuadaNia 被调用");
    }

    public void onSaveInstanceState(Bundle bundle) {
        ZTGiantCommonUtils.ZTLog.out("onSaveInstanceState", "生命周期方法 onSaveInstanceState 被调用");
    }

    public void onConfigurationChangedQuadaNia(Configuration config) {
        ZTGiantCommonUtils.ZTLog.out("giant", "onConfigurationChanged quadania");
    }

    /**
     * Releases payment, record, comment-overlay, share, anti-addiction and HpStub, each in its own
     * try so one failure does not skip the rest. delInstance runs last, so later calls to
     * getInstance or getUserInfo return null.
     */
    public void destroyQuadaNia() {
        ZTGiantCommonUtils.ZTLog.out("destroyQuadaNia", "生命周期方法 destroyQuadaNia 被调用  ");
        try {
            ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk")
                    .method("getInstance")
                    .method("onDestroy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenRecordDestroy");
            Log.d("base", "ScreenRecordDestroy  record_plugin ");
        } catch (Throwable e) {

        }
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.barrage.BarrageSDKApi").method("BarrageDestroy");
            Log.d("base", "BarrageDestroy ");
        } catch (Throwable e) {

        }

        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.ui.ShareUIDelegate")
                    .method("getInstance")
                    .method("onDestroy");
            Log.d("base", "share release ");
        } catch (Throwable e) {

        }
        try {
            GAAntiAddictionApi.getInstance().cancelActive();
        } catch (Throwable e) {

        }
        try {
            HpStub.OnDestroy();
        } catch (Throwable e) {

        }
        delInstance();
    }

    /**
     * Each activity result goes to share, then record, then payment, each guarded on its own.
     */
    public void onActivityResultQuadaNia(int requestCode, int resultCode, Intent data) {
        ZTGiantCommonUtils.ZTLog.out("onActivityResult", " 方法 onActivityResult 被调用");

        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK")
                    .method("getInstance")
                    .method("getmPlatform")
                    .method("handleResult", requestCode, resultCode, data);
            Log.d("base", "onActivityResultQuadaNia  share_plugin ");
        } catch (Exception e) {

        }
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("onRecordActivityResult", requestCode, resultCode, data);
            Log.d("base", "onActivityResultQuadaNia  record_plugin ");
        } catch (Throwable e) {

        }
        try {
            ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk")
                    .method("getInstance")
                    .method("onActivityResult", requestCode, resultCode, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Share handling is called with request and result codes 0 and 0, with the new intent as data.
     */
    public void onNewIntentQuadaNia(Intent intent) {
        ZTGiantCommonUtils.ZTLog.out("onNewIntent", " 方法 onNewIntent 被调用");

        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK")
                    .method("getInstance")
                    .method("getmPlatform")
                    .method("handleResult", 0, 0, intent);
            Log.d(TAG, "onActivityResultQuadaNia  Share's Plugin HandleResult");
        } catch (Exception e) {
        }
        try {
            ReflectUtils.reflect("com.evvenia.gup.payment.api.PayPlatformSdk")
                    .method("getInstance")
                    .method("onNewIntent", intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a public method with a single JSONObject parameter on the runtime subclass and calls
     * it. A missing method or failure is only printed.
     */
    @Deprecated
    public void callMethodByName(String methodName, JSONObject param_json) {
        try {
            Method method = getInstance().getClass().getMethod(methodName, JSONObject.class);
            method.invoke(getInstance(), param_json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public boolean isDisplayGameDialog() {
        return false;
    }

    /**
     * Returns true exactly when the utility returns a non-empty string.
     */
    public boolean isHasJoinQQGroup() {
        return !TextUtils.isEmpty(ZTBaseUtils.isHasJoinQQGroup());
    }

    public void joinQQGroup() {
        ZTBaseUtils.joinQQGroup(mActivity);
    }

    @Deprecated
    public void antiAddictionQueryQuadaNia() {
    }

    @Deprecated
    public void openBBSZTGame(String gameid, String channelid) {
        ZTBaseUtils.openBBSZTGame(mActivity, gameid, channelid, isLogined());
    }

    @Deprecated
    public void isHasWaiGua(String gameid, int channelid) {
        ZTBaseUtils.isHasWaiGua(mActivity, gameid, channelid);
    }

    /**
     * The base does not support scan-code login, so it reports errcode -1 through the handler.
     */
    public void scanCodeLogin() {
        ZTMessage ztmsg = new ZTMessage();
        ztmsg.errcode = -1;
        getInstance().sendMessage(ZTConsts.QUADANIA_SCANCODE_LOGIN, ztmsg);
    }

    /**
     * Returns an empty object when no one is logged in. Otherwise it copies the login fields from
     * user info and reports them under 8001 action "4".
     */
    @Deprecated
    public GiantUserInfo getLoginUserInfo() {
        GiantUserInfo mGiantUserInfo = new GiantUserInfo();
        if (isLogined()) {
            try {
                mGiantUserInfo.setAccid(getUserInfo().get("accid"));
                mGiantUserInfo.setChannel(getPlatform());
                mGiantUserInfo.setSign(getUserInfo().get("sign"));
                mGiantUserInfo.setToken(getUserInfo().get("token"));
                mGiantUserInfo.setEntity(getUserInfo().get("entity"));
                mGiantUserInfo.setExtraData(getUserInfo().get("extra_data"));
                mGiantUserInfo.setGaplaySign(getUserInfo().get("gaplaySign"));
                ZTBuriedPoint.clientBuriedPoint8001(1, "4", 0, mGiantUserInfo.toString());
            } catch (Exception e) {
            }
        }
        return mGiantUserInfo;
    }

    /**
     * Each field is filled only when the incoming pay info leaves it empty, and the values are
     * written into mInstancePayInfo. For example, an empty zone id takes user info zoneId. Account
     * comes from networkaccount when the last login type is "network", and otherwise from the
     * saved account if it is non-empty.
     */
    public void covertPayParams(ZTPayInfo payInfo) {
        if (TextUtils.isEmpty(payInfo.getAdapter())) {
            mInstancePayInfo.setAdapter(getAdapter());
        }

        if (TextUtils.isEmpty(payInfo.getChannelId())) {
            mInstancePayInfo.setChannelId("" + getPlatform());
        }

        if (TextUtils.isEmpty(payInfo.getServerName())) {
            mInstancePayInfo.setServerName(getUserInfo().get("zoneName"));
        }

        if (TextUtils.isEmpty(payInfo.getZoneId())) {
            mInstancePayInfo.setZoneId(getUserInfo().get("zoneId"));
        }

        if (TextUtils.isEmpty(payInfo.getCharName())) {
            mInstancePayInfo.setCharName(getUserInfo().get("charname"));
        }

        if (TextUtils.isEmpty(payInfo.getGameId())) {
            mInstancePayInfo.setGameId(getUserInfo().get("game_id"));
        }

        if (TextUtils.isEmpty(payInfo.getOpenid())) {
            mInstancePayInfo.setOpenid(getUserInfo().get("accid"));
        }

        if (TextUtils.isEmpty(payInfo.getAccount())) {
            String lastLoginType = ZTSharedPrefs.getString(mActivity, "lastlogintype");
            if ("network".equals(lastLoginType)) {
                mInstancePayInfo.setAccount(ZTSharedPrefs.getString(mActivity, "networkaccount"));
            } else {
                String account = ZTSharedPrefs.getString(mActivity, "account");
                if (!TextUtils.isEmpty(account)) {
                    mInstancePayInfo.setAccount(ZTSharedPrefs.getString(mActivity, "account"));
                }
            }
        }

        try {
            // The configured payment method then overrides the adapter and channel id even when
            // the caller set them: "1" gives a fixed adapter and channel "84", "2" gives channel
            // "9", "4" gives another fixed adapter and channel "169". Any other value leaves them
            // as they are.
            if ("1".equals(getUserInfo().get("config.payment.method"))) {//Google支付
                mInstancePayInfo.setAdapter("google");
                mInstancePayInfo.setChannelId("84");
            } else if ("2".equals(getUserInfo().get("config.payment.method"))) {
                mInstancePayInfo.setChannelId("9");
            } else if ("4".equals(getUserInfo().get("config.payment.method"))) {
                mInstancePayInfo.setAdapter("onestore");
                mInstancePayInfo.setChannelId("169");
            }
        } catch (Throwable e) {
        }
        ZTGiantCommonUtils.ZTLog.out("covertPayParams", "covertPayParams...     end");
    }

    public void offlineLogin() {
        ZTGiantCommonUtils.ZTLog.out("offlineLogin", "断线重连操作");
        ZTBuriedPoint.clientBuriedPoint8001(1, "10", 0, "");
    }

    /**
     * The base has no reconnect support, so this returns false.
     */
    public boolean isHasOfflineLogin() {
        return false;
    }

    public void realNameAuth() {
        ZTGiantCommonUtils.ZTLog.out("realNameAuth", "实名认证操作");
        ZTBuriedPoint.clientBuriedPoint8001(1, "8", 0, "");
    }

    public boolean isHasRealNameAuth() {
        ZTBuriedPoint.clientBuriedPoint8001(1, "9", 0, "");
        return false;
    }

    /**
     * Forwards the event to the data SDK. Telemetry is sent only for types that do not start with
     * "pt.". For example, "pt.click" sends nothing, while "login" or an empty type sends action
     * "17". isEmpty is checked first, so a null type does not throw. A failure is reported as -1
     * with the message.
     */
    public void onGAEvent(String gameId, String eventType, String eventdata, int policyType, boolean isCollectBasedata) {
        String msg = String.format("onGAEvent|gameId:%s, eventType:%s,eventdata:%s,policyType:%s,isCollectBasedata:%s", gameId, eventType, eventdata, policyType, isCollectBasedata);
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", mActivity)
                    .method("event", eventType, eventdata, policyType, isCollectBasedata);

            GiantSDKLog.getInstance().d(TAG, "eventType = " + eventType + ",policyType=" + policyType + ",eventData=" + eventdata + ",isCollectBaseData=" + isCollectBasedata);
            if (TextUtils.isEmpty(eventType) || !eventType.startsWith("pt.")) {
                ZTBuriedPoint.clientBuriedPoint8001(1, "17", 0, msg);
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(TAG, "onGAEvent|Exception:" + e.getMessage());
            e.printStackTrace();
            if (TextUtils.isEmpty(eventType) || !eventType.startsWith("pt.")) {
                String exceptionMsg = String.format("onGAEvent exception|gameId:%s, eventType:%s,eventdata:%s,policyType:%s,isCollectBasedata:%s,exception:%s", gameId, eventType, eventdata, policyType, isCollectBasedata, e.getMessage());
                ZTBuriedPoint.clientBuriedPoint8001(1, "17", -1, exceptionMsg);
            }
        }
    }

    /**
     * The base only records the call. Subclasses perform the login.
     */
    public void login(int type, Map<String,String> map) {
        ZTBuriedPoint.clientBuriedPoint8001(1, "11", 0, String.format("login|type:%s,param:%s", type, map));
    }

    /**
     * Success and failure of the optional activation plugin are reported under action "18", with
     * result 0 or -1.
     */
    public void checkActived(String userId, String channelId, String account) {
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.activeplugin.ZTActive")
                    .method("getInstance")
                    .method("checkActived", userId, channelId, account);

            String msg = String.format("checkActived|userId:%s,channelID:%s,account:%s", userId, channelId, account);
            ZTBuriedPoint.clientBuriedPoint8001(1, "18", 0, msg);
        } catch (Exception e) {
            String msg = String.format("checkActived exception|userId:%s,channelID:%s,account:%s,exception:%s", userId, channelId, account, e.getMessage());
            ZTBuriedPoint.clientBuriedPoint8001(1, "18", -1, msg);
            GiantSDKLog.getInstance().v(TAG, "checkActived:" + e.getMessage());
        }
    }

    public void showActiveView() {
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.activeplugin.ZTActive")
                    .method("getInstance")
                    .method("showActiveView");
            ZTBuriedPoint.clientBuriedPoint8001(1, "19", 0, "");
        } catch (Exception e) {
            ZTBuriedPoint.clientBuriedPoint8001(1, "19", -1, "showActiveView exception|" + e.getMessage());
        }
    }

    public void closeActiveView() {
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.activeplugin.ZTActive")
                    .method("getInstance")
                    .method("closeActiveView");
        } catch (Exception e) {
        }
    }

    /**
     * The base has no account list and returns "".
     */
    public String getGaAccountList() {
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:getGaAccountList");
        ZTBuriedPoint.clientBuriedPoint8001(1, "13", 0, "");
        return "";
    }

    public void sendMobileCode(String mobile, Map<String,String> map) {
        GiantSDKLog.getInstance().d(TAG, "IZTLibBase:sendMobileCode");
        ZTBuriedPoint.clientBuriedPoint8001(1, "12", 0, "");
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * A param whose type is "fromBase" sends the call to the same-named method on ZTService. Any
     * other call goes to the runtime subclass. A Boolean result is returned as it is, any other
     * result including null counts as true, and an exception gives false. For example, a void
     * method returns true.
     */
    public boolean callFunction(String functionName, Map<String,String> param) {
        try {
            //Base内部接口调用
            if (param != null && param.size() > 0) {
                String type = param.get("type");
                if (!TextUtils.isEmpty(type) && "fromBase".equals(type)) {
                    Object vBase = ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTService")
                            .method(functionName, param).get();
                    Log.d(TAG, "base callFunction " + vBase);
                    return vBase instanceof Boolean ? (boolean) vBase : true;
                }
            }

            Object v = ReflectUtils.reflect(getInstance().getClass())
                    .method(functionName, param).get();
            ZTBuriedPoint.clientBuriedPoint8001(1, "15", 0, String.format("callFunction| FunctionName:%s, Param:%s", functionName, param));
            return v instanceof Boolean ? (boolean) v : true;
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, String.format("callFunction| FunctionName:%s, Param:%s,Exception:%s ", functionName, param, e.getMessage()));
            ZTBuriedPoint.clientBuriedPoint8001(1, "15", -1, String.format("callFunction exception| FunctionName:%s, Param:%s,Exception:%s ", functionName, param, e.getMessage()));
        }
        return false;
    }

    /**
     * Returns the local class name of the top activity, or "" when there is none or the lookup
     * fails.
     */
    public String getTopActivityName() {
        try {
            Activity activity = ActivityUtils.getTopActivity();
            if (activity != null) {
                return activity.getLocalClassName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void bindLocalNotification(Map<String,String> extra) {
        super.bindLocalNotification(extra);
    }

    /**
     * Goes on when the map gives both entity and gaplaySign, or when a user is logged in. Missing
     * values fall back to user info, and the language falls back to "zh-CN". Type "ZT" opens the
     * community page with sign, openid and time. Any other type opens the fun-login page unless
     * funLogin_Close is "1". Failures are swallowed.
     */
    public void funLogin(Map<String,String> map) {
        GiantSDKLog.getInstance().d("GiantBase", "IZTLibBase:funLogin()");
        String isFunLoinClose = getUserInfo().get("funLogin_Close");
        try {
            String extra = "";
            String zone_id = "";
            String character = "";
            String server_name = "";
            String entity = "";
            String gaplaySign = "";
            String type = "";
            String avatarid = "";

            if (map != null) {
                extra = map.get("extra");
                zone_id = map.get("zone_id");
                character = map.get("character");
                server_name = map.get("server_name");
                entity = map.get("entity");
                gaplaySign = map.get("gaplaySign");
                type = map.get("type");
                avatarid = map.get("avatarid");
            }

            if (!TextUtils.isEmpty(entity) && !TextUtils.isEmpty(gaplaySign) || isLogined()) {
                //获取Base语言,默认中文
                String locale = ZTSharedPrefs.getString(mActivity, "evvenia_base_Language");
                if (TextUtils.isEmpty(locale)) {
                    locale = "zh-CN";
                }

                if (!TextUtils.isEmpty(type) && type.equals("ZT")) {
                    // Values from the caller and the entity and sign are URL-encoded. game_id,
                    // openid and time are appended as they are.
                    StringBuffer buffer = new StringBuffer()
                            .append("entity=").append(Uri.encode(TextUtils.isEmpty(entity) ? getUserInfo().get("entity") : entity)).append("&")
                            .append("sign=").append(Uri.encode(TextUtils.isEmpty(gaplaySign) ? getUserInfo().get("gaplaySign") : gaplaySign)).append("&")
                            .append("gid=").append(StringUtils.getUnNullString(getUserInfo().get("game_id"))).append("&")
                            .append("zone_id=").append(Uri.encode(StringUtils.getUnNullString(zone_id))).append("&")
                            .append("character=").append(Uri.encode(StringUtils.getUnNullString(character))).append("&")
                            .append("server_name=").append(Uri.encode(StringUtils.getUnNullString(server_name))).append("&")
                            .append("extra=").append(Uri.encode(StringUtils.getUnNullString(extra))).append("&")
                            .append("openid=").append(StringUtils.getUnNullString(getUserInfo().get("accid"))).append("&")
                            .append("avatarid=").append(Uri.encode(StringUtils.getUnNullString(avatarid))).append("&")
                            .append("time=").append("" + System.currentTimeMillis()).append("&")
                            .append("lang=").append(locale);
                    //开启Base webActivity
                    Intent mIntent = new Intent(getInstance().getActivity(), ZTBaseWebActivity.class);
                    mIntent.putExtra(ZTBaseWebActivity.WEB_URL, String.format("https://community.gamesite.example/dist/?%s", buffer.toString()));
                    mIntent.putExtra(ZTBaseWebActivity.WEB_ISLANDSCAPE, getInstance().isLandscape());
                    mIntent.putExtra(ZTBaseWebActivity.WEB_GAMEID, StringUtils.getUnNullString(getUserInfo().get("game_id")));

                    getInstance().getActivity().startActivity(mIntent);
                    getInstance().getActivity().overridePendingTransition(0, 0);
                } else {
                    //funLogin_Close为1时不弹funlogin登录界面
                    if ("1".equals(isFunLoinClose)) {
                        GiantSDKLog.getInstance().i("GiantBase", "IZTLibBase:funLogin -- The funlogin on-off is off");
                        return;
                    }

                    StringBuffer buffer = new StringBuffer()
                            .append("entity=").append(Uri.encode(TextUtils.isEmpty(entity) ? getUserInfo().get("entity") : entity)).append("&")
                            .append("gaplaySign=").append(Uri.encode(TextUtils.isEmpty(gaplaySign) ? getUserInfo().get("gaplaySign") : gaplaySign)).append("&")
                            .append("game_id=").append(StringUtils.getUnNullString(getUserInfo().get("game_id"))).append("&")
                            .append("zone_id=").append(Uri.encode(StringUtils.getUnNullString(zone_id))).append("&")
                            .append("character=").append(Uri.encode(StringUtils.getUnNullString(character))).append("&")
                            .append("server_name=").append(Uri.encode(StringUtils.getUnNullString(server_name))).append("&")
                            .append("extra=").append(Uri.encode(StringUtils.getUnNullString(extra))).append("&")
                            .append("lang=").append(locale);
                    Intent mIntent = new Intent(mActivity, ZTBaseWebActivity.class);
                    mIntent.putExtra(ZTBaseWebActivity.WEB_GAMEID, StringUtils.getUnNullString(getUserInfo().get("game_id")));
                    mIntent.putExtra(ZTBaseWebActivity.WEB_ISLANDSCAPE, getInstance().isLandscape());
                    mIntent.putExtra(ZTBaseWebActivity.WEB_URL, String.format("https://channel.gamesdk.example/game/fun/login?%s", buffer.toString()));

                    mActivity.startActivity(mIntent);
                    mActivity.overridePendingTransition(0, 0);
                }
                ZTBuriedPoint.clientBuriedPoint8001(1, "14", 0, String.format("funLogin|param:%s", map));
            } else {
                Log.e("giant", "entity或者gaplaySign为null且没有登录不能进行社区操作");
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Accepts only the five listed tags, for example "en-US". Anything else, including "ko-KR", is
     * logged and ignored.
     */
    public void setLocalLanguage(String language) {
        try {
            if (!TextUtils.isEmpty(language) && ("zh-CN".equals(language) ||
                    "en-US".equals(language) ||
                    "ja-JP".equals(language) ||
                    "zh-TW".equals(language) ||
                    "kr-KO".equals(language))) {
                Log.d(TAG, "setLocalLanguage ");
                LanguageUtils.selectLanguage(mActivity,language);
            } else {
                Log.d(TAG, "setLocalLanguage language not verification");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the plain web activity with the game id and orientation. Success and failure are
     * reported under action "16".
     */
    public void openBaseWeb(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "openWeb:  url is null ");
        } else {
            try {
                Intent mIntent = new Intent(mActivity, GAWebActivity.class);
                mIntent.putExtra(ZTBaseWebActivity.WEB_GAMEID, StringUtils.getUnNullString(getUserInfo().get("game_id")));
                mIntent.putExtra(ZTBaseWebActivity.WEB_ISLANDSCAPE, getInstance().isLandscape());
                mIntent.putExtra(ZTBaseWebActivity.WEB_URL, url);
                mActivity.startActivity(mIntent);
                mActivity.overridePendingTransition(0, 0);
                ZTBuriedPoint.clientBuriedPoint8001(1, "16", 0, "openBaseWeb，url:" + url);
            } catch (Exception e) {
                ZTBuriedPoint.clientBuriedPoint8001(1, "16", -1, String.format("openBaseWeb exception| url:%s,Exception:%s ", url, e.getMessage()));
            }

        }
    }

    /**
     * Uses the same lookup as callFunction, but returns a String result as it is and "" for
     * anything else, for a failure or for a void method.
     */
    public String CallFuncWithSync(String functionName, Map<String,String> param) {
        try {
            //Base内部接口调用
            if (param != null && param.size() > 0) {
                String type = param.get("type");
                if (!TextUtils.isEmpty(type) && "fromBase".equals(type)) {
                    Object vBase = ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTService")
                            .method(functionName, param).get();
                    Log.d(TAG, "base callFunction " + vBase);
                    return vBase instanceof String ? (String) vBase : "";
                }
            }

            Object v = ReflectUtils.reflect(getInstance().getClass())
                    .method(functionName, param).get();
            ZTBuriedPoint.clientBuriedPoint8001(1, "15", 0, String.format("callFunction| FunctionName:%s, Param:%s", functionName, param));
            return v instanceof String ? (String) v : "";
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, String.format("callFunction| FunctionName:%s, Param:%s,Exception:%s ", functionName, param, e.getMessage()));
            ZTBuriedPoint.clientBuriedPoint8001(1, "15", -1, String.format("callFunction exception| FunctionName:%s, Param:%s,Exception:%s ", functionName, param, e.getMessage()));
        }
        return "";
    }

    private void channelRealNameCallBack(JSONObject jsonObject){
        GiantSDKLog.getInstance().d(TAG,"IZTBase:channelRealNameCallBack- "+jsonObject.toString());
    }

    /**
     * Callback type for the deprecated getZoneIdforServices, which receives results as a Bundle.
     */
    public interface ZTNetCallBack {
        void callBack(Bundle bundle);
    }
}
