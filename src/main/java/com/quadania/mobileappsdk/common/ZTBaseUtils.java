/*
 * Handles the SDK's startup glue. One asynchronous request to the apis server returns a reply that
 * sets user-info switches, shared preferences, the server list, the certificate download and a QQ
 * group key. Calls into the optional data and push plugins go only through ReflectUtils, so the
 * SDK runs without those plugins. startup must complete before isHasJoinQQGroup or joinQQGroup can
 * find a key, because only applyStartup fills sQQGroupKey. Most entry points catch every Throwable
 * and log it, but initDataPlugin lets failures reach its caller. Results of the QQ group and
 * cheat-tool calls go back to the game through IZTLibBase.sendMessage.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadania.mobileappsdk.http.httpservice.ZTDomainSwitch;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.https.ZTCerDownload;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.Utils;
import com.quadania.mobileappsdk.utils.constant.PackageConstants;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Startup configuration from the apis server, and the calls into the data and push plugins.
 */
public class ZTBaseUtils {

    private static final String TAG = "ZTBaseUtils";

    /** Server switches copied from the startup reply into the user info. */
    private static final String[] SWITCH_KEYS = {
            ZTConsts.User.FUNLOGIN_CLOSE,
            ZTConsts.User.REALNAMEAUTH_CLOSE,
            ZTConsts.User.QUICKPHONELOGIN_CLOSE,
            ZTConsts.User.DATAUPLOAD_CLOSE,
            ZTConsts.User.OPERATEDATA_CLOSE,
            ZTConsts.User.CHECKACTIVED_CLOSE,
            ZTConsts.User.SWITCH_CLOSE,
            ZTConsts.User.GAPLAYSIGNSWITCH,
            ZTConsts.User.SHOTSCREEN_CLOSE,
            ZTConsts.User.RECORD_CLOSE,
            ZTConsts.User.BARRAGE_CLOSE,
            ZTConsts.User.VOICECLOSE,
            ZTConsts.User.PAY_PAGE_TYPE,
            ZTConsts.User.BURIEDPOINT_SWITCH,
            ZTConsts.User.PRIVACY_CHECKBOX,
    };
    /** Switches that preference readers (the data SDK, the login screen) look up in ZTSharedPrefs. */
    private static final String[] PREFS_KEYS = {
            ZTConsts.User.PAY_PAGE_TYPE,
            ZTConsts.User.PRIVACY_CHECKBOX,
    };
    /**
     * Preference key under which the server list from the latest reply is stored as JSON text.
     */
    private static final String SERVER_LIST_SPKEY = "server_list_spkey";
    private static final String QQ_GROUP_KEY = "qq_group_key";

    /**
     * volatile because applyStartup writes it on the HTTP callback's thread while joinQQGroup may
     * read it on another thread; it stays "" until a reply supplies a key.
     */
    private static volatile String sQQGroupKey = "";

    private ZTBaseUtils() {
    }

    /**
     * Fetches the startup configuration asynchronously and applies it when the reply has code 0.
     * Never throws; a failed request leaves the defaults in place.
     */
    public static void startup(String gameId, Activity activity) {
        // Building the parameters is inside the try as well, so startup never throws to the game.
        try {
            // The callback captures the application context rather than the activity, so a slow
            // reply does not keep the activity alive; with no activity, Utils.getApp() is used.
            final Context ctx = activity != null ? activity.getApplicationContext() : Utils.getApp();
            IZTLibBase base = IZTLibBase.getInstance();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("game_id", gameId);
            // Without an IZTLibBase instance, the channel and SDK version are sent as empty
            // strings instead of failing.
            params.put("channel_id", base == null ? "" : String.valueOf(base.getPlatform()));
            params.put("os_type", "android");
            params.put("sdk_version", base == null ? "" : base.getFrameworkVersion());
            params.put("device_udid", ZTDeviceUtil.getDeviceUdid(ctx));

            // The request is only queued here; startup returns at once, and the reply is handled
            // in onSuccess.
            ZTHttpService.get()
                    .url(ZTConsts.Config.CONFIG_SDK_APIS_URL + ZTConsts.Config.GAME_STARTUP)
                    .addParams(params)
                    .enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
                        @Override
                        public void onSuccess(ZTHttpBaseBean bean) {
                            super.onSuccess(bean);
                            try {
                                // This checks the HTTP status, 2xx only; the body's own code is
                                // checked in applyStartup, so a 200 reply whose body code is 1
                                // changes nothing.
                                if (bean.errorCode >= 200 && bean.errorCode < 300) {
                                    applyStartup(ctx, bean.rawResponse);
                                } else {
                                    GiantSDKLog.getInstance().i(TAG, "startup: http " + bean.errorCode);
                                }
                            } catch (Throwable e) {
                                GiantSDKLog.getInstance().e(TAG, "startup: " + e.getMessage());
                            }
                        }
                    });
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "startup request failed: " + e.getMessage());
        }
    }

    /**
     * Throws when the body is not valid JSON; onSuccess catches and logs it.
     */
    private static void applyStartup(Context ctx, String body) throws Exception {
        GiantSDKLog.getInstance().d(TAG, "startup: " + body);
        JSONObject json = new JSONObject(body);
        // A missing code defaults to -1, so a reply without a code is ignored just like a failed
        // one.
        if (json.optInt("code", -1) != 0) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        // A reply with no data object leaves every setting as it was.
        if (data == null) {
            return;
        }

        ZTUserInfo userInfo = IZTLibBase.getUserInfo();
        // Switches are copied only when user info exists; the preference writes below happen
        // either way.
        if (userInfo != null) {
            for (String key : SWITCH_KEYS) {
                // Absent keys and JSON nulls are skipped and keep their earlier values; other
                // values are stored as text, so a number 1 becomes "1".
                if (data.has(key) && !data.isNull(key)) {
                    userInfo.set(key, data.optString(key));
                }
            }
        }
        for (String key : PREFS_KEYS) {
            if (data.has(key) && !data.isNull(key)) {
                ZTSharedPrefs.putPair(ctx, key, data.optString(key));
            }
        }

        // A server list in the reply replaces the stored one.
        JSONObject serverList = data.optJSONObject(ZTConsts.User.SERVER_LIST);
        if (serverList != null) {
            // The list is stored as JSON text under SERVER_LIST_SPKEY and also given to
            // ZTDomainSwitch for immediate use.
            ZTSharedPrefs.putPair(ctx, SERVER_LIST_SPKEY, serverList.toString());
            ZTDomainSwitch.getInstance().setServerList(serverList);
        }

        // "cer_close" = "1" turns the downloaded certificate off; otherwise a newer certificate
        // (by its expiry date) is fetched.
        String cerClose = data.optString(ZTConsts.User.GA_CER_CLOSE);
        // An absent cer_close reads as "", so certificate validity stays on; only the exact text
        // "1" turns it off.
        ZTCerDownload.ISOPENCERVALIDITY = !"1".equals(cerClose);
        String cerExp = data.optString(ZTConsts.User.CER_EXP);
        // Download is attempted only while validity is on and an expiry is given; a failure is
        // logged so the settings after it are still applied.
        if (!"1".equals(cerClose) && !TextUtils.isEmpty(cerExp)) {
            try {
                ZTCerDownload.downloadCerFile(ctx, cerExp);
            } catch (Throwable e) {
                GiantSDKLog.getInstance().e(TAG, "downloadCerFile: " + e.getMessage());
            }
        }

        // Replaced on every accepted reply, so a reply without the key resets it to "".
        sQQGroupKey = data.optString(QQ_GROUP_KEY);

        // The plugin field is set only when the reply carries the key and the SDK is not in
        // overseas mode.
        if (data.has(ZTConsts.User.BURIEDPOINT_SWITCH) && !ZTGiantTools.isOverseas()) {
            try {
                Object api = ReflectUtils.reflect(PackageConstants.GIANT_DATA_PLUGIN)
                        .method("instance", ctx)
                        .get();
                // getField finds only a public field; if there is none, the exception lands in the
                // catch below, like a missing plugin.
                Field field = api.getClass().getField("buriedPointSwitch");
                field.set(api, data.optString(ZTConsts.User.BURIEDPOINT_SWITCH));
            } catch (Throwable e) {
                GiantSDKLog.getInstance().i(TAG, "buriedPointSwitch: data plugin unavailable: " + e.getMessage());
            }
        }
    }

    /**
     * Starts the data plugin: instance → registerSDK(config.dataGameId, else gameId) →
     * hookApplicationCallbacks → startTracking(gameId) → isEnableDebug. Throws when the plugin is
     * absent (the caller catches).
     */
    public static void initDataPlugin(Context ctx, String gameId) {
        ZTUserInfo userInfo = IZTLibBase.getUserInfo();
        String dataGameId = userInfo == null ? null : userInfo.get(ZTConsts.Config.DATAGAMEID);
        // A null or empty dataGameId in user info falls back to gameId, while startTracking below
        // always receives gameId.
        if (TextUtils.isEmpty(dataGameId)) {
            dataGameId = gameId;
        }
        IZTLibBase base = IZTLibBase.getInstance();
        // Debug is false when there is no IZTLibBase instance.
        boolean debug = base != null && base.getDebugMode();

        // These calls run in the order given in the method doc, without a try, so the first
        // failure skips the rest and propagates to the caller.
        ReflectUtils api = ReflectUtils.reflect(PackageConstants.GIANT_DATA_PLUGIN).method("instance", ctx);
        api.method("registerSDK", dataGameId);
        api.method("hookApplicationCallbacks", ctx);
        api.method("startTracking", gameId);
        api.method("isEnableDebug", debug);
    }

    /**
     * Binds the account to the push plugin. Nothing happens when the plugin is absent.
     */
    public static void bindAccount(String openid) {
        try {
            // Calls the push plugin's getInstance and then bindAccount with the openid; any
            // failure, including a missing plugin, is only logged.
            ReflectUtils.reflect(PackageConstants.PLUGIN_PUSH)
                    .method("getInstance")
                    .method("bindAccount", openid);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(TAG, "bindAccount: push plugin unavailable: " + e.getMessage());
        }
    }

    /**
     * The QQ group key from the startup configuration, or "" when there is none.
     */
    public static String isHasJoinQQGroup() {
        String key = sQQGroupKey;
        // Never returns null, so callers can test the result with isEmpty alone.
        return key == null ? "" : key;
    }

    /**
     * Opens the QQ app on the group of the startup key. Reports what 20: errcode 0 when QQ was
     * opened, -1 when there is no key or QQ cannot be opened.
     */
    public static void joinQQGroup(Activity activity) {
        ZTMessage msg = new ZTMessage();
        String key = isHasJoinQQGroup();
        // With no key or no activity, nothing is started and the message reports errcode -1 with a
        // reason.
        if (TextUtils.isEmpty(key) || activity == null) {
            msg.errcode = -1;
            msg.put("error", "暂无可加入的QQ群");
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                        + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D"
                        + key));
                // A device with no app that handles this scheme makes startActivity throw, which
                // the catch below reports as -1.
                activity.startActivity(intent);
                msg.errcode = 0;
            } catch (Throwable e) {
                GiantSDKLog.getInstance().i(TAG, "joinQQGroup: " + e.getMessage());
                msg.errcode = -1;
                msg.put("error", "未安装手机QQ或当前版本不支持");
            }
        }
        // The result reaches the game only through IZTLibBase; without an instance it is dropped.
        IZTLibBase base = IZTLibBase.getInstance();
        if (base != null) {
            base.sendMessage(ZTConsts.QUADANIA_QQGROUP, msg);
        }
    }

    /**
     * Opens the community page for a logged-in user (the "ZT" page of funLogin).
     */
    @Deprecated
    public static void openBBSZTGame(Activity activity, String gameId, String channelId, boolean isLogin) {
        IZTLibBase base = IZTLibBase.getInstance();
        // When there is no IZTLibBase instance or the user is not logged in, nothing is opened and
        // no message is sent.
        if (base == null || !isLogin) {
            GiantSDKLog.getInstance().i(TAG, "openBBSZTGame: not logged in");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // The page is opened by funLogin with type "ZT".
        map.put("type", "ZT");
        base.funLogin(map);
    }

    /**
     * The cheat-tool check is no longer offered: reports what 24 with errcode -1.
     */
    @Deprecated
    public static void isHasWaiGua(Activity activity, String gameId, int channelId) {
        // Always reports -1, whatever the arguments, and sends the message only when an IZTLibBase
        // instance exists.
        ZTMessage msg = new ZTMessage();
        msg.errcode = -1;
        msg.put("error", "当前版本不支持外挂检测");
        IZTLibBase base = IZTLibBase.getInstance();
        if (base != null) {
            base.sendMessage(ZTConsts.QUADANIA_WAIGUA, msg);
        }
    }
}
