/*
 * Hosts the account-center pages in a WebView and relays page events to the main process through
 * an AIDL interface. otherInit reads the intent extras, registers the JavaScript bridge and picks
 * the page with getLoadURL, which also writes request cookies for that page's host through
 * syncCookie. Bridge calls go out through handleWebAction. A "bindGupType" or "loginAccountType"
 * reply starts a third-party sign-in through platformType. Its MShareSDK result reaches thirdBind,
 * which calls the login or bind API according to loginAction, reports the outcome back and closes
 * the page. onNewIntent and onActivityResult hand platform results to the share plugin by
 * reflection.
 */
package com.evvenia.gup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.evvenia.gup.aidl.interfaces.JsInterface;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.ThirdBindApi;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantJsObject;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.aidl.RemoteWebBinderPool;
import com.quadania.mobileappsdk.aidl.mainpro.GiantRemoteService;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.ObjectUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import java.util.Map;

import org.json.JSONObject;

public class GiantWebViewActivity extends ZTBaseWebActivity {
    private static final String TAG = "giant";
    private static final String BASE_HOST = "https://account-center.example/v2/app/user-center/";
    private static final String ACCOUNT_HOST = "account-center.example";
    private static final String ACCOUNT_HOST_OVERSEAS = "global.account-center.example";
    /**
     * Templates whose %s is filled by String.format in getLoadURL with the uid, the account or the
     * phone number.
     */
    private static String URL_USER_CENTER = BASE_HOST + "%s/";
    private static String URL_IDCADE_AUTHENTICATION = BASE_HOST + "%s/idcard-auth";
    private static String URL_FORGET_PASSWORD = BASE_HOST + "forget-password/?account=%s";
    private static String URL_MODIFY_PASSWORD = BASE_HOST + "%s/password-changes";
    private static String URL_MOBILE_BINDINGS = BASE_HOST + "%s/mobile-bindings";
    private static String URL_SMS_RECEIVE = BASE_HOST + "sms-receive?mobile=%s";
    private static String URL_DELETE_ACCOUNT = BASE_HOST + "%s/destroy";
    /**
     * Both redirect templates receive the platform number 19 as their %s, both here and in
     * platformType.
     */
    private static String URL_THIRD_REDIRECTURI = "https://account-center.example/v2/third-redirecturi/%s/url";
    private static String URL_ABD_THIRD_REDIRECTURI = "https://global.account-center.example/v2/third-redirecturi/%s/url";
    private static String URL_SMS_OVERSEAS = "https://account-center.example/v2/app/user-center/overseas/";
    /**
     * Static handle set in otherInit to the most recently created instance; it is only replaced by
     * the next instance.
     */
    public static GiantWebViewActivity giantWebViewActivity;
    /**
     * Stays 0 when the intent has no extras, and 0 falls through to the user-center branch of
     * getLoadURL.
     */
    private int webType = 0;
    private String webAccount;
    private String authcode;
    private String clientInfo = "";
    private String web_login_type = "";
    private String phoneNum = "";
    private String uid;
    private GiantInvocation mInvocation;
    private CookieManager cookieManager;
    private String thirdAppId = "";
    /**
     * Assigned on a worker thread by initWebAidlInterface, so it is null until the binder lookup
     * there returns.
     */
    protected IWebAidlInterface webAidlInterface;

    @Override
    public void otherInit() {
        super.otherInit();
        giantWebViewActivity = this;

        // Only starts the lookup thread and returns at once; the extras below are read while the
        // binder is still being fetched.
        initWebAidlInterface();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            webType = bundle.getInt(GiantConsts.WebViewUrl.WEB_TYPE);
            webAccount = bundle.getString(GiantConsts.WebViewUrl.WEB_ACCOUNT);
            authcode = bundle.getString(GiantConsts.WebViewUrl.WEB_AUTHCODE);
            phoneNum = bundle.getString(GiantConsts.WebViewUrl.WEB_PHONENUM);
            clientInfo = bundle.getString(GiantConsts.WebViewUrl.WEB_CLIENTINFO);
            web_login_type = bundle.getString(GiantConsts.WebViewUrl.WEB_LOGIN_TYPE);
            uid = bundle.getString(GiantConsts.WebViewUrl.WEB_UID);
            // Read with the untyped get and cast, so an extra of another type throws
            // ClassCastException here.
            mInvocation = (GiantInvocation) bundle.get("giant_invocation_info");
            thirdAppId = bundle.getString(GiantConsts.WebViewUrl.WEB_THIRD_APPID);
        }
        Log.e(TAG, "webType=" + webType + ",webAccount=" + webAccount +
                ",gameid= " + gameId + ",clientInfo = " + clientInfo + ",uid=" + uid + ",mInvocation=" + mInvocation);
        // The bridge is registered before loadUrl is set, so the first page can already call the
        // forgetpwJsObject methods.
        webView.addJavascriptInterface(mGiantJsObject, "forgetpwJsObject");
        // loadUrl is the base-class field for the page to open; getLoadURL also writes the cookies
        // for that page's host as a side effect.
        loadUrl = getLoadURL(webType);
    }

    private void initWebAidlInterface() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The binder-pool lookup runs here, off the thread that runs otherInit, and the
                // asInterface result is stored in the shared field.
                IBinder binder = RemoteWebBinderPool.getInstance(GiantWebViewActivity.this).queryBinder(GiantRemoteService.BINDER_MAIN_PRO);
                webAidlInterface = IWebAidlInterface.Stub.asInterface(binder);
            }
        }).start();
    }

    /**
     * Module 1 is used by every caller except finishClose, which sends 2. Exceptions from the
     * remote call are caught and only logged, including calls made before the worker thread has
     * assigned webAidlInterface.
     */
    private void handleWebAction(int module, String actionType, String json) {
        try {
            webAidlInterface.handleWebAction(module, actionType, json, new IWebAidlCallback.Stub() {
                @Override
                public void onResult(int module, String actionType, String data) {
                    // A switchAccount reply closes the page only when not overseas; overseas
                    // builds keep the page open.
                    if ("switchAccount".equals(actionType)) {
                        Log.i(TAG, "invocation= " + mInvocation);
                        if(!ZTGiantTools.isOverseas()) {
                            GiantWebViewActivity.this.finish();
                        }
                    } else if ("bindGupType".equals(actionType)) {
                        // data is "<type>#<json map>"
                        int type = Integer.parseInt(data.split("#")[0]);
                        Gson gson = new Gson();
                        // Gson parses the text into a generic Map, and any JSON numbers in it come
                        // back as Double values.
                        map = gson.fromJson(data.split("#")[1], Map.class);
                        platformType(type);
                        // This marks the flow as a bind, so thirdBind later takes its else branch.
                        loginAction = "bind";
                    } else if ("loginAccountType".equals(actionType)) {
                        loginAction = "login";
                        Log.e(TAG, "onResult: login");
                        JSONObject params;
                        try {
                            // The type is read from json, the payload the page sent with the
                            // request, not from the reply data. It must hold an integer "type" or
                            // the branch only prints the error.
                            params = new JSONObject(json);
                            int type = params.getInt("type");
                            platformType(type);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "handleWebAction异常" + e.getMessage());
        }
    }

    private String loginAction = null;
    private Map<String, Object> map;
    /**
     * Every outcome first destroys the current platform object. Success passes the result and the
     * stored map to thirdBind. Error and cancel send "thirdFailureMsg" with the message and leave
     * the page open.
     */
    private MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int actionId, String responseData) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            GiantSDKLog.getInstance().d("GiantSDKLogin", ":GiantWebViewActivity mMShareSDKCallback success actionId = " + actionId + ",response = " + responseData);
            thirdBind(GiantWebViewActivity.this, actionId, responseData, map);
        }

        @Override
        public void onError(int actionId, String msg) {
            MShareSDK.getInstance().getmPlatform().onDestroy();
            handleWebAction(1, "thirdFailureMsg", msg);
            GiantSDKLog.getInstance().i("GiantSDKLogin", ":GiantWebViewActivity mMShareSDKCallback onError i = " + actionId + ",s = " + msg);
        }

        @Override
        public void onCancel(int actionId, String msg) {

            MShareSDK.getInstance().getmPlatform().onDestroy();
            handleWebAction(1, "thirdFailureMsg", msg);
            GiantSDKLog.getInstance().i("GiantSDKLogin", ":GiantWebViewActivity mMShareSDKCallback onCancel i = " + actionId + ",s = " + msg);
        }
    };

    /**
     * Maps GAShareType constants to platform names for MShareSDK.doLogin. Type 19 is served by a
     * page instead, and unknown types do nothing and send no reply.
     */
    private void platformType(int type) {
        Log.d(TAG, "platformType: " + type);
        switch (type) {
            case GAShareType.WECHAT:
                MShareSDK.getInstance().doLogin(GiantWebViewActivity.this, "MPlatformWX", mMShareSDKCallback);
                break;
            case GAShareType.QQ:
                MShareSDK.getInstance().doLogin(GiantWebViewActivity.this, "MPlatformQQ", mMShareSDKCallback);
                break;
            case GAShareType.GOOGLE:
                MShareSDK.getInstance().doLogin(GiantWebViewActivity.this, "MPlatformGP", mMShareSDKCallback);
                break;
            case GAShareType.FACEBOOK:
                MShareSDK.getInstance().doLogin(GiantWebViewActivity.this, "MPlatformFB", mMShareSDKCallback);
                break;
            case GAShareType.WEIBO:
                MShareSDK.getInstance().doLogin(GiantWebViewActivity.this, "MPlatformWB", mMShareSDKCallback);
                break;
            case GAShareType.TWITTER:
                MShareSDK.getInstance().doLogin(GiantWebViewActivity.this, "MPlatformTT", mMShareSDKCallback);
                break;
            case GAShareType.LINE:
                MShareSDK.getInstance().doLogin(GiantWebViewActivity.this, "MPlatformLINE", mMShareSDKCallback);
                break;
            case GAShareType.DOUYIN:
                MShareSDK.getInstance().doLogin(GiantWebViewActivity.this, "MPlatformDY", mMShareSDKCallback);
                break;
            case GAShareType.WEWORK:
                MShareSDK.getInstance().doLogin(GiantWebViewActivity.this, "MPlatformWW", mMShareSDKCallback);
                break;
            case 19:
                // Feishu login goes through the web redirect page
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        String url;
                        // The app id comes from the user config at the moment of the request,
                        // replacing any value taken from the intent extras.
                        thirdAppId = IZTLibBase.getUserInfo().get("config.feishu.appid");
                        if (ZTGiantTools.isOverseas()) {
                            // op=1 builds the same URL as type 9 in getLoadURL. It runs through
                            // webView.post because WebView methods must be called on the UI
                            // thread.
                            url = String.format(URL_ABD_THIRD_REDIRECTURI, 19) +
                                    "?op=1&app_id=" + thirdAppId + "&_" + System.currentTimeMillis();
                        } else {
                            url = String.format(URL_THIRD_REDIRECTURI, 19) +
                                    "?op=1&app_id=" + thirdAppId + "&_" + System.currentTimeMillis();
                        }
                        GiantWebViewActivity.this.webView.loadUrl(url);
                    }
                });
                break;
            case GAShareType.TAPTAP:
                MShareSDK.getInstance().doLogin(GiantWebViewActivity.this, "MPlatformTapTap", mMShareSDKCallback);
                break;
            default:
                break;
        }
    }

    /**
     * Takes the login path only when loginAction is "login"; a null or "bind" value takes the bind
     * path. activity is used only by the bind call.
     */
    public void thirdBind(Activity activity, int actionId, String data,
                          Map<String, Object> map) {
        if (ObjectUtils.isNotEmpty(loginAction) && "login".equals(loginAction)) {
            ThirdLoginApi.thirdLogin(actionId, data, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObject, String authcode) {
                    GiantSDKLog.getInstance().i("GiantSDKLogin", ":GiantWebViewActivity thirdBind success");
                    try {
                        // An empty JSONObject still prints as "{}", so this passes for any
                        // non-null object. The payload is authcode, "@" and the JSON, for example
                        // "abc@{\"uid\":1}".
                        if (!TextUtils.isEmpty(jsonObject.toString())) {
                            handleWebAction(1, "loginUpdateAuthCode", authcode + "@" + jsonObject.toString());
                            GiantWebViewActivity.this.finish();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    // Both failure overloads show the message, send "loginFailure" and leave the
                    // page open.
                    ZTGiantCommonUtils.ZTToast.showShort(GiantWebViewActivity.this, content);
                    handleWebAction(1, "loginFailure", content);

                }

                @Override
                public void onFailure(int statusCode, String content, JSONObject extras) {
                    ZTGiantCommonUtils.ZTToast.showShort(GiantWebViewActivity.this, content);
                    handleWebAction(1, "loginFailure", content);

                }
            });
        } else {
            // The map is the one parsed from the last bindGupType reply, and it is passed to the
            // bind API with the platform data.
            Log.e(TAG, "map= " + map.toString());
            GiantSDKLog.getInstance().d("GiantSDKLogin", ":GiantWebViewActivity thirdBind map = " + map.toString());
            ThirdBindApi.thirdBind(activity, actionId, data, map, new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObject, String authcode) {
                    try {
                        ZTGiantCommonUtils.ZTToast.showShort(GiantWebViewActivity.this,
                                GiantWebViewActivity.this.getString(ResourceUtil.getStringId(GiantWebViewActivity.this,
                                        "evvenia_gup_bind_success")));
                        // Same "authcode@json" format as the login path, but sent as
                        // "updateAuthCode" after a success toast from the string resources.
                        String authCodeAndUid = authcode + "@" + jsonObject.toString();
                        handleWebAction(1, "updateAuthCode", authCodeAndUid);
                        GiantWebViewActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    ZTGiantCommonUtils.ZTToast.showShort(GiantWebViewActivity.this, content);
                    // Bind failures send "bindFailure". The Throwable only carries the message
                    // into the debug log with a stack trace; nothing is thrown.
                    handleWebAction(1, "bindFailure", content);
                    Log.d(TAG, "onFailure: ", new Throwable(content));
                }

                @Override
                public void onFailure(int statusCode, String content, JSONObject extra) {
                    ZTGiantCommonUtils.ZTToast.showShort(GiantWebViewActivity.this, content);
                    handleWebAction(1, "bindFailure", content);
                    Log.d(TAG, "onFailure: ", new Throwable(content));
                }
            });
        }
    }

    /**
     * Hide the soft keyboard
     */
    private void keyBoardCancle() {
        // peekDecorView returns null when the window has no decor view yet, and then there is no
        // token to hide the keyboard from.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputmanger != null) {
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Each page call is forwarded to handleWebAction with module 1, except the two close methods.
     * closePage also hides the keyboard and clears cookies before finishClose, while onClosePage
     * only closes.
     */
    private GiantJsObject mGiantJsObject = new GiantJsObject(
            new JsInterface() {

                @Override
                public void closePage() {
                    Log.i(TAG, "web closePage ");
                    keyBoardCancle();
                    clearWebViewCookie();
                    finishClose();
                }

                @Override
                public void onClosePage() {
                    finishClose();
                }

                @Override
                public void authCallback() {
                    Log.d(TAG, "authCallback");
                    // Sends the authcode taken from the intent extras, not a value supplied by the
                    // page.
                    handleWebAction(1, "authCallback", authcode);
                }

                @Override
                public void switchAccount() {
                    Log.d(TAG, "switchAccount");
                    // The reply to this request is handled in handleWebAction, where it may close
                    // the page.
                    handleWebAction(1, "switchAccount", null);
                }

                @Override
                public void changeInfo(String info) {
                    handleWebAction(1, "changeInfo", info);
                }

                @Override
                public void bindGupType(String extraJson) {
                    Log.d(TAG, "bindGupType: " + extraJson);
                    handleWebAction(1, "bindGupType", extraJson);
                }

                @Override
                public void loginAccountType(String json) {
                    Log.d(TAG, "loginAccountType: " + json);
                    handleWebAction(1, "loginAccountType", json);
                }

                @Override
                public void openSystemWeb(String url) {
                    Log.d(TAG, "openSystemWeb: " + url);
                    handleWebAction(1, "openSystemWeb", url);
                }


            });

    /**
     * Maps webType to a page and sets cookies for that page's host. Overseas redirect and policy
     * pages use ACCOUNT_HOST_OVERSEAS; the rest use ACCOUNT_HOST. Most URLs end with "_<millis>"
     * so each load is unique. Missing extras give type 0, which is the user center: uid "42" and
     * login type "pwd" give ".../user-center/42/?login_type=pwd&_<millis>". A null uid is
     * formatted as "null".
     */
    private String getLoadURL(int type) {
        String loadURL;
        if (type == 1) {
            loadURL = String.format(URL_FORGET_PASSWORD, webAccount);
            syncCookie(ACCOUNT_HOST);
        } else if (type == 2) {
            loadURL = "https://" + ACCOUNT_HOST + "/v2/"
                    + GiantConsts.WebViewUrl.URL_IDCADE_AUTHENTICATION + "?_"
                    + System.currentTimeMillis();
            syncCookie(ACCOUNT_HOST);
        } else if (type == 3) {
            loadURL = String.format(URL_IDCADE_AUTHENTICATION, uid) + "?_"
                    + System.currentTimeMillis();
            syncCookie(ACCOUNT_HOST);
        } else if (type == 4) {
            loadURL = String.format(URL_MODIFY_PASSWORD, uid) + "?_"
                    + System.currentTimeMillis();
            syncCookie(ACCOUNT_HOST);
        } else if (type == 5) {
            loadURL = String.format(URL_MOBILE_BINDINGS, uid) + "?_"
                    + System.currentTimeMillis();
            syncCookie(ACCOUNT_HOST);
        } else if (type == 6) {
            loadURL = String.format(URL_SMS_RECEIVE, phoneNum) + "&_"
                    + System.currentTimeMillis();
            syncCookie(ACCOUNT_HOST);
        } else if (type == 7) {
            // Types 7 and up, and the default branch, call IZTLibBase.newInstance first; types 1
            // to 6 do not.
            IZTLibBase.newInstance(this);
            MShareSDK.initSdk(this);
            // The SMS page for overseas users has no timestamp suffix, and a null login type
            // becomes an empty value.
            loadURL = URL_SMS_OVERSEAS
                    + "?login_type="
                    + (web_login_type == null ? "" : web_login_type);
            syncCookie(ACCOUNT_HOST);
        } else if (type == 8) {
            IZTLibBase.newInstance(this);
            if (ZTGiantTools.isOverseas()) {
                // Type 8 sends op=0 and type 9 sends op=1. Here thirdAppId is the intent extra, or
                // "" when the intent had no extras.
                loadURL = String.format(URL_ABD_THIRD_REDIRECTURI,
                        19) + "?op=0&app_id="
                        + thirdAppId + "&_" + System.currentTimeMillis();
                syncCookie(ACCOUNT_HOST_OVERSEAS);
            } else {
                loadURL = String.format(URL_THIRD_REDIRECTURI,
                        19) + "?op=0&app_id="
                        + thirdAppId + "&_" + System.currentTimeMillis();
                syncCookie(ACCOUNT_HOST);
            }
        } else if (type == 9) {
            IZTLibBase.newInstance(this);
            if (ZTGiantTools.isOverseas()) {
                loadURL = String.format(URL_ABD_THIRD_REDIRECTURI,
                        19) + "?op=1&app_id="
                        + thirdAppId + "&_" + System.currentTimeMillis();
                syncCookie(ACCOUNT_HOST_OVERSEAS);
            } else {
                loadURL = String.format(URL_THIRD_REDIRECTURI,
                        19) + "?op=1&app_id="
                        + thirdAppId + "&_" + System.currentTimeMillis();
                syncCookie(ACCOUNT_HOST);
            }
        } else if (type == 10) {
            IZTLibBase.newInstance(this);
            loadURL = String.format(URL_DELETE_ACCOUNT, uid) + "?_" + System.currentTimeMillis();
            syncCookie(ACCOUNT_HOST);
        } else if (type == 11) {
            IZTLibBase.newInstance(this);
            // Types 11 and 12 load resource URLs as built, with no timestamp, and only the cookie
            // host depends on isOverseas.
            loadURL = getPrivacyPolicyUrl();
            if (ZTGiantTools.isOverseas()) {
                syncCookie(ACCOUNT_HOST_OVERSEAS);
            } else {
                syncCookie(ACCOUNT_HOST);

            }
        } else if(type == 12){
            IZTLibBase.newInstance(this);
            loadURL = getUserPolicy();
            if (ZTGiantTools.isOverseas()) {
                syncCookie(ACCOUNT_HOST_OVERSEAS);
            } else {
                syncCookie(ACCOUNT_HOST);

            }

        } else {
            IZTLibBase.newInstance(this);
            // The default branch is the only other place that initializes MShareSDK, so
            // third-party sign-in from platformType relies on type 0 or 7 having loaded.
            MShareSDK.initSdk(this);
            loadURL = String.format(URL_USER_CENTER, uid) + "?login_type="
                    + (web_login_type == null ? "" : web_login_type) + "&_"
                    + System.currentTimeMillis();
            syncCookie(ACCOUNT_HOST);
        }
        Log.e(TAG, "loadURL-------" + loadURL);
        return loadURL;
    }

    private void syncCookie(String basehost) {
        try {
            // Below API 21 a CookieSyncManager instance must exist before CookieManager is used.
            if (android.os.Build.VERSION.SDK_INT < 21) {
                CookieSyncManager cookieSyncManager = CookieSyncManager
                        .createInstance(this);
                cookieSyncManager.sync();
            }
            // Kept in the field for clearWebViewCookie. If the body throws before this line, the
            // field stays null and clearing does nothing.
            cookieManager = CookieManager.getInstance();
            // Hands the client info, game id and auth code to GiantRequest for the given host.
            GiantRequest.setWebRequestHeader(this, cookieManager, clientInfo, gameId, authcode, basehost);
            Log.e("cookie", "clientInfo= " + clientInfo + ",gameId=" + gameId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear cookie
     */
    public void clearWebViewCookie() {
        try {
            if (null != cookieManager) {
                // Cookies stay accepted for later pages; session cookies are removed and then all
                // the rest, persistent ones included.
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // The plugin is reached by class name through reflection. onNewIntent has no request
            // or result code, so it passes 0 and 0, and any reflection failure is only printed.
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK")
                    .method("getInstance").method("getmPlatform").method("handleResult", 0, 0, intent);
            Log.d("base", "onActivityResultQuadaNia  share_plugin ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK")
                    .method("getInstance").method("getmPlatform").method("handleResult", requestCode, resultCode, data);
            Log.d("base", "onActivityResultQuadaNia  share_plugin ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends module 2 and then calls super.finish directly, so the overriding finish and its module
     * 1 report are skipped.
     */
    public void finishClose() {
        handleWebAction(2, "webviewFinish", functionType);
        super.finish();
    }

    @Override
    public void finish() {
        // Paths that close through finish, such as the login and bind successes, report
        // "webviewFinish" with module 1; functionType comes from the base class.
        handleWebAction(1, "webviewFinish", functionType);
        super.finish();
    }

    private String getPrivacyPolicyUrl() {
        String privacyPolicyUrl = "";
        try {
            if (ZTGiantTools.isOverseas()) {
                privacyPolicyUrl = getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_oversea_privacy_url"));
            } else {
                privacyPolicyUrl = getString(ResourceUtil.getStringId(this, "evvenia_gup_string_privacy_rule_url"));
            }
            String language = ZTSharedPrefs.getString(this, "evvenia_base_Language");
            if (!TextUtils.isEmpty(language) && !ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(language)) {
                // For example, ".../privacy.html" with language "en" becomes
                // ".../privacy.en.html". A URL with no dot makes substring throw, and the
                // unchanged resource URL is returned.
                int lastIndex = privacyPolicyUrl.lastIndexOf(".");
                privacyPolicyUrl = privacyPolicyUrl.substring(0, lastIndex) + "." + language + privacyPolicyUrl.substring(lastIndex);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return privacyPolicyUrl;
    }

    private String getUserPolicy() {
        String userPolicy = "";
        try {
            if (ZTGiantTools.isOverseas()) {
                userPolicy = getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_oversea_license_url"));
            } else {
                userPolicy = getString(ResourceUtil.getStringId(this, "evvenia_gup_string_service_rule_url"));
            }
            String language = ZTSharedPrefs.getString(this, "evvenia_base_Language");
            // Same language rule as the privacy URL: an empty or Chinese language setting keeps
            // the resource URL unchanged.
            if (!TextUtils.isEmpty(language) && !ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(language)) {
                int lastIndex = userPolicy.lastIndexOf(".");
                userPolicy = userPolicy.substring(0, lastIndex) + "." + language + userPolicy.substring(lastIndex);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return userPolicy;
    }
}
