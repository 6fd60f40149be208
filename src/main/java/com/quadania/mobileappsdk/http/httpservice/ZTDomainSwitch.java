/*
 * Holds one process-wide map from host names to fallback IP address lists, stored as a JSONObject
 * whose values are arrays of strings. setServerList replaces the whole map, and the query methods
 * read whatever map is current, with no copying or synchronization. A default map is also provided
 * as JSON text.
 */
package com.quadania.mobileappsdk.http.httpservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * http域名和ip之间的转换管理工具
 */

public class ZTDomainSwitch {
    private JSONObject serverList = null;

    /**
     * The holder class is loaded on the first getInstance call, and the JVM initializes it exactly
     * once, which gives lazy, thread-safe creation.
     */
    private static class SingletonHolder {
        private static ZTDomainSwitch INSTANCE = new ZTDomainSwitch();
    }

    private ZTDomainSwitch() {
    }

    public static ZTDomainSwitch getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds a new list on each call. It is empty when no map is set, the host is absent or
     * parsing throws. For example, a host mapped to ["a","b"] yields [a, b].
     */
    public List<String> getIpList(String host) {
        List<String> ips = new ArrayList<>();
        try {
            if (serverList != null && serverList.has(host)) {
                JSONArray jsonArray = serverList.getJSONArray(host);
                for(int i = 0 ; i < jsonArray.length();i++) {
                    ips.add(jsonArray.get(i).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ips;
    }

    public void setServerList(JSONObject serverList) {
        this.serverList = serverList;
    }

    public JSONObject getServerList() {
        return serverList;
    }

    public boolean hasServerList() {
        return serverList != null;
    }

    /**
     * 判断一个host是否开启ip通道
     * @param host
     * @return
     */
    public boolean isOpenIpSwitch(String host) {
        try {
            // JSONObject.get throws for a missing key, so an unknown host is caught below and
            // reports false. True means only that the host has some entry, even an empty array.
            if(ZTDomainSwitch.getInstance().hasServerList()
                    && serverList.get(host) != null) {
                return true;
            }
        } catch (Throwable ignored) {

        }
        return false;
    }

    public static final String DEF_SERVER_LIST = "{\n" +
            " \"apis.sdk.example\": [\n" +
            "  \"203.0.113.1\",\n" +
            "  \"203.0.113.2\"\n" +
            " ],\n" +
            " \"channel.sdk.example\": [\n" +
            "  \"203.0.113.3\",\n" +
            "  \"203.0.113.4\"\n" +
            " ],\n" +
            " \"passport-api.sdk.example\": [\n" +
            "  \"203.0.113.3\",\n" +
            "  \"203.0.113.5\"\n" +
            " ],\n" +
            " \"pay.sdk.example\": [\n" +
            "  \"203.0.113.3\",\n" +
            "  \"203.0.113.4\"\n" +
            " ],\n" +

            " \"abd-apis.sdk.example\": [\n" +
            "  \"203.0.113.6\"\n" +
            " ],\n" +
            " \"abd-passport-api.sdk.example\": [\n" +
            "  \"203.0.113.6\"\n" +
            " ],\n" +
            " \"abd-pay.sdk.example\": [\n" +
            "  \"203.0.113.6\"\n" +
            " ]\n" +
            "}";

    /**
     * 服务器列表保存本地key
     */
    public static final String SERVER_LIST_SPKEY = "server_list_spkey";
}
