/*
 * Checks third-party login, binding and sharing through the MShareSDK platforms read from
 * mars_share_sdk.xml. Each test first calls launchWithPlatforms, which waits until the platform
 * list is filled, because that happens in the background. The Tencent class takes cancelNext and
 * failNext to decide its next answer. For WeChat, installWeChat registers a package signed with
 * the certificate the WeChat open SDK checks, and weChatRequest reads the intent that SDK started.
 * replyAsWeChat sends the reply back through MMessageActV2 to the app's WXEntryActivity. Results
 * reach the game as what 1 for login, 33 for bind and 82 for share.
 */
package com.evvenia.gup.sharesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.controller.MPlatformHandlImpl;
import com.evvenia.gup.sharesdk.controller.MPlatformReflect;
import com.evvenia.gup.ui.AccountSwitchActivity;
import com.evvenia.gup.ui.GupAccountListActivity;
import com.evvenia.gup.view.TouristorDialog;
import com.quadania.backend.Account;
import com.quadania.backend.Recorded;
import com.quadania.backend.StandInServer;
import com.quadania.example.GameActivity;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.extend.ZTWXEntryActivity;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Third-party login, binding and sharing through the WeChat and QQ platforms of mars_share_sdk.xml. */
public class ThirdLoginShareTest extends SdkTestBase {
    /**
     * Shared empty params for the login calls.
     */
    private static final Map<String, String> NONE = new HashMap<String, String>();

    @Test
    public void qqLoginByTheGameAndFromTheLoginScreen() throws Exception {
        launchWithPlatforms();
        // the platform answers on the main thread, with its login code as the action
        final Object[] answer = new Object[2];
        // Only onSuccess records anything, so an error or cancel leaves answer empty and the wait
        // below times out.
        MShareSDK.getInstance().doLogin(game, "MPlatformQQ", new MShareSDKCallback() {
            @Override
            public void onSuccess(int actionId, String data) {
                answer[0] = actionId;
                answer[1] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onError(int actionId, String msg) {
            }

            @Override
            public void onCancel(int actionId, String msg) {
            }
        });
        waitFor(() -> answer[0] != null);
        // The action id is the QQ login code 4, the same type the game passes to login below.
        assertEquals(4, answer[0]);
        assertEquals(true, answer[1]);

        // The next QQ login is cancelled, giving -2; the failure set just after gives -3.
        Tencent.cancelNext();
        IZTLibBase.getInstance().login(4, NONE);
        assertEquals(-2, result(1).errcode);
        Tencent.failNext(-6, "授权失败");
        IZTLibBase.getInstance().login(4, NONE);
        assertEquals(-3, result(1).errcode);

        IZTLibBase.getInstance().login(4, NONE);
        Account qq = assertLoggedIn(result(1), 4);
        // The first third-login request is the one made by the successful login.
        Recorded thirdLogin = server.requests("/v2/quadania/auth/third-login").get(0);
        assertEquals("4", thirdLogin.params.get("type"));
        JSONObject loginData = new JSONObject(thirdLogin.params.get("login_data"));
        // The app_id comes from the QQ platform config.
        assertEquals("1100000000", loginData.getString("app_id"));
        // The account carries one identity, "4|" plus the openid QQ sent.
        assertEquals(Collections.singleton("4|" + loginData.getString("openid")), qq.identities);

        // the QQ button of the login screens (saved accounts: the switch screen, QQ under "more")
        IZTLibBase.getInstance().loginQuadaNia("1", "zone", false);
        // With a saved account, login opens the switch screen. The privacy box must be ticked
        // before a login button works.
        AccountSwitchActivity screen = startedActivity(game, AccountSwitchActivity.class);
        ((CheckBox) screen.findViewById(ResourceUtil.getId(screen, "evvenia_gup_id_privacy_check_box"))).setChecked(true);
        // The view tagged "-1" opens the list of more login types, and the view tagged "4" there
        // is QQ.
        screen.getWindow().getDecorView().findViewWithTag("-1").performClick();
        GupAccountListActivity more = startedActivity(screen, GupAccountListActivity.class);
        more.getWindow().getDecorView().findViewWithTag("4").performClick();
        // The same QQ identity logs in to the same account.
        assertEquals(qq.uid, assertLoggedIn(result(1), 4).uid);
        // The screen login makes its own third-login request, the second in this test.
        assertEquals(2, server.requests("/v2/quadania/auth/third-login").size());
    }

    @Test
    public void weChatLoginNeedsTheAppAndCompletesWithItsReply() throws Exception {
        launchWithPlatforms();
        // Without WeChat installed, login fails at once with -3.
        IZTLibBase.getInstance().login(3, NONE);
        GameActivity.Result r = result(1);
        assertEquals(-3, r.errcode);
        assertEquals("未安装微信", r.json.getString("error"));

        installWeChat();
        IZTLibBase.getInstance().login(3, NONE);
        // The request is rebuilt from the intent extras to read its scope and state.
        SendAuth.Req req = new SendAuth.Req(weChatRequest(game).getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";
        resp.openId = "o-wechat-user-1";
        // The reply carries the request's state back.
        resp.state = req.state;
        // WeChat's reply completes the login; the account's identity is "3|" plus the openId sent.
        replyAsWeChat(resp);
        Account wx = assertLoggedIn(result(1), 3);
        assertEquals(Collections.singleton("3|o-wechat-user-1"), wx.identities);
        assertEquals("auth-code-1", new JSONObject(server.requests("/v2/quadania/auth/third-login").get(0)
                .params.get("login_data")).getString("code"));
    }

    @Test
    public void bindGupTypeBindsOrLogsInAndReportsFailures() throws Exception {
        launchWithPlatforms();
        IZTLibBase.getInstance().login(0, NONE);
        Account guest = assertLoggedIn(result(1), 0);

        // Binds QQ to the guest account just logged in.
        bindQQ();
        GameActivity.Result bound = result(33);
        assertEquals(0, bound.errcode);
        assertEquals(StandInServer.openidFor(guest.uid), bound.json.getString("accid"));
        // The guest account gains exactly one identity, a QQ one.
        assertEquals(1, guest.identities.size());
        assertTrue(guest.identities.iterator().next().startsWith("4|"));

        // the identity has an account already: the server answers optype=login
        int logins = count(1);
        // The QQ identity already belongs to an account, so the server answers optype=login and
        // the game gets one more what 1 and no bind result.
        bindQQ();
        assertEquals(0, result(1).errcode);
        assertEquals(logins + 1, count(1));

        // Once the guest's auth codes expire, binding reports -1 as what 33.
        server.expireAuthCodes(guest.uid);
        bindQQ();
        assertEquals(-1, result(33).errcode);
    }

    @Test
    public void shareResultsReachTheGameAsWhat82() throws Exception {
        launchWithPlatforms();
        GAShareParams params = new GAShareParams();
        params.setTitle("一起来玩");
        params.setText("邀请你加入");
        params.setUrl("https://www.example/invite");

        // Sharing to WeChat without the app gives -4 with the not-installed message.
        MShareSDK.getInstance().doShare(game, "MPlatformWX", params, 2);
        GameActivity.Result r = result(82);
        assertEquals(-4, r.errcode);
        assertEquals("未安装微信", r.json.getString("msg"));

        installWeChat();
        MShareSDK.getInstance().doShare(game, "MPlatformWX", params, 2);
        // The share request is rebuilt from the intent extras to read its title and transaction.
        SendMessageToWX.Req req = new SendMessageToWX.Req(weChatRequest(game).getExtras());
        assertEquals("一起来玩", req.message.title);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The reply carries the request's transaction back.
        resp.transaction = req.transaction;
        // The reply must add exactly one share result.
        int shares = count(82);
        replyAsWeChat(resp);
        assertEquals(shares + 1, count(82));
        r = game.last(82);
        assertEquals(0, r.errcode);
        // A WeChat share started with code 2 reports type 3.
        assertEquals(3, r.json.getInt("type"));

        // A cancelled QQ share with code 6 reports -1 and type 2.
        Tencent.cancelNext();
        MShareSDK.getInstance().doShare(game, "MPlatformQQ", params, 6);
        r = result(82);
        assertEquals(-1, r.errcode);
        assertEquals(2, r.json.getInt("type"));
    }

    @Test
    public void sortedListAskedFirstStartsThePlatforms() throws Exception {
        launchWithPlatforms();
        // as in a new process: no platform handler has started, no config is parsed
        MPlatformReflect.stopPlatformHandlThread();
        // Clears the static handler thread by reflection after stopping it, so no handler is left
        // running.
        Field handler = MPlatformReflect.class.getDeclaredField("mPlatformHandlThread");
        handler.setAccessible(true);
        handler.set(null, null);
        // Dropping the parsed attributes forces the config to be read again.
        MPlatformHandlImpl.platformAttributes = null;
        List<String> names = new ArrayList<String>();
        // getAfterSortList must start the platforms itself and return them in order, WX first.
        for (MPlatform p : MPlatformReflect.getAfterSortList()) {
            names.add(p.getPlatformName());
        }
        assertEquals(Arrays.asList("MPlatformWX", "MPlatformQQ"), names);
    }

    /** The game binds QQ to the logged-in account (bindGupType through callFunction). */
    private static void bindQQ() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "4");
        // callFunction returns true once bindGupType is accepted; its result comes later as what
        // 33 or what 1.
        assertTrue(IZTLibBase.getInstance().callFunction("bindGupType", params));
    }

    private void launchWithPlatforms() throws Exception {
        launch();
        // The platform list is filled off the main thread, so the wait ends only once it exists.
        waitFor(() -> MPlatformReflect.getPlatformList() != null);
    }

    /**
     * Finds the server account whose openidFor(uid) equals the accid the game got, and checks that
     * its type is the login type.
     */
    private Account assertLoggedIn(GameActivity.Result r, int type) throws Exception {
        assertEquals(0, r.errcode);
        for (Account a : server.accounts()) {
            if (StandInServer.openidFor(a.uid).equals(r.json.getString("accid"))) {
                assertEquals(type, a.type);
                return a;
            }
        }
        throw new AssertionError("no account for " + r);
    }

    /** WeChat as this device knows it: the package, signed with WeChat's certificate. */
    private static void installWeChat() throws Exception {
        // The certificate is read from the WeChat open SDK, so the package passes that SDK's
        // signature check.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) f.get(null))};
        // Registers the package with the device's package manager, so the SDK sees WeChat as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** The request the WeChat open SDK started at the WeChat app. */
    private static Intent weChatRequest(Activity from) {
        // The request must target the com.tencent.mm package.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent;
    }

    /** WeChat answers as the app does: the reply started at <package>.wxapi.WXEntryActivity. */
    private static void replyAsWeChat(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The bundle holds the serialized reply plus the token key the open SDK expects on a
        // message.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // Content and target package address the reply to this app.
        args.content = "weixin://sendresp?appid=wx0000000000000000";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        Intent reply = shadowOf(app).getNextStartedActivity();
        // MMessageActV2 must start the app's WXEntryActivity.
        assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", reply.getComponent().getClassName());
        // The activity is built as ZTWXEntryActivity, which handles the reply.
        Robolectric.buildActivity(ZTWXEntryActivity.class, reply).setup();
    }

    /** The guest dialog built without a callback: a QQ login from it still reaches the game. */
    @Test
    public void guestDialogWithoutCallbackStillLogsInByQQ() throws Exception {
        launchWithPlatforms();
        // Lists every login button, so the dialog shows QQ.
        IZTLibBase.getUserInfo().set("config.login_button_list", "0|1|2|3|4");
        // The dialog is built without a callback.
        TouristorDialog guest = new TouristorDialog(game, null);
        guest.show();
        // The right login button logs in by QQ, the result reaches the game as what 1, and the
        // dialog closes.
        guest.findViewById(ResourceUtil.getId(game, "evvenia_visitor_right_login")).performClick();
        assertLoggedIn(result(1), 4);
        assertFalse(guest.isShowing());
    }
}
