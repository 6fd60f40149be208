/*
 * Stand-in backend (tests only): stands in for the push service on push.sdk.vendor-c.example:
 * GET /push/conf (the vendor keys of a game's app, made from game_id and package) and
 * /push/reg, /push/bind-account, /push/set-tag, /push/recv-upload (recorded, answered code 0).
 * A test switch makes /push/conf answer code 1 (the push service not open for the game).
 */
package com.quadania.backend;

final class PushService {
    private final StandInServer s;
    boolean confRefused;

    PushService(StandInServer s) {
        this.s = s;
    }

    void handle(Call c) {
        String p = c.path().replaceAll("/+$", "");
        if (p.equals("/push/conf")) {
            if (confRefused) {
                c.json(200, Json.obj("code", 1, "msg", "推送未开通"));
                return;
            }
            if (!c.has("game_id") || !c.has("package")) {
                c.json(200, Json.obj("code", 1, "msg", "缺少game_id或package"));
                return;
            }
            String app = c.p("game_id") + "|" + c.p("package") + "|";
            c.json(200, Json.obj("code", 0, "msg", "ok", "data", Json.obj(
                    "access_id", StandInServer.decimal(s.signed(app + "access_id"), 10),
                    "access_key", s.signed(app + "access_key").substring(0, 12).toUpperCase(),
                    "xm_app_id", StandInServer.decimal(s.signed(app + "xm_id"), 19),
                    "xm_app_key", StandInServer.decimal(s.signed(app + "xm_key"), 13),
                    "mz_app_id", StandInServer.decimal(s.signed(app + "mz_id"), 6),
                    "mz_app_key", s.signed(app + "mz_key"),
                    "op_app_key", s.signed(app + "op_key"),
                    "op_app_secret", s.signed(app + "op_secret"),
                    "hw_app_id", StandInServer.decimal(s.signed(app + "hw_id"), 8),
                    "vv_app_id", StandInServer.decimal(s.signed(app + "vv_id"), 6),
                    "vv_app_key", s.signed(app + "vv_key"))));
        } else if (p.equals("/push/reg") || p.equals("/push/bind-account") || p.equals("/push/set-tag")
                || p.equals("/push/recv-upload")) {
            c.json(200, Json.obj("code", 0, "msg", "ok"));
        }
    }
}
