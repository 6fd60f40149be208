/*
 * Takes web page requests over a binder interface, maps each command string to an SDK call, then
 * answers through the caller's callback. handleWebAction only logs and absorbs exceptions.
 * handleRemoteAction dispatches by comparing the command with fixed names, and unknown names fall
 * straight through to the reply step. Auth codes are read from the local database, keyed by the
 * user id saved in shared preferences.
 */
package com.evvenia.gup.aidl.interfaces;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import java.util.Map;

import org.json.JSONObject;

public class MainProAidlInterface extends IWebAidlInterface.Stub {
    private Context context;
    public static final String TAG = "MainProAidlInterface";

    public MainProAidlInterface(Context context) {
        this.context = context;
    }

    /**
     * @param type     请求类型
     * @param cmd      请求指令
     * @param param    请求参数
     * @param callback 请求回调
     */
    @Override
    public void handleWebAction(int type, String cmd, String param, IWebAidlCallback callback) {
        // The process id is logged so each entry shows which process served the request.
        int pid = android.os.Process.myPid();
        GLog.i(String.format("MainProAidlInterface: 进程ID（%d）， WebView请求（%s）, 参数 （%s）", pid, cmd, param));
        // An exception from dispatch is printed and dropped here, so no callback reply is sent for
        // that request.
        try {
            handleRemoteAction(type, cmd, param, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRemoteAction(int type, String action, String param, IWebAidlCallback callback) throws Exception {
        // When the page sends no auth code, the stored code for the current user id is used. If
        // that lookup fails, the error is logged and realNameAuth still runs with the empty
        // parameter.
        if ("authCallback".equals(action)) {
            try {
                if (TextUtils.isEmpty(param)) {
                    String uid = ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_UID);
                    try {
                        param = DBManager.getInstance(context).queryAuthCode(uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GLog.e("giant", "handleRemoteAction异常 : " + e.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int pid = android.os.Process.myPid();
            // the auth code itself is not written to the log
            GLog.i(String.format("MainProAidlInterface: 进程ID（%d），" + " WebView请求（%s）, 参数 （%s）", pid, action, "***"));
            new GiantRequestApi(context).realNameAuth(param);
        } else if ("switchAccount".equals(action)) {
            GLog.i("giant", "switchAccount");
            try {
                GiantSdkApi.getInstance().actionSwitch();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if ("changeInfo".equals(action)) {
            try {
                // The parameter must be a JSON object. A parse failure is printed and the reply
                // below still goes out. No prefix is passed, unlike updateAuthCode.
                JSONObject jsonObject = new JSONObject(param);
                GiantUtil.updateAuthCode(context, jsonObject, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("thirdFailureMsg".equals(action)) {
            // thirdFailureMsg and bindFailure behave the same: each reports a third-party bind
            // failure with code -1 and passes the page's text through unchanged.
            ZTLibGiant.sendThirdBindFailureMessage(-1, param);
        } else if ("bindFailure".equals(action)) {
            ZTLibGiant.sendThirdBindFailureMessage(-1, param);
        } else if ("loginFailure".equals(action)) {
            ZTLibGiant.sendGiantMessage(-1, param);
        } else if ("updateAuthCode".equals(action)) {
            // The parameter format is "<prefix>@<json>". The limit of 2 keeps any '@' inside the
            // JSON: "u1@{\"a\":\"x@y\"}" gives prefix "u1" and JSON {"a":"x@y"}. If there is no
            // '@', index 1 is out of range and nothing here catches it, so no reply is sent.
            JSONObject jsonObject = new JSONObject(param.split("@", 2)[1]);
            GiantUtil.updateAuthCode(context, jsonObject, param.split("@")[0]);
        } else if ("loginUpdateAuthCode".equals(action)) {
            try {
                JSONObject jsonObject = new JSONObject(param.split("@")[1]);
                // Uses the base library's current activity. Throwable is caught so the reply still
                // goes out on any failure.
                GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, IZTLibBase.getInstance().getActivity(), jsonObject, param.split("@")[0]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if ("webviewFinish".equals(action)) {
            // The anti-addiction showing flag is cleared for every type, before sending. Type 2
            // sends a plain close message. Any other type sends a webClose call with the parameter
            // as webType; for example, "pay" gives {"type":"webClose","msg":{"webType":"pay"}}.
            GAAntiAddictionApi.isShowing = false;
            try {
                if (2 == type) {
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 0;
                    IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CLOSE, msg);
                } else {
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 0;
                    msg.put("type", "webClose");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("webType", param);
                    msg.put("msg", jsonObject);
                    IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE, msg);
                }
            } catch (Exception e) {
                GiantSDKLog.getInstance().i("MainProAidlInterface", "MainProAidlInterface:sendPushMessage -- exception " + e.getMessage());
            }
        } else if ("openSystemWeb".equals(action)) {
            try {
                // Opens the parameter with whichever app handles ACTION_VIEW. Failures, such as no
                // handler being found, are logged and not rethrown.
                Intent webpageIntent = new Intent(Intent.ACTION_VIEW);
                webpageIntent.setData(Uri.parse(param));
                context.startActivity(webpageIntent);
            } catch (Throwable e) {
                GiantSDKLog.getInstance().e(TAG, "openSystemWeb -- exception " + e.getMessage());
            }
        }
        // The reply runs after every branch that did not throw. bindGupType has no branch above
        // and is handled only here. It replies "<type>#<header JSON>": {"type":3} gives "3#{...}",
        // with headers built from the stored auth code. Without a type field, no reply is sent.
        // Every other command gets result 1 with null data.
        if (null != callback) {
            try {
                if ("bindGupType".equals(action)) {
                    JSONObject bindJsonObject = new JSONObject(param);
                    if (bindJsonObject != null && bindJsonObject.has("type")) {
                        String uid = ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_UID);
                        String authCode = DBManager.getInstance(context).queryAuthCode(uid);
                        Map<String, Object> map = GiantRequest.requestHeader(authCode);
                        Gson gson = new Gson();
                        String mapToJson = gson.toJson(map);
                        callback.onResult(1, action, bindJsonObject.getInt("type") + "#" + mapToJson);
                        Log.e(TAG, "handleRemoteAction: " + bindJsonObject.getInt("type"));
                    }
                } else {
                    callback.onResult(1, action, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
