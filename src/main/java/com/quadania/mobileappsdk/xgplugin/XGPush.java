/*
 * Wraps the push library for game code: registering with the push backend, binding an account,
 * managing tags, and scheduling or cancelling local notifications. Most public methods log first,
 * then check that the IZTLibBase singleton exists and that their input is non-empty, returning
 * quietly after a log line if not. Registration and account binding go through ApiImpl, which
 * receives the game and channel IDs and the current tag as shared state; registerPush is the only
 * method here that sets those IDs. Tag changes and notifications call XGPushManager directly with
 * the context from IZTLibBase.
 */
package com.quadania.mobileappsdk.xgplugin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.xgplugin.api.ApiImpl;
import com.quadania.mobileappsdk.xgplugin.api.PushConstant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 提供给开发者的XG推送接口
 */

public class XGPush {

    private static final String CLASS_TAG = "XG-Pro-Push";
    private static final String TAG = "GiantSDK-Push";
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static XGPush mInstance = new XGPush();
    public static XGPush getInstance() { return mInstance; }

    private XGPush() {
    }

    /**
     * 注册推送
     */
    public void registerPush(int gameId,int channelId) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":registerPush");
        // A zero ID is treated as unset; the call logs and returns without touching ApiImpl.
        if(gameId == 0 || channelId == 0) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":registerPus,gameId or channelId 0");
            return;
        }
        // Throwable is caught, so a failure in getting the activity or inside getPushConf is only
        // logged.
        try {
            ApiImpl.getInstance().setGameId(gameId);
            ApiImpl.getInstance().setChannelId(channelId);

            Map<String, Object> data = new HashMap<String, Object>();
            data.put(PushConstant.GAME_ID, gameId);
            data.put(PushConstant.CHANNEL_ID, channelId);
            // The package name comes from the current activity, so registration needs an activity
            // to be attached.
            data.put(PushConstant.PACKAGE, IZTLibBase.getInstance().getActivity().getPackageName());
            data.put(PushConstant.COMPANY, "tpns");

            //获取推送的配置信息
            ApiImpl.getInstance().getPushConf(data);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":registerPush,exception "+e.getMessage());
        }
    }

    /**
     * 绑定账户
     */
    public void bindAccount(String openId) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":bindAccount,openId:"+openId);

        if(IZTLibBase.getInstance() == null) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":bindAccount,IZTLibBase null");
            return;
        }

        // TextUtils.isEmpty treats both null and "" as missing, so neither reaches ApiImpl.
        if(TextUtils.isEmpty(openId)) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":bindAccount,openid null");
            return;
        }
        ApiImpl.getInstance().getPushBindAccount(openId);
    }
    /**
     * 取消消息
     */
    public static void cancelNotification(int id) {
        // Static, unlike the other methods, so it is called on the class rather than through
        // getInstance; the id is passed straight to XGPushManager.cancelNotifaction.
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":cancelNotification");

        if(IZTLibBase.getInstance() == null) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":cancelNotification,IZTLibBase null");
            return;
        }

        GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":cancelNotification end");

        XGPushManager.cancelNotifaction(
                IZTLibBase.getInstance().getContext(),id);
    }

    /**
     * 设置推送用户的标签
     */
    public void setPushTag(String tag) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":setPushTag,tag:"+tag);

        if (IZTLibBase.getInstance() == null) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":IZTLibBase null");
            return;
        }

        if(TextUtils.isEmpty(tag)){
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":setPushTag,tag null");
            return;
        }

        // The library's addTags takes a set, so the single tag is wrapped in a one-element set.
        HashSet<String> tagsSet = new HashSet<String>();
        tagsSet.add(tag);

        // The operation name is made distinct per call by appending the current time in
        // milliseconds after "addTags:".
        XGPushManager.addTags(IZTLibBase.getInstance().getContext(),"addTags:" + System.currentTimeMillis(),tagsSet);


        // The tag is recorded in ApiImpl only after being handed to the push library;
        // deletePushTag does not update ApiImpl.
        ApiImpl.getInstance().setTag(tag);
    }

    /**
     * 删除相应的标签
     */
    public void deletePushTag(String tag) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":deletePushTag,tag:"+tag);

        if (IZTLibBase.getInstance() == null) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":IZTLibBase null");
            return;
        }

        if(TextUtils.isEmpty(tag)) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":deletePushTag,tag null");
            return;
        }
        XGPushManager.deleteTag(IZTLibBase.getInstance().getContext(), tag);
    }

    /**
     * 添加本地通知
     */
    public void addLocalNotification(Map<String,String> extra) {
        GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification");
        try{
            if(IZTLibBase.getInstance() == null) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,IZTLibBase null");
                return;
            }

            XGLocalMessage xgLocalMessage = new XGLocalMessage();
            // A null map ends the call without scheduling anything.
            if(extra == null) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,extra null");
                return;
            }

            // These three values are the same for every local notification and are set before any
            // keys from extra are applied.
            xgLocalMessage.setType(1);
            xgLocalMessage.setBuilderId(0);
            xgLocalMessage.setAction_type(1);

            // A present but non-numeric msgId, for example "abc", is logged and skipped; the
            // notification is still scheduled without an ID.
            if(extra.containsKey("msgId")) {
                if(extra.get("msgId") != null) {
                    try {
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,msgID:" + extra.get("msgId"));

                        long msgId = Long.parseLong(extra.get("msgId"));
                        xgLocalMessage.setMsgId(msgId);
                    } catch (NumberFormatException nfx) {
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,msgId exception:" + nfx.getMessage());
                    }
                }
            }

            // Each remaining key is copied only when present; a key mapped to null passes null to
            // its setter, and date, hour and minute go through as unparsed strings.
            if(extra.containsKey("title")) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,title:" + extra.get("title"));
                xgLocalMessage.setTitle(extra.get("title"));
            }

            if(extra.containsKey("content")) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,content:" + extra.get("content"));
                xgLocalMessage.setContent(extra.get("content"));
            }

            if(extra.containsKey("date")) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,date:" + extra.get("date"));
                xgLocalMessage.setDate(extra.get("date"));
            }

            if(extra.containsKey("hour")) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,hour:" + extra.get("hour"));
                xgLocalMessage.setHour(extra.get("hour"));
            }

            if(extra.containsKey("minute")) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,minute:" + extra.get("minute"));
                xgLocalMessage.setMin(extra.get("minute"));
            }

            if(extra.containsKey("ringRaw")) {
                GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,ringRaw:" + extra.get("ringRaw"));
                xgLocalMessage.setRing_raw(extra.get("ringRaw"));
            }

            if(extra.containsKey("customContent")) {
                // Null or empty customContent is skipped entirely.
                if(!TextUtils.isEmpty(extra.get("customContent"))) {
                    try{
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,customContent:" + extra.get("customContent"));
                        Gson gson = new Gson();
                        //自定义内容
                        HashMap customContent = gson.fromJson(extra.get("customContent"), HashMap.class);
                        xgLocalMessage.setCustomContent(customContent);
                    } catch(Throwable ex) {
                        GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification customContent ,exception " + ex.getMessage());
                    }
                }
            }


            // Scheduling happens here; any Exception from building or scheduling falls to the
            // outer catch and is only logged.
            XGPushManager.addLocalNotification(IZTLibBase.getInstance().getContext(), xgLocalMessage);
        }  catch(Exception e) {
            GiantSDKLog.getInstance().i(TAG, CLASS_TAG+":addLocalNotification,exception "+e.getMessage());
        }
    }
}
