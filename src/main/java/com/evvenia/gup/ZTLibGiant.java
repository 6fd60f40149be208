/*
 * Adapts the generic IZTLibBase channel hooks to GiantSdkApi: most overrides run the base
 * implementation first and then forward to the matching GiantSdkApi call. Values from
 * IZTLibBase.getUserInfo(), such as "config.channel_id" and "config.payment.method", choose the
 * platform number and the payment route. Login entry points record their method in ZTSharedPrefs
 * under "giant_user_login_ways" before starting. Results return to the game as ZTMessage objects
 * through sendMessage, keyed by ZTConsts codes for login, pay, account bind and real-name auth.
 * The static send methods let SDK callbacks reach the singleton instance.
 */
package com.evvenia.gup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.api.GiantConvert;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.payment.api.IPayCallback;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.utils.GLog;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import java.util.Map;

import org.json.JSONObject;

/**
 * Declares no fields of its own: the activity, pay info and login state it uses come from
 * IZTLibBase or from shared preferences.
 */
public class ZTLibGiant extends IZTLibBase {

    @Override
    public int getPlatform() {
        // Falls back to 1 when the key is missing, empty or not numeric; for example "12" gives 12
        // and "abc" gives 1.
        int platform = 1;
        // Catching Throwable also swallows the NumberFormatException from parseInt and any failure
        // inside getUserInfo(), so this method never throws.
        try {
            String serverplatform = IZTLibBase.getUserInfo().get("config.channel_id");
            if (!TextUtils.isEmpty(serverplatform)) {
                platform = Integer.parseInt(serverplatform);
            }
        } catch (Throwable e) {
        }
        return platform;
    }

    @Override
    public String getChannelSDKVersion() {
        return "2.6.0_2021031718";
    }

    @Override
    public String getAdapter() {
        return "quadania3";
    }

    @Override
    public void initQuadaNia(String gameId, String appName, boolean isLandScape, IZTListener listener) {
        super.initQuadaNia(gameId, appName, isLandScape, listener);
    }

    @Override
    public void initEVVENIAChannelBack(String gameId, String appName, boolean isLandScape) {
        // In debug mode, true is stored under the key that GLog.getLogAll() returns, before the
        // SDK is created.
        if (IZTLibBase.getInstance().getDebugMode()) {
            ZTSharedPrefs.putPair(mActivity, GLog.getLogAll(), Boolean.valueOf(true));

        }
        // The SDK is created with the current activity before the share module and language are
        // set up.
        GiantSdkApi.getInstance().onCreate(mActivity);
        //初始化自己的分享模块
        if (MShareSDK.getInstance().getContext() == null) {
            // The null-context check skips initSdk when the share module already has a context.
            MShareSDK.initSdk(mActivity);
        }

        String lang = ZTSharedPrefs.getString(mActivity, "evvenia_base_Language");
        // The saved language is applied only when a base instance exists.
        if (getInstance() != null) {
            getInstance().setLocalLanguage(lang);
        }
    }


    @Override
    public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
        super.loginQuadaNia(zoneId, zoneName, isAutoLogin);
        // Runs after the base login hook, and records the login way before login(), so a later
        // reader of the key sees this as a normal login.
        GLog.w("loginQuadaNia", "开始登录 - isAutoLogin : " + isAutoLogin);
        ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", ZTConsts.QUADANIA_LOGIN);
        login(isAutoLogin);
    }

    @Override
    public void scanCodeLogin() {
        GLog.w("scanCodeLogin", "开始扫码登录");
        ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", ZTConsts.QUADANIA_SCANCODE_LOGIN);//将登录方式记录下来
        // Scan-code login always starts as a non-automatic login.
        login(false);
    }

    @Override
    public void switchAccountQuadaNia() {
        super.switchAccountQuadaNia();
        // The switch runs only when the user is logged in and "giant_user_is_logout" is not set;
        // otherwise only the base hook runs.
        if (getInstance().isLogined() && !ZTSharedPrefs.getBoolean(mActivity, "giant_user_is_logout")) {
            ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", ZTConsts.QUADANIA_LOGIN);
            switchAccount();
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void postPayQuadaNia() {
        // Reads the pay info stored earlier on the base, for example by setPayInfo in payQuadaNia.
        ZTPayInfo mPayInfo = getPayInfo();
        GiantPayReq mGiantPayReq = null;
        try {
            // Payment methods "1" and "4" build the request from ZTPayInfo fields alone. Every
            // other value reads its fields from the JSON extra.
            if ("1".equals(IZTLibBase.getUserInfo().get("config.payment.method")) || "4".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
                //使用GooglePlay支付
                Log.e("giant", "----google paly支付");
                mGiantPayReq = new GiantPayReq();
                mGiantPayReq.setProductId(mPayInfo.getProductId());
                mGiantPayReq.setProductName(mPayInfo.getProductName());
                mGiantPayReq.setAppid(mPayInfo.getGameId());
                mGiantPayReq.setOrder3rd(mPayInfo.getOrderId());
            } else {
                //使用默认的支付方式
                Log.e("giant", "----默认官方支付");
                // Every getString below needs its key. A missing key throws JSONException, and a
                // null extra throws NullPointerException; both are caught below.
                JSONObject jsonContent = mPayInfo.getJsonExtra();
                String appid = jsonContent.getString("appid");
                Log.i("giant", "The apppid is" + appid);
                String pid = jsonContent.getString("pid");
                String timestamp = jsonContent.getString("timestamp");
                String notify = jsonContent.getString("notify");
                String uid = jsonContent.getString("uid");
                String fee = jsonContent.getString("fee");
                String order3rd = jsonContent.getString("order3rd");
                // "viewtype" is read as an int and turned into text, so 2 becomes "2", and a
                // non-numeric value throws.
                String viewType = jsonContent.getInt("viewtype") + "";
                String v = jsonContent.getString("v");
                String sign = jsonContent.getString("sign");
                // The fourth constructor argument is always passed as null on this route.
                mGiantPayReq = new GiantPayReq(appid, pid, timestamp, null,
                        notify, uid, fee, order3rd, viewType, v, sign);
                // "subject" and "paypeople" are optional and are set only when present.
                if (jsonContent.has("subject")) {
                    mGiantPayReq.setSubject(jsonContent.getString("subject"));
                }
                if (jsonContent.has("paypeople")) {
                    mGiantPayReq.setPaypeople(jsonContent.getString("paypeople"));
                }
            }
            // Both routes end in the same doPay call; its result is reported separately from this
            // method.
            GiantSdkApi.getInstance().doPay(mGiantPayReq);
        } catch (Exception e) {
            // Any exception while building or sending the request becomes a pay message with
            // errcode -1, so the caller still gets a pay result.
            GLog.e("ZTLibGiant-postPayQuadaNia", "exception : " + e.toString());
            ZTMessage m = new ZTMessage();
            m.errcode = -1;
            this.sendMessage(ZTConsts.QUADANIA_PAY, m);
        }
    }

    @Override
    public void onResumeQuadaNia() {
        super.onResumeQuadaNia();
        GiantSdkApi.getInstance().onResume();
    }

    @Override
    public void onPauseQuadaNia() {
        super.onPauseQuadaNia();
        GiantSdkApi.getInstance().onPause();
    }

    @Override
    public void destroyQuadaNia() {
        super.destroyQuadaNia();
        GiantSdkApi.getInstance().onDestroy();
    }

    @Override
    public void quitQuadaNia() {
        super.quitQuadaNia();
        GiantSdkApi.getInstance().doQuit();
    }

    @Override
    public void logoutQuadania() {
        super.logoutQuadania();
        GiantSdkApi.getInstance().doLogout();
    }

    @Override
    public void payOrderQuadaNia(ZTPayInfo mZTPayInfo) {
        super.payOrderQuadaNia(mZTPayInfo);
    }


    @Override
    public boolean payQuadaNia(ZTPayInfo mPayInfo) {
        //对channel服务器配置的真实服务器返回的数据进行处理
        if ("2".equals(IZTLibBase.getUserInfo().get("config.payment.method")) || "3".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
            // The info is stored on the base before covertPayParams runs, so getPayInfo returns it
            // afterwards.
            setPayInfo(mPayInfo);
            covertPayParams(mPayInfo);
            GiantPayReq giantPayReq = new GiantPayReq();
            // The callback maps platform codes to pay errcodes: 10→0, 60→1, 70→2, 80→3, 50→4, and
            // any other code to -1. For example, a 70 reaches the game as errcode 2.
            PayPlatformSdk.getInstance().pay(giantPayReq, new IPayCallback() {
                @Override
                public void onPayResp(int errorCode, BasePayResq payResq) {
                    // 将支付平台状态码映射为回调错误码
                    if (10 == errorCode) {
                        ZTMessage m = new ZTMessage();
                        m.errcode = 0;
                        sendMessage(ZTConsts.QUADANIA_PAY, m);
                    } else if (60 == errorCode) {
                        ZTMessage m = new ZTMessage();
                        m.errcode = 1;
                        sendMessage(ZTConsts.QUADANIA_PAY, m);
                    } else if (70 == errorCode) {
                        ZTMessage m = new ZTMessage();
                        m.errcode = 2;
                        sendMessage(ZTConsts.QUADANIA_PAY, m);
                    } else if (80 == errorCode) {
                        ZTMessage m = new ZTMessage();
                        m.errcode = 3;
                        sendMessage(ZTConsts.QUADANIA_PAY, m);
                    } else if (50 == errorCode) {
                        ZTMessage m = new ZTMessage();
                        m.errcode = 4;
                        sendMessage(ZTConsts.QUADANIA_PAY, m);
                    } else { // 失败

                        ZTMessage m = new ZTMessage();
                        m.errcode = -1;
                        sendMessage(ZTConsts.QUADANIA_PAY, m);
                    }
                }
            });

            // Returns as soon as the pay call is made, before the callback fires, so the outcome
            // is known only from the QUADANIA_PAY message.
            return true;
        } else {
            return super.payQuadaNia(mPayInfo);
        }
    }

    @Override
    public void enterCenterQuadaNia() {
        super.enterCenterQuadaNia();
        GiantSdkApi.getInstance().doUserCenter();
    }

    @Override
    public boolean isHasCenterQuadaNia() {
        // Constant true, so the user center is always reported as available.
        return true;
    }

    @Override
    public boolean isHasSwitchAccountQuadaNia() {
        // Constant true, so account switching is always reported as available.
        return true;
    }

    @Override
    public void toolBarQuadaNia() {
        super.toolBarQuadaNia();
        // The floating bar is shown with true and hidden with false.
        GiantSdkApi.getInstance().showOrHideFloating(true);
    }

    @Override
    public void hideToolBar() {
        super.hideToolBar();
        GiantSdkApi.getInstance().showOrHideFloating(false);
    }

    @Override
    public void loginOkQuadaNia(String roleId, String roleName, String grade, String zoneId, String zoneName, Map<String, Object> extrasParams) {
        super.loginOkQuadaNia(roleId, roleName, grade, zoneId, zoneName, extrasParams);
        // The extras are only logged; the null check avoids calling toString on a missing map.
        if (extrasParams != null) {
            GLog.d("loginOkQuadaNia  map = " + extrasParams.toString());
        }
    }

    @Override
    public void createRoleQuadaNia(String roleId, String roleName, String grade, String zoneId, String zoneName, Map<String, Object> extrasParams) {
        super.createRoleQuadaNia(roleId, roleName, grade, zoneId, zoneName, extrasParams);
        if (extrasParams != null) {
            GLog.d("createRoleQuadaNia  map = " + extrasParams.toString());
        }
    }

    @Override
    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, String level, Map<String, Object> extrasParams) {
        super.roleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName, level, extrasParams);
        if (extrasParams != null) {
            GLog.d("roleLevelUpQuadaNia  map = " + extrasParams.toString());
        }

    }

    /**
     * 登录跨如GApi
     *
     * @param isAutoLogin
     */
    private void login(boolean isAutoLogin) {
        // Single path used by normal, automatic and scan-code logins.
        GiantSdkApi.getInstance().doLogin(isAutoLogin);
    }

    /**
     * 切换账号跨如GApi
     */
    private void switchAccount() {
        GiantSdkApi.getInstance().doSwitch();
    }

    /**
     * GAPI 统一回调方法
     *
     * @param errorCode
     * @param msg
     */
    public static void sendGiantMessage(int errorCode, String msg) {
        // Success (0) is always forwarded. A failure is forwarded only when the invocation mode is
        // not GiantInvocation.UI; for example, errorCode 5 in UI mode sends nothing.
        if (errorCode == 0 || GiantSdkApi.getInstance().getmInvocation() != GiantInvocation.UI) {
            ZTMessage m = new ZTMessage();
            m.errcode = errorCode;
            // The text goes under "error" only when it is non-empty.
            if (!TextUtils.isEmpty(msg)) {
                m.put("error", msg);

            }
            getInstance().sendMessage(ZTConsts.QUADANIA_LOGIN, m);
        }
    }

    /**
     * GAPI 绑定回调方法
     *
     * @param errorCode
     * @param msg
     */
    public static void sendThirdBindSuccessMessage(int errorCode, ZTMessage msg) {
        try {
            // The tracking point is sent only for overseas builds, and catching Throwable keeps a
            // tracking failure from stopping the bind message.
            if (ZTGiantTools.isOverseas())
                ZTBuriedPoint.sdkBuriedPoint("22001", "");
        } catch (Throwable e) {
        }
        // The caller's ZTMessage is forwarded as it is, with no errcode set here.
        getInstance().sendMessage(ZTConsts.QUADANIA_ACCOUNT_BIND, msg);
    }

    /**
     * GAPI 绑定回调方法
     *
     * @param errorCode
     * @param msg
     */
    public static void sendThirdBindFailureMessage(int errorCode, String msg) {
        try {
            if (ZTGiantTools.isOverseas())
                ZTBuriedPoint.sdkBuriedPoint("22002", "");
        } catch (Throwable e) {
        }
        // The failure path builds its own message with the given errorCode and optional "error"
        // text.
        ZTMessage m = new ZTMessage();
        m.errcode = errorCode;
        if (!TextUtils.isEmpty(msg)) {
            m.put("error", msg);
        }
        getInstance().sendMessage(ZTConsts.QUADANIA_ACCOUNT_BIND, m);
    }

    @Override
    public GiantUserInfo getLoginUserInfo() {
        // The result is never null: when not logged in, an empty GiantUserInfo is returned.
        GiantUserInfo mInfo = new GiantUserInfo();
        if (isLogined()) {
            // If a setter throws, the exception is printed and the partly filled object is still
            // returned.
            try {
                mInfo.setAccid(IZTLibBase.getUserInfo().get("accid"));
                // The channel uses getPlatform, so it has the same default of 1.
                mInfo.setChannel(getPlatform());
                mInfo.setSign(IZTLibBase.getUserInfo().get("sign"));
                mInfo.setToken(IZTLibBase.getUserInfo().get("token"));
                mInfo.setEntity(IZTLibBase.getUserInfo().get("entity"));
                mInfo.setExtraData(IZTLibBase.getUserInfo().get("extra_data"));
                mInfo.setGaplaySign(IZTLibBase.getUserInfo().get("gaplaySign"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return mInfo;
    }

    @Override
    public boolean isHasOfflineLogin() {
        return true;
    }

    @Override
    public void offlineLogin() {
        super.offlineLogin();
        GiantSdkApi.getInstance().offlineLogin(mActivity);

    }

    @Override
    public boolean isHasRealNameAuth() {
        GiantSDKLog.getInstance().d("GiantBase", "ZTLibGiant:isHasRealNameAuth()");
        boolean result = false;
        // Real-name auth is available unless "realNameAuth_Close" equals "1"; a missing key gives
        // true.
        String giantRealNameClose = IZTLibBase.getUserInfo().get("realNameAuth_Close");
        if ("1".equals(giantRealNameClose)) {
            GiantSDKLog.getInstance().d("GiantBase",
                    "ZTLibGiant:isHasRealNameAuth -- The on-off is off");
            return false;
        } else {
            result = true;
        }
        return result;
    }


    @Override
    public void realNameAuth() {

        super.realNameAuth();

        GiantSdkApi.getInstance().realNameAuth(mActivity);
    }

    /**
     * 快速登录
     *
     * @param param
     */
    public static void fastLogin(Map<String, String> param) {

        // Fast login always passes type 0.
        GiantSdkApi.getInstance().fastLogin(0, param);
    }


    @Override
    public void login(int type, Map<String, String> param) {
        super.login(type, param);
        // Records the login way as a normal login, like loginQuadaNia, before passing the call on.
        ZTSharedPrefs.putPair(mActivity, "giant_user_login_ways", ZTConsts.QUADANIA_LOGIN);
        GiantSdkApi.getInstance().login(type, param);
    }


    /**
     * 获取Giant 帐号信息
     *
     * @return
     */
    @Override
    public String getGaAccountList() {
        return GiantSdkApi.getInstance().getGaAccountList();
    }

    @Override
    public void sendMobileCode(String phoneArea, Map<String, String> extrasParams) {
        super.sendMobileCode(phoneArea, extrasParams);
        GiantSdkApi.getInstance().sendMobileCode(phoneArea, extrasParams);
    }

    /**
     * 删除Giant 帐号信息
     */
    public static void deleteAccountByUid(Map<String, String> param) {
        // Only the "uid" entry is forwarded; a null map throws NullPointerException.
        GiantSdkApi.getInstance().deleteAccountByUid(param.get("uid"));
    }

    /**
     * Giant 绑定手机号
     *
     * @param param
     */
    public static void bindPhone(Map<String, String> param) {
        GiantSdkApi.getInstance().bindPhone();
    }

    /**
     * Giant 绑定谷歌等第三方
     *
     * @param param
     */
    public static void bindGupType(Map<String, String> param) {
        GiantSdkApi.getInstance().bindGupType(param);
    }


    /**
     * 绑定密码
     *
     * @param params
     */
    public static void setPassword(Map<String, String> params) {
        // Writes into the caller's map, replacing any existing "action_type", so the map must be
        // mutable.
        params.put("action_type", "4");
        GiantSdkApi.getInstance().userCenterFunction(params);
    }


    /**
     * 是否含有密码绑定
     *
     * @return true带有绑定密码，false不带绑定密码
     */
    public static boolean isHasSetPassword(Map<String, String> params) {
        try {
            // Returns true only when the stored level is 1 or 2. Any other level, or any exception
            // such as a missing instance, gives false.
            int level = ZTSharedPrefs.getInt(IZTLibBase.getInstance().getContext(), GiantConsts.UserInfo.GIANT_USER_LEVEL);
            if (level == 2 || level == 1) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * 是否含有手机绑定 ，一直显示
     *
     * @return true带有绑定手机，false不带绑定手机
     */
    public static boolean isHasBindPhone() {
        // Always true, whatever the binding state.
        return true;
    }

    /** The form callFunction reaches: it looks the method up with a Map parameter. */
    public static boolean isHasBindPhone(Map<String, String> params) {
        return isHasBindPhone();
    }

    @Override
    public void setActivity(Activity activity) {
        // The base and the SDK are given the same activity, with the base set first.
        super.setActivity(activity);
        GiantSdkApi.getInstance().setActivity(activity);
    }

    /**
     * 渠道实名认证返回信息处理
     **/

    private void channelRealNameCallBack(JSONObject jsonObject) {
        // The JSON is converted through GiantConvert. A null result sends nothing, and a non-null
        // one is always sent with errcode 0.
        GiantSDKLog.getInstance().d(TAG, "ZTLibGiant:channelRealNameCallBack- " + jsonObject.toString());
        try {
            // The cast throws ClassCastException if the context is not an Activity; the catch
            // below prints it and sends nothing.
            ZTMessage message = GiantConvert.getZTMessage((Activity) IZTLibBase.getInstance().getContext(), jsonObject);
            if (message != null) {
                message.errcode = 0;
                getInstance().sendMessage(ZTConsts.QUADANIA_REALNAME_AUTH, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the next three static entries pass the map unchanged to the GiantSdkApi method of
     * the same name.
     */
    public static void deleteAccount(Map<String, String> map) {
        GiantSdkApi.getInstance().deleteAccount(map);
    }

    public static void openPrivacyPolicy(Map<String, String> map) {
        GiantSdkApi.getInstance().openPrivacyPolicy(map);
    }

    public static void openUserPolicy(Map<String, String> map) {
        GiantSdkApi.getInstance().openUserPolicy(map);
    }

    public static void openTapMoment(Map<String, String> map) {
        GiantSdkApi.getInstance().openTapMoment(map);
    }
}
