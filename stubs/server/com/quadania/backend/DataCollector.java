/*
 * Stand-in backend (tests only): stands in for the data collection service on stat.sdk.vendor-c.example:
 * POST /gadc/event, /gadc/batch (gzip of event lines), /gadc/login-search and /gadc/mpay-recomm, with
 * the signatures of the team's contract checked. A test switch makes them all refuse (503).
 */
package com.quadania.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers only /gadc/ paths, and while refused is set every one of them gets 503. An event is kept
 * only when its sign equals the md5 of base_data, event_type and extra_data joined in that order.
 * A batch is stored only if every non-blank line parses and passes, so one bad line drops the
 * whole batch. mpay-recomm answers the openid's pageTypes entry, or "1" when it has none.
 */
final class DataCollector {
    final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
    final Map<String, String> pageTypes = new HashMap<String, String>();
    boolean refused;

    void handle(Call c) {
        String p = c.path().replaceAll("/+$", "");
        if (!p.startsWith("/gadc/")) {
            return;
        }
        if (refused) {
            c.json(503, Json.obj("code", 1, "msg", "服务暂不可用"));
        } else if (p.equals("/gadc/event")) {
            Map<String, String> event = event(c.rec.params);
            if (event == null) {
                c.json(200, Json.obj("code", 1, "msg", "签名错误"));
            } else {
                events.add(event);
                c.json(200, Json.obj("code", 0));
            }
        } else if (p.equals("/gadc/batch")) {
            List<Map<String, String>> batch = new ArrayList<Map<String, String>>();
            for (String line : c.rec.bodyText().split("\n")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                Map<String, String> event;
                try {
                    event = event(Json.flat(line.trim()));
                } catch (RuntimeException e) {
                    event = null;
                }
                if (event == null) {
                    c.json(200, Json.obj("code", 1, "msg", "签名错误"));
                    return;
                }
                batch.add(event);
            }
            events.addAll(batch);
            c.json(200, Json.obj("code", 0));
        } else if (p.equals("/gadc/login-search")) {
            c.json(200, Json.obj("code", signOk(c.rec.params) ? 0 : 1));
        } else if (p.equals("/gadc/mpay-recomm")) {
            if (!signOk(c.rec.params)) {
                c.json(200, Json.obj("code", 1, "msg", "签名错误"));
            } else {
                String pageType = pageTypes.get(c.p("openid"));
                c.json(200, Json.obj("code", 0, "data", Json.obj("page_type", pageType == null ? "1" : pageType)));
            }
        }
    }

    /** The event's fields when its sign (md5 of the other values in key order) holds, else null. */
    private static Map<String, String> event(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> event = new TreeMap<String, String>();
        for (String k : new String[]{"base_data", "event_type", "extra_data"}) {
            if (fields.containsKey(k)) {
                sb.append(fields.get(k));
                event.put(k, fields.get(k));
            }
        }
        if (!StandInServer.md5(sb.toString()).equals(fields.get("sign"))) {
            return null;
        }
        event.put("sign", fields.get("sign"));
        return event;
    }

    /** sign = md5 of "k1=v1&k2=v2..." over the other fields, keys sorted. */
    private static boolean signOk(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return StandInServer.md5(sb.toString()).equals(params.get("sign"));
    }
}
