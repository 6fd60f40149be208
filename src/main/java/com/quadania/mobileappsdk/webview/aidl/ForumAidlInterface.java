/*
 * Receives web-page requests over a Binder interface, turns three known action names into SDK
 * messages, and acknowledges every request to the caller. handleWebAction logs the calling process
 * ID and hands off to handleRemoteAction, which picks a sender by exact action string. Each sender
 * builds a ZTMessage with errcode 0, a "type" and a "msg" payload, and posts it through IZTLibBase
 * with the call-function code. Failures inside a sender are logged and do not stop the
 * acknowledgement.
 */
package com.quadania.mobileappsdk.webview.aidl;

import android.content.Context;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import org.json.JSONObject;

public class ForumAidlInterface extends IWebAidlInterface.Stub {
    public static final String TAG = "ForumAidlInterface";
    private Context context;

    public ForumAidlInterface(Context context) {
        this.context =context;
    }

    /**
     * WebView 请求处理
     */
    @Override
    public void handleWebAction(int level, String action, String jsonParams, IWebAidlCallback callback) {
        int currentPID =  android.os.Process.myPid();
        GiantSDKLog.getInstance().i(String.format("MainProAidlInterface: 进程ID（%d）， WebView请求（%s）, 参数 （%s）", currentPID, action, jsonParams));
        // Any Throwable from dispatch is printed and swallowed, so nothing propagates back across
        // the Binder call to the remote caller.
        try {
            this.handleRemoteAction(level, action, jsonParams, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Matching is exact and case-sensitive; an unrecognised or null action sends no message but
     * still reaches the acknowledgement below.
     */
    private void handleRemoteAction(int level, String action, String jsonParams, IWebAidlCallback callback) throws Exception {
        if("ForumCallback".equals(action)){
            sendLogEventMsg(jsonParams);
        }else if("webviewFinish".equals(action)){
            sendCloseMsg(jsonParams);
        }else if("webviewConnect".equals(action)){
            sendWebviewConnectMsg(jsonParams);
        }

        // The callback always reports code 1 with the action echoed and no data, whether or not a
        // message was sent, so it confirms receipt rather than success.
        if (callback != null) {
            try {
                callback.onResult(1, action, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭
     */
    public void sendCloseMsg(String spec){
        try {
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.put("type", "webClose");
            // The raw spec string is wrapped as {"webType": spec} instead of being sent directly.
            JSONObject obj = new JSONObject();
            obj.put("webType",spec);
            message.put("msg", obj);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE, message);
        } catch(Exception ex) {
            GiantSDKLog.getInstance().i(TAG, "ForumAidlInterface:sendPushMessage -- exception " + ex.getMessage());
        }
    }



    /**
     * 通知 WebView 连接
     */
    public void sendWebviewConnectMsg(String info) {
        try {
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.put("type", "webviewConnect");
            // Unlike the other two senders, the info string goes in as the msg value itself, not
            // inside a JSONObject.
            message.put("msg", info);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE, message);
        } catch(Exception ex) {
            GiantSDKLog.getInstance().i(TAG, "ForumAidlInterface:sendPushMessage -- exception " + ex.getMessage());
        }
    }

    /**
     * 发送日志事件
     */
    public void sendLogEventMsg(String msg) {
        try {
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.put("type", "logEvent");
            JSONObject object = new JSONObject();
            // Wrapped as {"data": msg}, so receivers read the log payload from that key.
            object.put("data",msg);
            message.put("msg", object);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE, message);
        } catch(Exception ex) {
            GiantSDKLog.getInstance().i(TAG, "ForumAidlInterface:sendPushMessage -- exception " + ex.getMessage());
        }
    }


}
