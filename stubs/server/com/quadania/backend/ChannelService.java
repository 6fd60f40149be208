/*
 * Stand-in backend (tests only): stands in for the channel login service on the channel hosts:
 * /service/v2/login/ (GET and POST; passport uid + passport token → openid "1-<uid>", channel token,
 * sign, entity; 412 for an sdk_version below the one a test sets) and /service/bind-idcard (real-name:
 * a name and an 18-character id card with its ISO 7064 MOD 11-2 check character; accepted, it answers the
 * account's channel login reply).
 */
package com.quadania.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

final class ChannelService {
    private final StandInServer s;
    /** Lowest sdk_version the channel login supports (StandInServer.setMinSdkVersion); older ones get 412. */
    String minSdkVersion = "";

    ChannelService(StandInServer s) {
        this.s = s;
    }

    void handle(Call c) {
        String p = c.path().replaceAll("/+$", "");
        if (p.equals("/service/v2/login")) {
            if (older(c.p("sdk_version"), minSdkVersion)) {
                c.json(412, Json.obj("detail", "当前SDK版本过低，请更新游戏后再登录"));
                return;
            }
            Account a = s.passport.byUid.get(c.p("openid"));
            if (a == null || !a.tokens.contains(c.p("token"))) {
                c.json(200, Json.obj("code", 1001, "detail", "登录验证失败，请重新登录"));
            } else {
                c.json(200, loginReply(a, c.p("game_id"), c.p("channel_id")));
            }
        } else if (p.equals("/service/bind-idcard")) {
            bindIdCard(c);
        }
    }

    /** Whether dotted version v is below min (an empty min allows every version). */
    static boolean older(String v, String min) {
        String[] a = v.split("\\."), b = min.split("\\.");
        for (int i = 0; !min.isEmpty() && i < b.length; i++) {
            int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
            int y = b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    /** The channel login reply for an account (also sent as channel_info by the passport). */
    Map<String, Object> loginReply(Account a, String gameId, String channelId) {
        String openid = StandInServer.openidFor(a.uid);
        String token = s.mint("channel|" + openid + "|" + gameId + "|" + channelId);
        return Json.obj("code", 0, "token", token,
                "sign", s.signed("sign|" + openid + "|" + token),
                "entity", Json.obj("openid", openid, "account", a.account, "type", a.type),
                "extra_data", Json.obj(),
                "gaplaySign", s.signed("gaplay|" + openid + "|" + token),
                "realname", s.anti.realnameOf(openid));
    }

    private void bindIdCard(Call c) {
        String idCard = c.p("idcard").trim();
        if (c.p("name").trim().isEmpty()) {
            c.json(200, Json.obj("code", 1, "error", "请输入真实姓名"));
            return;
        }
        Date birth = idCardBirth(idCard);
        if (birth == null) {
            c.json(200, Json.obj("code", 1, "error", "身份证号码格式错误"));
            return;
        }
        String openid = null;
        try {
            Object entity = Json.parse(c.p("entity"));
            if (entity instanceof Map && ((Map<?, ?>) entity).get("openid") != null) {
                openid = String.valueOf(((Map<?, ?>) entity).get("openid"));
            }
        } catch (RuntimeException ignored) {
            // no entity: nothing to remember the card for
        }
        if (openid != null) {
            s.anti.verified(openid, idCard);
        }
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        // the account's channel login reply: the SDK hands it on as a login (GiantConvert) in what 34
        Account a = openid != null && openid.startsWith("1-") ? s.passport.byUid.get(openid.substring(2)) : null;
        Map<String, Object> reply = a == null ? Json.obj("code", 0, "openid", openid)
                : loginReply(a, c.p("game_id"), c.p("channel_id"));
        reply.put("msg", "实名认证成功");
        reply.put("adult", !birth.after(adult.getTime()));
        c.json(200, reply);
    }

    /** The birth date of a well-formed id card, or null: 17 digits, a valid date, the check character. */
    static Date idCardBirth(String id) {
        if (!id.matches("\\d{17}[0-9Xx]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            Date d = f.parse(id.substring(6, 14));
            return d.after(new Date()) ? null : d;
        } catch (ParseException e) {
            return null;
        }
    }
}
