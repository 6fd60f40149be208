/*
 * Stand-in backend (tests only): stands in for the SDK apis service on the apis hosts: the startup
 * config GET /sdk-plugins/game/startup, the certificate download GET /sdk-plugins/server_sdk_example_com.cer
 * (this server's own certificate, DER) and the share SDK's GET /sdk-plugins/api/exception.
 */
package com.quadania.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

final class ApisService {
    private static final String[] CLOSE_SWITCHES = {"funLogin_Close", "realNameAuth_Close", "quickPhoneLogin_Close",
            "dataUpload_Close", "operatedata_close", "checkActived_Close", "switch2.0", "shotscreen", "record",
            "barrage", "voice", "gaplaySignSwitch"};

    private final StandInServer s;
    final Map<String, String> overrides = new LinkedHashMap<String, String>();
    boolean cutCertificate;

    ApisService(StandInServer s) {
        this.s = s;
    }

    void handle(Call c) {
        String p = c.path();
        if (p.equals("/sdk-plugins/game/startup")) {
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            for (String k : CLOSE_SWITCHES) {
                data.put(k, "0");
            }
            data.put("pay_page_type", "2");
            StringBuilder bits = new StringBuilder();
            while (bits.length() < 32) {
                bits.append('1');
            }
            data.put("buriedpointswitch", bits.toString());
            data.put("cer_close", "0");
            data.put("cer_exp", new SimpleDateFormat("yyyy-MM-dd").format(s.certificateNotAfter()));
            data.put("qq_group_key", s.signed("qqgroup|" + c.p("game_id")));
            data.putAll(overrides);
            c.json(200, Json.obj("code", 0, "data", data));
        } else if (p.equals("/sdk-plugins/server_sdk_example_com.cer")) {
            c.bytes(200, "application/x-x509-ca-cert", s.certificate());
            c.sent = cutCertificate ? c.out.length / 2 : -1;
        } else if (p.equals("/sdk-plugins/api/exception")) {
            Map<String, Object> byPlatform = Json.obj(c.has("platform") ? c.p("platform") : "android", new ArrayList<Object>());
            c.json(200, Json.obj("code", 0, "data", Json.obj(c.has("exceptions_type") ? c.p("exceptions_type") : "screenshot",
                    byPlatform)));
        }
    }
}
