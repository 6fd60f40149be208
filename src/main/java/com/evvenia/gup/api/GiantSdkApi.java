/*
 * Singleton facade that the host game calls for login, account switching, payment, the floating
 * view and user-center web pages, and that reports outcomes back as ZTMessage codes. onCreate (or
 * setActivity) must supply the host activity first, because nearly every method reads shared
 * prefs, the account database or starts intents through mActivity. Screen-driven flows start in
 * doLogin and leave mInvocation at UI. Interface calls such as login, fastLogin and sendMobileCode
 * switch it to INTERFACE and drive presenters directly. Presenters and payment callbacks return
 * through onLoginComplete, onSwitchComplete and onPayComplete, which turn results into host
 * messages. Static flags carry state between calls: isActionSwitch links actionSwitch to the next
 * doLogin, and isBindType makes the third-party callback bind an account instead of logging in.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantAccountUtil;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpmodel.EmailNoUiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.payment.api.IPayCallback;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.presenter.AccountSwitchPresenter;
import com.evvenia.gup.presenter.LoginRegisterPresenter;
import com.evvenia.gup.presenter.MainGiantPresenter;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.AESUtils;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.view.FloatView;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.RegexUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiantSdkApi {

    /**
     * TAG goes to Android Log, while LOGTAG groups login-flow entries written through GiantSDKLog.
     */
    private static final String TAG = "GiantSdkApi";
    private static final String LOGTAG = "GiantSdkLogin";

    /**
     * UI by default. doLogin resets it to UI, while login, getGaAccountList, sendMobileCode and
     * the guest fallback in fastLogin set INTERFACE. Later callbacks use it to decide whether
     * to report errors.
     */
    private GiantInvocation mInvocation = GiantInvocation.UI;

    /**
     * Host activity used for intents, prefs and database access; it is null until onCreate or
     * setActivity runs and is set back to null by onDestroy.
     */
    private Activity mActivity;
    /**
     * Created on the first showOrHideFloating call and released in onDestroy; onResume and onPause
     * act on it only when it already exists.
     */
    private FloatView mFloatView;
    /**
     * Set by actionSwitch and read by the next doLogin, which then opens the account-switch screen
     * instead of auto-login and resets the flag. It is public and static, so other classes can set
     * it too.
     */
    public static boolean isActionSwitch = false;
    /**
     * Last visibility the host asked for. onPause hides the view without clearing this, so
     * onResume can show the view again.
     */
    private static boolean isShowFloating = false;
    /**
     * Set by bindGupType just before third-party authorization. mMShareSDKCallback reads it to
     * choose binding over login and resets it on every outcome.
     */
    private static boolean isBindType = false;

    /**
     * Private so the only instance comes from getInstance.
     */
    private GiantSdkApi() {

    }

    /**
     * Initialization-on-demand holder: INSTANCE is built when getInstance first touches this
     * class, and JVM class initialization makes that happen once, even across threads.
     */
    private static class SingletonHolder {
        private static GiantSdkApi INSTANCE = new GiantSdkApi();
    }

    public static GiantSdkApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public GiantInvocation getmInvocation() {
        return mInvocation;
    }

    /**
     * Stores the host activity, starts the payment platform with a type taken from config, runs
     * two account-storage cleanup helpers and then reports the outcome. The host always receives
     * exactly one QUADANIA_INIT message: errcode 0 if the whole try block completes, -1 if any
     * step throws.
     */
    public void onCreate(Activity activity){

        GLog.w("onCreate","初始化操作");

        ZTMessage msg = new ZTMessage();

        try {
            GiantSdkApi.getInstance();

            mActivity = activity;


            // the configured payment method selects the payment platform type
            if ("1".equals(IZTLibBase.getUserInfo().get("config.payment.method"))){
                PayPlatformSdk.getInstance().initSDK(mActivity,1);
            }else if ("2".equals(IZTLibBase.getUserInfo().get("config.payment.method"))){
                PayPlatformSdk.getInstance().initSDK(mActivity,2);
            }else if ("3".equals(IZTLibBase.getUserInfo().get("config.payment.method"))){
                PayPlatformSdk.getInstance().initSDK(mActivity,3);
            }else if ("4".equals(IZTLibBase.getUserInfo().get("config.payment.method"))){
                PayPlatformSdk.getInstance().initSDK(mActivity,4);
            }else {
                // Any value other than "1" to "4", including a missing key, falls back to platform
                // type 0; for example "3" selects type 3.
                PayPlatformSdk.getInstance().initSDK(mActivity,0);
            }

            // Set before the cleanup calls, so an exception thrown by either cleanup helper still
            // changes the result to -1 in the catch block.
            msg.errcode = 0;

            GiantAccountUtil.deleteOLDDB(mActivity);
            GiantUtil.saveAccountIntoSPNullOld(mActivity);

        }catch (Throwable e){

            GiantSDKLog.getInstance().d("GiantSDKLogin", "GiantSdkApi:onCreate-init exception");
            msg.errcode = -1;
        }

        // Sent outside the try so the host hears about init whether or not it failed.
        ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_INIT,msg);

    }


    /**
     * Chooses which login screen to open from the stored accounts, the overseas flag and the
     * caller's auto-login wish. With no stored account, a login screen opens; the domestic build
     * may pick one-key login. With accounts, a current uid is ensured in prefs. Then a switch
     * request or isAutoLogin false opens the switch screen, and otherwise the last account is
     * auto-logged in through ProgressActivity. Exceptions are printed and swallowed, so the host
     * gets no message from here on failure.
     */
    public void doLogin(boolean isAutoLogin) {
        // Marks this as a screen-driven flow, so onLoginComplete does not send -1 on failure while
        // a screen is showing.
        mInvocation = GiantInvocation.UI;
        GLog.w("doLogin","登录操作  ");

        try {

            // In both branches below, the account finally chosen is the last element of this list.
            List<AccountBean> beanList = DBManager.getInstance(mActivity).queryAll();
            int count = beanList.size();

            if(ZTGiantTools.isOverseas()){

                if (count <= 0) {
                    Intent intent = new Intent();
                    intent.setClassName(mActivity.getPackageName(),"com.evvenia.abroadgup.ui.MainGiantActivity");
                    mActivity.startActivity(intent);

                } else {

                    // With accounts stored but no uid in prefs, the last account is written to
                    // prefs, so auth-code lookups made by the current-uid methods have a uid to
                    // use.
                    String uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
                    if (TextUtils.isEmpty(uid) && count > 0) {
                        AccountBean accountBean = beanList.get(count - 1);
                        GiantUtil.saveAccountIntoSP(mActivity, accountBean);

                    }
                    // The switch request is consumed here, so the next doLogin after this one may
                    // auto-login again.
                    if (isActionSwitch || !isAutoLogin) {
                        Intent intent = new Intent();
                        intent.setClassName(mActivity.getPackageName(),"com.evvenia.abroadgup.ui.AccountSwitchActivity");
                        mActivity.startActivity(intent);
                        isActionSwitch = false;
                    } else {

                        if (isAutoLogin && beanList != null && count > 0) {
                            // reverse changes the list in place, so get(0) returns the former last
                            // element; for accounts [A, B, C] the bean is C.
                            Collections.reverse(beanList);
                            AccountBean bean = beanList.get(0);
                            GiantUtil.saveAccountIntoSP(mActivity, bean);
                            Intent intent = new Intent();
                            intent.setClassName(mActivity.getPackageName(),"com.evvenia.abroadgup.ui.ProgressActivity");
                            // Intent.putExtra only accepts an object that is Serializable or
                            // Parcelable, so AccountBean must be one of these for this call to
                            // compile.
                            intent.putExtra("AccountBean", bean);
                            mActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClassName(mActivity.getPackageName(),"com.evvenia.abroadgup.ui.AccountSwitchActivity");
                            mActivity.startActivity(intent);
                        }
                    }
                }
            }else {

                // On a domestic build with no stored account, one-key login opens only when the
                // reflected manager returns a non-empty phone-info status and the configured
                // button list contains "2". For example, "1|2|3" splits to ["1","2","3"] and
                // matches. Any throwable from reflection or parsing is swallowed, so the main
                // login screen opens instead.
                if (count <= 0) {
                    try {
                        String infoStatus = ReflectUtils.reflect("com.evvenia.gup.ui.GAOneKeyLoginManager")
                                .method("getPhoneInfoStatus").get().toString();
                        if (!TextUtils.isEmpty(infoStatus)) {
                            // The pipe is escaped because a bare | is alternation in a regex.
                            String[] strings = RegexUtils.getSplits(IZTLibBase.getUserInfo().get("config.login_button_list"), "\\|");
                            for (int i = 0; i < strings.length; i++) {
                                if ("2".equals(strings[i])) {
                                    Intent intent = new Intent();
                                    intent.setClassName(mActivity.getPackageName(),"com.evvenia.gup.ui.OneKeyLoginActivity");
                                    mActivity.startActivity(intent);
                                    // Returning here keeps the main login screen from opening as
                                    // well.
                                    return;
                                }
                            }
                        }
                    } catch (Throwable t) {
                    }

                    Intent intent = new Intent();
                    intent.setClassName(mActivity.getPackageName(),"com.evvenia.gup.ui.MainGiantActivity");
                    mActivity.startActivity(intent);

                } else {

                    String uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
                    if (TextUtils.isEmpty(uid) && count > 0) {
                        AccountBean accountBean = beanList.get(count - 1);
                        GiantUtil.saveAccountIntoSP(mActivity, accountBean);

                    }
                    if (isActionSwitch || !isAutoLogin) {
                        Intent intent = new Intent();
                        intent.setClassName(mActivity.getPackageName(),"com.evvenia.gup.ui.AccountSwitchActivity");
                        mActivity.startActivity(intent);
                        isActionSwitch = false;

                    } else {

                        // This pref works once: when true it is cleared and the switch screen
                        // opens, so only one doLogin call skips auto-login.
                        if (ZTSharedPrefs.getBoolean(mActivity, "ga_is_auto_login")) {
                            ZTSharedPrefs.putPair(mActivity, "ga_is_auto_login", false);
                            Intent intent = new Intent();
                            intent.setClassName(mActivity.getPackageName(),"com.evvenia.gup.ui.AccountSwitchActivity");
                            mActivity.startActivity(intent);
                        } else if (isAutoLogin && beanList != null && count > 0) {
                            Collections.reverse(beanList);
                            AccountBean bean = beanList.get(0);
                            GiantUtil.saveAccountIntoSP(mActivity, bean);
                            Intent intent = new Intent();
                            intent.setClassName(mActivity.getPackageName(),"com.evvenia.gup.ui.ProgressActivity");
                            intent.putExtra("AccountBean", bean);
                            mActivity.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClassName(mActivity.getPackageName(),"com.evvenia.gup.ui.AccountSwitchActivity");
                            mActivity.startActivity(intent);
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always runs actionSwitch first, which sends the logout message and sets the switch flag. In
     * UI mode nothing else happens here; the switch screen appears when the host calls doLogin
     * again. In INTERFACE mode the stored accounts may also be wiped.
     */
    public void doSwitch() {

        actionSwitch();

        if (mInvocation.equals(GiantInvocation.INTERFACE)) {
            GLog.w("doSwitch","切换账号操作-INTERFACE");

            String mLoginInterfaceType = IZTLibBase.getUserInfo().get("config.login_interface_type");
            // Any value other than "1", including a missing one, deletes every stored account and
            // blanks the current account in prefs. With "1" they are kept, so login can later
            // reuse a stored auth code by uid.
            if (TextUtils.isEmpty(mLoginInterfaceType) || !"1".equals(mLoginInterfaceType)) {
                DBManager.getInstance(mActivity).deleteAll();
                GiantUtil.saveAccountIntoSPNull(mActivity);
            }


        } else {
            GLog.w("doSwitch","切换账号操作-UI");

            if(ZTGiantTools.isOverseas()){
                Log.i(TAG, "doSwitch: 海外版本");
            }

        }

    }

    /**
     * The account uid becomes "openid" and its token becomes "token" in the map passed to
     * GiantConvert; bean must be non-null.
     */
    public void doConvertAccount(Activity activity, AccountBean bean) {
        GLog.w("doConvertAccount","账号验证操作");

        HashMap<String, Object> info = new HashMap<String, Object>();

        info.put("openid", bean.getUid());
        info.put("token", bean.getToken());

        GiantConvert.convertAccountLogin(activity, bean, info);
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread and posts it otherwise.
     * The platform's result code and response are wrapped as UserPayRet and routed through
     * onPayComplete, which decides the host message.
     */
    public void doPay(GiantPayReq platform) {
        GLog.w("doPay","支付操作");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                PayPlatformSdk.getInstance().setLog();

                PayPlatformSdk.getInstance().pay(platform, new IPayCallback() {
                    @Override
                    public void onPayResp(int code, BasePayResq basePayResp) {
                        UserPayRet userPayRet = new UserPayRet(basePayResp.getExceptionMsg(), basePayResp.getOrder3rd());
                        onPayComplete(code, userPayRet);
                    }
                });
            }
        });

    }

    public void doQuit() {
        GLog.w("doQuit","退出操作");
    }

    /**
     * Only sets the logout flag in prefs; no message is sent. doUserCenter checks this flag and
     * refuses to open while it is true.
     */
    public void doLogout() {
        GLog.w("doLogout","注销操作");
        ZTSharedPrefs.putPair(mActivity, "giant_user_is_logout", true);
    }

    /**
     * Creates the view on first use and remembers the request. The view shows only when the
     * request is true and the user is logged in; otherwise it is hidden. For example, a show
     * request made before login hides it now, and a later onResume after login shows it.
     */
    public void showOrHideFloating(boolean isShow) {
        if (mFloatView == null) {
            mFloatView = new FloatView(mActivity);
        }
        isShowFloating = isShow;

        if (isShow && IZTLibBase.getInstance().isLogined())
            mFloatView.show();
        else
            mFloatView.hide();
    }


    /**
     * Does nothing unless the user is logged in and the logout flag is false. Overseas builds open
     * a native activity, and domestic builds open web page type 0 with the current account's auth
     * code.
     */
    public void doUserCenter() {
        GLog.w("doUserCenter","用户中心操作  ");

        if (IZTLibBase.getInstance().isLogined() && !ZTSharedPrefs.getBoolean(mActivity, "giant_user_is_logout")) {

            if(ZTGiantTools.isOverseas()){

                Log.i(TAG, "doUserCenter: 海外版本");
                Intent intent = new Intent();
                intent.setClassName(mActivity.getPackageName(),"com.evvenia.abroadgup.ui.GAUserCenterActivity");
                mActivity.startActivity(intent);

            }else {

                GiantUtil.gotoWebviewAc(mActivity, "", 0, apiGetAuthCode(), mInvocation);

            }

        }

    }

    /**
     * Reads the current uid from prefs and looks up its auth code in the database; when either
     * step throws, the exception is logged and "" is returned.
     */
    public String apiGetAuthCode() {
        String auth_code = "";
        try {
            String currentUid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            auth_code = DBManager.getInstance(mActivity).queryAuthCode(currentUid);
        } catch (Exception e) {
            GLog.e("giant" , "doUserCenter异常 : " + e.toString());
        }

        return auth_code;
    }

    /**
     * The uid is read through the given activity, but the database is opened with mActivity, so
     * both must be usable. The stored auth code is sent to GiantRequestApi.authLogin, and failures
     * are only logged.
     */
    public void offlineLogin(Activity activity) {
        try {
            String currentUid = ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_UID);
            String auth_code = DBManager.getInstance(mActivity).queryAuthCode(currentUid);
            GiantRequestApi mGiantRequestApi = new GiantRequestApi(activity);
            mGiantRequestApi.authLogin(auth_code);
        } catch (Exception e) {
            GLog.e("giant" , "offlineLogin异常 : " + e.toString());
        }
    }

    /**
     * Opens web page type 3 with the decrypted display name and the current auth code; the auth
     * code stays "" if its lookup throws. The decrypt call sits outside the try, so an exception
     * it throws reaches the caller.
     */
    public void realNameAuth(Activity activity) {
        String auth_code = "";
        try {
            String currentUid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            auth_code = DBManager.getInstance(mActivity).queryAuthCode(currentUid);
        } catch (Exception e) {
            GLog.e("giant" , "doUserCenter异常 : " + e.toString());
        }

        String account = AESUtils.decrypt(ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME));


        GiantUtil.gotoWebviewAc(activity, account, 3, auth_code, mInvocation);
    }

    /**
     * logintype and params are not read. If any interface-stored account exists, login is
     * delegated with empty credentials. Otherwise the flow switches to INTERFACE (no screen shows
     * a failure) and logs in as a guest with the saved visitor info.
     */
    public void fastLogin(int logintype, Map<String, String> params) {

        // Only accounts stored under the INTERFACE invocation count here.
        List<AccountBean> list = DBManager.getInstance(mActivity).queryAll(GiantInvocation.INTERFACE);
        if (list != null && list.size() > 0) {
            IZTLibBase.getInstance().loginQuadaNia("", "", true);
        } else {
            mInvocation = GiantInvocation.INTERFACE;
            String saveVisitorAccount = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(),"giant_visitor_login_info");
            MainGiantPresenter mMainPresenter = new MainGiantPresenter();
            mMainPresenter.guestZTLogin(IZTLibBase.getInstance().getContext(),saveVisitorAccount,null,null);

        }

    }

    /**
     * With login_interface_type "1", a uid in params whose stored auth code is non-empty triggers
     * auth-code auto-login; otherwise a fresh login by type runs. With any other value, the auth
     * code is looked up by login type instead, and a fresh login runs only when none is stored.
     */
    public void login(int type, Map<String, String> params) {
        Log.i(TAG, "type=" + type);
        mInvocation = GiantInvocation.INTERFACE;

        String mLoginInterfaceType = IZTLibBase.getUserInfo().get("config.login_interface_type");
        if (!TextUtils.isEmpty(mLoginInterfaceType) && "1".equals(mLoginInterfaceType)) {
            String uid = "";
            if (params != null && !TextUtils.isEmpty(params.get("uid"))) {
                uid = params.get("uid");

                String token = DBManager.getInstance(mActivity).queryAuthCode(uid);
                if (!TextUtils.isEmpty(token)) {

                    AccountSwitchPresenter mAccountSwitchPresenter = new AccountSwitchPresenter();

                    mAccountSwitchPresenter.autoLoginAuth(GiantInvocation.INTERFACE, token, null, null);
                    return;
                }
            }

            loginByType(type, params);


        } else {

            // The type is turned into a string key, so type 1 looks up "1".
            String authCode = DBManager.getInstance(mActivity).queryAuthCodeByType(type + "");
            if (TextUtils.isEmpty(authCode)) {

                loginByType(type, params);

            } else {
                AccountSwitchPresenter mAccountSwitchPresenter = new AccountSwitchPresenter();

                mAccountSwitchPresenter.autoLoginAuth(GiantInvocation.INTERFACE, authCode, null, null);
            }


        }

    }

    /**
     * Overseas type 1 is an email login whose mode comes from params "type": "captcha" or
     * "password". Domestic type 1 is passport login, type 2 is mobile registration, type 100
     * reuses the last stored auth code, and any other value is passed on as a third-party platform
     * type. params is read without a null check for overseas type 1 and for types 1 and 2, so it
     * must be non-null there.
     */
    private void loginByType(int type, Map<String, String> params) {

        GiantSDKLog.getInstance().d("GiantSdkApi","loginByType,type:"+type);
        if(ZTGiantTools.isOverseas() && 1 == type ){

            String account = params.get("account");
            String password = params.get("password");
            String mailLoginType = params.get("type");

            // A missing or unknown email mode is only logged; the host gets no message.
            if(TextUtils.isEmpty(mailLoginType)){
                GiantSDKLog.getInstance().i("GiantSdkApi","loginByType,mailLoginType error:"+mailLoginType);
            }else if("captcha".equals(mailLoginType)){
                EmailNoUiModel.getSingle().mailCaptchaLogin(account,password);
            }else if("password".equals(mailLoginType)){
                EmailNoUiModel.getSingle().mailPassWordLogin(account,password);
            }else {
                GiantSDKLog.getInstance().i("GiantSdkApi","loginByType,param null,account:"+account+",mailLoginType:"+mailLoginType);
            }
        }else{

            // 1: passport login, 2: mobile register
            if (type == 1 || type == 2) {

                String loginAccount = "";
                String loginPassword = "";
                String nationCode = "";
                loginAccount = params.get("account");

                loginPassword = params.get("password");

                if (type == 1) {
                    LoginRegisterPresenter loginRegisterPresenter = new LoginRegisterPresenter();
                    loginRegisterPresenter.passportLogin(GiantInvocation.INTERFACE, loginAccount, loginPassword, null, null, null,null);

                } else {
                    Log.i(TAG, "2");
                    try {
                        if (params != null) {

                            nationCode = params.get("nationCode");

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LoginRegisterPresenter loginRegisterPresenter = new LoginRegisterPresenter();
                    loginRegisterPresenter.mobileRegister(GiantInvocation.INTERFACE, loginAccount, loginPassword, nationCode, null);
                }

            } else if (type == 100) {

                // log in again with the most recently stored account
                List<AccountBean> list = DBManager.getInstance(mActivity).queryAll();

                // Succeeds only when the last stored account has a non-empty auth code; otherwise
                // the host receives -1.
                if (list.size() > 0 && !TextUtils.isEmpty(list.get(list.size() - 1).getAuthCode())) {
                    String authCode = list.get(list.size() - 1).getAuthCode();
                    AccountSwitchPresenter mAccountSwitchPresenter = new AccountSwitchPresenter();
                    mAccountSwitchPresenter.autoLoginAuth(GiantInvocation.INTERFACE, authCode, null, null);

                    GiantSDKLog.getInstance().d(LOGTAG,"GiantSdkApi"+"login()  authcode login");

                } else {

                    GiantSDKLog.getInstance().i(LOGTAG,"GiantSdkApi"+"login()  Account not exist");
                    ZTLibGiant.sendGiantMessage(-1, "登录出错");
                }


            } else {


                // The authorization result arrives in mMShareSDKCallback. Unless a bind is pending
                // through isBindType, success continues into thirdLogin.
                ThirdLoginApi.authorizedLogin(mActivity, type, mMShareSDKCallback);
            }
        }


    }

    /**
     * Also switches the flow to INTERFACE. It returns a Gson JSON array of the INTERFACE-stored
     * accounts, or "" (not "[]") when there are none.
     */
    public String getGaAccountList() {
        mInvocation = GiantInvocation.INTERFACE;
        List<AccountBean> list = DBManager.getInstance(mActivity).queryAll(GiantInvocation.INTERFACE);
        Gson gson = new Gson();
        if (list != null && list.size() > 0) {
            return gson.toJson(list);
        } else {
            return "";
        }
    }

    /**
     * An empty uid sends -1. Otherwise, when any account is stored, the uid is deleted, even if it
     * matches no row. If that uid is the current one, the prefs account is blanked as well. An
     * empty account list sends -1, and exceptions are only logged.
     */
    public void deleteAccountByUid(String uid) {
        GiantSDKLog.getInstance().d(LOGTAG,"GiantSdkApi"+"deleteAccountByUid, uid = "+uid);
        try {

            if(TextUtils.isEmpty(uid)){

                // The message is sent and nothing is deleted.
                ZTLibGiant.sendGiantMessage(-1, "uid不能为空");

            }else {

                List<AccountBean> list = DBManager.getInstance(mActivity).queryAll();
                if (list != null && list.size() > 0) {
                    GiantSDKLog.getInstance().d("uid= "+ uid);
                    DBManager.getInstance(mActivity).deleteByUID(uid);
                    if (uid.equals(ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID))) {
                                GiantUtil.saveAccountIntoSPNull(mActivity);
                    }

                }else {

                    GiantSDKLog.getInstance().d(LOGTAG,"GiantSdkApi"+"deleteAccountByUid, account list is Null");
                    ZTLibGiant.sendGiantMessage(-1, "帐号列表为空");
                }

            }

        }catch (Exception e){
            GiantSDKLog.getInstance().e("delete exception ");
        }
    }

    /**
     * Requests a registration SMS code in INTERFACE mode; nationCode stays "" when params is null.
     */
    public void sendMobileCode(String mobile, Map<String, String> params) {
        mInvocation = GiantInvocation.INTERFACE;

        ZTGiantCommonUtils.ZTLog.d("mobile = " + mobile);

        String nationCode = "";
        try {
            if (params != null) {

                nationCode = params.get("nationCode");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        LoginRegisterPresenter loginRegisterPresenter = new LoginRegisterPresenter();
        loginRegisterPresenter.getVerifierCode(GiantInvocation.INTERFACE, mobile, GiantConsts.SmsType.GIANT_SMS_REGISTER, nationCode);

    }

    public void forgotPassword() {

    }

    /**
     * Returns a fixed URL constant without starting any screen.
     */
    public String provisionAndPolicy() {
        return GiantConsts.WebViewUrl.URL_LICENSE;
    }


    /**
     * LOGIN_SUCCESS converts the account and clears activities. LOGIN_FAILE sends -1 only for
     * non-UI flows, because a UI flow still has its screen showing. LOGIN_SWITCH_CHANNEL_INFO
     * hands over to convertSuccess. Any other value, such as LOGIN_CANCLE, is ignored.
     */
    public void onLoginComplete(GiantInvocation invocation, Activity activity, int result, AccountBean accountBean) {


        if (result == GiantApiStatus.LOGIN_SUCCESS) {

            // getInstance() is this same singleton.
            getInstance().doConvertAccount(activity,accountBean);

            // The application instance is checked because it can be null here.
            if (ZTBaseApplication.getInstance() != null) {
                ZTBaseApplication.getInstance().clearActivity();
            }

        } else if (result == GiantApiStatus.LOGIN_FAILE) {

            GiantSDKLog.getInstance().i(LOGTAG,"GiantSdkApi onLoginComplete() login failed，activity = "+getActivityName(activity));

            if (invocation == GiantInvocation.UI) {
                GiantSDKLog.getInstance().i(LOGTAG,"GiantSdkApi onLoginComplete()  activity is displaying,no -1 errorCode sent");
            } else {
                ZTLibGiant.sendGiantMessage(-1, null);
            }

        } else if (result == GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO) {

            // accountBean must be non-null here because its channel info is read.
            GiantConvert.convertSuccess(invocation, activity, accountBean.getChannel_info(), accountBean);
        }
    }



    /**
     * Unlike onLoginComplete, a switch failure sends -1 whatever the invocation, and a success
     * converts the account without clearing activities. LOGIN_SWITCH_CHANNEL_INFO is handled the
     * same way as in onLoginComplete.
     */
    public void onSwitchComplete(GiantInvocation invocation, Activity activity, int result, AccountBean accountBean) {

        ZTGiantCommonUtils.ZTLog.d("onSwitchComplete  切换账号回调 code = " + result);

        if (result == GiantApiStatus.SWITCH_LOGIN_SUCCESS) {
            getInstance().doConvertAccount(activity,accountBean);
        } else if (result == GiantApiStatus.SWITCH_LOGIN_FAILE) {
            GiantSDKLog.getInstance().i("onSwitchComplete login failed，activity = "+getActivityName(mActivity));
            GiantSDKLog.getInstance().i("activity is displaying,no -1 errorCode sent");
            ZTLibGiant.sendGiantMessage(-1, null);
        } else if (result == GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO) {
            GiantConvert.convertSuccess(invocation, activity, accountBean.getChannel_info(), accountBean);

        }

    }

    /**
     * The result flag and bean are not read; the method only clears activities, when the
     * application instance exists.
     */
    public void onLoginConvertComplete(Activity activity, int isConvertSuccess, ConvertAccountBean mConvertAccountBean) {
        if (ZTBaseApplication.getInstance() != null) {
            ZTBaseApplication.getInstance().clearActivity();
        }
    }

    /**
     * Maps platform codes to host errcodes: 10 to 0, 60 to 1, 80 to 3, 50 to 4, and anything else
     * to -1. For example, code 60 reaches the host as errcode 1. The UserPayRet is only logged.
     */
    public void onPayComplete(int ret, UserPayRet message) {

        GLog.w("onPayFinish","支付相关结果code : "+ret +" 内容: "+ message );

        if (10 == ret) {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_PAY, msg);
        } else if (60 == ret) {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 1;
            ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_PAY, msg);
        } else if (80 == ret) {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 3;
            ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_PAY, msg);
        } else if (50 == ret) {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 4;
            ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_PAY, msg);
        } else {
            ZTMessage msg = new ZTMessage();
            msg.errcode = -1;
            ZTLibGiant.getInstance().sendMessage(ZTConsts.QUADANIA_PAY, msg);
        }
    }


    /**
     * Acts only on a view already created by showOrHideFloating, and shows it again only when it
     * was requested and the user is logged in.
     */
    public void onResume() {
        if (mFloatView != null && isShowFloating && IZTLibBase.getInstance().isLogined()) {
            mFloatView.show();
        }
    }

    /**
     * Hides without changing isShowFloating, so onResume can restore the view.
     */
    public void onPause() {
        if (mFloatView != null) {
            mFloatView.hide();
        }
    }

    /**
     * If destroy throws, the exception is ignored and mFloatView stays set; otherwise it is
     * cleared, and a later showOrHideFloating builds a new view. isShowFloating is not reset.
     */
    public void onDestroy() {


        try{
            if (mFloatView != null)
                mFloatView.destroy();
            mFloatView = null;
        }catch (Exception e){
        }

        mActivity = null;
    }



    /**
     * Receives third-party authorization results for both login and bind. Every outcome first
     * releases the platform, and error and cancel also clear a pending bind. A successful bind
     * posts the openID with a header built from the current auth code, and the reply goes to
     * responseCallback. A successful login continues in thirdLogin. Error sends -3 and cancel
     * sends -2 with the platform's text.
     */
    private MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int platFormType, String openID) {

            MShareSDK.getInstance().getmPlatform().onDestroy();

            if (isBindType) {
                isBindType = false;
                String currentUid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
                String authCode = DBManager.getInstance(mActivity).queryAuthCode(currentUid);
                Map<String, Object> headData = GiantRequest.requestHeader(authCode);
                // The bind result arrives in responseCallback, not in the login callbacks.
                ThirdBindApi.thirdBind(mActivity, platFormType, openID, headData, responseCallback);

                GiantSDKLog.getInstance().i(LOGTAG, "GiantSdkApi mMShareSDKCallback onSuccess bind");

            } else {
                getInstance().thirdLogin(platFormType, openID);
                GiantSDKLog.getInstance().i(LOGTAG, "GiantSdkApi mMShareSDKCallback onSuccess login");
            }
        }

        @Override
        public void onError(int platFormType, String s) {


            if (isBindType) {
                isBindType = false;
            }

            MShareSDK.getInstance().getmPlatform().onDestroy();
            GiantSDKLog.getInstance().i(LOGTAG, "GiantSdkApi mMShareSDKCallback onError, i = " + platFormType + ", s = " + s);

            ZTLibGiant.sendGiantMessage(-3, s);
        }

        @Override
        public void onCancel(int platFormType, String s) {

            if (isBindType) {
                isBindType = false;
            }

            MShareSDK.getInstance().getmPlatform().onDestroy();
            GiantSDKLog.getInstance().d(LOGTAG, "GiantSdkApi mMShareSDKCallback onCancel, login failed，activity = " + getActivityName(mActivity));
            ZTLibGiant.sendGiantMessage(-2, s);
        }
    };




    /**
     * Exchanges the platform type and openID for a login. A non-empty JSON reply is handled as an
     * INTERFACE auto-login using the IZTLibBase context, which must be an Activity for the cast to
     * work. Server failures send -3 with the message, and network failures send -2 with text from
     * GiantRequestApi.getNetError.
     */
    public void thirdLogin(final int type, String stringData) {


        ThirdLoginApi.thirdLogin(type, stringData, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject json, String authCode) {
                ZTGiantCommonUtils.ZTLog.d("thirdLogin success...");
                if (!TextUtils.isEmpty(json.toString())) {
                    GiantUtil.loginAutoOrSwitchData(GiantInvocation.INTERFACE, (Activity) IZTLibBase.getInstance().getContext(), json, authCode);
                }
            }

            @Override
            public void onFailure(int statusCode, String msg, JSONObject json) {
                ZTLibGiant.sendGiantMessage(-3, msg);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                ZTLibGiant.sendGiantMessage(-3, msg);
            }

            @Override
            public void onNetFailure(Throwable throwable) {
                // Keeps the base class's network-failure handling before reporting to the host.
                super.onNetFailure(throwable);
                ZTLibGiant.sendGiantMessage(-2, GiantRequestApi.getNetError(throwable));
            }

        });

    }

    /**
     * Bind response handler. Success stores the refreshed auth code, and a failure or a network
     * error is reported as a third-bind failure with -1.
     */
    ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onSuccess(int statusCode, JSONObject json, String authCode) {
            try {
                // An exception while storing the new auth code is only printed; the host gets no
                // failure message.
                GiantUtil.updateAuthCode(mActivity, json, authCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, String msg) {
            ZTLibGiant.sendThirdBindFailureMessage(-1, msg);
        }

        @Override
        public void onFailure(int statusCode, String msg, JSONObject json) {
            ZTLibGiant.sendThirdBindFailureMessage(-1, msg);
        }

        @Override
        public void onNetErrorResponse(Throwable throwable) {
            ZTLibGiant.sendThirdBindFailureMessage(-1, GiantRequestApi.getNetError(throwable));
        }

    };



    /**
     * Same auth-code lookup as apiGetAuthCode, then opens web page type 5.
     */
    public void bindPhone(){
        String auth_code = "";
        try {
            String currentUid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            auth_code = DBManager.getInstance(mActivity).queryAuthCode(currentUid);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.e("giant" , "doUserCenter异常 : " + e.toString());
        }

        GiantUtil.gotoWebviewAc(mActivity, "", 5, auth_code, mInvocation);

    }

    /**
     * Needs a non-empty params map whose "type" parses as an int. Integer.parseInt throws
     * NumberFormatException for a missing or non-numeric value, and that exception reaches the
     * caller. isBindType is set before authorization starts, so mMShareSDKCallback binds instead
     * of logging in.
     */
    public void bindGupType(Map<String, String> params) {

        if (params != null && params.size() != 0){

            int type = Integer.parseInt(params.get("type"));
            isBindType = true;
            Log.i(TAG, "bindGupType: "+type);

            ThirdLoginApi.authorizedLogin(mActivity, type, mMShareSDKCallback);

        }

    }

    /**
     * The web page type comes from params "action_type"; for example "5" opens the same page as
     * bindPhone. An empty value does nothing. A null params map or a non-numeric value throws
     * inside the try and is only printed.
     */
    public void userCenterFunction(Map<String, String> params) {
        String auth_code = "";
        try {
            String currentUid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            auth_code = DBManager.getInstance(mActivity).queryAuthCode(currentUid);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.e("giant" , "doUserCenter异常 : " + e.toString());
        }
        try {
            String action_type = params.get("action_type");

            if(!TextUtils.isEmpty(action_type))
                GiantUtil.gotoWebviewAc(mActivity, "", Integer.valueOf(action_type), auth_code, mInvocation);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the host activity without repeating any onCreate setup.
     */
    public void setActivity(Activity mActivity){
        this.mActivity = mActivity;
    }

    /**
     * Clears anti-addiction state and flags the next doLogin to open the switch screen. It also
     * marks the user as logged out, clears "accid" in the shared user info and sends
     * QUADANIA_LOGOUT with errcode 0.
     */
    public void actionSwitch(){

        GAAntiAddictionApi.getInstance().clear();

        isActionSwitch = true;
        ZTSharedPrefs.putPair(mActivity, "giant_user_is_logout", true);
        IZTLibBase.getUserInfo().set("accid",null);
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_LOGOUT, msg);
    }

    /**
     * Null-safe activity name for log lines.
     */
    private String getActivityName(Activity activity){
        return activity == null ? "Null" : activity.getLocalClassName();
    }



    /**
     * params is not read; opens web page type 10 with the current auth code, which is "" if the
     * lookup throws.
     */
    public void deleteAccount(Map<String, String> params){

        String auth_code = "";
        try {
            String currentUid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            auth_code = DBManager.getInstance(mActivity).queryAuthCode(currentUid);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.e("giant" , "doUserCenter异常 : " + e.toString());
        }

        GiantUtil.gotoWebviewAc(mActivity, "", 10, auth_code, mInvocation);

    }


    /**
     * params is not read; opens web page type 11 with the current auth code.
     */
    public void openPrivacyPolicy(Map<String, String> params){

        String auth_code = "";
        try {
            String currentUid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            auth_code = DBManager.getInstance(mActivity).queryAuthCode(currentUid);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.e("giant" , "doUserCenter异常 : " + e.toString());
        }

        GiantUtil.gotoWebviewAc(mActivity, "", 11, auth_code, mInvocation);

    }

    /**
     * params is not read; opens web page type 12 with the current auth code.
     */
    public void openUserPolicy(Map<String, String> params){

        String auth_code = "";
        try {
            String currentUid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
            auth_code = DBManager.getInstance(mActivity).queryAuthCode(currentUid);
        } catch (Exception e) {
            e.printStackTrace();
            GLog.e("giant" , "doUserCenter异常 : " + e.toString());
        }

        GiantUtil.gotoWebviewAc(mActivity, "", 12, auth_code, mInvocation);

    }


    /**
     * Calls the platform method by reflection, passing params and the activity held by IZTLibBase
     * rather than mActivity.
     */
    public void openTapMoment(Map<String, String> params){

        ReflectUtils.reflect("com.evvenia.gup.sharesdk.taptap.MPlatformTapTap").
                method("openTapMoment",params, IZTLibBase.getInstance().getActivity());

    }



    /**
     * Result codes come in success, failure and cancel triples per operation. In this class only
     * LOGIN_SUCCESS, LOGIN_FAILE, SWITCH_LOGIN_SUCCESS, SWITCH_LOGIN_FAILE and
     * LOGIN_SWITCH_CHANNEL_INFO are compared against.
     */
    public static class GiantApiStatus {
        public static final int LOGIN_SUCCESS = 0;
        public static final int LOGIN_FAILE = 1;
        public static final int LOGIN_CANCLE = 2;


        public static final int LOGOUT_SUCCESS = 3;
        public static final int LOGOUT_FAILE = 4;
        public static final int LOGOUT_CANCLE = 5;


        public static final int PAY_SUCCESS = 6;
        public static final int PAY_FAILE = 7;
        public static final int PAY_CANCLE = 8;


        public static final int SWITCH_LOGIN_SUCCESS = 9;
        public static final int SWITCH_LOGIN_FAILE = 10;
        public static final int SWITCH_LOGIN_CANCLE = 11;

        public static final int LOGIN_SWITCH_CHANNEL_INFO = 12;

    }


}
