/*
 * Drives the SDK's web pages the way a device would: each test launches the example game through
 * SdkTestBase and makes an SDK call that starts a page. openPage then builds that page in a
 * simulated ":gaweb" process bound to GiantRemoteService. The tests read the WebView's last loaded
 * URL and cookies, and call the registered JavaScript objects directly. They then check what the
 * game's listener received, using result and game.last. loggedIn records the account so its stored
 * auth code can be compared with request headers. The binder pool singleton is reset after every
 * test so that each test binds afresh.
 */
package com.evvenia.gup.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantJsObject;
import com.evvenia.gup.common.GiantUtil;
import com.quadania.backend.Account;
import com.quadania.backend.Recorded;
import com.quadania.backend.StandInServer;
import com.quadania.example.GameActivity;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.aidl.RemoteWebBinderPool;
import com.quadania.mobileappsdk.aidl.mainpro.GiantRemoteService;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.webview.GAWebActivity;
import com.quadania.mobileappsdk.webview.ZTBaseWebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages (GiantWebViewActivity, GAWebActivity, ZTBaseWebActivity, GupPrivacyActivity) and the bridge from
 * their process to the game's (GiantRemoteService). The page script does not run under Robolectric: the tests call
 * the JS objects as the page does.
 */
public class WebPagesTest extends SdkTestBase {
    /**
     * Prefix of every user-centre URL; account pages append the account uid and their own path to
     * it.
     */
    private static final String CENTER = "https://account-center.example/v2/app/user-center/";
    /**
     * Its shadow records the activities started and the services bound, which openPage reads and
     * sets.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by loggedIn; storedAuthCode, assertUserCentre and nextLoginAuthCode need it, so
     * they may only follow a loggedIn call.
     */
    private Account account;

    @After
    public void dropBinderPool() throws Exception {
        // Clears the pool's static instance so that a binder from this test's GiantRemoteService
        // is never handed to the next test.
        setStatic(RemoteWebBinderPool.class, "sInstance", null);
    }

    /**
     * Pairs alternating arguments, e.g. map("a", "1", "b", "2") gives {a=1, b=2}; an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Launches the game and logs in through the login API with an account of the stand-in. */
    private void loggedIn(String name) throws Exception {
        account = server.addAccount(name, "secret123");
        launch();
        // The request code 1 is also the what awaited on the next line, so the login must have
        // succeeded before the test goes on.
        IZTLibBase.getInstance().login(1, map("account", name, "password", "secret123"));
        assertEquals(0, result(1).errcode);
    }

    private String storedAuthCode() {
        // The newest code the server issued for this account; authCodes must not be empty, which
        // the successful login in loggedIn ensures.
        return account.authCodes.get(account.authCodes.size() - 1);
    }

    /**
     * Builds the page the SDK started last as the device does: in the page's own process (":gaweb" in the
     * manifest), whose SDK statics are its own, bound to GiantRemoteService of the game's process. The game's
     * statics are put back once the page is up: they never left the game's process.
     */
    private <T extends Activity> T openPage(Class<T> cls) throws Exception {
        // Taking the intent consumes it, so each openPage call checks one started page and a
        // second call needs a new start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no page started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The service's binder is registered with the shadow so that the page's bindService
        // connects to the game's GiantRemoteService within this JVM.
        Intent bind = new Intent(app, GiantRemoteService.class);
        IBinder pool = Robolectric.buildService(GiantRemoteService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), pool);
        String process = app.getPackageName() + ":gaweb";
        // The process name and the running-process entry together make the SDK see itself in the
        // page's process when it checks where it runs.
        ShadowApplication.setProcessName(process);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections
                .singletonList(new ActivityManager.RunningAppProcessInfo(process, android.os.Process.myPid(), null)));
        // These three statics are saved and then cleared so the page starts with empty SDK state,
        // as a separate process would.
        String[] names = {"mInstanceLib", "mInstanceUserInfo", "mInstancePayInfo"};
        Object[] gameStatics = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            gameStatics[i] = getStatic(IZTLibBase.class, names[i]);
        }
        IZTLibBase.delInstance();
        final T page;
        try {
            page = Robolectric.buildActivity(cls, intent).setup().get();
        } finally {
            for (int i = 0; i < names.length; i++) {
                setStatic(IZTLibBase.class, names[i], gameStatics[i]);
            }
        }
        // ZTBaseWebActivity is built without waiting for webAidlInterface; the other pages must
        // finish binding before their JS objects can reach the game.
        if (!cls.equals(ZTBaseWebActivity.class)) {
            final Field bridge = cls.getDeclaredField("webAidlInterface");
            bridge.setAccessible(true);
            waitFor(() -> bridge.get(page) != null);
            // Exactly one connection: a page that bound twice, or not at all, fails here.
            assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        }
        return page;
    }

    private static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static WebView web(Activity page) {
        return find(page.getWindow().getDecorView(), WebView.class);
    }

    private static String url(Activity page) {
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    private static GiantJsObject js(Activity page) {
        // The page's GiantJsObject is looked up under this name; the cast throws if another object
        // was registered there.
        return (GiantJsObject) shadowOf(web(page)).getJavascriptInterface("forgetpwJsObject");
    }

    private void assertUserCentre(GiantWebViewActivity page) {
        // The login type is read from the SDK user info at the time of the check; the trailing
        // "&_" requires further parameters to follow. The URL is the failure message.
        assertTrue(url(page), url(page).startsWith(CENTER + account.uid + "/?login_type=" + IZTLibBase.getUserInfo().get("config.login_button_list") + "&_"));
        // The cookies are read for the loaded URL, so the page must have set them for that host
        // before loading.
        String cookies = CookieManager.getInstance().getCookie(url(page));
        assertTrue(cookies, cookies.contains("Authentication=" + storedAuthCode()));
        assertTrue(cookies, cookies.contains("X-GAME-ID=" + GameActivity.GAME_ID));
        assertTrue(cookies, cookies.contains("X-Lang=zh-CN") && cookies.contains("X-Client-Info="));
    }

    @Test
    public void userCentreOpensForTheAccountFromTheCallAndTheFloatButton() throws Exception {
        loggedIn("centreplayer");
        IZTLibBase.getInstance().enterCenterQuadaNia();
        assertUserCentre(openPage(GiantWebViewActivity.class));

        IZTLibBase.getInstance().toolBarQuadaNia();
        // The float button is taken to be the first ImageView in the game's window, in the
        // depth-first order of find.
        ImageView button = find(game.getWindow().getDecorView(), ImageView.class);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertUserCentre(openPage(GiantWebViewActivity.class));
    }

    @Test
    public void accountCallsOpenTheirPages() throws Exception {
        loggedIn("pagesplayer");
        String u = CENTER + account.uid;
        // Each row pairs an SDK call with the URL prefix its page must load; the account pages
        // share the uid path under CENTER.
        String[][] calls = {{"bindPhone", u + "/mobile-bindings?_"}, {"setPassword", u + "/password-changes?_"},
                {"deleteAccount", u + "/destroy?_"}, {"openPrivacyPolicy", "https://help.sdkvendor.example/privacy.html"},
                {"openUserPolicy", "https://help.sdkvendor.example/license.html"}, {"realNameAuth", u + "/idcard-auth?_"}};
        for (String[] call : calls) {
            // realNameAuth is a method of its own rather than a callFunction name; the others must
            // return true from callFunction.
            if (call[0].equals("realNameAuth")) {
                IZTLibBase.getInstance().realNameAuth();
            } else {
                assertTrue(call[0], IZTLibBase.getInstance().callFunction(call[0], map("k", "v")));
            }
            GiantWebViewActivity page = openPage(GiantWebViewActivity.class);
            assertTrue(call[0] + ": " + url(page), url(page).startsWith(call[1]));
            // Only account-center pages are checked for the auth cookie; the policy pages are on
            // another host.
            if (call[1].startsWith(CENTER)) {
                assertTrue(CookieManager.getInstance().getCookie(url(page)).contains("Authentication=" + storedAuthCode()));
            }
        }

        // the password screen's forgot-password link
        LoginPassportActivity login = Robolectric.buildActivity(LoginPassportActivity.class).setup().get();
        ((TextView) login.findViewById(ResourceUtil.getId(login, "evvenia_gup_et_passport"))).setText("pagesplayer");
        login.findViewById(ResourceUtil.getId(login, "evvenia_gup_tv_forget_password")).performClick();
        assertEquals(CENTER + "forget-password/?account=pagesplayer", url(openPage(GiantWebViewActivity.class)));
    }

    @Test
    public void pageBridgeReachesTheGame() throws Exception {
        // Makes the server's account replies carry channel info, so the auth callback's result has
        // an accid.
        server.setChannelInfoInAccountReplies(true);
        loggedIn("bridgeplayer");
        String code = storedAuthCode();
        waitFor(() -> game.last(81) != null); // XGPushInit, before the user centre's what 81

        // real-name page: authCallback re-authenticates with the stored code and the game gets the channel info
        IZTLibBase.getInstance().realNameAuth();
        GiantWebViewActivity page = openPage(GiantWebViewActivity.class);
        // Cleared so that only the re-auth sent by authCallback is counted below.
        server.clearRequests();
        js(page).authCallback();
        GameActivity.Result r34 = result(34);
        assertEquals(0, r34.errcode);
        // The accid must equal the openid that the server derives from the account's uid.
        assertEquals(StandInServer.openidFor(account.uid), r34.json.getString("accid"));
        List<Recorded> reAuth = server.requests("/v2/quadania/auth/re-auth");
        assertEquals(1, reAuth.size());
        // The re-auth request carries the code stored at login, in its Authentication header.
        assertEquals(code, reAuth.get(0).header("Authentication"));

        // closePage: the page closes and the game gets what 23
        js(page).closePage();
        // closePage finishes the activity in the page's process, and the game receives what 23
        // over the bridge.
        assertTrue(page.isFinishing());
        assertEquals(0, result(23).errcode);

        // the user centre's switchAccount: what 7, the page closes (what 81 webClose of the user centre)
        IZTLibBase.getInstance().enterCenterQuadaNia();
        GiantWebViewActivity centre = openPage(GiantWebViewActivity.class);
        js(centre).switchAccount();
        assertEquals(0, result(7).errcode);
        // Both the finish and the webClose arrive asynchronously through the bridge, hence waitFor
        // instead of a direct check.
        waitFor(() -> centre.isFinishing() && game.last(81) != null);
        GameActivity.Result r81 = game.last(81);
        assertEquals("webClose", r81.json.getString("type"));
        assertEquals("UserCenter", r81.json.getJSONObject("msg").getString("webType"));
        // switched out: no user centre until the next login
        IZTLibBase.getInstance().enterCenterQuadaNia();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** What the account-center page's own server call does: trade the cookie's code for a new one. */
    private static String[] newCodeFromTheAccountServer(String code) throws Exception {
        // Uses the SDK's shared client with an empty POST body, so the request goes to the server
        // Settings configured. The new code comes back in the Set-Authentication header and the
        // account JSON in the body.
        okhttp3.Response r = ZTHttpService.getHttpClient(null).newCall(new okhttp3.Request.Builder()
                .url(GiantConsts.Url.REQ_URL_POST_REAUTH).header("Authentication", code)
                .post(okhttp3.RequestBody.create(null, new byte[0])).build()).execute();
        // Returns {new code, account JSON}; the body can be read only once.
        return new String[]{r.header("Set-Authentication"), r.body().string()};
    }

    private String nextLoginAuthCode() throws Exception {
        server.clearRequests();
        // Expects success despite the wrong password. The Authentication header of the first
        // /v2/quadania/auth/auth request then shows which code the login sent.
        IZTLibBase.getInstance().login(1, map("account", account.account, "password", "wrong"));
        assertEquals(0, result(1).errcode);
        return server.requests("/v2/quadania/auth/auth").get(0).header("Authentication");
    }

    @Test
    public void newAuthCodesFromThePageAreUsedByTheNextLogin() throws Exception {
        // The account name holds an '@', like the separator of the bind payload below.
        loggedIn("keeper@mail.example");
        IZTLibBase.getInstance().enterCenterQuadaNia();
        GiantWebViewActivity page = openPage(GiantWebViewActivity.class);

        // changeInfo: the account JSON with the new code in "authentication"
        String[] fresh = newCodeFromTheAccountServer(storedAuthCode());
        // changeInfo takes the account JSON with the new code under "authentication"; the next
        // login must send that code.
        js(page).changeInfo(new JSONObject(fresh[1]).put("authentication", fresh[0]).toString());
        assertEquals(fresh[0], nextLoginAuthCode());

        // a bind's result, "<code>@<account json>" (the account name holds an '@')
        String[] bound = newCodeFromTheAccountServer(fresh[0]);
        // handleWebAction is private, so it is reached by reflection and invoked as the page
        // would, with 1 as its int argument.
        Method send = GiantWebViewActivity.class.getDeclaredMethod("handleWebAction", int.class, String.class, String.class);
        send.setAccessible(true);
        // The payload is "<code>@<account json>"; the name inside the JSON also holds an '@', so
        // only splitting at the first '@' yields the code checked next.
        send.invoke(page, 1, "updateAuthCode", bound[0] + "@" + bound[1]);
        assertEquals(bound[0], nextLoginAuthCode());

        // a third-party login that failed on the page: the game gets what 1 errcode -1
        send.invoke(page, 1, "loginFailure", "授权失败");
        GameActivity.Result r1 = result(1);
        assertEquals(-1, r1.errcode);
        assertEquals("授权失败", r1.json.getString("error"));
    }

    @Test
    public void gameWebPageTalksToTheGame() throws Exception {
        launch();
        waitFor(() -> game.last(81) != null); // XGPushInit, before the page's what 81
        String url = "https://community.gamesite.example/event?id=7";
        // openBaseWeb must load the given URL unchanged.
        IZTLibBase.getInstance().openBaseWeb(url);
        GAWebActivity page = openPage(GAWebActivity.class);
        assertEquals(url, url(page));

        ((GAWebActivity) shadowOf(web(page)).getJavascriptInterface("WebviewConnectObject"))
                .webviewConnect("{\"event\":\"share\"}");
        // the push registration also reports what 81 (XGPushInit) at its own time
        waitFor(() -> game.last(81) != null && "webviewConnect".equals(game.last(81).json.optString("type")));
        // msg carries the page's JSON as a string, not as a nested object.
        GameActivity.Result r = game.last(81);
        assertEquals("{\"event\":\"share\"}", r.json.getString("msg"));

        // Back closes a game page, and its webClose has an empty webType, unlike "UserCenter" for
        // the user centre.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        waitFor(() -> "webClose".equals(game.last(81).json.optString("type")));
        r = game.last(81);
        assertEquals("", r.json.getJSONObject("msg").getString("webType"));
    }

    @Test
    public void funLoginOpensThePageItBuilds() throws Exception {
        launch();
        // The values contain '+', '&', ' ', '#' and '=' so that the encoding of each query
        // parameter is checked.
        IZTLibBase.getInstance().funLogin(map("entity", "e1", "gaplaySign", "s+1", "zone_id", "3", "character", "hero&co #1",
                "server_name", "s3", "extra", "x=y"));
        String url = url(openPage(ZTBaseWebActivity.class));
        // Traced: "s+1" becomes s%2B1, "hero&co #1" becomes hero%26co%20%231 and "x=y" becomes
        // x%3Dy; game_id follows gaplaySign and lang comes last.
        assertEquals("https://channel.gamesdk.example/game/fun/login?entity=e1&gaplaySign=s%2B1&game_id=" + GameActivity.GAME_ID
                + "&zone_id=3&character=hero%26co%20%231&server_name=s3&extra=x%3Dy&lang=zh-CN", url);
        // Decoding the built URL must give back the original values, so nothing was encoded twice.
        assertEquals("hero&co #1", Uri.parse(url).getQueryParameter("character"));
        assertEquals("s+1", Uri.parse(url).getQueryParameter("gaplaySign"));
    }

    @Test
    public void funLoginSwitchedOffLeavesTheCommunityPage() throws Exception {
        server.setStartupValue("funLogin_Close", "1");
        launch();
        // Waits until the startup reply has put the switch into the user info; before that,
        // funLogin would not yet see it.
        waitFor(() -> "1".equals(IZTLibBase.getUserInfo().get("funLogin_Close")));
        IZTLibBase.getInstance().funLogin(map("entity", "e1", "gaplaySign", "s1"));
        // With the switch on and no type, funLogin starts no page at all.
        assertNull(shadowOf(app).getNextStartedActivity());
        // With type "ZT", the community page is opened instead, with sign and gid parameters.
        IZTLibBase.getInstance().funLogin(map("entity", "e1", "gaplaySign", "s1", "type", "ZT"));
        assertTrue(url(openPage(ZTBaseWebActivity.class)).startsWith("https://community.gamesite.example/dist/?entity=e1&sign=s1&gid="
                + GameActivity.GAME_ID + "&"));
    }

    @Test
    public void privacyPagesShowTheTextAskedForAndOpenLinksInTheBrowser() throws Exception {
        launch();
        // The last argument chooses the page: 1 gives the license page, 2 the privacy page.
        GiantUtil.startIntentBase(game, GupPrivacyActivity.class, null, null, false, 1);
        assertEquals("https://help.sdkvendor.example/license.html", url(startedActivity(game, GupPrivacyActivity.class)));

        // With a language stored, the pages insert it before ".html", as the next two URLs show.
        ZTSharedPrefs.putPair(game, "evvenia_base_Language", "en-US");
        GiantUtil.startIntentBase(game, GupPrivacyActivity.class, null, null, false, 2);
        GupPrivacyActivity privacy = startedActivity(game, GupPrivacyActivity.class);
        assertEquals("https://help.sdkvendor.example/privacy.en-US.html", url(privacy));
        // Type 0 takes the URL from the intent, and the language is inserted into that URL too.
        Intent protocol = new Intent(game, GupPrivacyActivity.class)
                .putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_PRIVACY_TYPE, 0)
                .putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_PROTOCOL_URL, "https://help.sdkvendor.example/carrier.html");
        assertEquals("https://help.sdkvendor.example/carrier.en-US.html",
                url(Robolectric.buildActivity(GupPrivacyActivity.class, protocol).setup().get()));

        ((GupPrivacyActivity) shadowOf(web(privacy)).getJavascriptInterface("loginJsObject"))
                .browser_open_url("https://help.sdkvendor.example/faq");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.sdkvendor.example/faq", browser.getDataString());
        assertNull(browser.getComponent());
    }
}
