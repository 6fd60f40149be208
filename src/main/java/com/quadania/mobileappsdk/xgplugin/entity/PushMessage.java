/*
 * An immutable, serialisable value that carries one push: its id, title and content, a custom
 * payload, the target activity, the notification action type, and the kind of push. Every field is
 * set once in the constructor and read through its getter. toString prints every field for
 * logging.
 */
package com.quadania.mobileappsdk.xgplugin.entity;

import java.io.Serializable;

/**
 * A push received by the app, as forwarded to the game (message 97).
 * type: 1 = notification shown, 2 = in-app (text) message.
 */
public class PushMessage implements Serializable {

    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final String activity;
    private final int notificationActionType;
    private final int type;

    /**
     * No argument is checked. Null strings are stored as null and printed as "null" by toString.
     */
    public PushMessage(long msgId, String title, String content, String customContent, String activity,
                       int notificationActionType, int type) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.activity = activity;
        this.notificationActionType = notificationActionType;
        this.type = type;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivity() {
        return activity;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "PushMessage{msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", activity=" + activity
                + ", notificationActionType=" + notificationActionType + ", type=" + type + "}";
    }
}
