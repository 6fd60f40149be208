/*
 * Holds the constant values the SDK shares: integer result and callback codes, plus string keys
 * for HTTP parameters, stored preferences, configuration entries, JSON fields and user data, along
 * with server paths and base addresses. Nested static classes group the strings by where they are
 * used, and @Keep stops code shrinkers from removing or renaming these classes. The static final
 * int and String fields are compile-time constants, so callers copy their values in when compiled,
 * and a changed value only takes effect after those callers are rebuilt. Fields declared without
 * final, such as the language tags and base addresses, can be reassigned while the app runs.
 */
package com.quadania.mobileappsdk.common;

import android.support.annotation.Keep;

@Keep
public final class ZTConsts {

    /**
     * All the int codes in this top-level block hold different values, and QUADANIA_SWITCH at 9 is
     * listed out of numeric order. Any new code needs a number not already used here, or a
     * comparison against it would match two meanings.
     */
    public static final int QUADANIA_LOGIN = 1;
    public static final int QUADANIA_PAY = 3;
    public static final int QUADANIA_QUIT = 4;
    public static final int QUADANIA_ANTIADDICTION = 6;
    public static final int QUADANIA_LOGOUT = 7;
    public static final int QUADANIA_INIT = 8;
    public static final int QUADANIA_MOBILE_BIND = 22;
    public static final int QUADANIA_SWITCH = 9;
    public static final int QUADANIA_ACCOUNT_BIND = 33;
    public static final int QUADANIA_TENCENT_QUERY = 21;
    public static final int QUADANIA_CLOSE = 23;
    public static final int QUADANIA_SCANCODE_LOGIN = 25;
    /**
     * Codes 81 to 85 form one consecutive run, kept apart from the low-numbered codes above.
     */
    public static final int QUADANIA_CALLFUNCTION_CODE = 81;
    public static final int QUADANIA_SHARE = 82;
    public static final int QUADANIA_RECORDER_CODE = 83;
    public static final int QUADANIA_VOICE_CODE = 84;
    public static final int QUADANIA_BARRAGE_CODE = 85;


    /**
     * This second group continues the same numbering space as the block above, so its values must
     * also stay distinct from 1 to 33 and 81 to 85.
     */
    public static final int QUADANIA_CREATE_ORDER = 19;// 第三方创建订单回调
    public static final int QUADANIA_OFFLINE_LOGIN = 32;
    public static final int QUADANIA_LOGIN_THIRD_PARTY = 38;
    public static final int QUADANIA_LOGIN_THIRD_PARTY_ERROR = 39;
    public static final int QUADANIA_LOGIN_THIRD_PARTY_CANCEL = 40;
    /**
     * This is the only long in the group, so it can be passed to long-typed parameters without a
     * cast. Its value, 400, is far above every int code, so it cannot be confused with one.
     */
    public static final long QUADANIA_FOUR = 400;// 登录加载loding超时

    /**
     * The codes 97, 98 and 99 sit just below 100, apart from the other result codes.
     */
    public static final int QUADANIA_QUERY = 98;// 用于第三方请求订单和数字人回调
    public static final int QUADANIA_XG_PUSH = 97;// 推送上报账号id和角色id
    public static final int QUADANIA_QQGROUP = 20;// qq群入群回调
    public static final int QUADANIA_KICKROLES = 99;// 查询角色服务删档回调

    public static final int QUADANIA_REALNAME_AUTH = 34;//实名认证

    public static final int QUADANIA_WAIGUA = 24; //外挂返回码

    /**
     * Codes 48, 49 and 50 are consecutive and belong to one activation flow.
     */
    public static final int QUADANIA_NEED_ACTIVE_CHECK = 48;//激活 --- 判断是否需要激活
    public static final int QUADANIA_ACTIVE_RESULT = 49;//激活 --- 激活结果
    public static final int QUADANIA_ACTIVE_CLOSED = 50;//激活 --- 关闭返回

    /* 香港行业版使用 */
    public static final int QUADANIA_GA_GETACCOUNT_LIST = 51;
    /**
     * Together with QUADANIA_GA_GETACCOUNT_LIST just above, these use the consecutive values 51 to
     * 53.
     */
    public static final int QUADANIA_GA_QUERY_ACCOUNT   = 52;
    public static final int QUADANIA_GA_SENDMOBILE_CODE = 53;

    /**
     * These values reuse 1 and 2, which also appear as top-level codes (QUADANIA_LOGIN is 1). They
     * form a separate value space and must only be compared with other login-type values, never
     * with result codes.
     */
    @Keep
    public final static class TencentLoginType {
        public static final int QQ     = 2;
        public static final int WECHAT = 1;
    }

    /**
     * Each string here is a request parameter name that is sent as a key, not as a value.
     */
    @Keep
    public final static class HTTPParams {
        public static final String IP         = "ip";
        public static final String IMEI       = "imei";
        public static final String MAC        = "mac";
        public static final String OSTYPE     = "os_type";            // OS type 1:IOS 2:Android
        public static final String MOBILE     = "mobile";
        public static final String ACCOUNT    = "account";
        public static final String PASSWORD   = "password";
        public static final String GAMEID     = "game_id";
        public static final String MOBILE_TYPE= "device_type";
        /**
         * Unlike its neighbours, this entry holds the value "2" rather than a parameter name.
         */
        public static final String GAMETESTSTATUS = "2";
    }

    /**
     * Keys for stored preference entries. Some strings, such as "account", "password" and
     * "game_id", match HTTPParams strings, but they are separate constants, so renaming one leaves
     * the other unchanged.
     */
    @Keep
    public final static class SharePreferenceParams {
        public static final String GAMECONFIG     = "GAMECONFIG";
        public static final String ACCOUNT        = "account";
        public static final String PASSWORD       = "password";
        public static final String LASTLOGINTYPE  = "lastlogintype";
        public static final String LATEST_VERSION = "LatestVersion";
        public static final String LAST_LOGIN_TIME = "last_login_time";
        public static final String AUTH_CODE     = "auth_code";
        public static final String CHANNEL_ID    = "channel_id";
        public static final String GAME_ID       = "game_id";
        /**
         * From this line down to the suffixes, the fields are not final. Code that reads them gets
         * whatever value was last assigned at runtime rather than a value fixed in when it was
         * compiled.
         */
        public static String EVVENIA_BASE_LANGUAGE = "evvenia_base_Language";// 根据语言包设置基础(主)语言文件
        public static String EVVENIA_LANGUAGE_ZH   = "zh-CN";
        public static String EVVENIA_LANGUAGE_EN   = "en-US";
        public static String EVVENIA_LANGUAGE_JP   = "ja-JP";
        public static String EVVENIA_LANGUAGE_TW   = "zh-TW";
        public static String EVVENIA_LANGUAGE_KR   = "kr-KO";
        public static String EVVENIA_LANGUAGE_EN_SUFFIX = "_en";// 英语文件后缀
        public static String EVVENIA_LANGUAGE_JP_SUFFIX = "_jp";// 日语文件后缀
        public static String EVVENIA_LANGUAGE_TW_SUFFIX = "_tw";// 繁体中文文件后缀
        public static String EVVENIA_LANGUAGE_KR_SUFFIX = "_kr";// 韩语文件后缀
        /**
         *管理员账号,当不存在用户账号时请用此字段
         */
        public static final String NETWORKACCOUNT     = "networkaccount";
        /**
         * 管理员密码,当不存在用户账号时请用此字段
         */
        public static final String NETWORKPASSWORD    = "networkpassword";
    }


    /**
     * Entries that start with "/" are paths with no scheme or host, so they only form a request
     * address once joined to a base address. Entries that start with a scheme are complete
     * addresses in their own right.
     */
    @Keep
    public final static class Config {

        public static final String AUTH_URL                = "/quadania/auth/auth";
        // 统计地址
        public static final String ACTIVE_URL                = "http://stat.vendor-a.example/active";
        // 账号系统
        public static final String LOGIN_URL               = "/quadania/auth/login";
        public static final String MOBILEREGISTER_URL              = "/quadania/auth/mobile-register";
        public static final String QUICKREGISTERURL              = "/quadania/auth/quick-register";
        public static final String NETREGISTER_URL         = "/quadania/auth/register";
        // 预生成订单地址
        public static final String GEN_ORDER_URL           = "/service/create";
        // 异步通知地址
        public static final String PAY_NOTIFY_URL          = "/service/notify";
        // 绑定实名认证
        public static final String GAME_BIND_IDCARD 	   = "/service/bind-idcard";
        /**
         * 有权地址
         */
        public static final String CONVERTURL              = "/service/login";
        //线下通行证
        public static final String OFFLINE_VERIFICATION_CONVERTURL  = "/service/v2/login";
        // 登录服务地址
        public static final String GIANTNETWORKURL         = "https://203.0.113.20:8191/MobileSDKService/LoginServlet";
        // 区服获取地址
        public static final String ZONEID_URL              = "http://passport.vendor-c.example/game/area-log";
        /**
         * These five paths are not final, so they can be replaced at runtime, unlike the final
         * paths around them.
         */
        public static String GAME_STARTUP = "/sdk-plugins/game/startup";
        public static String GAME_NOTICE  = "/sdk-plugins/api/notice";
        public static String GAME_ADLOGIN = "/game/adlogin";
        public static String CHATTER_ADD  = "/sdk-plugins/api/chatter-add";
        public static String GAME_GIFT    = "/sdk-plugins/api/gift-use";

        // 校验短信地址
        public static final String BindPhoneURL            = "/api/account/bind-mobile";
        // 发送短信地址
        public static final String BindURL                 = "/api/account/bind-mobile-send";
        // 修改密码地址
        public static final String CHANGEPWDURL            = "/api/account/change-password";
        // 修改密码地址(新)
        public static final String CHANGEPWD2URL           = "/api/account/change-password2";
        // 发送短信地址
        public static final String CHANGEPWDSMSURL         = "/api/account/change-password2-send";
        // 发送短信地址
        public static final String REGISTERSMSURL          = "/api/account/register-send";
        // 注册地址
        public static final String REGISTERURL             = "/api/account/register";
        // 登录地址
        public static final String LOGINURL                = "/api/account/login";
        // 图形验证码地址
        public static final String IMAGECAPTCHA_URL        = "/image-captcha";
        // 短信验证码地址
        public static final String SMSCAPTCHA_URL          = "/sms-captcha";

        /**
         * From here on, the "config." strings are keys for looking up configuration entries; they
         * are not addresses.
         */
        public static final String APPKEY				 	 = "config.appkey";
        public static final String APPID				 	 = "config.appid";
        public static final String CHANNELID               = "config.channel_id"; // 渠道号参数配置的key  
        public static final String CONFIG_LOGIN_WEB        = "config.login.h5"; // 网页版登录key
        public static final String SDK_VERSION		 	 	 = "config.sdk.v";
        public static final String SDK_CLASS 				 = "config.sdk.class"; // 类名(包括包名)
        
        public static String CONFIG_V4_LOGIN_HOST = "channel.sdk.vendor-c.example";
        /**
         * HTTPS must stay declared above the fields that concatenate it. Java rejects a forward
         * reference by simple name in a static initializer.
         */
        public static String HTTPS                = "https://";
        public static String CONFIG_V4_LOGIN_URL  = HTTPS + CONFIG_V4_LOGIN_HOST;
        public static String CONFIG_V4_CREATE_ORDER_HOST =  "pay.sdk.vendor-c.example";
        public static String CONFIG_V4_CREATE_ORDER_URL =  HTTPS + CONFIG_V4_CREATE_ORDER_HOST;

        /**
         * Unlike the V4 entries, these V3 and V5 addresses are written out in full, so changing a
         * host field does not affect them.
         */
        public static String CONFIG_V3_LOGIN_URL  = "https://passport.sdk.vendor-c.example";
        public static String CONFIG_V3_CREATE_ORDER_URL  = "https://pay.sdk.vendor-c.example";
        
        public static String CONFIG_V5_LOGIN_URL  = "https://passport-api.sdk.vendor-c.example";
        
        public static String CONFIG_SDK_MZTGAME  = "https://stat.sdk.vendor-c.example";
        public static String CONFIG_SDK_PUSH_URL  = "https://push.sdk.vendor-c.example";
        
        /**
         * Same pattern as the V4 login address: the URL on the next line is fixed from this host
         * at class initialisation.
         */
        public static String CONFIG_SDK_APIS_HOST  = "apis.sdk.vendor-c.example";
        public static String CONFIG_SDK_APIS_URL  =  HTTPS + CONFIG_SDK_APIS_HOST;

        public static String CONFIG_SDK_DATA_COLLECT  = "http://jingpin.plugin.vendor-c.example/data-collect.php";
        public static String CONFIG_SDK_API_GIANT_HOST  = "passport-api.sdk.vendor-c.example";

        /**
         * GADC_IS_GP names a configuration entry, and ConfigValue.GP_0 and GP_1 are the string
         * values read from it.
         */
        public static final String GADC_IS_GP = "config.gadc.is_gp";
        public static final String DATAGAMEID = "config.dataGameId";

        public static final String CERTIFICATION_ACTIVE = "https://beacon.vendor-b.example/certification/active";
        
    }

    @Keep
    public final static class ConfigValue {
        /**
         * These are strings, not ints, so a configuration value must be compared with equals
         * against them, for example "1".equals(value).
         */
        public static final String GP_0 = "0";
        public static final String GP_1 = "1";
    }
    
    /**
     * Field names used when building or reading JSON bodies.
     */
    @Keep
    public final static class JSon {
        public static final String ACTION    = "action";
        public static final String OPERATION = "operation";
        public static final String RESOLUTION = "resolution";
        public static final String APPIP     = "appIP";
        public static final String ERRMSG    = "errmsg";
        public static final String APPNAME   = "appName";
        public static final String USETIME   = "useTime";
        public static final String PACKAGEID = "packageId";

        public static final String ADDMONEY  = "addMoney";
        public static final String SYSTEM    = "system";
        public static final String HARDWARE  = "hardware";
        public static final String CARRIER   = "carrier";

        public static final String OSVERSION = "osVersion";
        public static final String CHANNEL   = "channel";

        public static final String INSTALLTIME = "installTime";
        public static final String HARDWAREID  = "hardwareId";

        /**
         * This is a message text to show or log, not a JSON key like the other entries in this
         * class.
         */
        public static final String MSG_FORMAT_ERR = "接口返回数据格式有误";
    }

    /**
     * A charset name in the form accepted by String and stream encoding methods.
     */
    public static final String ENDCOD = "UTF-8";
    public static final String FIRSTINSTALLTIME      = "firstInstallTime";
    /**
     * Has the same string as SharePreferenceParams.LATEST_VERSION, but as a separate constant, so
     * changing one does not change the other.
     */
    public static final String LATESTVERSION         = "LatestVersion";

    /**
     * Keys for values carried in JSON responses and requests; TOKEN and SIGN have the same strings
     * as the matching User keys.
     */
    @Keep
    public final static class JsonParams {
        public static final String AUTH_CODE      = "auth_code";
        public static final String COVERT_ACCID   = "covert_accid";
        public static final String TOKEN          = "token";
        public static final String UID            = "uid";
        public static final String GIANT_ENTITY   = "giant_entity";
        public static final String SIGN           = "sign";
        public static final String CODE           = "code";
    }

    /**
     * Keys for user, role and session data. Many of the *_CLOSE and *_SWITCH entries name on/off
     * settings.
     */
    @Keep
    public final static class User {
        public static final String ACCID          = "accid";
        public static final String ENTITY         = "entity";
        public static final String ACCOUNT_TYPE   = "account_type";
        public static final String ACCOUNT        = "account";
        public static final String CREDIT         = "credit";
        public static final String GAMEID         = "game_id";
        public static final String GAMEMODE       = "game_mode";
        public static final String ZONEID         = "zoneId";
        public static final String ZONENAME       = "zoneName";
        public static final String VOICECLOSE     = "voice";
        public static final String GAPLAY         = "gaplay";
        public static final String GAPLAYSIGN     = "gaplaySign";
        public static final String GAPLAYSIGNSWITCH = "gaplaySignSwitch";
        public static final String CHARID         = "charid";
        public static final String SHOTSCREEN_CLOSE = "shotscreen";
        public static final String RECORD_CLOSE   = "record";
        public static final String BARRAGE_CLOSE  = "barrage";
        public static final String PAY_PAGE_TYPE  = "pay_page_type";

        public static final String CHARNAME       = "charname";
        public static final String CHARLEVEL      = "charlevel";
        public static final String ORDER_ID       = "order_id";
        public static final String SERVER_LIST    = "server_list";

        public static final String TOKEN          = "token";
        public static final String EXTRA_DATA     = "extra_data";

        public static final String VIEWNAME       = "viewName";

        public static final String SIGN           = "sign";
        public static final String OPERATEDATA_CLOSE    = "operatedata_close";
        public static final String FUNLOGIN_CLOSE       = "funLogin_Close";
        public static final String DATAUPLOAD_CLOSE     = "dataUpload_Close";
        public static final String QUICKPHONELOGIN_CLOSE= "quickPhoneLogin_Close";
        public static final String REALNAMEAUTH_CLOSE   = "realNameAuth_Close";
        public static final String GA_IS_AUTO_LOGIN      = "ga_is_auto_login"; // account is auto login
        public static final String PRIVACY_CHECKBOX      = "privacy_checkbox"; //隐私协议初始勾选状态
        public static final String PRIVACY_CHINA         = "privacy_china"; //隐私协议文案(中国)
        public static final String PRIVACY_OVERSEA       = "privacy_oversea"; //隐私协议文案(海外)
        //切换icon开关
        public static final String SWITCH_CLOSE   = "switch2.0";

        public static final String CHECKACTIVED_CLOSE   = "checkActived_Close";

        public static final String BURIEDPOINT_SWITCH   = "buriedpointswitch";

        public static final String GA_CER_CLOSE   = "cer_close";
        public static final String CER_EXP   = "cer_exp";
    }

}
