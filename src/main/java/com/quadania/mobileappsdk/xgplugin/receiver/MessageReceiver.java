/*
 * Receives Tencent push callbacks and forwards them to ApiImpl. Shown notifications and in-app
 * text messages become PushMessage objects passed to sendPushMessage, and each shown, clicked or
 * in-app event is also reported through getPushRecvUpload with an action code and message id.
 * Tag-set results are only logged. Deletion of notifications and the register, unregister, account
 * and attribute callbacks do nothing. The action code is kept in one instance field that each
 * handler overwrites just before it reports the event.
 */
package com.quadania.mobileappsdk.xgplugin.receiver;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.xgplugin.api.ApiImpl;
import com.quadania.mobileappsdk.xgplugin.entity.PushMessage;

public class MessageReceiver extends XGPushBaseReceiver {

    private final static String TAG = "GiantSDK-Push";

    private final static String CLASS_TAG = "MessageReceiver";

    /**
     * Overwritten by each handler just before the upload call and never read elsewhere, so it
     * carries no state from one callback to the next.
     */
    private int actionType = 0; //1:获取到推送，2:用户点击了推送消息,3:app内接收到推送

    // 通知展示
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult result) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":onNotificationShowedResult");
        // Both the context and the result must be present. Without them nothing is forwarded and
        // nothing is uploaded.
        if (context == null || result == null) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":onNotificationShowedResult,result null");
            return;
        }

        GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":onNotificationShowedResult,result:" + result.toString());

        try {
            // The last argument tells the message kind: 1 here for a shown notification, 2 in
            // onTextMessage for an in-app message.
            PushMessage message = new PushMessage(result.getMsgId(), result.getTitle(), result.getContent(),
                    result.getCustomContent(), result.getActivity(), result.getNotificationActionType(), 1);
            ApiImpl.getInstance().sendPushMessage(message);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":onNotificationShowedResult,exception:" + e.getMessage());
        }

        actionType = 1;
        ApiImpl.getInstance().getPushRecvUpload(actionType, result.getMsgId());
    }

    //tags 设置
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":onSetTagResult");
        if (context == null) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":onSetTagResult,context null");
            return;
        }

        // An error code of 0 means the tag was set; any other code is logged together with the
        // tag. Neither outcome is passed on.
        if (errorCode == 0) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":onSetTagResult,set tag success,tag:" + tagName);
        } else {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":onSetTagResult,set tag failed,tag:" + tagName + ",errorCode:" + errorCode);
        }
    }

    /**
     * This callback and the ones after it through onDeleteAttributeResult are left empty, so those
     * results are dropped.
     */
    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    @Override
    public void onSetAccountResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteAccountResult(Context context, int i, String s) {

    }

    @Override
    public void onSetAttributeResult(Context context, int i, String s) {

    }

    @Override
    public void onDeleteAttributeResult(Context context, int i, String s) {

    }

    //APP接收到的推送
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        GiantSDKLog.getInstance().d(TAG, CLASS_TAG + ":onTextMessage,text = " + xgPushTextMessage.toString());

        // Code 3 marks an in-app message. Unlike the notification paths, the event is reported
        // before the message is forwarded.
        actionType = 3;
        if (ApiImpl.getInstance() != null) {
            // In-app text messages supply no message id here, so 0 is reported in its place.
            ApiImpl.getInstance().getPushRecvUpload(actionType, 0L);

            // There is no message id, activity or action type for in-app messages, so 0, null and
            // -1 fill those slots, with kind 2.
            PushMessage message = new PushMessage(0L, xgPushTextMessage.getTitle(), xgPushTextMessage.getContent(),
                    xgPushTextMessage.getCustomContent(), null, -1, 2);
            ApiImpl.getInstance().sendPushMessage(message);
        }
    }

    // 通知点击回调
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult message) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":onNotificationClickedResult");
        if (context == null || message == null) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":onNotificationClickedResult ,context or message null");
            return;
        }

        // Only a real click is reported, as action code 2. A cleared notification is just logged,
        // and any other action type is ignored.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":onNotificationClickedResult -- XGPushClickedResult.NOTIFACTION_CLICKED_TYPE");
            actionType = 2;
            ApiImpl.getInstance().getPushRecvUpload(actionType, message.getMsgId());
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {//通知被清除
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG + ":onNotificationClickedResult -- XGPushClickedResult.NOTIFACTION_DELETED_TYPE");
        }
    }

}
