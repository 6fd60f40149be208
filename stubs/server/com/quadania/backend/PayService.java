/*
 * Stand-in backend (tests only): stands in for the pay service: order creation GET /service/create
 * on the pay hosts (gsign checked as QuadaNia4 builds it), the oversea and ZTHT cashier pages
 * (/oversea/cashier, /ztht/cashier), and the cashier pages of sdk.ball.pay.example (/app, /app/paylist).
 * A test switch makes order creation answer a failure code. No money moves: orders stay unpaid unless
 * a test marks them paid, and the pages report that.
 */
package com.quadania.backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class PayService {
    /** The order sign salt, the literal at QuadaNia4:330. */
    static final String ORDER_SIGN_SALT = "YOUR_ORDER_SIGN_SALT";

    /** The scheme the app declares for the QQ wallet's return (the manifest's qq.CallbackActivity filter). */
    static final String QQ_CALLBACK_SCHEME = "qwallet_quadania";

    private final StandInServer s;
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    int viewType = 1;
    /** When set (StandInServer.failOrders), order creation answers this code and no order. */
    Integer failCode;

    PayService(StandInServer s) {
        this.s = s;
    }

    void handle(Call c) {
        String p = c.path().replaceAll("/+$", "");
        if (c.host().equals("sdk.ball.pay.example") || c.host().equals("pay-sdk.example")) {
            if (p.equals("/app")) {
                cashier(c);
            } else if (p.equals("/app/paylist")) {
                Order o = orders.get(c.p("out_trade_no"));
                c.html("订单列表", o == null ? "<p>没有找到订单</p>" : "<p>订单 " + Call.esc(o.orderId) + "："
                        + (o.paid ? "已支付" : "未支付") + "</p>" + link("返回游戏", exit(o)));
            }
        } else if (p.equals("/service/create")) {
            create(c);
        } else if (p.equals("/oversea/cashier") || p.equals("/ztht/cashier")) {
            hostedCashier(c, p.substring(1, p.indexOf('/', 1)));
        }
    }

    private void create(Call c) {
        if (failCode != null) {
            c.json(200, Json.obj("code", failCode, "order_id", "", "detail", "下单服务繁忙，请稍后再试"));
            return;
        }
        String gsign = StandInServer.md5(StandInServer.md5(ORDER_SIGN_SALT + c.p("device_udid")) + c.p("game_id")
                + c.p("adapter") + c.p("channel_id") + c.p("openid") + c.p("zone_id") + c.p("product_id")
                + c.p("amount") + c.p("gtime"));
        if (!gsign.equals(c.p("gsign"))) {
            c.json(200, Json.obj("code", 1, "detail", "订单签名错误"));
            return;
        }
        int reject = s.anti.rejectOf(c.p("openid"));
        if (reject != 0) {
            c.json(412, Json.obj("detail", "根据防沉迷规定，当前无法充值", "realname", Json.obj("reject", reject)));
            return;
        }
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + s.digits("order|" + c.p("openid") + "|" + c.p("product_id") + "|" + c.p("gtime"), 6);
        Map<String, String> extra = new LinkedHashMap<String, String>();
        extra.put("appid", c.p("game_id"));
        extra.put("pid", c.p("product_id"));
        extra.put("timestamp", c.p("gtime"));
        extra.put("notify", "https://" + c.host() + "/service/notify/" + orderId);
        extra.put("uid", c.p("openid"));
        extra.put("fee", c.p("amount"));
        extra.put("order3rd", orderId);
        extra.put("viewtype", String.valueOf(viewType));
        extra.put("v", "1");
        if (c.has("product_name")) {
            extra.put("subject", c.p("product_name"));
        }
        extra.put("sign", cashierSign(extra));
        Map<String, Object> extraJson = new LinkedHashMap<String, Object>(extra);
        extraJson.put("viewtype", viewType);
        orders.put(orderId, new Order(orderId, "create", new LinkedHashMap<String, String>(c.rec.params),
                Json.write(extraJson)));
        c.json(200, Json.obj("code", 0, "order_id", orderId, "extra", extraJson));
    }

    /** The cashier sign, in the field order DefaultPayStrategy uses, keyed with this server's pay key. */
    private String cashierSign(Map<String, String> m) {
        String people = m.containsKey("paypeople") && !m.get("paypeople").isEmpty() ? "&paypeople=" + m.get("paypeople") : "";
        String subject = m.containsKey("subject") && !m.get("subject").isEmpty() ? "&subject=" + m.get("subject") : "";
        return StandInServer.md5("appid=" + m.get("appid") + "&fee=" + m.get("fee") + "&notify=" + m.get("notify")
                + "&order3rd=" + m.get("order3rd") + people + "&pid=" + m.get("pid") + subject + "&ter=android"
                + "&timestamp=" + m.get("timestamp") + "&uid=" + m.get("uid") + "&v=" + m.get("v")
                + "&viewtype=" + m.get("viewtype") + s.signed("paykey"));
    }

    // E2: the cashier page of an order made by /service/create
    private void cashier(Call c) {
        Order o = orders.get(c.p("order3rd"));
        if (o == null || !cashierSign(c.rec.params).equals(c.p("sign"))) {
            c.html("收银台", "<p>订单信息有误</p>" + link("返回游戏", "pay://exit.mobpay.example/?result=failed&order_id="
                    + Call.esc(c.p("order3rd"))));
            return;
        }
        String id = o.orderId;
        String wx = b64("appid=wx" + s.signed("wx|" + c.p("appid")).substring(0, 16) + "&partnerid="
                + s.digits("partner|" + c.p("appid"), 10) + "&prepayid=wx" + s.mint("prepay|" + id)
                + "&noncestr=" + s.mint("nonce|" + id) + "&timestamp=" + c.p("timestamp")
                + "&package=Sign=WXPay&sign=" + s.signed("wxsign|" + id).toUpperCase());
        String ali = b64("app_id=" + s.digits("aliapp|" + c.p("appid"), 16) + "&method=alipay.trade.app.pay"
                + "&out_trade_no=" + id + "&total_amount=" + c.p("fee") + "&sign=" + s.signed("alisign|" + id));
        String qq = b64("appId=" + s.digits("qqapp|" + c.p("appid"), 10) + "&serialNumber=" + id
                + "&callbackScheme=" + QQ_CALLBACK_SCHEME + "&tokenId=" + s.mint("qqtoken|" + id)
                + "&pubAcc=&pubAccHint=&nonce=" + s.mint("qqnonce|" + id) + "&timestamp=" + c.p("timestamp")
                + "&bargainorId=" + s.digits("bargainor|" + c.p("appid"), 10) + "&sign="
                + s.signed("qqsign|" + id) + "&sigType=HMAC-SHA1");
        c.html("收银台", "<p>商品：" + Call.esc(c.p("subject")) + "</p><p>金额：" + Call.esc(c.p("fee"))
                + " 元</p><p>订单号：" + Call.esc(id) + "</p>"
                + link("微信支付", install("wxpay&wxstr=" + wx))
                + link("支付宝支付", install("alipay.dut&alipaystr=" + ali))
                + link("QQ钱包支付", install("qpay.app&qqstr=" + qq))
                + link("我已完成支付", exit(o)) + link("取消", "pay://exit.mobpay.example")
                + bridge(o));
    }

    // E4, E5: the oversea and ZTHT cashiers take the order themselves (the same query gives the same order)
    private void hostedCashier(Call c, String kind) {
        Map<String, String> q = new TreeMap<String, String>(c.rec.params);
        String orderId = kind.toUpperCase() + s.signed(kind + q).substring(0, 18);
        Order o = orders.get(orderId);
        if (o == null) {
            o = new Order(orderId, kind, q, "");
            orders.put(orderId, o);
        }
        c.html("oversea".equals(kind) ? "海外收银台" : "收银台", "<p>商品：" + Call.esc(c.p("product_name"))
                + "</p><p>金额：" + Call.esc(c.p("amount")) + " " + Call.esc(c.p("currency")) + "</p><p>订单号："
                + Call.esc(orderId) + "</p>" + link("我已完成支付", exit(o)) + link("取消", "pay://exit.mobpay.example")
                + bridge(o));
    }

    /** Where the page sends the SDK when the player is done: paid, or waiting for the result. */
    private static String exit(Order o) {
        return "pay://exit.mobpay.example/?result=" + (o.paid ? "success" : "check") + "&order_id=" + o.orderId;
    }

    /** bridgeRedirect(type, payorderid), called by the SDK after a native pay: answers with an exit URL. */
    private static String bridge(Order o) {
        return "<script>function bridgeRedirect(type, payorderid) {"
                + " var base = 'pay://exit.mobpay.example/?order_id=" + o.orderId + "&result=';"
                + " if (type == 'cancel') { location.href = 'pay://exit.mobpay.example'; }"
                + " else if (type == 'failed') { location.href = base + 'failed'; }"
                + " else { location.href = base + '" + (o.paid ? "success" : "check") + "'; } }</script>";
    }

    private static String install(String query) {
        return "pay://sdk.install.mobpay.example/?arg=" + Base64.getEncoder().withoutPadding()
                .encodeToString(("schemename=" + query).getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String link(String label, String href) {
        return "<p><a href=\"" + Call.esc(href) + "\">" + Call.esc(label) + "</a></p>";
    }
}
