/*
 * Holds the SDK's shared constants: activity result codes, the name of an auth header, Intent
 * extra keys, storage keys for user and login state, WebView extra keys, API endpoint URLs and SMS
 * captcha type values. Most fields are public static but not final, so they can be reassigned at
 * runtime. Every endpoint in Url is built once, when that nested class is first loaded, by joining
 * a configured host with a fixed path. Later changes to the configured host or to BASE_URL do not
 * reach fields that have already been built. Several paths hold a uid placeholder that the caller
 * must fill in before sending a request.
 */
package com.evvenia.gup.common;

import com.quadania.mobileappsdk.common.ZTConsts;

public class GiantConsts {

    public static final int RESULT_CODE_FINISH = 0x01;
    public static final int RESULT_CODE_WEBVIEW = 0x02;
    public static final int RESULT_CODE_USERENTER = 0x03;

    /**
     * This is a different name from the "Authentication" request header that GiantRequest sends.
     */
    public static final String HTTP_AUTH_HEADER = "Set-Authentication";

    /**
     * These values are plain Strings and are not final, so any code can overwrite a key; senders
     * and receivers then only agree if both read it after the same change.
     */
    public static class IntentKey{
        public static String GIANT_INTENTKEY_MOBILEACCOUNT = "mobile_account";
        public static String GIANT_INTENTKEY_MOBILE_ISREGISTER = "mobile_isregister";
        public static String GIANT_INTENTKEY_MOBILE_JSON = "mobile_json";
        public static String GIANT_INTENTKEY_MOBILE_AUTH = "mobile_auth";
        public static String GIANT_INTENTKEY_ISINDEX = "isindex";
        public static String GIANT_INTENTKEY_ISPHONELOGIN = "isphonelogin";
        public static String GIANT_INTENTKEY_HASVISITOR = "hasVisitor";
        public static String GIANT_INTENTKEY_NATIONCODE = "nationCode";
        public static String GIANT_INTENTKEY_PRIVACY_TYPE = "privacy_type";
        public static String GIANT_INTENTKEY_401 = "401";
        public static String GIANT_INTENTKEY_LOGIN_TYPE = "login_type";//登录type 普通登录/游客登录等
        public static String GIANT_INTENTKEY_PRIVACY_SHOW_TWO_BUTTON = "privacy_new_two_button";//显示两个按钮
        public static String GIANT_INTENTKEY_PRIVACY_LOGIN_IS_AUTO = "privacy_login_is_auto";//登录自动拉起
        public static String GIANT_INTENTKEY_PROTOCOL_URL = "giant_intentkey_protocol_url";
    }

    public static class UserInfo {
        public static String GIANT_USER_UID = "giant_user_uid";
        public static String GIANT_USER_ACCOUNT = "giant_user_account";
        /**
         * The current key and the _OLD key below are separate entries, so a value saved under one
         * cannot be read back through the other.
         */
        public static String GIANT_USER_VIEW_NAME = "giant_user_view_name_safe";
        public static String GIANT_USER_VIEW_NAME_OLD = "giant_user_view_name";
        public static String GIANT_USER_LEVEL = "giant_user_level";
        public static String GIANT_USER_MOBILE = "giant_user_mobile";
    }

    public static class WebViewUrl {

        @Deprecated
        public static String URL_LICENSE = "http://help.sdkvendor.example/license.html";
        public static String URL_FORGET_PASSWORD = "https://help.sdkvendor.example/index.php?r=account2/reset_pwd&account=";

        public static String URL_IDCADE_AUTHENTICATION = "user-manage/idcard.html";

        public static String WEB_TYPE = "web_type";
        public static String WEB_ACCOUNT = "web_account";
        public static String WEB_AUTHCODE = "web_authcode";
        public static String WEB_CLIENTINFO = "web_clientinfo";
        public static String WEB_GAMEID = "web_gameid";
        public static String WEB_ISLANDSCAPE = "web_islandscape";
        public static String WEB_UID = "web_uid";
        public static String WEB_PHONENUM = "web_phonenum";
        public static String WEB_LOGIN_TYPE = "web_login_type";

        public static String WEB_URL_EXTRA = "extra";
        public static String WEB_FUNCTIONTYPE = "web_functiontype";
        public static String WEB_THIRD_APPID = "web_third_appid";

        public static final String GIANT_INVACATION_INFO = "giant_invocation_info";
    }

    public static class Url {
        /**
         * Read once at class initialisation: an https scheme, the configured API host and the v2
         * prefix; every REQ_URL field below that starts with BASE_URL copies this value at that
         * moment.
         */
        private static String BASE_URL = "https://" + ZTConsts.Config.CONFIG_SDK_API_GIANT_HOST+"/v2/";

        /**
         * Holds the bare host with no scheme; GiantRequest uses it as the Host header.
         */
        public static String GIANT_HOST_EVVENIA_LOGIN = ZTConsts.Config.CONFIG_SDK_API_GIANT_HOST;

        /**
         * Built on a separate login base URL rather than BASE_URL, so it can point to a different
         * server than the other endpoints.
         */
        public static String GIANT_URL_CHANNEL_LOGIN = ZTConsts.Config.CONFIG_V4_LOGIN_URL + "/service/v2/login/";

        public static String REQ_URL_POST_AUTH = BASE_URL + "quadania/auth/auth";
        public static String REQ_URL_POST_LOGIN = BASE_URL + "quadania/auth/login";
        public static String REQ_URL_POST_MOBILEREGISTER = BASE_URL + "quadania/auth/mobile-register";
        public static String REQ_URL_POST_QUERY_ACCOUNT = BASE_URL + "quadania/users";
        /**
         * The {:uid} segment stays literally in the string and has to be replaced with the user id
         * before the URL is requested.
         */
        public static String REQ_URL_POST_BINDMOBILE = BASE_URL + "quadania/users/{:uid}/mobile-bindings";
        public static String REQ_URL_POST_SMS_CAPTCHA = BASE_URL + "sms-captchas";
        public static String REQ_URL_POST_MOBILE_SMS_CAPTCHA = BASE_URL + "quadania/users/{:uid}/sms-captchas";
        public static String REQ_URL_POST_GUEST_LOGIN = BASE_URL + "quadania/auth/guest";
        public static String REQ_URL_POST_THIRDLOGIN = BASE_URL + "quadania/auth/third-login";

        /**
         * Unlike the {:uid} endpoints, this one is filled with String.format, so replacing {:uid}
         * leaves it unchanged and formatting the others does nothing.
         */
        public static String REQ_URL_POST_BINDTHIRDLOGIN = BASE_URL + "quadania/users/%s/third-bindings";//%s为uid


        public static String REQ_URL_POST_MOBILE_KEYS = BASE_URL + "quadania/users/{:uid}/change-mobile-keys";

        public static String REQ_URL_POST_MOBILE_CHANGES = BASE_URL + "quadania/users/{:uid}/mobile-changes";

        public static String REQ_URL_POST_BIND_GINAT_ACCOUNT = BASE_URL + "quadania/users/{:uid}/name-bindings";

        public static String REQ_URL_POST_IMAGE_CAPTCHAS = BASE_URL + "image-captchas";

        public static String REQ_URL_POST_REAUTH = BASE_URL + "quadania/auth/re-auth";

        public static String REQ_URL_POST_PASSWORD_CHANGES = BASE_URL + "quadania/users/{:uid}/password-changes";

        public static String REQ_URL_POST_MAIL_CAPTCHAS = BASE_URL + "mail-captchas";
        public static String REQ_URL_POST_MAIL_KEYS = BASE_URL + "quadania/user-center/forget-password/forget-password-keys";
        public static String REQ_URL_POST_MAIL_PASSWORD_UPLOAD = BASE_URL + "quadania/user-center/forget-password/forget-password-update";

        public static String REQ_URL_POST_MAIL_AUTH = BASE_URL + "quadania/auth/mail";

        public static String REQ_URL_POST_MAIL_BIND = BASE_URL + "quadania/users/{:uid}/mail-bindings";

        public static String REQ_URL_POST_MOBILE_FLASH = BASE_URL + "quadania/auth/mobile-flash";
    }

    /**
     * SmsType and SmsTypePhone both define GIANT_SMS_RESET_PASSWORD with the same value, so either
     * constant produces an identical request parameter.
     */
    public static class SmsType {
        public static String GIANT_SMS_REGISTER = "register";
        public static String GIANT_SMS_RESET_PASSWORD = "reset-password";
        public static String GIANT_SMS_BIND_MOBILE = "bind-mobile";
    }

    public static class SmsTypePhone {
        public static String GIANT_SMS_RESET_PASSWORD = "reset-password";
        public static String GIANT_SMS_CHANGE_MOBILE = "change-mobile";
    }

    public static final String GIANT_USER_IS_LOGOUT = "giant_user_is_logout";

    public static final String GIANT_VISITOR_LOGIN_INFO = "giant_visitor_login_info";

    public static final String GIANT_USER_LOGIN_WAYS = "giant_user_login_ways";//登录方式

    public static final String GIANT_USER_AGREE_PRIVACY = "giant_user_agree_privacy";//用户是不是同意隐私协议
}
