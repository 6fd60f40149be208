/*
 * Checks payQuadaNia on ZTLibPaySdk from the call up to the cashier. The order is either created
 * at the test server's pay service or supplied by the game; the tests follow the what-19 result
 * the game receives, the what-3 failure reports, and the WebPayActivity intent. payInfo builds the
 * same 600-amount order each time, and cashierOrder takes the next started activity and reads the
 * order id from its payCoreList extra. While a pay is under way, further calls return false, so
 * the tests also check that each failure path ends that state.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evvenia.gup.payment.ui.WebPayActivity;
import com.quadania.backend.Order;
import com.quadania.example.GameActivity;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionDialog;
import com.quadania.mobileappsdk.sdk.view.GAPayLoadingDialog;
import com.quadania.pay.sdk.ZTLibPaySdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3 jobs 1-3: payQuadaNia on ZTLibPaySdk, the order at the stand-in's pay service and the pay step. */
public class PayOrderTest extends SdkTestBase {

    /**
     * The amount 600 reaches the pay service as "6.0". A null or empty orderId makes the SDK
     * create the order itself, while a set id with jsonExtra skips creation.
     */
    private static ZTPayInfo payInfo(String orderId) {
        ZTPayInfo p = new ZTPayInfo();
        p.setProductId("gem60");
        p.setProductName("60钻石");
        p.setAmount(600);
        p.setOrderType("1");
        p.setCharName("勇者");
        p.setOrderId(orderId);
        return p;
    }

    /** The order the cashier (WebPayActivity) was started with. */
    @SuppressWarnings("unchecked")
    private String cashierOrder() {
        // getNextStartedActivity consumes the intent, so each call checks a different activity
        // start.
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), i.getComponent().getClassName());
        // Takes the first map of the serializable list extra; its order3rd key holds the order id.
        return ((List<Map<String, String>>) i.getSerializableExtra("payCoreList")).get(0).get("order3rd");
    }

    @Test
    public void sdkOrderReachesGameThenCashier() throws Exception {
        launch(new ZTLibPaySdk());
        IZTLibBase sdk = IZTLibBase.getInstance();
        sdk.loginQuadaNia("1", "一区", false);
        assertEquals(0, result(1).errcode);
        // The first pay is accepted and the second is refused while the first is still under way.
        assertTrue(sdk.payQuadaNia(payInfo(null)));
        assertFalse("second pay while paying", sdk.payQuadaNia(payInfo(null)));
        JSONObject j = result(19).json;
        Order order = server.orders().get(0);
        // Exactly one order exists at the server, so the refused call created none.
        assertEquals(1, server.orders().size());
        assertEquals(order.orderId, j.getString("order_id"));
        assertEquals("gem60", j.getString("product_id"));
        assertEquals("1", j.getString("order_type"));
        assertEquals("勇者", j.getString("character"));
        // The 600 set in payInfo was sent as "6.0", the amount divided by 100.
        assertEquals("6.0", order.param("amount"));
        assertEquals(order.orderId, cashierOrder());
    }

    @Test
    public void orderFailuresReportWhat3AndFreeThePayingFlag() throws Exception {
        launch(new ZTLibPaySdk());
        IZTLibBase sdk = IZTLibBase.getInstance();
        // the anti-addiction singleton and its flag may keep an earlier test's dialog
        Field api = GAAntiAddictionApi.class.getDeclaredField("instance");
        api.setAccessible(true);
        api.set(null, null);
        GAAntiAddictionApi.isShowing = false;
        // Real-name code 5 for this openid stops the pay with what 3 and errcode 5. The server's
        // detail is put under error.detail, and a GAAntiAddictionDialog is shown.
        server.setRealname("1-minor", 5, 0, 0);
        ZTPayInfo minor = payInfo(null);
        minor.setOpenid("1-minor");
        assertTrue(sdk.payQuadaNia(minor));
        GameActivity.Result r = result(3);
        assertEquals(5, r.errcode);
        assertEquals("根据防沉迷规定，当前无法充值", r.json.getJSONObject("error").getString("detail"));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof GAAntiAddictionDialog && shown.isShowing());

        // Makes the next order creation fail; here error is a plain string, not an object as in
        // the anti-addiction case.
        server.failOrders(1);
        assertTrue(sdk.payQuadaNia(payInfo(null)));
        r = result(3);
        assertEquals(5, r.errcode);
        assertEquals("创建订单失败", r.json.getString("error"));

        // null switches the order failure off again, so the network loss below is the only cause
        // of the next failure.
        server.failOrders(null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the pay fails before any order is created, as the empty orders
        // list at the end confirms.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(sdk.payQuadaNia(payInfo(null)));
        assertEquals(5, result(3).errcode);
        // A true here shows that the failed pay released its in-progress state.
        assertTrue("paying flag cleared", sdk.payQuadaNia(payInfo(null)));
        assertEquals(0, server.orders().size());
    }

    @Test
    public void gameOrderIdAfterShortDelayAndEmptyIdFails() throws Exception {
        launch(new ZTLibPaySdk());
        IZTLibBase sdk = IZTLibBase.getInstance();
        ZTPayInfo info = payInfo("G20240001");
        // A game-supplied order id together with jsonExtra makes the SDK skip /service/create and
        // pass this id on.
        info.setJsonExtra(new JSONObject("{appid:'5001',pid:'gem60',timestamp:'1700000000',notify:'https://game.example/n',"
                + "uid:'u1',fee:'6.0',order3rd:'G20240001',viewtype:1,v:'1',sign:'s'}"));
        assertTrue(sdk.payQuadaNia(info));
        // At 199 ms there is no what-19 result yet and a GAPayLoadingDialog is showing. After 300
        // ms more (499 ms in all) the result has arrived and the dialog is closed, so the delay
        // lies between 199 and 499 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertNull(game.last(19));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GAPayLoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("G20240001", game.last(19).json.getString("order_id"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("G20240001", cashierOrder());
        assertTrue(server.requests("/service/create").isEmpty());

        // an empty order id is no order id: the SDK orders, and an order reply without an id fails
        server.failOrders(0);
        assertTrue(sdk.payQuadaNia(payInfo("")));
        GameActivity.Result r = result(3);
        assertEquals(5, r.errcode);
        assertEquals(1, server.requests("/service/create").size());
    }
}
