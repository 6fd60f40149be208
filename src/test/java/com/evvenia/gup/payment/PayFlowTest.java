/*
 * Drives the SDK's pay flow from the game's call to the result the game gets, under Robolectric. A
 * game launched by SdkTestBase calls payQuadaNia, and the SDK reports its order as what 19 and
 * starts WebPayActivity. The test then acts as player and system: it follows page links through
 * the page's WebViewClient, presses back, destroys the page, or delivers vendor answers, and
 * checks the one pay result reported as what 3. The helpers share pageCtl, which page() sets, so
 * page() must run before close() or bridge(). Callback counts add up over a whole test, so every
 * wait compares with a count taken before the action.
 */
package com.evvenia.gup.payment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.evvenia.gup.payment.ali.AliPayInterceptor;
import com.evvenia.gup.payment.api.IPayCallback;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.base.BaseWeb;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.payment.qq.CallbackActivity;
import com.evvenia.gup.payment.ui.WebPayActivity;
import com.evvenia.gup.payment.ui.web.PayWebView;
import com.quadania.backend.Order;
import com.quadania.example.GameActivity;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.utils.ParseOrderUtils;
import com.quadania.pay.sdk.ZTLibPaySdk;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the game pays on ZTLibPaySdk, the cashier page opens, and its exits and vendor pays reach the game. */
public class PayFlowTest extends SdkTestBase {
    /**
     * Prefix of every exit link. The result query picks the errcode the game gets: success gives
     * 0, check gives 1, failed gives -1, and a bare exit gives 4.
     */
    private static final String EXIT = "pay://exit.mobpay.example";
    /**
     * Controller of the page most recently started through page(); each pay() replaces it, so
     * close() and bridge() always act on the newest page.
     */
    private ActivityController<WebPayActivity> pageCtl;

    /**
     * A new order on each call and without an order id, so the SDK creates the order itself; an
     * amount of 600 reaches the server as "6.0".
     */
    private static ZTPayInfo order() {
        ZTPayInfo p = new ZTPayInfo();
        p.setProductId("gem60");
        p.setProductName("60钻石");
        p.setAmount(600);
        p.setCharName("hero");
        p.setZoneId("1");
        p.setServerName("一区");
        p.setOpenid("u1001");
        return p;
    }

    /** ZTLibPaySdk as a game whose config names this payment method. */
    private static IZTLibBase paySdk(final String method) {
        // The config value is written before the superclass init runs, so it is already in place
        // when init reads its settings.
        return new ZTLibPaySdk() {
            @Override
            public void initQuadaNia(String gameId, String appName, boolean land, IZTListener listener) {
                getUserInfo().set("config.payment.method", method);
                super.initQuadaNia(gameId, appName, land, listener);
            }
        };
    }

    /** The game pays with an SDK-made order: what 19, then the cashier page. */
    private WebPayActivity pay(ZTPayInfo p) throws Exception {
        // The count is read before paying, so after() waits for a new what 19 and not for one left
        // by an earlier pay in the same test.
        int before = count(19);
        assertTrue(IZTLibBase.getInstance().payQuadaNia(p));
        after(19, before);
        return page();
    }

    /** The page the SDK started, shown as the system would. */
    private WebPayActivity page() {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next
        // activity the game started.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, as the system would when showing the page.
        pageCtl = Robolectric.buildActivity(WebPayActivity.class, intent).setup();
        return pageCtl.get();
    }

    /** The page closes (finished, or by the system). */
    private void close() {
        // Drives the page to destroyed; a page closed this way without a result reports errcode 4
        // to the game. Idling then runs the posted work, so the result is counted before the next
        // assert.
        pageCtl.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the count of this what rises above before, then returns the latest such result,
     * which is the newest one if several arrived.
     */
    private GameActivity.Result after(final int what, final int before) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(what) > before;
            }
        });
        return game.last(what);
    }

    private static WebView web(WebPayActivity page) {
        // The WebView lives in the BaseWeb fragment placed in android.R.id.content; the cast fails
        // if another fragment is there.
        return ((BaseWeb) page.getSupportFragmentManager().findFragmentById(android.R.id.content)).getWebView();
    }

    private static String loaded(WebPayActivity page) {
        // The shadow records the last loadUrl, javascript: URLs included, which is how bridge()
        // reads the page script.
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    /** The page navigates (a link the player taps, or its script) through the page's WebViewClient. */
    private static void navigate(WebPayActivity page, String url) {
        WebView w = web(page);
        // True means the client handled the URL itself instead of letting the WebView load it; the
        // URL is the failure message.
        assertTrue(url, w.getWebViewClient().shouldOverrideUrlLoading(w, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Navigates to the exit URL and returns the pay result the game gets. */
    private GameActivity.Result exit(WebPayActivity page, String url) throws Exception {
        // A new what 3 is the pay result this exit produced.
        int before = count(3);
        navigate(page, url);
        return after(3, before);
    }

    /** The links of the page the WebView loaded, fetched from the stand-in as the WebView would. */
    private static List<String> links(WebPayActivity page) throws Exception {
        // Fetches the loaded page's HTML through the SDK's own HTTP client for that host, so the
        // links come from the same server the WebView would use.
        String url = loaded(page);
        String html = ZTHttpService.getHttpClient(Uri.parse(url).getHost())
                .newCall(new Request.Builder().url(url).build()).execute().body().string();
        List<String> out = new ArrayList<String>();
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            // Unescapes entities with &amp; last, so "&amp;lt;" becomes "&lt;" and not "<", as a
            // browser would read it.
            out.add(m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        return out;
    }

    /**
     * Returns the first link with the prefix; when none matches it fails and lists every link
     * found.
     */
    private static String link(List<String> links, String start) {
        for (String l : links) {
            if (l.startsWith(start)) {
                return l;
            }
        }
        throw new AssertionError("no link " + start + " in " + links);
    }

    /** The pay button of a vendor: pay://sdk.install... whose arg names the scheme. */
    private static String vendor(List<String> links, String scheme) {
        // Decodes the arg value and requires "schemename=<scheme>&". The trailing & keeps "alipay"
        // from matching a button for "alipay.dut".
        for (String l : links) {
            if (l.startsWith("pay://sdk.install") && new String(android.util.Base64.decode(l.split("=")[1],
                    android.util.Base64.DEFAULT)).startsWith("schemename=" + scheme + "&")) {
                return l;
            }
        }
        throw new AssertionError("no " + scheme + " in " + links);
    }

    /**
     * The page bridge: the SDK starts the page again with the pay status; the system hands it to the open
     * (singleTask) page, which runs bridgeRedirect. Returns the script.
     */
    private String bridge() throws Exception {
        // The SDK restarts the page with the vendor status. The wait lasts until that start is
        // queued, because it can come after posted work.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        // Hands the intent to the already open page through onNewIntent, as a singleTask activity
        // gets it, instead of building a second page.
        pageCtl.newIntent(shadowOf(game).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // What the page loaded last is the javascript:bridgeRedirect call carrying the status.
        return loaded(pageCtl.get());
    }

    @Test
    public void cashierPageExitReportsPayResult() throws Exception {
        launch(new ZTLibPaySdk());
        WebPayActivity page = pay(order());
        // Without a game order id, the order id comes from the what 19 the SDK reported.
        String orderId = game.last(19).json.getString("order_id");
        Order o = server.order(orderId);
        // The server order shows the amount of 600 as "6.0".
        assertEquals("6.0", o.param("amount"));
        // the page of DefaultPayStrategy: the order's extra, signed as the cashier checks
        Map<String, String> q = ParseOrderUtils.parseUrl(loaded(page));
        JSONObject extra = new JSONObject(o.extra);
        assertTrue(loaded(page).startsWith("https://sdk.ball.pay.example/app?"));
        // Each signed field of the order's extra must reach the cashier URL unchanged once
        // decoded.
        for (String k : new String[]{"appid", "fee", "order3rd", "pid", "timestamp", "sign", "uid", "v"}) {
            assertEquals(k, extra.getString(k), Uri.decode(q.get(k)));
        }
        assertEquals("android", q.get("ter"));
        // Portrait for this page; the order with a game extra below gets sensor landscape instead.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        // The order is marked paid on the server before the success exit is taken.
        server.markPaid(orderId);
        GameActivity.Result r = exit(page, link(links(page), EXIT + "/?result=success"));
        assertEquals(0, r.errcode);
        assertEquals(orderId, r.json.getString("order_id"));
        // An exit also finishes the page, and close() then destroys it without a second result, as
        // the count of 1 shows.
        assertTrue(page.isFinishing());
        close();
        assertEquals(1, count(3));

        // unpaid: the page's "done" link says check; its cancel link is a bare exit; anything else fails
        assertEquals(1, exit(pay(order()), link(links(pageCtl.get()), EXIT + "/?result=check")).errcode);
        assertEquals(4, exit(pay(order()), EXIT).errcode);
        assertEquals(-1, exit(pay(order()), EXIT + "/?result=failed").errcode);
    }

    private static void back(WebPayActivity page) {
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backTwiceOrClosingReportsCancel() throws Exception {
        launch(new ZTLibPaySdk());
        WebPayActivity page = pay(order());
        // The first back only shows a toast and reports nothing.
        back(page);
        assertEquals("再按一次退出支付", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(3));
        // The second back cancels with errcode 4 and finishes the page.
        back(page);
        assertEquals(4, game.last(3).errcode);
        assertTrue(page.isFinishing());
        close();
        assertEquals(1, count(3));

        // a page the player went on to: back returns to the cashier and, with no history left, cancels
        page = pay(order());
        // (the WebView's history: Robolectric's WebView keeps none itself)
        shadowOf(web(page)).pushEntryToHistory(loaded(page));
        // A second page is loaded and pushed onto the history, so back has an entry to return to.
        web(page).loadUrl("https://sdk.ball.pay.example/app/paylist?out_trade_no=1");
        shadowOf(web(page)).pushEntryToHistory(loaded(page));
        back(page);
        assertEquals(4, game.last(3).errcode);
        // One cancel for this page, added to the one from the first part.
        assertEquals(2, count(3));

        // closed without a result
        pay(order());
        // Destroying the page without any exit still reports once, with errcode 4.
        close();
        assertEquals(3, count(3));
        assertEquals(4, game.last(3).errcode);
    }

    @Test
    public void overseaAndZthtPagesReportTheirExit() throws Exception {
        // Runs the whole flow once for payment method "2" and once for "3", each on a new game.
        for (String method : new String[]{"2", "3"}) {
            launch(paySdk(method));
            assertTrue(IZTLibBase.getInstance().payQuadaNia(order()));
            shadowOf(Looper.getMainLooper()).idle();
            // These methods report no what 19 before the page opens, so the order id is read from
            // the page's check link further on.
            assertEquals(0, count(19));
            WebPayActivity page = page();
            String url = loaded(page);
            // Method "2" opens the oversea cashier and "3" the ztht cashier; both carry channel_id
            // 9 and 1 respectively.
            assertTrue(url, url.startsWith("https://pay.sdk.vendor-c.example/" + ("2".equals(method) ? "oversea" : "ztht") + "/cashier?"));
            Map<String, String> q = ParseOrderUtils.parseUrl(url);
            assertEquals("gem60", q.get("product_id"));
            assertEquals("6.0", q.get("amount"));
            assertEquals("2".equals(method) ? "9" : "1", q.get("channel_id"));
            if ("2".equals(method)) {
                // Only method "2" sets the client-info and language cookies for the cashier host.
                String cookies = CookieManager.getInstance().getCookie("https://pay.sdk.vendor-c.example/");
                assertTrue(cookies, cookies.contains("X-CLIENT-INFO=") && cookies.contains("X-Lang=zh-CN"));
            }
            String check = link(links(page), EXIT + "/?result=check");
            String orderId = ParseOrderUtils.parseUrl(check).get("order_id");
            server.markPaid(orderId);
            GameActivity.Result r = exit(page, link(links(page), EXIT + "/?result=success"));
            assertEquals(0, r.errcode);
            assertEquals(orderId, r.json.getString("order_id"));
            assertTrue(page.isFinishing());
            close();
            assertEquals(1, count(3));
            // the other exits map as on the cashier page
            String[][] exits = {{"/?result=check", "1"}, {"", "4"}, {"/?result=failed", "-1"}};
            for (String[] e : exits) {
                assertTrue(IZTLibBase.getInstance().payQuadaNia(order()));
                assertEquals(e[0], Integer.parseInt(e[1]), exit(page(), EXIT + e[0]).errcode);
                close();
            }
            // One success plus three exits gives four results for this game.
            assertEquals(4, count(3));
            // Destroys the game and drops the SDK instance, so the next method's launch starts
            // again from nothing.
            controller.pause().stop().destroy();
            IZTLibBase.delInstance();
        }
    }

    @Test
    public void orderFailureReportsAndFreesPaying() throws Exception {
        launch(new ZTLibPaySdk());
        // With the server stopped, creating the order fails.
        server.stop();
        assertTrue(IZTLibBase.getInstance().payQuadaNia(order()));
        // While the first pay is still pending, a second call is refused.
        assertFalse("one pay at a time", IZTLibBase.getInstance().payQuadaNia(order()));
        // Counting from zero waits for the first pay result: errcode 5 with the order error text,
        // and no what 19.
        GameActivity.Result r = after(3, 0);
        assertEquals(5, r.errcode);
        assertEquals("创建订单失败", r.json.getString("error"));
        assertEquals(0, count(19));
        // Paying again after the failure works, which shows the failure cleared the pending pay.
        server.start();
        pay(order());
    }

    @Test
    public void vendorPaysFromThePage() throws Exception {
        launch(new ZTLibPaySdk());
        ActivityInfo info = game.getPackageManager().getActivityInfo(new android.content.ComponentName(game,
                WebPayActivity.class), 0);
        // singleTask is why bridge() hands the restart to the open page through newIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        // Alipay: PayTask runs (under Robolectric it answers without paying), the page hears "failed"
        WebPayActivity page = pay(order());
        String orderId = game.last(19).json.getString("order_id");
        navigate(page, vendor(links(page), "alipay.dut"));
        // Under Robolectric PayTask answers without paying, and the page hears "failed".
        assertEquals("javascript:bridgeRedirect('failed','')", bridge());
        // an Alipay button without its order string: the page hears "failed" too
        navigate(page, "pay://sdk.install.mobpay.example/?arg=" + android.util.Base64.encodeToString(
                "schemename=alipay.dut".getBytes(), android.util.Base64.NO_WRAP));
        // A button whose arg has only the scheme also gives "failed".
        assertEquals("javascript:bridgeRedirect('failed','')", bridge());
        // Vendor outcomes go only to the page; the game hears nothing until the page exits.
        assertEquals(0, count(3));
        assertEquals(-1, exit(page, EXIT + "/?order_id=" + orderId + "&result=failed").errcode);

        // WeChat is not installed: cancel at once
        page = pay(order());
        // Without WeChat the SDK cancels at once, shows a toast and finishes the page, with no
        // bridge step.
        navigate(page, vendor(links(page), "wxpay"));
        assertEquals(4, game.last(3).errcode);
        assertEquals("未安装微信，请安装后再支付", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        close();

        // QQ wallet: the order goes to the wallet, which comes back through its callback scheme unpaid
        page = pay(order());
        navigate(page, vendor(links(page), "qpay.app"));
        // The last request the QQ open pay API received from the SDK.
        PayApi sent = (PayApi) OpenApiFactory.getLastRequest();
        // The wallet gets the SDK order id as its serial number.
        assertEquals(game.last(19).json.getString("order_id"), sent.serialNumber);
        // The wallet's return to the app: its callback scheme with ret=-1. The manifest must
        // resolve it to CallbackActivity.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(sent.callbackScheme + "://pay?ret=-1"));
        assertEquals(CallbackActivity.class.getName(),
                game.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        // CallbackActivity passes the answer on and finishes itself.
        assertTrue(Robolectric.buildActivity(CallbackActivity.class, back).setup().get().isFinishing());
        assertEquals("javascript:bridgeRedirect('cancel','')", bridge());
        assertEquals(4, exit(page, EXIT).errcode);
        // Three results in this test: the Alipay failure, the WeChat cancel and this cancel.
        assertEquals(3, count(3));
    }

    @Test
    public void pageStatusesReachTheBridge() throws Exception {
        launch(new ZTLibPaySdk());
        pay(order());
        // Each row holds a code given to notifyUI and the status the page must then receive.
        String[][] ali = {{"9000", "done"}, {"8000", "doing"}, {"6001", "cancel"}, {"4000", "failed"}};
        for (String[] a : ali) {
            // Each notifyUI restarts the page, and bridge() consumes that start before the next
            // row runs.
            AliPayInterceptor.notifyUI(game, a[0]);
            assertEquals("javascript:bridgeRedirect('" + a[1] + "','')", bridge());
        }
        PayResponse paid = new PayResponse();
        paid.retCode = 0;
        PayResponse failed = new PayResponse();
        failed.retCode = -2;
        // QQ retCode 0 gives done and -2 gives failed.
        Object[][] qq = {{paid, "done"}, {failed, "failed"}};
        for (Object[] a : qq) {
            OpenApiFactory.setAnswer((PayResponse) a[0]);
            // A bare VIEW intent is enough, because the answer comes from what setAnswer prepared.
            Robolectric.buildActivity(CallbackActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
            assertEquals("javascript:bridgeRedirect('" + a[1] + "','')", bridge());
        }
        // Status changes never report a pay result to the game.
        assertEquals(0, count(3));
    }

    @Test
    public void payWebViewFromALayoutBuildsItsPage() {
        // Built with an attribute set, as inflating from a layout does.
        PayWebView view = new PayWebView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        assertTrue(view.initView(new WebView(RuntimeEnvironment.getApplication())) instanceof RelativeLayout);
        // The retry layout starts hidden.
        assertEquals(View.GONE, view.getRetryLayout().getVisibility());
    }

    @Test
    public void gameOrderWithExtraOpensItsPage() throws Exception {
        launch(new ZTLibPaySdk());
        // The extra's order3rd matches the order id set below, so the game's own order is used.
        JSONObject extra = new JSONObject("{\"appid\":\"5001\",\"pid\":\"gem60\",\"timestamp\":\"1700000000\","
                + "\"notify\":\"https://game.example/notify\",\"uid\":\"u1001\",\"fee\":\"6.0\",\"order3rd\":\"G-77\","
                + "\"viewtype\":\"2\",\"v\":\"1\",\"sign\":\"abc123\",\"subject\":\"60钻石\"}");
        ZTPayInfo p = order();
        p.setOrderId("G-77");
        p.setJsonExtra(extra);
        assertTrue(IZTLibBase.getInstance().payQuadaNia(p));
        // Runs the main-thread work posted over the next 500 ms, which is where the order handling
        // happens.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("G-77", game.last(19).json.getString("order_id"));
        WebPayActivity page = page();
        Map<String, String> q = ParseOrderUtils.parseUrl(loaded(page));
        for (String k : new String[]{"appid", "pid", "timestamp", "notify", "uid", "fee", "order3rd", "viewtype", "v",
                "sign", "subject"}) {
            assertEquals(k, extra.getString(k), Uri.decode(q.get(k)));
        }
        // This order's page is sensor landscape, unlike the portrait page for SDK-made orders.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        GameActivity.Result r = exit(page, EXIT + "/?result=success");
        assertEquals(0, r.errcode);
        assertEquals("G-77", r.json.getString("order_id"));
        close();

        // a key missing from the extra: no page, what 3 errcode -1
        extra.remove("sign");
        // With sign removed from the extra, what 19 is still reported, but what 3 gives -1 and no
        // page starts.
        assertTrue(IZTLibBase.getInstance().payQuadaNia(p));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, count(19));
        assertEquals(-1, game.last(3).errcode);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payPlatformDeliversOneResultPerCall() throws Exception {
        launch(new ZTLibPaySdk());
        final List<String> got = new ArrayList<String>();
        PayPlatformSdk sdk = PayPlatformSdk.getInstance();
        // A second pay call made before any page closes.
        for (final String id : new String[]{"A1", "A2"}) {
            sdk.pay(new GiantPayReq("5001", "gem60", "1700000000", "key", "", "u1", "6.0", id, "1", "1", ""),
                    new IPayCallback() {
                        @Override
                        public void onPayResp(int errCode, BasePayResq resp) {
                            got.add(id + ":" + errCode + ":" + resp.getOrder3rd());
                        }
                    });
        }
        // Drops the first call's page intent, so page() opens the page of A2.
        shadowOf(game).getNextStartedActivity();
        WebPayActivity page = page();
        // The check exit comes first, then success. Only one result is delivered, to the latest
        // call, with errcode 60 and its order3rd.
        navigate(page, EXIT + "/?result=check");
        navigate(page, EXIT + "/?result=success");
        close();
        assertEquals("[A2:60:A2]", got.toString());

        // a request the page cannot take fails at once, once
        got.clear();
        // An amount of "six" cannot be paid. The callback runs at once, exactly once, with 20 and
        // the amount error, and no page starts.
        sdk.pay(new GiantPayReq("5001", "gem60", "1", null, "", "u1", "six", "A3", "1", "1", ""), new IPayCallback() {
            @Override
            public void onPayResp(int errCode, BasePayResq resp) {
                got.add(errCode + ":" + resp.getExceptionMsg());
            }
        });
        assertEquals("[20:金额有误]", got.toString());
        assertNull(shadowOf(game).getNextStartedActivity());

        // hooks reached by name: no-ops on the built-in strategies
        ZTLibPaySdk.getPaidList(new HashMap<String, String>());
        sdk.getAlreadyPayList(new HashMap<String, String>());
        sdk.makeUp(null);
        sdk.querySkuDetailsAsync(new HashMap<String, String>());
        IZTLibBase.getInstance().onNewIntentQuadaNia(new Intent());
        IZTLibBase.getInstance().onActivityResultQuadaNia(1, 0, new Intent());
        IZTLibBase.getInstance().destroyQuadaNia();
    }
}
