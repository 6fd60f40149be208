/*
 * Keeps the push setup and reporting state in one shared instance and drives registration as a
 * chain of asynchronous steps. getPushConf loads the remote config into PushStateEntity and, when
 * its code is 0 and it carries a push key, stores the per-vendor keys and calls registerPush.
 * registerPush starts each optional vendor plugin by reflection, then registers with
 * XGPushManager; on success it stores the token, reports it through getPushReg and posts an init
 * message to IZTLibBase. gameId and channelId are read when those callbacks run, so they should be
 * set before getPushConf, and the bind-account, tag and receipt calls reuse the stored token.
 * Failures in every step are logged, not thrown.
 */
package com.quadania.mobileappsdk.xgplugin.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTGetBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ObjectUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.xgplugin.XGPush;
import com.quadania.mobileappsdk.xgplugin.entity.PushMessage;
import com.quadania.mobileappsdk.xgplugin.entity.PushStateEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ApiImpl {
    private final static String CLASS_TAG = "ApiImpl";

    private final static String TAG = "GiantSDK-Push";

    /**
     * Sent as the version parameter in the registration report built in registerPush.
     */
    private final static String VERSION = "1.0.0";

    /**
     * Read each time a request is built, including inside callbacks that run later, so a later
     * setGameId changes what later requests send.
     */
    private int gameId;
    private int channelId;
    /**
     * Holds the value passed to registerPush's onSuccess; it stays null until then, and
     * getPushBindAccount does nothing while it is empty.
     */
    private String token;
    /**
     * These six keys are filled only by a successful getPushConf response with a push key, and
     * registerPush passes them in pairs to the plugin init methods.
     */
    private String xmAppId;
    private String xmAppKey;
    private String mzAppId;
    private String mzAppKey;
    private String oppoAppId;
    private String oppoAppKey;
    /**
     * Created eagerly when the class loads; the constructor is private, so callers share this one
     * instance and its fields.
     */
    private static ApiImpl instance = new ApiImpl();

    private ApiImpl() {

    }

    public static ApiImpl getInstance() {
        return instance;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * params go to Api.PUSH_CONF unchanged as query parameters; the method returns once the
     * request is queued, and registration happens later in the callback.
     */
    public void getPushConf(Map<String, Object> params) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf");
        // Without a context nothing is queued, so registration never starts from this call.
        if (null != IZTLibBase.getInstance() && null != IZTLibBase.getInstance().getContext()) {
            try {
                ZTGetBuilder builder = ZTHttpService.get().url(Api.PUSH_CONF);
                builder.addParams(params).enqueue(new ZTDefaultAsynCallback() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                        // A null bean ends the chain here with only a log line.
                        if (null == ztHttpBaseBean) {
                            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,ztHttpBaseBean null");
                            return;
                        }
                        String response = ztHttpBaseBean.rawResponse;
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,response：" + response);
                        if (null != response) {
                            PushStateEntity pushState = null;
                            try {
                                // A parse failure leaves pushState null and ends up in the
                                // "pusState null" branch below.
                                pushState = new Gson().fromJson(response, PushStateEntity.class);
                            } catch (Throwable exception) {
                                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,pusState exception:" + exception.getMessage());
                            }
                            if (null != pushState) {
                                // Only code 0 goes on; any other code, for example 1, is logged
                                // and returns without storing keys or registering.
                                if (0 == pushState.getCode()) {
                                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,onSuccess");
                                } else {
                                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,pusState !=0:" + pushState.getCode());
                                    return;
                                }
                                // Checked again because this callback runs after the request
                                // completes and the context may no longer be available.
                                if (null != IZTLibBase.getInstance() && null != IZTLibBase.getInstance().getContext()) {
                                    XGPushConfig.enableDebug(IZTLibBase.getInstance().getContext(), true);
                                    // Without a push key the keys are left unchanged and
                                    // registerPush is not reached, so this path registers nothing.
                                    if (null != pushState.getPushKey()) {
                                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,PushKey:" + pushState.getPushKey());
                                        xmAppId = pushState.getPushKey().getXm_app_id();
                                        xmAppKey = pushState.getPushKey().getXm_app_key();
                                        mzAppId = pushState.getPushKey().getMz_app_id();
                                        mzAppKey = pushState.getPushKey().getMz_app_key();
                                        oppoAppId = pushState.getPushKey().getOppo_app_id();
                                        oppoAppKey = pushState.getPushKey().getOppo_app_key();
                                        // Called only after all six keys are assigned, because the
                                        // plugin inits read them.
                                        registerPush();
                                    } else {
                                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,PushKey null");
                                    }
                                } else {
                                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,IZTLibBase null");
                                }
                            } else {
                                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,pusState null");
                            }
                        } else {
                            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,response null");
                        }
                    }

                    @Override
                    public void onNetFailure(Throwable throwable) {
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,onNetFailure");
                        super.onNetFailure(throwable);
                    }
                });
            } catch (Throwable exception) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,exception " + exception.getMessage());
            }
        } else {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushConf,IZTLibBase null");
        }
    }

    /**
     * Each plugin init has its own try, so a missing plugin class or a failing init is logged and
     * the next plugin is still tried. Vendor channels are enabled before
     * XGPushManager.registerPush is called, and the token arrives later in the callback.
     */
    private void registerPush() {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":registerPush");
        if (null != IZTLibBase.getInstance() && null != IZTLibBase.getInstance().getContext()) {
            try {
                ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.mi.ZTXGXiaoMi").method("init", IZTLibBase.getInstance().getContext(), xmAppId, xmAppKey);
            } catch (Exception exception) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":registerPush xm exception or no resource:" + exception.getMessage());
            }
            try {
                // ZTXGHuaWei.init is called with no arguments; none of the config keys are passed
                // to it.
                ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.hw.ZTXGHuaWei").method("init");
            } catch (Exception exception) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":registerPush hw exception or no resource:" + exception.getMessage());
            }
            try {
                ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.mz.ZTXGMeiZu").method("init", IZTLibBase.getInstance().getContext(), mzAppId, mzAppKey);
            } catch (Exception exception) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":registerPush mz exception or no resource:" + exception.getMessage());
            }
            try {
                // This plugin's class name comes from PushConstant, while the other plugins are
                // named inline.
                ReflectUtils.reflect(PushConstant.PLUGIN_PUSH_OPPO).method("init", IZTLibBase.getInstance().getContext(), oppoAppId, oppoAppKey);
            } catch (Exception exception) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":registerPush oppo exception or no resource:" + exception.getMessage());
            }
            try {
                // ZTXGFcm.init gets only the context; no config key is passed.
                ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.fcm.ZTXGFcm").method("init", IZTLibBase.getInstance().getContext());
            } catch (Exception exception) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":registerPush fcm exception or no resource:" + exception.getMessage());
            }
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":registerPush company register finished");
            // Set before the registration call below, so that registration runs with other-push
            // channels enabled.
            XGPushConfig.enableOtherPush(IZTLibBase.getInstance().getContext(), true);
            XGPushManager.registerPush(IZTLibBase.getInstance().getContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(final Object data, final int flag) {
                    GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":registerPush register success");
                    try {
                        setToken(data.toString());
                        Map<String,Object> params = new HashMap<>(16);
                        params.put(PushConstant.GAME_ID, gameId);
                        params.put(PushConstant.CHANNEL_ID, channelId);
                        // devicetoken is the other-push token read from XGPushConfig, separate
                        // from the token just stored from data.
                        params.put(PushConstant.DEVICE_TOKEN, XGPushConfig.getOtherPushToken(IZTLibBase.getInstance().getContext()));
                        params.put(PushConstant.TOKEN, token);
                        params.put(PushConstant.OS, "android");
                        params.put(PushConstant.IMEI, ZTDeviceInfo.getInstance().getDeviceId());
                        params.put(PushConstant.VERSION, VERSION);
                        // The package name comes from the current activity, so a null activity
                        // throws here and ends the block.
                        params.put(PushConstant.PACKAGE, IZTLibBase.getInstance().getActivity().getPackageName());
                        params.put(PushConstant.COMPANY, PushConstant.TP_NS);
                        getPushReg(params);
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":XGPushManager.registerPush,Code:" + flag + ",Token:" + data.toString());
                        // Success is reported as error code 0 with an empty message and the token
                        // as deviceToken.
                        sendInitPush(0, "", data.toString());
                    } catch (Exception e) {
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":XGPushManager.registerPush,Exception:" + e.getMessage());
                    }
                }

                @Override
                public void onFail(final Object data, final int errCode, final String msg) {
                    GiantSDKLog.getInstance().e(TAG, CLASS_TAG + ":XGPushManager.registerPush onFail,code = " + errCode + ", msg = " + msg);
                    sendInitPush(errCode, msg, "");
                }
            });
        } else {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":registerPush,IZTLibBase null");
        }
    }

    /**
     * Posts the registration params to Api.PUSH_REG. On a non-null response it binds the account,
     * if user info has a non-empty accid, and then sets the push tag to gameId as a string. For
     * example, gameId 1024 gives the tag "1024".
     */
    public void getPushReg(Map<String, Object> params) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushReg");
        try {
            ZTGetBuilder builder = ZTHttpService.get().url(Api.PUSH_REG);
            builder.addParams(params).enqueue(new ZTDefaultAsynCallback() {
                @Override
                public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                    if (null == ztHttpBaseBean) {
                        GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":getPushReg onSuccess,ztHttpBaseBean null");
                    } else {
                        GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":getPushReg onSuccess,rawResponse:" + ztHttpBaseBean.rawResponse);
                        // Binding is skipped when no user info or accid is present; the tag is
                        // still set.
                        if (null != IZTLibBase.getUserInfo() && ObjectUtils.isNotEmpty(IZTLibBase.getUserInfo().get("accid"))) {
                            ZTBaseUtils.bindAccount(IZTLibBase.getUserInfo().get("accid"));
                        }
                        // Runs on every non-null response, whatever its content, since rawResponse
                        // is only logged.
                        XGPush.getInstance().setPushTag(gameId+"");
                    }
                }

                @Override
                public void onNetFailure(Throwable throwable) {
                    super.onNetFailure(throwable);
                    GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":getPushReg onNetFailure,message:" + throwable.getMessage());
                }
            });

        } catch (Throwable throwable) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushReg,exception:" + throwable.getMessage());
        }
    }

    /**
     * Sends openId with the current tokens to Api.PUSH_BIND_ACCOUNT. While token is null or empty,
     * the call only logs, so it has an effect only after registerPush has succeeded.
     */
    public void getPushBindAccount(String openId) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushBindAccount");
        if (TextUtils.isEmpty(token)) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushBindAccount,token null");
        } else {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put(PushConstant.GAME_ID, gameId);
                // The context and activity lookups can throw; the outer catch logs it and no
                // request is sent.
                params.put(PushConstant.DEVICE_TOKEN, XGPushConfig.getOtherPushToken(IZTLibBase.getInstance().getContext()));
                params.put(PushConstant.TOKEN, token);
                params.put(PushConstant.OPENID, openId);
                params.put(PushConstant.PACKAGE, IZTLibBase.getInstance().getActivity().getPackageName());
                params.put(PushConstant.COMPANY, PushConstant.TP_NS);
                ZTGetBuilder builder = ZTHttpService.get().url(Api.PUSH_BIND_ACCOUNT);
                builder.addParams(params).enqueue(new ZTDefaultAsynCallback() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                        if (null == ztHttpBaseBean) {
                            GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":getPushBindAccount onSuccess,ztHttpBaseBean null");
                        } else {
                            GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":getPushBindAccount onSuccess,rawResponse:" + ztHttpBaseBean.rawResponse);
                        }
                    }
                });
            } catch (Throwable throwable) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushBindAccount,Exception:" + throwable.getMessage());
            }
        }
    }

    /**
     * Sends tag with gameId and both tokens to Api.PUSH_SET_TAG. Unlike getPushBindAccount, there
     * is no check on token here; the current field value is sent as it is.
     */
    public void setTag(String tag) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":setTag");
        try {
            Map<String, Object> params = new HashMap<>(16);
            params.put(PushConstant.GAME_ID, gameId);
            params.put(PushConstant.DEVICE_TOKEN, XGPushConfig.getOtherPushToken(IZTLibBase.getInstance().getContext()));
            params.put(PushConstant.TOKEN, token);
            params.put(PushConstant.TAG, tag);
            params.put(PushConstant.PACKAGE, IZTLibBase.getInstance().getActivity().getPackageName());
            params.put(PushConstant.COMPANY, PushConstant.TP_NS);
            ZTGetBuilder builder = ZTHttpService.get().url(Api.PUSH_SET_TAG);
            // The response is only logged, so the caller gets no result from this call.
            builder.addParams(params).enqueue(new ZTDefaultAsynCallback() {
                @Override
                public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                    if (null == ztHttpBaseBean) {
                        GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":setTag onSuccess,ztHttpBaseBean null");
                    } else {
                        GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":setTag onSuccess,rawResponse:" + ztHttpBaseBean.rawResponse);
                    }
                }

                @Override
                public void onNetFailure(Throwable throwable) {
                    super.onNetFailure(throwable);
                    GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":setTag onNetFailure,message:" + throwable.getMessage());
                }
            });
        } catch (Throwable throwable) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":setTag,exception:" + throwable.getMessage());
        }
    }

    /**
     * Builds the receipt report from the stored state plus recv_type and messageId, which is sent
     * as push_id, and hands it to the map overload.
     */
    public void getPushRecvUpload(int recv_type, long messageId) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushRecvUpload(int,messageId)");
        Map<String, Object> params = new HashMap<>();
        params.put(PushConstant.GAME_ID, gameId);
        params.put(PushConstant.CHANNEL_ID, channelId);
        // These lookups run before the context check in the map overload.
        params.put(PushConstant.DEVICE_TOKEN, XGPushConfig.getOtherPushToken(IZTLibBase.getInstance().getContext()));
        params.put(PushConstant.TOKEN, token);
        params.put(PushConstant.OS, "android");
        params.put(PushConstant.RECV_TYPE, recv_type);
        params.put(PushConstant.IMEI, ZTDeviceInfo.getInstance().getDeviceId());
        params.put(PushConstant.PUSH_ID, messageId);
        getPushRecvUpload(params);
    }

    /**
     * Queues a request to Api.PUSH_RECV_UPLOAD only when IZTLibBase has a context; the params are
     * sent as given and the response is only logged.
     */
    public void getPushRecvUpload(Map<String, Object> params) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushRecvUpload(map)");
        if (null != IZTLibBase.getInstance() && null != IZTLibBase.getInstance().getContext()) {
            try {
                ZTGetBuilder builder = ZTHttpService.get().url(Api.PUSH_RECV_UPLOAD);
                builder.addParams(params).enqueue(new ZTDefaultAsynCallback() {
                    @Override
                    public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                        if (null == ztHttpBaseBean) {
                            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushRecvUpload onSuccess,ztHttpBaseBean null");
                        } else {
                            GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":getPushRecvUpload onSuccess,jsonObject:" + ztHttpBaseBean.rawResponse);
                        }
                    }
                });
            } catch (Throwable throwable) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushRecvUpload,exception:" + throwable.getMessage());
            }
        } else {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":getPushRecvUpload,IZTLibBase null");
        }
    }

    /**
     * Copies seven fields of pushMessage into a JSON object and posts it through IZTLibBase under
     * ZTConsts.QUADANIA_XG_PUSH with errcode 0. Any exception, including a null pushMessage, is
     * logged and nothing is sent.
     */
    public void sendPushMessage(PushMessage pushMessage) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":sendPushMessage");
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("type", pushMessage.getType());
            jsonData.put("msgId", pushMessage.getMsgId());
            jsonData.put("title", pushMessage.getTitle());
            jsonData.put("content", pushMessage.getContent());
            jsonData.put("customContent", pushMessage.getCustomContent());
            jsonData.put("activity", pushMessage.getActivity());
            jsonData.put("notificationActionType", pushMessage.getNotificationActionType());

            ZTMessage ztMessage = new ZTMessage();
            // The outer errcode is fixed at 0; only the push fields carry content.
            ztMessage.errcode = 0;
            ztMessage.setJson_obj(jsonData);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_XG_PUSH, ztMessage);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":sendPushMessage,exception " + e.getMessage());
        }
    }

    /**
     * Posts the registration result as a message of type "XGPushInit" under
     * ZTConsts.QUADANIA_CALLFUNCTION_CODE, with errCode, errMsg and deviceToken nested in "msg".
     */
    public void sendInitPush(int errCode, String errMsg, String deviceToken) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":sendInitPush");
        try {
            ZTMessage data = new ZTMessage();
            // The outer errcode is 0 even for a failed registration; the real code is the errCode
            // inside "msg", for example a nonzero errCode with an empty deviceToken from onFail.
            data.errcode = 0;
            data.put("type", "XGPushInit");
            JSONObject jsonData = new JSONObject();
            jsonData.put("errCode", errCode);
            jsonData.put("errMsg", errMsg);
            jsonData.put("deviceToken", deviceToken);
            data.put("msg", jsonData);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE, data);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":sendInitPush,exception " + e.getMessage());
        }
    }
}
