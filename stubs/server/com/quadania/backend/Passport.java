/*
 * Stand-in backend (tests only): stands in for the passport (sign-in) API under /v2/ on the
 * passport-api hosts: auth and re-auth, password, SMS, guest, third-party, one-key and mail logins,
 * account lookup, third-party bindings, password setting, SMS/mail codes and image captchas.
 * Accounts live in memory; every account reply carries Set-Authentication.
 */
package com.quadania.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Passport {

    private static final class Code {
        final String code;
        final long sent = System.currentTimeMillis();
        boolean used;

        Code(String code) {
            this.code = code;
        }
    }

    private final StandInServer s;
    final Map<String, Account> byUid = new LinkedHashMap<String, Account>();
    private final Map<String, String> authToUid = new HashMap<String, String>();
    private final Map<String, String> expiredToUid = new HashMap<String, String>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, Integer> failures = new HashMap<String, Integer>();
    final Map<String, String> captchas = new HashMap<String, String>();
    String lastCaptchaId;
    int lockSeconds = 60;
    boolean withChannelInfo;

    Passport(StandInServer s) {
        this.s = s;
    }

    void handle(Call c) {
        if (!c.path().startsWith("/v2/")) {
            return;
        }
        String p = c.path().substring(4).replaceAll("/+$", "");
        String[] seg = p.split("/");
        if (p.equals("quadania/auth/auth") || p.equals("quadania/auth/re-auth")) {
            auth(c);
        } else if (p.equals("quadania/auth/login")) {
            login(c);
        } else if (p.equals("quadania/auth/mobile-register")) {
            mobileRegister(c);
        } else if (p.equals("quadania/users")) {
            users(c);
        } else if (p.equals("sms-captchas")) {
            if (c.has("mobile")) {
                sendCode(c, "sms:" + c.p("mobile"), 4);
            } else {
                c.json(400, Json.obj("detail", "请输入手机号"));
            }
        } else if (p.equals("quadania/auth/guest")) {
            guest(c);
        } else if (p.equals("quadania/auth/third-login")) {
            thirdLogin(c);
        } else if (seg.length == 4 && p.startsWith("quadania/users/") && seg[3].equals("third-bindings")) {
            thirdBind(c, seg[2]);
        } else if (seg.length == 4 && p.startsWith("quadania/users/") && seg[3].equals("password-changes")) {
            setPassword(c, seg[2]);
        } else if (p.equals("image-captchas")) {
            imageCaptcha(c);
        } else if (p.equals("quadania/auth/mobile-flash")) {
            mobileFlash(c);
        } else if (p.equals("mail-captchas")) {
            if (c.p("mail").matches("[^@\\s]+@[^@\\s]+")) {
                sendCode(c, "mail:" + c.p("mail"), 6);
            } else {
                c.json(400, Json.obj("detail", "邮箱格式错误"));
            }
        } else if (p.equals("quadania/auth/mail")) {
            mailLogin(c);
        }
    }

    // E1, E2: the stored auth code in the Authentication header
    private void auth(Call c) {
        Account a = byAuth(c.header("Authentication"));
        if (a == null) {
            unauthorized(c);
        } else {
            c.json(200, accountReply(c, a, false));
        }
    }

    // E4: account (name, mobile or mail) and password; after 3 wrong passwords a right captcha is needed
    private void login(Call c) {
        String key = c.p("account");
        boolean captchaOk = false;
        if (c.has("captcha[id]")) {
            String answer = captchas.remove(c.p("captcha[id]"));
            captchaOk = answer != null && answer.equalsIgnoreCase(c.p("captcha[input]"));
        }
        Integer failed = failures.get(key);
        if (failed != null && failed >= 3 && !captchaOk) {
            c.json(403, Json.obj("captcha_required", true,
                    "detail", c.has("captcha[id]") ? "图形验证码错误" : "请输入图形验证码"));
            return;
        }
        if (captchaOk) {
            failed = null;
        }
        Account a = find(key);
        if (a == null || a.password == null || !a.password.equals(c.p("password"))) {
            failures.put(key, (failed == null ? 0 : failed) + 1);
            c.json(400, Json.obj("detail", "账号或密码错误"));
            return;
        }
        failures.remove(key);
        c.json(200, accountReply(c, a, false));
    }

    // E5: SMS register and SMS login; hands out a new stk for setting the password (E11)
    private void mobileRegister(Call c) {
        if (!useCode("sms:" + c.p("mobile"), c.p("captcha"))) {
            c.json(400, Json.obj("detail", "短信验证码错误或已失效"));
            return;
        }
        Account a = mobileAccount(c.p("mobile"), c.p("nationcode"));
        a.stk = s.mint("stk|" + a.uid);
        c.json(200, accountReply(c, a, true));
    }

    // E6: the accounts of a phone number
    private void users(Call c) {
        List<Object> list = new ArrayList<Object>();
        for (Account a : byUid.values()) {
            if (!a.mobile.isEmpty() && a.mobile.equals(c.p("account"))
                    && (!c.has("nationcode") || c.p("nationcode").equals(a.nationcode))) {
                list.add(a.json(false));
            }
        }
        c.json(200, list);
    }

    // E7, E14: a code per request, locked for lockSeconds
    private void sendCode(Call c, String key, int digits) {
        Code prev = codes.get(key);
        long left = prev == null ? 0 : (prev.sent + lockSeconds * 1000L - System.currentTimeMillis() + 999) / 1000;
        if (left > 0) {
            c.json(403, Json.obj("lock_time", left, "detail", "发送过于频繁，请" + left + "秒后再试"));
            return;
        }
        codes.put(key, new Code(s.digits(key, digits)));
        c.json(200, Json.obj("lock_time", lockSeconds));
    }

    private boolean useCode(String key, String code) {
        Code k = codes.get(key);
        if (k == null || k.used || !k.code.equals(code)) {
            return false;
        }
        k.used = true;
        return true;
    }

    // E8: the saved guest account, or the device's guest, or a new guest
    private void guest(Call c) {
        Account a = null;
        if (c.has("account")) {
            a = find(c.p("account"));
            if (a == null || a.type != 0) {
                c.json(400, Json.obj("detail", "游客账号不存在"));
                return;
            }
        } else if (c.has("device_udid")) {
            for (Account g : byUid.values()) {
                if (g.type == 0 && g.deviceUdid.equals(c.p("device_udid"))) {
                    a = g;
                }
            }
        }
        if (a == null) {
            String uid = newUid("guest|" + c.p("device_udid"));
            a = add(new Account(uid, 0, "G" + uid));
            a.viewName = "游客" + uid.substring(uid.length() - 4);
            a.deviceUdid = c.p("device_udid");
        }
        c.json(200, accountReply(c, a, false));
    }

    // E9: one account per platform identity; a guest's auth code (bindvisitor) turns the guest into it
    private void thirdLogin(Call c) {
        if (!c.has("login_data")) {
            c.json(400, Json.obj("detail", "授权信息无效"));
            return;
        }
        String identity = identity(c);
        Account a = byIdentity(identity);
        if (a == null) {
            Account guest = byAuth(c.header("Authentication"));
            if (guest != null && guest.type == 0) {
                a = guest;
                a.type = platformType(c.p("type"));
            } else {
                String uid = newUid(identity);
                a = add(new Account(uid, platformType(c.p("type")), c.p("type") + "_" + uid));
            }
            a.identities.add(identity);
            String nick = loginField(c.p("login_data"), "nickname", "nick_name", "screen_name", "name");
            if (nick != null) {
                a.viewName = nick;
            }
        }
        c.json(200, accountReply(c, a, false));
    }

    // E10: binds the identity to the account, or logs in to the account that already has it
    private void thirdBind(Call c, String uid) {
        Account a = byAuth(c.header("Authentication"));
        if (a == null || !a.uid.equals(uid)) {
            unauthorized(c);
            return;
        }
        if (!c.has("login_data")) {
            c.json(400, Json.obj("detail", "授权信息无效"));
            return;
        }
        String identity = identity(c);
        Account owner = byIdentity(identity);
        String optype = "login";
        if (owner == null) {
            a.identities.add(identity);
            owner = a;
            optype = "bind";
        }
        Map<String, Object> body = accountReply(c, owner, false);
        body.put("optype", optype);
        body.put("channel_info", s.channel.loginReply(owner, c.header("X-GAME-ID"), c.p("channel_id")));
        c.json(200, body);
    }

    // E11: the password of a mobile account, with the stk of its last mobile-register
    private void setPassword(Call c, String uid) {
        Account a = byAuth(c.header("Authentication"));
        if (a == null || !a.uid.equals(uid)) {
            unauthorized(c);
        } else if (a.stk == null || !a.stk.equals(c.p("change_mobile_key"))) {
            c.json(400, Json.obj("detail", "验证信息已失效，请重新获取验证码"));
        } else if (!c.has("password")) {
            c.json(400, Json.obj("detail", "请输入密码"));
        } else {
            a.password = c.p("password");
            a.stk = null;
            c.setHeader("Set-Authentication", newAuth(a));
            c.json(200, Json.obj());
        }
    }

    // E12: captcha id, its answer (4 digits) drawn in a PNG, and md5(captcha_id + answer)
    private void imageCaptcha(Call c) {
        String id = s.mint("captcha|" + c.p("device_udid")).substring(0, 20);
        String answer = s.digits("answer|" + id, 4);
        captchas.put(id, answer);
        lastCaptchaId = id;
        c.json(200, Json.obj("image_data", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(answer)),
                "captcha_id", id, "valid_hash", StandInServer.md5(id + answer.toLowerCase(Locale.ROOT))));
    }

    // E13: the carrier token of one-key login, as the carrier stand-in makes it: URL-safe Base64 of
    // {"number","app_id","time"}. A token for this app id logs in (or registers) its number.
    private void mobileFlash(Call c) {
        String mobile = null;
        try {
            Object claim = Json.parse(new String(Base64.getUrlDecoder().decode(c.p("isp_token")), StandardCharsets.UTF_8));
            if (claim instanceof Map && c.p("app_id").equals(String.valueOf(((Map<?, ?>) claim).get("app_id")))) {
                mobile = String.valueOf(((Map<?, ?>) claim).get("number"));
            }
        } catch (RuntimeException ignored) {
            // not a carrier token
        }
        if (mobile == null || !mobile.matches("\\d{11}")) {
            c.json(400, Json.obj("detail", "一键登录失败，请使用其他方式登录"));
        } else {
            c.json(200, accountReply(c, mobileAccount(mobile, ""), false));
        }
    }

    // E15: mail and mail code; a new address makes an account
    private void mailLogin(Call c) {
        String mail = c.p("mail");
        if (!useCode("mail:" + mail, c.p("captcha"))) {
            c.json(400, Json.obj("detail", "邮箱验证码错误或已失效"));
            return;
        }
        Account a = find(mail);
        if (a == null) {
            a = add(new Account(newUid("mail|" + mail), 1, mail));
            a.mail = mail;
        }
        c.json(200, accountReply(c, a, false));
    }

    // ---- accounts ----

    /** The account reply: {account, token[, channel_info]} with a new Set-Authentication. */
    Map<String, Object> accountReply(Call c, Account a, boolean withStk) {
        String token = s.mint("token|" + a.uid);
        a.tokens.add(token);
        Map<String, Object> body = Json.obj("account", a.json(withStk), "token", token);
        if (withChannelInfo) {
            body.put("channel_info", s.channel.loginReply(a, c.header("X-GAME-ID"), c.p("channel_id")));
        }
        c.setHeader("Set-Authentication", newAuth(a));
        return body;
    }

    private String newAuth(Account a) {
        String code = s.mint("auth|" + a.uid);
        a.authCodes.add(code);
        authToUid.put(code, a.uid);
        return code;
    }

    private void unauthorized(Call c) {
        Account a = byUid.get(expiredToUid.get(c.header("Authentication")));
        c.json(401, Json.obj("detail", "登录已失效，请重新登录",
                "extra", Json.obj("phonenum", a == null ? "" : a.mobile)));
    }

    void expire(String uid) {
        Account a = byUid.get(uid);
        if (a == null) {
            throw new IllegalArgumentException("no account " + uid);
        }
        for (String code : a.authCodes) {
            authToUid.remove(code);
            expiredToUid.put(code, uid);
        }
        a.authCodes.clear();
    }

    Account byAuth(String code) {
        String uid = authToUid.get(code);
        return uid == null ? null : byUid.get(uid);
    }

    Account find(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account a : byUid.values()) {
            if (name.equals(a.account) || name.equals(a.mobile) || name.equals(a.mail)) {
                return a;
            }
        }
        return null;
    }

    private Account byIdentity(String identity) {
        for (Account a : byUid.values()) {
            if (a.identities.contains(identity)) {
                return a;
            }
        }
        return null;
    }

    private Account mobileAccount(String mobile, String nationcode) {
        for (Account a : byUid.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        Account a = add(new Account(newUid("mobile|" + mobile), 2, mobile));
        a.mobile = mobile;
        a.viewName = mobile.length() >= 7 ? mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4) : mobile;
        if (!nationcode.isEmpty()) {
            a.nationcode = nationcode;
        }
        return a;
    }

    Account addPassportAccount(String account, String password) {
        Account a = find(account);
        if (a == null) {
            a = add(new Account(newUid("account|" + account), 1, account));
        }
        a.password = password;
        return a;
    }

    List<Account> accounts() {
        return new ArrayList<Account>(byUid.values());
    }

    String smsCode(String mobile) {
        Code k = codes.get("sms:" + mobile);
        return k == null ? null : k.code;
    }

    String mailCode(String mail) {
        Code k = codes.get("mail:" + mail);
        return k == null ? null : k.code;
    }

    private Account add(Account a) {
        byUid.put(a.uid, a);
        return a;
    }

    private String newUid(String seed) {
        String uid;
        do {
            uid = String.valueOf(10000000L + Long.parseLong(s.digits("uid|" + seed, 7)));
        } while (byUid.containsKey(uid));
        return uid;
    }

    // ---- third-party login data ----

    /** "type|platform openid": the openid found in login_data, else a hash of login_data. */
    private static String identity(Call c) {
        String id = loginField(c.p("login_data"), "openid", "open_id", "openId", "unionid", "union_id", "uid",
                "user_id", "userid", "userId", "id");
        return c.p("type") + "|" + (id == null ? StandInServer.md5(c.p("login_data")) : id);
    }

    private static String loginField(String loginData, String... keys) {
        try {
            Object o = Json.parse(loginData);
            if (o instanceof Map) {
                for (String k : keys) {
                    Object v = ((Map<?, ?>) o).get(k);
                    if (v != null && !String.valueOf(v).isEmpty()) {
                        return String.valueOf(v);
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // login_data that is not JSON has no fields
        }
        return null;
    }

    /** AccountBean.type of a third-party "type": a number as is, else the platform's number. */
    private static int platformType(String type) {
        if (type.matches("\\d{1,4}")) {
            return Integer.parseInt(type);
        }
        String[] names = {"wechat", "wx", "qq", "google", "gp", "facebook", "fb", "weibo", "wb", "twitter", "tt",
                "line", "instagram", "ins", "douyin", "dy", "wework", "ww", "feishu", "taptap"};
        int[] types = {3, 3, 4, 5, 5, 6, 6, 7, 7, 9, 9, 10, 11, 11, 12, 12, 17, 17, 19, 20};
        String t = type.toLowerCase(Locale.ROOT);
        for (int i = 0; i < names.length; i++) {
            if (t.equals(names[i])) {
                return types[i];
            }
        }
        return 3;
    }

    // ---- captcha image: the digits in a 3x5 pixel font, scaled, as an 8-bit grey PNG ----

    private static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111",
            "111101111001111"};

    static byte[] png(String digits) {
        int scale = 5;
        int w = (digits.length() * 4 + 1) * scale;
        int h = 7 * scale;
        byte[] raw = new byte[(w + 1) * h];
        for (int y = 0; y < h; y++) {
            raw[y * (w + 1)] = 0;
            for (int x = 0; x < w; x++) {
                int cx = x / scale - 1;
                int cy = y / scale - 1;
                boolean ink = false;
                if (cx >= 0 && cy >= 0 && cy < 5 && cx % 4 < 3 && cx / 4 < digits.length()) {
                    ink = FONT[digits.charAt(cx / 4) - '0'].charAt(cy * 3 + cx % 4) == '1';
                }
                raw[y * (w + 1) + 1 + x] = (byte) (ink ? 0x30 : ((x * 7 + y * 3) % 11 == 0 ? 0xc0 : 0xf4));
            }
        }
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bo);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 0, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bo.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
