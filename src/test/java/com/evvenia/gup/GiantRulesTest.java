/*
 * Checks three things the login calls rely on. First, the AESUtils encrypt and decrypt pair.
 * Second, the account table written by GiantUtil.saveLoginAccountInfo and read through DBManager.
 * Third, how a ResponseCallback sorts one ZTHttpBaseBean reply into its success, array,
 * verification or failure methods by status, body and Set-authentication header. The routing
 * helpers call cb.onSuccess(reply) directly and record as text which override ran and with what.
 */
package com.evvenia.gup;

import android.content.Context;
import android.database.Cursor;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.AESUtils;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the login calls rest on: the account cipher, the account store and the reply routing. */
public class GiantRulesTest extends SdkTestBase {

    @Test
    public void aesRoundTripIsDeterministic() {
        // Each sample encrypts to the same single-line cipher on every call and decrypts back. The
        // samples cover non-ASCII text and a single character.
        for (String text : new String[]{"player01", "13800001111", "游客1234", "a"}) {
            String cipher = AESUtils.encrypt(text);
            assertNotEquals(text, cipher);
            assertEquals(cipher, AESUtils.encrypt(text));
            assertFalse(cipher.contains("\n"));
            assertEquals(text, AESUtils.decrypt(cipher));
        }
        assertNotEquals(AESUtils.encrypt("a"), AESUtils.encrypt("b"));
        // null maps to null and "" maps to "" in both directions.
        assertNull(AESUtils.encrypt(null));
        assertNull(AESUtils.decrypt(null));
        assertEquals("", AESUtils.encrypt(""));
        assertEquals("", AESUtils.decrypt(""));
        // text that is not cipher text comes back as it is
        assertEquals("player01", AESUtils.decrypt("player01"));
    }

    /**
     * view_name and account get the same text, and mobile is empty.
     */
    private static AccountBean bean(String uid, int type, String name, String authCode) {
        AccountBean b = new AccountBean();
        b.uid = uid;
        b.type = type;
        b.view_name = name;
        b.account = name;
        b.mobile = "";
        b.authCode = authCode;
        return b;
    }

    @Test
    public void accountStore() {
        Context ctx = RuntimeEnvironment.getApplication();
        DBManager db = DBManager.getInstance(ctx);
        GiantUtil.saveLoginAccountInfo(ctx, bean("u1", 1, "alice", "auth-1"));
        GiantUtil.saveLoginAccountInfo(ctx, bean("u2", 0, "guest", "auth-2"));
        // a second save of u1 replaces its row, counts the login and makes it the newest
        GiantUtil.saveLoginAccountInfo(ctx, bean("u1", 1, "alice2", "auth-3"));

        // queryAll returns the oldest row first, so the re-saved u1 now comes after u2. u1's row
        // has the new name and auth code, a loginCount of 2, and nation code "86" even though the
        // bean set none.
        List<AccountBean> all = db.queryAll();
        assertEquals(2, all.size());
        assertEquals("u2", all.get(0).uid);
        assertEquals(1, all.get(0).loginCount);
        AccountBean u1 = all.get(1);
        assertEquals("u1", u1.uid);
        assertEquals("alice2", u1.view_name);
        assertEquals(2, u1.loginCount);
        assertEquals("auth-3", u1.authCode);
        assertEquals("86", u1.nationcode);
        // The INTERFACE variant of queryAll leaves authCode and token null on every bean.
        for (AccountBean b : db.queryAll(GiantInvocation.INTERFACE)) {
            assertNull(b.authCode);
            assertNull(b.token);
        }

        // On every row, the stored viewName, account and authCode differ from their decrypted
        // text, so they are held encrypted.
        Cursor c = db.excuteSQL("select * from tb_giant_account");
        do {
            for (String col : new String[]{"viewName", "account", "authCode"}) {
                String stored = c.getString(c.getColumnIndex(col));
                assertNotEquals(AESUtils.decrypt(stored), stored);
            }
        } while (c.moveToNext());
        c.close();

        // Lookups work by uid, by the current auth code and by login type given as a string. A
        // replaced code such as auth-1, an unknown uid, or a type with no row gives null.
        assertEquals("auth-3", db.queryAuthCode("u1"));
        assertNull(db.queryAuthCode("nobody"));
        assertEquals("u1", db.queryAccountByAuth("auth-3").uid);
        assertNull(db.queryAccountByAuth("auth-1"));
        assertEquals("auth-2", db.queryAuthCodeByType("0"));
        assertNull(db.queryAuthCodeByType("2"));

        // deleteByUID returns true only when a row went away. deleteAll returns the number of rows
        // it removed, here 1.
        assertTrue(db.deleteByUID("u2"));
        assertFalse(db.deleteByUID("u2"));
        assertEquals(1, db.queryAll().size());
        assertEquals(1, db.deleteAll());
        assertTrue(db.queryAll().isEmpty());
    }

    @Test
    public void saveWithoutAuthCodeKeepsStoredOne() {
        Context ctx = RuntimeEnvironment.getApplication();
        GiantUtil.saveLoginAccountInfo(ctx, bean("u1", 1, "alice", "auth-1"));
        // a re-auth or account reply without Set-Authentication
        GiantUtil.saveLoginAccountInfo(ctx, bean("u1", 1, "alice", ""));
        // An empty auth code keeps the stored one, but the login is still counted.
        assertEquals("auth-1", DBManager.getInstance(ctx).queryAuthCode("u1"));
        assertEquals(2, DBManager.getInstance(ctx).queryAll().get(0).loginCount);
    }

    /** What a ResponseCallback is told about one reply. */
    private static String route(int status, String body, String setAuthentication) {
        // Each override appends a tag, the code and its arguments, so the returned text shows
        // which method ran.
        final StringBuilder out = new StringBuilder();
        ResponseCallback cb = new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject json, String auth) {
                out.append("ok ").append(code).append(' ').append(json).append(' ').append(auth);
            }

            @Override
            public void onSuccessJsonArray(int code, JSONArray json, String auth) {
                out.append("array ").append(code).append(' ').append(json).append(' ').append(auth);
            }

            @Override
            public void onVerification(int code, JSONObject json) {
                out.append("captcha ").append(code);
            }

            @Override
            public void onFailure(int code, String msg) {
                out.append("fail ").append(code).append(' ').append(msg);
            }

            @Override
            public void onFailure(int code, String msg, JSONObject extra) {
                out.append("fail+ ").append(code).append(' ').append(msg).append(' ').append(extra);
            }
        };
        ZTHttpBaseBean reply = new ZTHttpBaseBean();
        reply.errorCode = status;
        reply.rawResponse = body;
        if (setAuthentication != null) {
            // The header is put with the key "Set-authentication". The cases below show its value
            // arriving as auth.
            reply.rawHeaders.put("Set-authentication", setAuthentication);
        }
        cb.onSuccess(reply);
        return out.toString();
    }

    @Test
    public void responseRouting() {
        // A 2xx object body goes to onSuccess with the header value, or null if there is none. An
        // array body goes to onSuccessJsonArray. A 204 with an empty body gives "{}" and null
        // auth, even when the header is set.
        assertEquals("ok 200 {\"a\":1} AUTH", route(200, "{\"a\":1}", "AUTH"));
        assertEquals("ok 201 {} null", route(201, "{}", null));
        assertEquals("array 200 [1] AUTH", route(200, "[1]", "AUTH"));
        assertEquals("ok 204 {} null", route(204, "", "AUTH"));
        // A 401 with an extra object uses the three-argument failure and passes that object.
        // Without extra it uses the two-argument one. The message is detail plus the status in
        // parentheses.
        assertEquals("fail+ 401 登录已失效(401) {\"phonenum\":\"138\"}",
                route(401, "{\"detail\":\"登录已失效\",\"extra\":{\"phonenum\":\"138\"}}", null));
        assertEquals("fail 401 登录已失效(401)", route(401, "{\"detail\":\"登录已失效\"}", null));
        // A 403 with captcha_required goes to onVerification. A 403 with only lock_time uses the
        // three-argument failure with the whole body as extra.
        assertEquals("captcha 403", route(403, "{\"captcha_required\":true,\"lock_time\":5,\"detail\":\"x\"}", null));
        assertEquals("fail+ 403 稍后再试(403) {\"lock_time\":5,\"detail\":\"稍后再试\"}",
                route(403, "{\"lock_time\":5,\"detail\":\"稍后再试\"}", null));
        // A body without detail gives ZTException.ServerFail(null, status). With a detail, 412 and
        // 400 follow the detail-plus-status rule.
        assertEquals("fail 412 " + ZTException.ServerFail(null, 412), route(412, "{}", null));
        assertEquals("fail 412 设备不支持(412)", route(412, "{\"detail\":\"设备不支持\"}", null));
        assertEquals("fail 400 账号或密码错误(400)", route(400, "{\"detail\":\"账号或密码错误\"}", null));
        assertEquals("fail 500 " + ZTException.ServerFail(null, 500), route(500, "{}", null));
        // replies that do not parse as the callers need
        assertEquals("fail 200 " + ZTException.JSONException, route(200, "{\"a\":", null));
        assertEquals("fail 502 " + ZTException.JSONException, route(502, "Bad Gateway", null));
        assertEquals("fail 200 " + ZTException.SuccessJSONException, route(200, "\"text\"", null));
    }

    @Test
    public void lockAndExpiryRepliesReachTheTwoArgumentFailure() {
        // This callback overrides only the two-argument onFailure. The lock and expiry replies
        // that used the three-argument form above still reach it, with detail and status.
        final StringBuilder out = new StringBuilder();
        ResponseCallback cb = new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject json, String auth) {
            }

            @Override
            public void onFailure(int code, String msg) {
                out.append(code).append(' ').append(msg).append(';');
            }
        };
        for (String[] r : new String[][]{{"403", "{\"lock_time\":5,\"detail\":\"稍后再试\"}"},
                {"401", "{\"detail\":\"登录已失效\",\"extra\":{}}"}}) {
            ZTHttpBaseBean reply = new ZTHttpBaseBean();
            reply.errorCode = Integer.parseInt(r[0]);
            reply.rawResponse = r[1];
            cb.onSuccess(reply);
        }
        assertEquals("403 稍后再试(403);401 登录已失效(401);", out.toString());
    }
}
