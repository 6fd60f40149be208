// Stand-in for the Tencent push SDK (com.tencent.android.tpush), which no package registry serves.
// No push server is behind it: see XGPushManager for what it does.
package com.tencent.android.tpush;

import java.util.HashMap;

/**
 * A local notification: shown on date (yyyyMMdd) at hour:min; today and now when not set.
 */
public class XGLocalMessage {

    private int type = 1;
    private long builderId;
    private int action_type = 1;
    private long msgId;
    private String title = "";
    private String content = "";
    private String date;
    private String hour;
    private String min;
    private String ring_raw;
    private HashMap<String, Object> customContent;

    public XGLocalMessage() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public int getAction_type() {
        return action_type;
    }

    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setRing_raw(String ring_raw) {
        this.ring_raw = ring_raw;
    }

    public HashMap<String, Object> getCustomContent() {
        return customContent;
    }

    @SuppressWarnings("unchecked")
    public void setCustomContent(HashMap customContent) {
        this.customContent = customContent;
    }

    @Override
    public String toString() {
        return "XGLocalMessage [msgId=" + msgId + ", title=" + title + ", content=" + content + ", date=" + date
                + ", hour=" + hour + ", min=" + min + ", customContent=" + customContent + "]";
    }
}
