/*
 * Stand-in backend (tests only): stands in for the anti-addiction service: the heartbeat
 * POST /certification/active on the beacon hosts (its sign checked as GAAntiAddictionApi builds it),
 * and the per-openid real-name state that the channel login and the pay order read.
 */
package com.quadania.backend;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class AntiAddiction {
    /** openid → {reject, duration, intval} sent as "realname" at login; reject≠0 refuses orders. */
    final Map<String, int[]> realname = new HashMap<String, int[]>();
    /** openid → {stop, reject} the heartbeat answers. */
    final Map<String, int[]> heartbeat = new HashMap<String, int[]>();
    /** openid → id card accepted by bind-idcard. */
    final Map<String, String> idCards = new HashMap<String, String>();

    void handle(Call c) {
        if (!c.path().equals("/certification/active")) {
            return;
        }
        // sign = md5 of the values sorted by key, concatenated, the whole string twice
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(c.rec.params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getValue());
            }
        }
        if (!StandInServer.md5(sb.toString() + sb).equals(c.p("sign"))) {
            c.json(200, Json.obj("code", 1, "msg", "签名错误"));
            return;
        }
        int[] state = heartbeat.get(c.p("openid"));
        c.json(200, Json.obj("code", 0, "data", Json.obj("stop", state == null ? 0 : state[0],
                "reject", state == null ? 0 : state[1])));
    }

    /** The "realname" object of a channel login, or null. */
    Map<String, Object> realnameOf(String openid) {
        int[] r = realname.get(openid);
        return r == null ? null : Json.obj("reject", r[0], "duration", r[1], "intval", r[2]);
    }

    int rejectOf(String openid) {
        int[] r = realname.get(openid);
        return r == null ? 0 : r[0];
    }

    void verified(String openid, String idCard) {
        idCards.put(openid, idCard);
        realname.remove(openid);
    }
}
