/*
 * Robolectric tests that drive the login SDK through IZTLibBase.getInstance() the way a game does.
 * result(n) reads the reply the game received for a message number: 1 login, 3 pay result, 7
 * switch or logout, 19 order, 32 offline login, 53 SMS code. Each test sets up accounts on the
 * server, calls launch(), and then checks the reply's errcode and JSON. It also checks side
 * effects: the encrypted account table, shared preferences, recorded server requests and started
 * activities. The @Before step resets a static of GiantSdkApi so that state does not carry from
 * one test to the next in the same JVM.
 */
package com.evvenia.gup;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.ui.WebPayActivity;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.ui.ProgressActivity;
import com.evvenia.gup.utils.AESUtils;
import com.quadania.backend.Account;
import com.quadania.backend.Recorded;
import com.quadania.backend.StandInServer;
import com.quadania.example.GameActivity.Result;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login SDK's interface calls (no screens) as a game makes them through IZTLibBase, against the backend
 * stand-in. Job 1 (init with ZTLibGiant gives what 8 errcode 0) is InitTest.
 */
public class GiantInterfaceTest extends SdkTestBase {
    /**
     * Used as the SMS login account and as the account that is looked up.
     */
    private static final String PHONE = "13800001111";

    @Before
    public void noPendingSwitch() {
        // a static of the SDK that a switch in an earlier test of this JVM leaves set
        GiantSdkApi.isActionSwitch = false;
    }

    /**
     * Builds a map from alternating key, value arguments. For example, map("a","1","b","2") gives
     * {a=1, b=2}, and map() gives an empty map. A repeated key keeps its last value, and an odd
     * count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private static IZTLibBase sdk() {
        return IZTLibBase.getInstance();
    }

    /**
     * Login type 1 is account plus password, and its reply arrives as message 1.
     */
    private Result passwordLogin(String account, String password) throws Exception {
        sdk().login(1, map("account", account, "password", password));
        return result(1);
    }

    /**
     * A successful login has errcode 0, an accid equal to the server's openid for the account's
     * uid, and the same value in entity.openid. r.toString() is the assertion message, so a
     * failure prints the whole reply.
     */
    private static void assertLoggedInAs(Account a, Result r) throws Exception {
        assertEquals(r.toString(), 0, r.errcode);
        assertEquals(StandInServer.openidFor(a.uid), r.json.getString("accid"));
        assertEquals(r.json.getString("accid"), r.json.getJSONObject("entity").getString("openid"));
    }

    @Test
    public void passwordLogin() throws Exception {
        Account a = server.addAccount("player01", "secret01");
        launch();
        // A wrong password gives errcode -1, with the server's detail plus "(400)" as the error,
        // and the SDK stays logged out.
        Result bad = passwordLogin("player01", "wrong");
        assertEquals(-1, bad.errcode);
        assertEquals("账号或密码错误(400)", bad.json.getString("error"));
        assertFalse(sdk().isLogined());

        Result ok = passwordLogin("player01", "secret01");
        assertLoggedInAs(a, ok);
        assertEquals("player01", ok.json.getString("account"));
        assertFalse(ok.json.getString("token").isEmpty());
        assertFalse(ok.json.getString("sign").isEmpty());
        assertTrue(sdk().isLogined());

        // After one login there is one row. uid and loginType are stored in clear text. account,
        // viewName and authCode are stored AES-encrypted, so each stored value differs from the
        // plain one but decrypts to it. The authCode compared is the last one the server issued.
        Cursor c = DBManager.getInstance(game).excuteSQL("select * from tb_giant_account");
        assertEquals(1, c.getCount());
        assertEquals(a.uid, c.getString(c.getColumnIndex("uid")));
        assertEquals(1, c.getInt(c.getColumnIndex("loginType")));
        for (String[] col : new String[][]{{"account", "player01"}, {"viewName", "player01"},
                {"authCode", a.authCodes.get(a.authCodes.size() - 1)}}) {
            String stored = c.getString(c.getColumnIndex(col[0]));
            assertNotEquals(col[1], stored);
            assertEquals(col[1], AESUtils.decrypt(stored));
        }
        c.close();
    }

    @Test
    public void smsCodeLogin() throws Exception {
        launch();
        // A code request with nation code 86 replies on message 53 with a lock_time of 60. The
        // nation code reaches the server as the lowercase parameter nationcode.
        sdk().sendMobileCode(PHONE, map("nationCode", "86"));
        Result sent = result(53);
        assertEquals(0, sent.errcode);
        assertEquals(60, sent.json.getInt("lock_time"));
        assertEquals("86", server.requests("/v2/sms-captchas").get(0).param("nationcode"));
        // A second request inside the lock is refused with errcode -1 and a failure text that ends
        // in "(403)".
        sdk().sendMobileCode(PHONE, map("nationCode", "86"));
        Result locked = result(53);
        assertEquals(-1, locked.errcode);
        assertTrue(locked.json.getString("failure").endsWith("(403)"));

        String code = server.smsCode(PHONE);
        // Login type 2 passes the SMS code as the password. A wrong code (the real one with "0"
        // appended) fails, and the server creates no account for the number.
        sdk().login(2, map("account", PHONE, "password", code + "0", "nationCode", "86"));
        assertEquals(-1, result(1).errcode);
        assertNull(server.accountByName(PHONE));

        // The correct code makes the server create the account with type 2, and the reply's type
        // echoes it.
        sdk().login(2, map("account", PHONE, "password", code, "nationCode", "86"));
        Result ok = result(1);
        Account a = server.accountByName(PHONE);
        assertEquals(2, a.type);
        assertLoggedInAs(a, ok);
        assertEquals(2, ok.json.getInt("type"));
    }

    @Test
    public void guestLogin() throws Exception {
        launch();
        // Type 0 is guest login with no parameters. The new guest is the server's only account,
        // and its account name is saved under giant_visitor_login_info.
        sdk().login(0, map());
        Result r = result(1);
        Account guest = server.accounts().get(0);
        assertEquals(0, guest.type);
        assertLoggedInAs(guest, r);
        assertEquals(0, r.json.getInt("type"));
        assertEquals(guest.account, ZTSharedPrefs.getString(game, "giant_visitor_login_info"));

        // with an account stored, fastLogin goes on as loginQuadaNia(auto): the auto-login screen
        assertTrue(sdk().callFunction("fastLogin", map()));
        // idleFor(100) gives posted work time to run before the started activity is read. The
        // AccountBean extra carries the guest's uid.
        idleFor(100);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(guest.uid, ((AccountBean) next.getSerializableExtra("AccountBean")).getUid());
    }

    @Test
    public void fastLoginAsGuest() throws Exception {
        launch();
        // a saved visitor the server does not know: the failure reaches the game
        ZTSharedPrefs.putPair(game, "giant_visitor_login_info", "Gunknown");
        assertTrue(sdk().callFunction("fastLogin", map()));
        Result refused = result(1);
        assertEquals(-1, refused.errcode);
        assertEquals("游客账号不存在(400)", refused.json.getString("error"));

        // An empty saved visitor makes fastLogin log in a new guest, who is the server's first
        // account and has type 0.
        ZTSharedPrefs.putPair(game, "giant_visitor_login_info", "");
        assertTrue(sdk().callFunction("fastLogin", map()));
        Result r = result(1);
        assertLoggedInAs(server.accounts().get(0), r);
        assertEquals(0, r.json.getInt("type"));
    }

    @Test
    public void accountListAndDelete() throws Exception {
        Account player = server.addAccount("player01", "secret01");
        launch();
        // Before any login the list is the empty string, not "[]".
        assertEquals("", sdk().getGaAccountList());
        passwordLogin("player01", "secret01");
        sdk().login(0, map());
        result(1);
        // giant_user_uid holds the uid of the latest login, which here is the guest.
        String guestUid = ZTSharedPrefs.getString(game, "giant_user_uid");

        // No entry carries authCode or token. Entries come in login order: the password account
        // first with its view_name and type 1, then the guest.
        JSONArray list = new JSONArray(sdk().getGaAccountList());
        assertEquals(2, list.length());
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            assertFalse(o.toString(), o.has("authCode") || o.has("token"));
        }
        assertEquals(player.uid, list.getJSONObject(0).getString("uid"));
        assertEquals("player01", list.getJSONObject(0).getString("view_name"));
        assertEquals(1, list.getJSONObject(0).getInt("type"));
        assertEquals(guestUid, list.getJSONObject(1).getString("uid"));

        // Deleting the current guest removes its entry and clears giant_user_uid.
        assertTrue(sdk().callFunction("deleteAccountByUid", map("uid", guestUid)));
        list = new JSONArray(sdk().getGaAccountList());
        assertEquals(1, list.length());
        assertEquals(player.uid, list.getJSONObject(0).getString("uid"));
        assertEquals("", ZTSharedPrefs.getString(game, "giant_user_uid"));

        // An empty uid is refused, and the refusal comes back as a failed reply on message 1.
        sdk().callFunction("deleteAccountByUid", map("uid", ""));
        assertEquals(-1, result(1).errcode);
    }

    @Test
    public void autoLoginWithStoredAuthCode() throws Exception {
        Account a = server.addAccount("player01", "secret01");
        launch();
        passwordLogin("player01", "secret01");
        // Login type 100 uses the stored auth code, which is sent as the Authentication header of
        // the first auth request.
        String stored = DBManager.getInstance(game).queryAuthCode(a.uid);

        sdk().login(100, map());
        assertLoggedInAs(a, result(1));
        assertEquals(stored, server.requests("/v2/quadania/auth/auth").get(0).header("Authentication"));

        // a type with a stored account logs in by its auth code: the password is not asked for
        sdk().login(1, map("account", "player01", "password", "not-checked"));
        assertLoggedInAs(a, result(1));
        assertEquals(2, server.requests("/v2/quadania/auth/auth").size());

        // After the server expires the codes, type 100 fails with -1. Type 1 also fails, even with
        // the correct password.
        server.expireAuthCodes(a.uid);
        sdk().login(100, map());
        assertEquals(-1, result(1).errcode);
        sdk().login(1, map("account", "player01", "password", "secret01"));
        assertEquals(-1, result(1).errcode);
    }

    @Test
    public void offlineLogin() throws Exception {
        Account a = server.addAccount("player01", "secret01");
        launch();
        passwordLogin("player01", "secret01");
        // Offline login replies on message 32 with the same account. Its request is the second one
        // recorded for /service/v2/login, and it uses GET.
        sdk().offlineLogin();
        Result r = result(32);
        assertLoggedInAs(a, r);
        assertEquals("player01", r.json.getString("account"));
        assertEquals("GET", server.requests("/service/v2/login").get(1).method);

        // With expired codes, offline login fails as well.
        server.expireAuthCodes(a.uid);
        sdk().offlineLogin();
        assertEquals(-1, result(32).errcode);
    }

    @Test
    public void switchAndLogout() throws Exception {
        Account a = server.addAccount("player01", "secret01");
        launch();
        passwordLogin("player01", "secret01");
        // A switch replies errcode 0 on message 7 and clears accid and the logged-in state.
        sdk().switchAccountQuadaNia();
        assertEquals(0, result(7).errcode);
        assertNull(IZTLibBase.getUserInfo().get("accid"));
        assertFalse(sdk().isLogined());
        // an interface switch without config.login_interface_type=1 forgets the stored accounts
        assertEquals("", sdk().getGaAccountList());
        assertLoggedInAs(a, passwordLogin("player01", "secret01"));

        // Logout also replies errcode 0 on message 7 and clears accid. A password login right
        // afterwards succeeds again.
        sdk().logoutQuadania();
        assertEquals(0, result(7).errcode);
        assertNull(IZTLibBase.getUserInfo().get("accid"));
        assertLoggedInAs(a, passwordLogin("player01", "secret01"));
        assertTrue(sdk().isLogined());
    }

    @Test
    public void payAfterLogin() throws Exception {
        Account a = server.addAccount("player01", "secret01");
        launch();
        passwordLogin("player01", "secret01");
        // After the order request, the server's order record carries the logged-in account's
        // openid, and the order id comes back on message 19.
        ZTPayInfo pay = new ZTPayInfo();
        pay.setProductId("gem60");
        pay.setProductName("60钻石");
        pay.setAmount(600);
        pay.setZoneId("1");
        assertTrue(sdk().payQuadaNia(pay));
        Result order = result(19);
        assertEquals(0, order.errcode);
        final String orderId = order.json.getString("order_id");
        assertEquals(StandInServer.openidFor(a.uid), server.order(orderId).params.get("openid"));

        // GiantSdkApi.doPay hands the order to PayPlatformSdk, which opens the cashier page
        final Intent[] page = new Intent[1];
        // waitFor keeps calling the Callable until an activity has been started. The one-element
        // array lets the anonymous class hand the intent out, because it can only capture
        // effectively final locals.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                page[0] = shadowOf(game).getNextStartedActivity();
                return page[0] != null;
            }
        });
        assertEquals(WebPayActivity.class.getName(), page[0].getComponent().getClassName());
        assertNotNull(page[0].getSerializableExtra("payCoreList"));

        // the page reports the player's cancel (50): GiantSdkApi maps it to what 3 errcode 4
        PayPlatformSdk.getInstance().callback("", 50);
        Result r = result(3);
        assertEquals(4, r.errcode);
        assertEquals(orderId, r.json.getString("order_id"));
    }

    @Test
    public void channelLoginFailuresReachTheGame() throws Exception {
        server.addAccount("player01", "secret01");
        launch();
        // A minimum SDK version that the client does not meet makes login fail with -1. Clearing
        // it lets the next login through, which stores the account for the conversion below.
        server.setMinSdkVersion("9.0");
        assertEquals(-1, passwordLogin("player01", "secret01").errcode);
        server.setMinSdkVersion("");
        passwordLogin("player01", "secret01");

        AccountBean bean = DBManager.getInstance(game).queryAll().get(0);
        // With the server stopped, converting the stored account fails, and the failure reaches
        // the game on message 1.
        server.stop();
        GiantSdkApi.getInstance().doConvertAccount(game, bean);
        assertEquals(-1, result(1).errcode);
    }

    @Test
    public void accountLookupIsPosted() throws Exception {
        launch();
        final Object[] reply = new Object[1];
        // Every callback stores whatever it received, so waitFor ends on success, array success or
        // failure alike. An unknown account comes back as the empty array "[]".
        ApiModel.getInstance().queryLoginAccount(PHONE, null, null, "86", new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject json, String auth) {
                reply[0] = json;
            }

            @Override
            public void onSuccessJsonArray(int code, JSONArray json, String auth) {
                reply[0] = json;
            }

            @Override
            public void onFailure(int code, String msg) {
                reply[0] = msg;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        assertEquals("[]", reply[0].toString());
        // The lookup goes to the server as a POST, with the phone as the account parameter.
        Recorded r = server.requests("/v2/quadania/users").get(0);
        assertEquals("POST", r.method);
        assertEquals(PHONE, r.param("account"));
    }

    @Test
    public void floatButtonKeepsItsStateOverPauseAndResume() throws Exception {
        server.addAccount("player01", "secret01");
        launch();
        passwordLogin("player01", "secret01");
        sdk().toolBarQuadaNia();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The float button is taken to be the last child added to the decor view.
        View button = decor.getChildAt(decor.getChildCount() - 1);
        // Across a pause and resume the button stays visible. After hideToolBar it stays GONE.
        controller.pause().resume();
        assertEquals(View.VISIBLE, button.getVisibility());

        sdk().hideToolBar();
        controller.pause().resume();
        assertEquals(View.GONE, button.getVisibility());

        sdk().toolBarQuadaNia();
        // A button shown and then cleared by logout stays GONE after pause and resume.
        sdk().logoutQuadania();
        result(7);
        controller.pause().resume();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void accountQueries() throws Exception {
        Account a = server.addAccount("player01", "secret01");
        launch();
        // Before any login the user info has no accid.
        assertNull(sdk().getLoginUserInfo().getAccid());
        Result r = passwordLogin("player01", "secret01");
        GiantUserInfo info = sdk().getLoginUserInfo();
        assertEquals(StandInServer.openidFor(a.uid), info.getAccid());
        assertEquals(r.json.getString("token"), info.getToken());
        assertEquals(r.json.getString("sign"), info.getSign());
        // A password login gives channel 1. The entity JSON's openid matches accid.
        assertEquals(1, info.getChannel());
        assertEquals(info.getAccid(), new JSONObject(info.getEntity()).getString("openid"));

        // For a password account every capability query is true. After a guest login
        // isHasSetPassword becomes false.
        assertTrue(sdk().callFunction("isHasSetPassword", map()));
        assertTrue(sdk().callFunction("isHasBindPhone", map()));
        assertTrue(sdk().isHasRealNameAuth());
        assertTrue(sdk().isHasOfflineLogin());
        assertTrue(sdk().isHasCenterQuadaNia());
        assertTrue(sdk().isHasSwitchAccountQuadaNia());

        sdk().login(0, map());
        result(1);
        assertFalse(sdk().callFunction("isHasSetPassword", map()));
    }
}
