// Stand-in for the Tencent push SDK (com.tencent.android.tpush), which no package registry serves.
// No push server is behind it: see XGPushManager for what it does.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's push receiver (declared in the manifest for ACTION_PUSH_MESSAGE and ACTION_FEEDBACK).
 * onReceive turns the stand-in's broadcasts into the callbacks below. The intent builders give
 * the broadcasts that XGPushManager sends; a test can send the same ones to act as the server.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_TYPE = "tpush.type";
    public static final String EXTRA_MSG_ID = "tpush.msgId";
    public static final String EXTRA_TITLE = "tpush.title";
    public static final String EXTRA_CONTENT = "tpush.content";
    public static final String EXTRA_CUSTOM_CONTENT = "tpush.customContent";
    public static final String EXTRA_ACTIVITY = "tpush.activity";
    public static final String EXTRA_NOTIFICATION_ACTION_TYPE = "tpush.notificationActionType";
    public static final String EXTRA_ACTION_TYPE = "tpush.actionType";
    public static final String EXTRA_ERR_CODE = "tpush.errCode";
    public static final String EXTRA_TEXT = "tpush.text";

    // message types (ACTION_PUSH_MESSAGE)
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_SHOWED = "showed";
    public static final String TYPE_CLICKED = "clicked";
    // feedback types (ACTION_FEEDBACK)
    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_UNREGISTER = "unregister";
    public static final String TYPE_SET_TAG = "set_tag";
    public static final String TYPE_DELETE_TAG = "delete_tag";
    public static final String TYPE_SET_ACCOUNT = "set_account";
    public static final String TYPE_DELETE_ACCOUNT = "delete_account";
    public static final String TYPE_SET_ATTRIBUTE = "set_attribute";
    public static final String TYPE_DELETE_ATTRIBUTE = "delete_attribute";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            if (TYPE_TEXT.equals(type)) {
                onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
                        intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
            } else if (TYPE_SHOWED.equals(type)) {
                onNotificationShowedResult(context, new XGPushShowedResult(intent.getLongExtra(EXTRA_MSG_ID, 0L),
                        intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
                        intent.getStringExtra(EXTRA_CUSTOM_CONTENT), intent.getStringExtra(EXTRA_ACTIVITY),
                        intent.getIntExtra(EXTRA_NOTIFICATION_ACTION_TYPE, 0)));
            } else if (TYPE_CLICKED.equals(type)) {
                onNotificationClickedResult(context, new XGPushClickedResult(intent.getLongExtra(EXTRA_MSG_ID, 0L),
                        intent.getIntExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE),
                        intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
                        intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
            }
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            int errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            String text = intent.getStringExtra(EXTRA_TEXT);
            if (TYPE_REGISTER.equals(type)) {
                onRegisterResult(context, errCode, new XGPushRegisterResult(text));
            } else if (TYPE_UNREGISTER.equals(type)) {
                onUnregisterResult(context, errCode);
            } else if (TYPE_SET_TAG.equals(type)) {
                onSetTagResult(context, errCode, text);
            } else if (TYPE_DELETE_TAG.equals(type)) {
                onDeleteTagResult(context, errCode, text);
            } else if (TYPE_SET_ACCOUNT.equals(type)) {
                onSetAccountResult(context, errCode, text);
            } else if (TYPE_DELETE_ACCOUNT.equals(type)) {
                onDeleteAccountResult(context, errCode, text);
            } else if (TYPE_SET_ATTRIBUTE.equals(type)) {
                onSetAttributeResult(context, errCode, text);
            } else if (TYPE_DELETE_ATTRIBUTE.equals(type)) {
                onDeleteAttributeResult(context, errCode, text);
            }
        }
    }

    public static Intent messageIntent(Context context, XGPushTextMessage message) {
        return new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_TYPE, TYPE_TEXT)
                .putExtra(EXTRA_TITLE, message.getTitle())
                .putExtra(EXTRA_CONTENT, message.getContent())
                .putExtra(EXTRA_CUSTOM_CONTENT, message.getCustomContent());
    }

    public static Intent messageIntent(Context context, XGPushShowedResult result) {
        return new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_TYPE, TYPE_SHOWED)
                .putExtra(EXTRA_MSG_ID, result.getMsgId())
                .putExtra(EXTRA_TITLE, result.getTitle())
                .putExtra(EXTRA_CONTENT, result.getContent())
                .putExtra(EXTRA_CUSTOM_CONTENT, result.getCustomContent())
                .putExtra(EXTRA_ACTIVITY, result.getActivity())
                .putExtra(EXTRA_NOTIFICATION_ACTION_TYPE, result.getNotificationActionType());
    }

    public static Intent messageIntent(Context context, XGPushClickedResult result) {
        return new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_TYPE, TYPE_CLICKED)
                .putExtra(EXTRA_MSG_ID, result.getMsgId())
                .putExtra(EXTRA_ACTION_TYPE, result.getActionType())
                .putExtra(EXTRA_TITLE, result.getTitle())
                .putExtra(EXTRA_CONTENT, result.getContent())
                .putExtra(EXTRA_CUSTOM_CONTENT, result.getCustomContent());
    }

    /**
     * @param type one of the feedback types (TYPE_REGISTER, TYPE_SET_TAG, ...)
     * @param text the token, tag, account or attribute the result is about
     */
    public static Intent feedbackIntent(Context context, String type, int errCode, String text) {
        return new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_ERR_CODE, errCode)
                .putExtra(EXTRA_TEXT, text);
    }
}
