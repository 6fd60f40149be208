/*
 * Base class for each login and share platform. Subclasses supply identity, login, share, logout
 * and result handling, while this class supplies configuration lookup and the route that turns
 * results into callbacks. Results are posted as Messages to a main-looper handler: what holds the
 * static actionType and arg1 holds the outcome code, so callbacks run on the UI thread. The
 * handler does not use the posting instance's own callback. It reads the callback of whichever
 * platform MShareSDK currently holds. marsShareSendMessage is a separate static path: it clears
 * that callback, records event pt.3002 and forwards the result through IZTLibBase.sendMessage with
 * a type derived from the action.
 */
package com.evvenia.gup.sharesdk.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;

import org.json.JSONObject;

public abstract class MPlatform {

    private static final String CLASSTAG = MPlatform.class.getSimpleName();

    private static final String LOGTAG = "GiantSDKSocialBase";

    /**
     * 分享成功的回调
     */
    public static final int SHARE_CALLBACK = 0;

    /**
     * 用户点击分享后取消的回调回调
     */
    public static final int SHARE_CANCEL = -1;

    /**
     * 操作（登录），的回调
     */
    public static final int USERINFO_CALLBACK = 2;

    /**
     * 用户点击分享出错的回调
     */
    public static final int SHARE_ERROR = -4;

    /**
     * 回调的code的类型
     */
    public int mCallbackType;

    /**
     * 添加标示，指示当前的是否是登录操作
     */
    public static final int LOGIN_CALLBACK = 1;

    /**
     * 添加标示，指示当前的是否是关注操作
     */
    public static final int FAVORITE_CALLBACK = 3;

    /**
     * 服务端分享成功
     */
    public static final int SHARE_OK = 0;

    /**
     * Field keys for getMarsPlatform, which passes them with a platform name to
     * MPlatformReflect.getPlatformData.
     */
    public static final String MARS_VIDEO_SWITCH = "MVideoSharingSwitch";
    public static final String MARS_SHOT_SWITCH = "MShotSharingSwitch";
    public static final String MARS_ID = "MId";
    public static final String MARS_SORTID = "MSortId";
    public static final String MARS_APPID = "MAppID";
    public static final String MARS_APPSECRET = "MAppSecret";
    public static final String MARS_APPID_SHARE = "MAppID_Share";
    public static final String MARS_APPSECRET_SHARE = "MAppSecret_Share";

    protected static String TAG = MPlatform.class.getSimpleName();
    /**
     * This field is static, so every platform instance shares one value. Each send method copies
     * the current value into Message.what, so a value set by one platform is seen by all, and -1
     * is sent if nothing has set it.
     */
    public static int actionType = -1;
    @SuppressWarnings("HandlerLeak")
    private MHandler mHandler = new MHandler();
    MShareSDKCallback mShareSDKCallback;

    /**
     * Filled by configPlatformValue from this platform's name. getSortId and getmPlatformValue
     * read from it.
     */
    private MPlatformValue mPlatformValue = new MPlatformValue();

    //按平台名解析当前平台的配置值
    public void configPlatformValue() {
        mPlatformValue.parseValue(getPlatformName());
    }

    /**
     * Looks the field up under this platform's own name, so getMarsPlatform(MARS_APPID) reads this
     * platform's MAppID entry. The two-argument form reads another platform's data.
     */
    public String getMarsPlatform(String field) {
        return getMarsPlatform(getPlatformName(), field);
    }

    public String getMarsPlatform(String platformName, String field) {
        return MPlatformReflect.getPlatformData(platformName, field);
    }

    public int getSortId() {
        return mPlatformValue.getmSortId();
    }

    public boolean checkArgs(GAShareParams params) {
        //	 TODO （不同的分享平台需要传递不同的数据）验证分享参数中数据的合法性
        return true;
    }

    public MPlatformValue getmPlatformValue() {
        return mPlatformValue;
    }


    /**
     * arg1 = SHARE_CANCEL (-1) makes handleMessage call onCancel with a fixed cancel text and no
     * data.
     */
    public void sendCancelMsg() {
        Message message = new Message();
        message.what = actionType;
        message.arg1 = SHARE_CANCEL;
        mHandler.sendMessage(message);
    }

    /**
     * obj stays null here, so any err other than 0 or -1 reaches onError with an empty string.
     * Passing 0 or -1 would instead be handled as success or cancel.
     */
    public void sendErrorMsg(int err) {
        Message message = new Message();
        message.what = actionType;
        message.arg1 = err;
        mHandler.sendMessage(message);
    }

    public void sendErrorMsg(int err, String data) {
        Message message = new Message();
        message.what = actionType;
        message.arg1 = err;
        message.obj = data;
        mHandler.sendMessage(message);
    }

    /**
     * arg1 = SHARE_CALLBACK (0) makes handleMessage call onSuccess(actionType, data).
     */
    public void sendSuccessMsg(String data) {
        Message message = new Message();
        message.what = actionType;
        message.arg1 = SHARE_CALLBACK;
        message.obj = data;
        mHandler.sendMessage(message);
    }


    /**
     * The handler reads this through MShareSDK.getInstance().getmPlatform(). A callback set on a
     * platform that is not the current one is therefore not called by the handler.
     */
    public void setMarsCallback(MShareSDKCallback callback) {
        this.mShareSDKCallback = callback;
    }

    public MShareSDKCallback getMarsCallback() {
        return mShareSDKCallback;
    }

    /**
     * After this, the handler drops any message that arrives while this platform is the current
     * one.
     */
    public void onDestroy() {
        setMarsCallback(null);
    }

    public abstract int getPlatformId();

    public abstract MPlatform getPlatformType();

    public abstract String getPlatformName();

    public abstract String getVersion();

    public int getActionType(){
        return actionType;
    }

    public abstract void doLogin(Activity context, MShareSDKCallback callback);

    public abstract void doShare(Activity context, GAShareParams params, int actionType, MShareSDKCallback callback);

    public abstract void userInner(Object object);

    public abstract void shareInner(Activity context, GAShareParams params, int actionType);

    public abstract void loginInner(Activity context);

    public abstract void logout();

    public abstract void handleResult(int requestCode, int resultCode, Intent intent);


    public static class MHandler extends Handler {
        /**
         * Bound to the main looper, so messages sent from any thread are handled on the UI thread
         * in the order they were sent.
         */
        private MHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
            int errorCode = msg.arg1;
            // The cast expects obj to be a String or null. Every send method in this class puts
            // either a String or nothing there.
            String data = (String) msg.obj;

            GiantSDKLog.getInstance().i(LOGTAG, "MPlatform:handleMessage()");
            GiantSDKLog.getInstance().d(LOGTAG,
                    "MPlatform:handleMessage -- handler errorCode " + errorCode + ", msg " + msg.toString());

            MShareSDKCallback mShareSDKCallback = null;
            // Any exception during the lookup leaves the callback null, and the message is then
            // dropped. An example is MShareSDK having no current platform.
            try {
                mShareSDKCallback = MShareSDK.getInstance().getmPlatform().getMarsCallback();
            } catch (Exception e) {
                GiantSDKLog.getInstance()
                        .i(LOGTAG, "MPlatform:handleMessage exception " + e.getMessage());
            }
            if (mShareSDKCallback == null) {
                GiantSDKLog.getInstance().i(LOGTAG, "MPlatform:handleMessage mShareSDKCallback null ");
                return;
            }

            // arg1 picks the callback: 0 means success, -1 means cancel, anything else means
            // error, and what is passed through as the action type. For example, arg1 = -4
            // (SHARE_ERROR) with a null obj gives onError(what, "").
            switch (errorCode) {
                case SHARE_CALLBACK:
                    mShareSDKCallback.onSuccess(what, data);
                    break;
                case SHARE_CANCEL:
                    Log.i(TAG, "handleMessage: cancel");
                    mShareSDKCallback.onCancel(what, "取消");
                    break;
                default:
                    if (data == null) data = "";
                    mShareSDKCallback.onError(what, data);
            }
        }
    }

    public static void marsShareSendMessage(int errorCode, int actionType, String msg) {
        try {
            // The current platform's callback is cleared first, so handler messages sent after
            // this for that platform are dropped. Any exception here, such as there being no
            // current platform, is logged and does not stop the report.
            MShareSDK.getInstance().getmPlatform().onDestroy();
        } catch (Exception e) {
            GiantSDKLog.getInstance()
                    .i(LOGTAG, "MPlatform:marsShareSendMessage exception " + e.getMessage());
        }
        //统计所有平台分享回调的成功率，输入data为{"code":"",msg:""}
        try {
            // The tracking event is best effort: any exception is printed, and the forwarding
            // below still happens.
            String gameId = IZTLibBase.getUserInfo().get("game_id");
            JSONObject object = new JSONObject();
            object.put("code", errorCode);
            object.put("msg", msg);
            IZTLibBase.getInstance().onGAEvent(gameId, "pt.3002", object.toString(), 0, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Maps actionType to the reported type as 2→3, 3→4, 5→1, 6→2, 9→5, 12→6 and 18→7. Each
        // message carries errcode = errorCode and the msg text. Any other actionType, including
        // LOGIN_CALLBACK (1), sends nothing.
        if (actionType == MPlatform.USERINFO_CALLBACK) {
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = errorCode;
            ztMessage.put("type", 3);
            ztMessage.put("msg", msg);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_SHARE, ztMessage);
        } else if (actionType == MPlatform.FAVORITE_CALLBACK) {
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = errorCode;
            ztMessage.put("type", 4);
            ztMessage.put("msg", msg);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_SHARE, ztMessage);
        } else if (actionType == 5) {
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = errorCode;
            ztMessage.put("type", 1);
            ztMessage.put("msg", msg);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_SHARE, ztMessage);
        } else if (actionType == 6) {
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = errorCode;
            ztMessage.put("type", 2);
            ztMessage.put("msg", msg);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_SHARE, ztMessage);
        } else if (actionType == 9) {
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = errorCode;
            ztMessage.put("type", 5);
            ztMessage.put("msg", msg);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_SHARE, ztMessage);
        } else if (actionType == 12) {
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = errorCode;
            ztMessage.put("type", 6);
            ztMessage.put("msg", msg);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_SHARE, ztMessage);
        } else if (actionType == 18) {
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = errorCode;
            ztMessage.put("type", 7);
            ztMessage.put("msg", msg);
            IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_SHARE, ztMessage);
        }
    }
}
