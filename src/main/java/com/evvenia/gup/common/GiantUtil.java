/*
 * Static helpers for the SDK's account layer. They persist a logged-in account, choose which
 * completion callback or message to send, and open the web view and other screens. There are also
 * small helpers for device ids, masking names, phone checks and debouncing clicks. Server JSON
 * carries "account", "token" and an optional "channel_info". It is parsed with Gson into an
 * AccountBean, and saveLoginAccountInfo writes it to the DBManager table and shared preferences.
 * Every path that notifies the game or sends a ZTLibGiant message saves first. Shared state is the
 * preference keys under GiantConsts.UserInfo, the account database and the static lastClickTime.
 */
package com.evvenia.gup.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantConvert;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.GiantWebViewActivity;
import com.evvenia.gup.utils.AESUtils;
import com.evvenia.gup.utils.GLog;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.utils.AppUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GiantUtil {
    /**
     * Time of the last click accepted by isFastDoubleClick, shared by every caller in the process;
     * zero until the first accepted click.
     */
    private static long lastClickTime;
    /**
     * getUUID reads the joined path UUIDPATH + uuidFileName, but writes with the directory and
     * file name passed separately.
     */
    public static final String UUIDPATH = "/giant/uuid/";
    public static final String uuidFileName = "uuid.txt";

    /**
     * 获取设备标识：IMEI、MAC、SIM序列号或本地UUID
     *
     * @param ctx
     * @return
     */
    @Deprecated
    public static String getDeviceId(Context ctx) {
        // Sources are tried in order: IMEI, then a MAC address, then SIM serial, then getUUID. The
        // first non-empty one is returned.
        String mDeviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                mDeviceId = mDeviceId + imei;
                // A missing telephony service or permission throws here, which the outer catch
                // turns into the fixed fallback string.
                return mDeviceId;
            }
            String macAddress = "";
            try {
                WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                 // A failure reading the Wi-Fi info only leaves macAddress empty, so control still
                 // reaches the check below.
                 macAddress = wifi.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On SDK levels above 22, ZTDeviceUtil.getMacAddr is returned whatever the Wi-Fi
            // address was. It is also returned for the placeholder address or an empty one, so the
            // SIM and UUID steps run only on level 22 or lower with a real address.
            if (Build.VERSION.SDK_INT > 22 || "02:00:00:00:00:00".equals(macAddress) || TextUtils.isEmpty(macAddress)) {
                return ZTDeviceUtil.getMacAddr();
            }
            String sn = tm.getSimSerialNumber();
            if (!TextUtils.isEmpty(sn)) {
                mDeviceId = mDeviceId + sn;
                return mDeviceId;
            }
            String uuid = getUUID(ctx);
            if (!TextUtils.isEmpty(uuid)) {
                mDeviceId = mDeviceId + uuid;
                return mDeviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the lookup ends with this fixed fallback appended to whatever was
            // built so far.
            mDeviceId = mDeviceId + "000000000000000";
        }
        return mDeviceId;
    }

    public static String getUUID(final Context context) {
        // The lookup order is shared preferences, then the file on external storage, then a fresh
        // random UUID. A value found in the file is returned as is. Only a newly generated one is
        // written to both the file and preferences.
        String uuid = ZTSharedPrefs.getString(context, "UUID");
        try {
            if (TextUtils.isEmpty(uuid)) {
                uuid = ZTGiantTools.readFromSDCard(UUIDPATH + uuidFileName);
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                    ZTGiantTools.writeTOSDCard(UUIDPATH, uuidFileName, uuid);
                    ZTSharedPrefs.putPair(context, "UUID", uuid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read or write replaces the result with the fixed fallback, even if
            // preferences already held a value.
            uuid = "000000000000000";
        }
        return uuid;
    }

    /**
     * 检测手机号合法性
     *
     */
    public static boolean checkPhoneNum(String phoneNumber) {
        String telRegex = "\\d{11}";
        // matches() must cover the whole string, so exactly eleven digits pass: "13800138000" is
        // true, while "+8613800138000" and "1380013800" are false. Null or empty input is false.
        return TextUtils.isEmpty(phoneNumber) ? false : phoneNumber.matches(telRegex);
    }

    /**
     * 替换url上面的用户名字段
     */
    public static String replaceUrlUID(String oldUrl, String uid) {
        // The URL is returned unchanged when it is empty, has no "{:uid}" marker, or uid is empty.
        if (TextUtils.isEmpty(oldUrl) || !oldUrl.contains("{:uid}") || TextUtils.isEmpty(uid))
            return oldUrl;
        // replace() swaps every occurrence, so "a/{:uid}/b/{:uid}" with uid "7" becomes "a/7/b/7".
        oldUrl = oldUrl.replace("{:uid}", uid + "");
        return oldUrl;
    }

    /**
     * 游客登录成功，成功之后，进行参数保存和页面的跳转
     *
     * @param mInvocation
     * @param jsonObject
     * @param authCode
     */
    public static void vistorLoginOK(GiantInvocation mInvocation, Context context, JSONObject jsonObject, String authCode) {
        try {
            Gson gson = new Gson();
            // The account is parsed here only to store its account name under
            // "giant_visitor_login_info"; loginSuccessData parses the JSON again.
            AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            ZTSharedPrefs.putPair(context, "giant_visitor_login_info", accountBean.getAccount());
            // The cast needs context to be an Activity. A ClassCastException, like a missing
            // "account" key, is caught below and nothing is saved or sent.
            loginSuccessData(mInvocation, (Activity) context, jsonObject, authCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Saves the account without notifying the game. It returns null when parsing or saving fails,
     * so callers must check before using the result.
     */
    public static AccountBean saveAccountInfoOnly(Activity mActivity, JSONObject jsonObject, String authCode) {
        AccountBean accountBean = null;
        try {
            Gson gson = new Gson();
            accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            accountBean.setToken(jsonObject.optString("token"));
            accountBean.setAuthCode(authCode);
            if (jsonObject.has("channel_info")) {
                // channel_info is attached before saving here, while loginSuccessData attaches it
                // after its save.
                accountBean.setChannel_info(jsonObject.getJSONObject("channel_info"));
            }
            saveLoginAccountInfo(mActivity, accountBean);
            GiantSDKLog.getInstance().d("GiantUtil-saveAccountInfoOnly", "保存用户信息成功");
        } catch (Exception e) {
            GiantSDKLog.getInstance().d("GiantUtil-saveAccountInfoOnly", "保存用户信息失败,:" + e.getMessage());
            accountBean = null;
        }
        return accountBean;
    }

    public static void loginSuccessWithAccountBean(Activity mActivity, GiantInvocation mInvocation, AccountBean accountBean){
        try {
            saveLoginAccountInfo(mActivity, accountBean);
            // A non-null channel_info selects LOGIN_SWITCH_CHANNEL_INFO; otherwise LOGIN_SUCCESS.
            // Exceptions from saving or the callback are only logged.
            if (accountBean.getChannel_info() != null) {
                GiantSDKLog.getInstance().d("GiantUtil-loginSuccessOnlySend", "channel info not null");
                GiantSdkApi.getInstance().onLoginComplete(mInvocation, mActivity, GiantSdkApi.GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO, accountBean);
            } else {
                GiantSDKLog.getInstance().d("GiantUtil-loginSuccessOnlySend", "channel info null");
                GiantSdkApi.getInstance().onLoginComplete(mInvocation, mActivity, GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS, accountBean);
            }
            GiantSDKLog.getInstance().d("GiantUtil-loginSuccessOnlySend", "通知游戏成功");
        }catch (Exception e){
            GiantSDKLog.getInstance().d("GiantUtil-loginSuccessOnlySend", "通知游戏失败，：" + e.getMessage());
        }
    }

    public static void bindSuccessWithAccountBean(Activity mActivity, GiantInvocation mInvocation, String operType,AccountBean accountBean){
        // The save is outside the try, so a failure here propagates to the caller.
        saveLoginAccountInfo(mActivity, accountBean);
        GiantSDKLog.getInstance().d("GiantUtil-bindSuccessWithAccountBean", "opType is:" + operType);
        if (accountBean.getChannel_info() != null) {
            try {
                // The message is built from the context held by IZTLibBase, cast to Activity, not
                // from the mActivity argument.
                ZTMessage ztMessage = GiantConvert.getZTMessage((Activity) IZTLibBase.getInstance().getContext(), accountBean.getChannel_info());
                // Only the exact value "login" sends QUADANIA_LOGIN. Any other operType, including
                // null, sends the account-bind message. Both branches clear the application's
                // activity stack first.
                if ("login".equals(operType)) {
                    if (ZTBaseApplication.getInstance() != null) {
                        ZTBaseApplication.getInstance().clearActivity();
                    }
                    ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_LOGIN,
                            ztMessage);
                    GiantSDKLog.getInstance().d("GiantUtil-bindSuccessWithAccountBean", "login message");
                } else {
                    if (ZTBaseApplication.getInstance() != null) {
                        ZTBaseApplication.getInstance().clearActivity();
                    }
                    ZTLibGiant.sendThirdBindSuccessMessage(ZTConsts.QUADANIA_ACCOUNT_BIND,
                            ztMessage);
                    GiantSDKLog.getInstance().d("GiantUtil-bindSuccessWithAccountBean", "bind message");
                }
            } catch (Exception e) {
                GiantSDKLog.getInstance().d("GiantUtil-bindSuccessWithAccountBean", "send message exception:" + e.getMessage());
            }
        } else {
            // Without channel_info the account is still saved but no message is sent.
            GiantSDKLog.getInstance().d("GiantUtil-bindSuccessWithAccountBean", "onBindSuccess json is not included  channel_info");
        }
    }

    /**
     * 通知游戏登录成功同时，进行本地参数的保存
     *
     * @param jsonObject
     */
    public static void loginSuccessData(GiantInvocation mInvocation, Activity mActivity, JSONObject jsonObject, String authCode) {
        try {
            Gson gson = new Gson();
            AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            accountBean.setToken(jsonObject.optString("token"));
            accountBean.setAuthCode(authCode);
            // The account is saved before channel_info is attached, then the callback status
            // depends only on whether the JSON has "channel_info".
            saveLoginAccountInfo(mActivity, accountBean);
            if (jsonObject.has("channel_info")) {
                accountBean.setChannel_info(jsonObject.getJSONObject("channel_info"));
                GiantSdkApi.getInstance().onLoginComplete(mInvocation, mActivity, GiantSdkApi.GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO, accountBean);
            } else {
                GiantSdkApi.getInstance().onLoginComplete(mInvocation, mActivity, GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS, accountBean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 自动登录或切换账号成功后，保存数据并通知游戏
     *
     * @param activity
     * @param jsonObject
     * @param authCode
     */
    public static void loginAutoOrSwitchData(final GiantInvocation mInvocation, final Activity activity, final JSONObject jsonObject, final String authCode) {
        Gson gson = new Gson();
        try {
            AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            accountBean.setToken(jsonObject.optString("token"));
            accountBean.setAuthCode(authCode);
            saveLoginAccountInfo(activity.getApplicationContext(), accountBean);
            // The switch callbacks are used when the library reports no logged-in user or the
            // logout flag is set; otherwise the plain login callbacks are used. Either way,
            // "channel_info" picks the channel-info status.
            if (!IZTLibBase.getInstance().isLogined() || ZTSharedPrefs.getBoolean(activity.getApplicationContext(), "giant_user_is_logout")) {
                if (jsonObject.has("channel_info")) {
                    accountBean.setChannel_info(jsonObject.getJSONObject("channel_info"));
                    // LOGIN_SWITCH_CHANNEL_INFO is the same status the login branch uses, so only
                    // the callback method differs when channel info is present.
                    GiantSdkApi.getInstance().onSwitchComplete(mInvocation, activity, GiantSdkApi.GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO, accountBean);
                } else {
                    GiantSdkApi.getInstance().onSwitchComplete(mInvocation, activity, GiantSdkApi.GiantApiStatus.SWITCH_LOGIN_SUCCESS, accountBean);
                }
            } else {
                if (jsonObject.has("channel_info")) {
                    accountBean.setChannel_info(jsonObject.getJSONObject("channel_info"));
                    GiantSdkApi.getInstance().onLoginComplete(mInvocation, activity, GiantSdkApi.GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO, accountBean);

                } else {
                    GiantSdkApi.getInstance().onLoginComplete(mInvocation, activity, GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS, accountBean);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the account to the database, mirrors it into preferences and then clears the logout
     * flag. Every login and bind path here funnels through it.
     */
    public static void saveLoginAccountInfo(Context context, AccountBean accountBean) {
        ContentValues cv = new ContentValues();
        cv.put("uid", accountBean.getUid());
        cv.put("viewName", accountBean.getView_name());
        cv.put("mobile", accountBean.getMobile());
        cv.put("account", accountBean.getAccount());
        // An empty nation code is stored as "86"; a non-empty one is stored unchanged.
        if (TextUtils.isEmpty(accountBean.getNationcode())) {
            cv.put("nationCode", "86");
        } else {
            cv.put("nationCode", accountBean.getNationcode());
        }
        // When the bean has no auth code, the authCode column is left out of the values rather
        // than written empty.
        if (!TextUtils.isEmpty(accountBean.getAuthCode())) {
            cv.put("authCode", accountBean.getAuthCode());
        }
        // A null AccountBean, or a type that can't be boxed, throws before anything is written.
        cv.put("loginType", Integer.valueOf(accountBean.getType()));
        DBManager.getInstance(context).insterOrUpdate(cv, accountBean);
        saveAccountIntoSP(context, accountBean);
        ZTSharedPrefs.putPair(context, "giant_user_is_logout", Boolean.valueOf(false));
    }

    /**
     * 快速点击某个控件，如：按钮，避免频繁触发（点击事件）函数.
     *
     * @return
     */
    public static boolean isFastDoubleClick() {
        boolean isDoubleClick = false;
        long time = System.currentTimeMillis();
        // The 800 ms window is measured from the last accepted click, because rejected clicks
        // leave lastClickTime unchanged. With clicks at 1000, 1500 and 1900 ms, the second is
        // rejected (500) and the third accepted (900).
        long timeD = time - lastClickTime;
        // A difference of zero or less, from the same millisecond or a clock set back, counts as a
        // new click and resets the timestamp.
        if (0 < timeD && timeD < 800) {
            GLog.d("主人，慢点儿敲......");
            isDoubleClick = true;
        } else {
            lastClickTime = time;
            isDoubleClick = false;
        }
        return isDoubleClick;
    }

    public static int getAccountCount(Activity mActivity) {
        if (mActivity != null) {
            // A null activity yields 0 without touching the database.
            return DBManager.getInstance(mActivity).queryAll().size();
        }
        return 0;
    }

    public static void gotoFeiShu(Activity mActivity) {
        // Type 8 opens the web view with no account or auth code. getwebType maps 8 to "other",
        // and gotoWebviewAc adds the third-party app id for it.
        if (AppUtils.isAppInstalled("com.ss.android.lark")) {
            GiantUtil.gotoWebviewAc(mActivity, "", 8, "", GiantInvocation.UI);
        } else {
            ToastUtils.showToast(mActivity, "您尚未安装飞书，无法登录！", Toast.LENGTH_SHORT);
        }

    }

    public static void bindFeiShu(Activity mActivity) {
        if (AppUtils.isAppInstalled("com.ss.android.lark")) {
            try {
                String uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
                // The auth code is looked up by the uid stored in preferences; type 9 sends it to
                // the web view.
                String authCode = DBManager.getInstance(mActivity).queryAuthCode(uid);
                GiantUtil.gotoWebviewAc(mActivity, "", 9, authCode, GiantInvocation.UI);
            } catch (Throwable e) {

            }
        } else {
            ToastUtils.showToast(mActivity, "您尚未安装飞书，无法绑定！", Toast.LENGTH_SHORT);
        }
    }

    public static void gotoWebviewAc(Activity mActivity, String mAccount, int mType, String authCode, GiantInvocation invocation, String... phoneNum) {
        Intent mIntent = new Intent(mActivity, GiantWebViewActivity.class);
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_ACCOUNT, mAccount);//当前账号
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_TYPE, mType);//当前type
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_AUTHCODE, authCode);//authtoken
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_CLIENTINFO, GiantRequest.getClientInfo());//clientinfo
        // The game id and login settings come from the user-info map held by IZTLibBase.
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_GAMEID, IZTLibBase.getUserInfo().get("game_id"));
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_ISLANDSCAPE, IZTLibBase.getInstance().isLandscape());//是否横屏竖屏
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_UID, ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID));//当前uid
        // When the config has no login button list, "0|1|2" is sent instead.
        String loginTypes = IZTLibBase.getUserInfo().get("config.login_button_list") == null ? "0|1|2" : IZTLibBase.getUserInfo().get("config.login_button_list");
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_LOGIN_TYPE, loginTypes);//支持的登录方式
        mIntent.putExtra("giant_invocation_info", invocation);
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_FUNCTIONTYPE, getwebType(mType));//打开页面类型
        // Types 8 and 9 are the two third-party login and bind pages, and only they get the app id
        // extra.
        if (8 == mType || 9 == mType) {
            mIntent.putExtra(GiantConsts.WebViewUrl.WEB_THIRD_APPID, IZTLibBase.getUserInfo().get("config.feishu.appid"));//飞书appid
        }
        // Only the first extra phone number is passed; further varargs are ignored.
        if (phoneNum != null && phoneNum.length > 0) {
            mIntent.putExtra(GiantConsts.WebViewUrl.WEB_PHONENUM, phoneNum[0]);//传递手机号
        }
        mActivity.startActivity(mIntent);
        // The anti-addiction flag is set after the launch request is made, not after the page
        // appears.
        GAAntiAddictionApi.isShowing = true;
        // Android requires overridePendingTransition right after startActivity. Passing 0 and 0
        // switches off both enter and exit animations.
        mActivity.overridePendingTransition(0, 0);
    }

    public static String getwebType(int type) {
        // Types 2, 8, 9 and anything above 7 or below 0 all map to "other".
        return type == 0 ? "UserCenter" :
                (1 == type ? "Password" :
                        (3 == type ? "idcard-auth" :
                                (4 == type ? "Password_changes" :
                                        (5 == type ? "bindPhone" :
                                                (6 == type ? "sms-receive" :
                                                        (7 == type ? "overseas" : "other"))))));
    }

    public static void saveAccountIntoSP(Context context, AccountBean accountBean) {
        // uid and type are stored in plain text, while view name, mobile and account are encrypted
        // with AESUtils.encrypt before storing.
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, accountBean.getUid());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, accountBean.getType());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, AESUtils.encrypt(accountBean.getView_name()));
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_MOBILE, AESUtils.encrypt(accountBean.getMobile()));
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_ACCOUNT, AESUtils.encrypt(accountBean.getAccount()));
    }

    public static void saveAccountIntoSPNullOld(Context context) {
        // Migrates a plain view name stored under the old key. It clears the old key and blanks
        // mobile and account. The old value is encrypted into the new view-name key.
        String accountOld = ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME_OLD);//旧字段中的明文数据，取出后清空并加密保存
        // Because the old key is emptied, later calls find nothing and do nothing.
        if (!TextUtils.isEmpty(accountOld)) {
            ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME_OLD, "");
            ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_MOBILE, "");
            ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_ACCOUNT, "");
            ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, AESUtils.encrypt(accountOld));
        }
    }

    public static void saveAccountIntoSPNull(Context context) {
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, "");
        // The level is reset to -1 so it can't be mistaken for 0, which updateAuthCode treats as a
        // visitor.
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, -1);
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, "");
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_MOBILE, "");
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_ACCOUNT, "");
    }

    public static void showToast(Context context, String s) {
        ToastUtils.showToast(context, s, Toast.LENGTH_SHORT);
    }

    public static int getStyleableId(Context context, String res) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app's
        // package.
        return context.getResources().getIdentifier(res, "styleable", context.getPackageName());
    }

    public static int getAttrId(Context context, String res) {
        return context.getResources().getIdentifier(res, "attr", context.getPackageName());
    }

    /**
     * 将账号中间位数用*号表示，拼接登录超时的提示。
     *
     * @param viewName
     * @return
     */
    public static String getVerificationInfo(String viewName) {
        String s = "登录已超时，请重新验证";
        if (!TextUtils.isEmpty(viewName)) {
            // Names of five or more characters keep the first three and last two around "****", so
            // "13812345678" gives "138****78" plus the prefix and message. Shorter names are shown
            // whole with no prefix, and an empty name gives the bare message.
            if (viewName.length() >= 5) {
                s = "账号：" + viewName.substring(0, 3) + "****" + viewName.substring(viewName.length() - 2) + s;
            } else {
                s = viewName + s;
            }
        }
        return s;
    }


    public static String getFormatString(String viewName) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(viewName)) {
            // Same masking as getVerificationInfo: "abcdef" becomes "abc****ef". An empty or null
            // name yields the default-account label instead.
            if (viewName.length() >= 5) {
                stringBuilder.append(viewName.substring(0, 3)).append("****").append(viewName.substring(viewName.length() - 2));
            } else {
                stringBuilder.append(viewName);
            }
        }else{
            stringBuilder.append("默认账号");
        }
        return stringBuilder.toString();
    }

    public static void startIntentBase(@NonNull Context packageContext, @NonNull Class<?> cls, String account, String nationCode, boolean isRegister) {
        // Passes -1 as the privacy type when the caller has none.
        startIntentBase(packageContext, cls, account, nationCode, isRegister, -1);
    }

    public static void startIntentBase(@NonNull Context packageContext, @NonNull Class<?> cls, String account, String nationCode, boolean isRegister, int type) {
        Intent intent = new Intent();
        intent.setClass(packageContext, cls);
        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, isRegister);
        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, account);
        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE, nationCode);
        intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_PRIVACY_TYPE, type);
        packageContext.startActivity(intent);
    }

    public static void updateAuthCode(Context context, JSONObject jsonObject, String newAuthCode) throws JSONException {
        // Level and uid are read before saveLoginAccountInfo overwrites them, so login_type
        // describes the previously stored account.
        int login_type = ZTSharedPrefs.getInt(context, GiantConsts.UserInfo.GIANT_USER_LEVEL);//0是游客
        String uid = ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_UID);
        //更新authcode并保存到数据库
        Gson gson = new Gson();
        // A missing "account" key or malformed channel_info object throws JSONException to the
        // caller. Failures inside the message block below are only printed.
        AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
        accountBean.setToken(jsonObject.optString("token"));
        // A non-empty "authentication" field wins over newAuthCode. If neither is present, the
        // auth code from the parsed account is kept.
        if (jsonObject.has("authentication") && !TextUtils.isEmpty(jsonObject.getString("authentication"))) {
            accountBean.setAuthCode(jsonObject.getString("authentication"));
        } else {
            if (newAuthCode != null) {
                accountBean.setAuthCode(newAuthCode);
            }
        }
        saveLoginAccountInfo(context.getApplicationContext(), accountBean);
        if (jsonObject.has("channel_info")) {
            // Visitor info is cleared only when the previous account was a visitor (level 0) and
            // the response carries channel_info.
            if (login_type == 0)
                ZTSharedPrefs.putPair(context, "giant_visitor_login_info", "");//清空游客登录信息
            try {
                String optype = "";
                // An absent or empty "optype" stays empty and falls to the bind branch.
                if (jsonObject.has("optype") && !TextUtils.isEmpty(jsonObject.getString("optype"))) {
                    optype = jsonObject.getString("optype");
                }
                ZTMessage ztMessage = GiantConvert.getZTMessage((Activity) IZTLibBase.getInstance().getContext(), jsonObject.getJSONObject("channel_info"));
                if ("login".equals(optype)) {
                    if (ZTBaseApplication.getInstance() != null) {
                        ZTBaseApplication.getInstance().clearActivity();
                    }
                    ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_LOGIN,
                            ztMessage);

                } else {
                    // Unlike the login branch, the bind branch leaves the activity stack in place.
                    ZTLibGiant.sendThirdBindSuccessMessage(ZTConsts.QUADANIA_ACCOUNT_BIND,
                            ztMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            GLog.d("onBindSuccess  json is not included  channel_info");
        }
    }

}
