/*
 * Routes URLs coming from the payment WebView. loadPage writes request cookies when the payment
 * method config is "2" and then loads the page. handleWebUrl sorts each navigation into SDK pay
 * requests, exit results, the Alipay cashier page, web links and other app schemes; it starts
 * native pay SDKs by reflection and reports outcomes through PayPlatformSdk.callback.
 * onPageFinished sends the WeChat web checkout page on to the order list.
 */
package com.evvenia.gup.payment.ui.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BaseWeb;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ParseOrderUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.SchemeUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Map;

public class Router {
    private static final String TAG = Router.class.getSimpleName();
    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
     * makes that happen once across threads.
     */
    private static class Holder {
        private static final Router INSTANCE = new Router();
    }
    private Router() {
    }
    public static Router getInstance() {
        return Holder.INSTANCE;
    }
    /**
     * 支付方式为"2"时先写入客户端信息与语言Cookie，再加载页面
     *
     * @param web
     * @param url
     */
    private void loadWebPage(WebView web, String url) {
        // Cookies, for method "2" only, are written before loadUrl so the first request carries
        // them; any exception, such as a null user info map, is logged and the page is not loaded.
        try {
            if (web != null) {
                String payMethod = IZTLibBase.getUserInfo().get("config.payment.method");
                if ("2".equals(payMethod)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(web.getContext());
                        cookieSyncManager.sync();
                    }

                    Uri uri = Uri.parse(url);
                    String payhost = uri.getHost();

                    cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.removeSessionCookie();
                    // Clears every stored cookie, not only those of the pay host, before adding
                    // client-info and language cookies for the host of url.
                    cookieManager.removeAllCookie();
                    cookieManager.setCookie(payhost, "X-CLIENT-INFO=" + ZTDeviceUtil.getClientInfo());
                String lang = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "evvenia_base_Language");
                // An empty stored language and the ZH constant both send zh-CN; any other value is
                // sent as stored.
                if(!TextUtils.isEmpty(lang) && !ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(lang)){
                    cookieManager.setCookie(payhost, "X-Lang="+lang);
                }else{
                    cookieManager.setCookie(payhost, "X-Lang=zh-CN");
                }
                }
            web.loadUrl(url);
        }
    } catch(Throwable t) {
        Log.e("giant", "web loadurl：" + t.getMessage());
    }
}

    private void loadLocalPage(WebView webView) {

    }

    private void loadPage(WebView webView, String url) {
        GiantSDKLog.getInstance().d("GiantSdkPayBase", "Router:loadPage-" + url);
        loadWebPage(webView, url);
    }


    public final void loadPage(BaseWeb delegate, String url) {
        loadPage(delegate.getWebView(), url);
    }

    public boolean handleWebUrl(final BaseWeb delegate, final WebView view, String url) {

        // 支付
        if (url.startsWith("pay://sdk.install.mobpay.example/?arg=")) {
            // The arg value is Base64-decoded into a query-style string that
            // ParseOrderUtils.parseUrl turns into the map handed to the provider.
            String arg = url.split("=")[1];
            url = new String(Base64.decode(arg, Base64.DEFAULT));
            GiantSDKLog.getInstance().d("GiantSdkPayBase", "Router:handleWebUrl-" + url);
            Map<String, String> payMap = ParseOrderUtils.parseUrl(url);
            try {
                // schemename picks the provider class, which is built by reflection from the map
                // and context and told to doPay. An unknown scheme or missing class does nothing
                // beyond a log line, and the URL still returns true.
                if ("alipay.dut".equals(payMap.get("schemename"))) {
                    ReflectUtils.reflect("com.evvenia.gup.payment.ali.AliPaySdk").newInstance(payMap, delegate.getContext()).method("doPay", new GiantPayReq());
                } else if ("wxpay".equals(payMap.get("schemename"))) {
                    ReflectUtils.reflect("com.evvenia.gup.payment.wx.WxPaySdk").newInstance(payMap, delegate.getContext()).method("doPay", new GiantPayReq());
                } else if ("wxppay".equals(payMap.get("schemename"))) {
                    ReflectUtils.reflect("com.evvenia.gup.payment.wx.WxPPaySdk").newInstance(payMap, delegate.getContext()).method("doPay", new GiantPayReq());
                } else if ("qpay.app".equals(payMap.get("schemename"))) {
                    ReflectUtils.reflect("com.evvenia.gup.payment.qq.QQPaySdk").newInstance(payMap, delegate.getContext()).method("doPay", new GiantPayReq());
                }
            } catch (Throwable throwable) {
                GiantSDKLog.getInstance().d("GiantSdkPayBase", "handleWebUrl" + throwable.getMessage());
            }


            return true;
        }else if(url.startsWith("pay://exit.mobpay.example")){
            try{
                Map<String, String> orderIdMap = ParseOrderUtils.parseUrl(url);
                String orderId = orderIdMap.get("order_id");
                // The exit URL's order id is stored only when pay info has none, so an earlier id
                // is never overwritten.
                if(!TextUtils.isEmpty(orderId) && TextUtils.isEmpty(IZTLibBase.getInstance().getPayInfo().getOrderId())){
                    IZTLibBase.getInstance().getPayInfo().setOrderId(orderId);
                }
            }catch (Throwable throwable){

            }
            if(url.contains("result=check")){
                PayPlatformSdk.getInstance().callback("等待支付结果确认",60);
            }else if (url.contains("result=success") || url.contains("respCode=0000") || url.contains("hret=0")) {
                PayPlatformSdk.getInstance().callback("支付成功",10);
            } else {
                if(url.trim().equals("pay://exit.mobpay.example") || url.trim().equals("pay://exit.mobpay.example/")){
                    PayPlatformSdk.getInstance().callback("退出支付",50);
                }else{
                    PayPlatformSdk.getInstance().callback("支付失败",20);
                }
            }
            return true;
        }else if (url.startsWith("https://mclient.alipay.com/cashier/mobilepay.htm")) {
            try {
                // Only a Boolean true from the interceptor stops here; otherwise the https test
                // below returns false.
                Object object = ReflectUtils.reflect("com.evvenia.gup.payment.ali.AliPayInterceptor").method("payInterceptorWithUrl", delegate, view, url).get();
                if (object instanceof Boolean) {
                    if ((boolean) object) {
                        return true;
                    }
                }
            } catch (Throwable throwable) {
                GiantSDKLog.getInstance().d("GiantSdkPayBase", "handleWebUrl" + throwable.getMessage());
            }
        }
        // Web links are the only case that returns false.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        // Otherwise allow the OS to handle it
        else if (SchemeUtil.isValidForScheme(delegate.getContext(), url)) {
            try {
                GiantSDKLog.getInstance().d("GiantSdkPayBase", "Router:handleWebUrl-Scheme");
                // Parsed as an intent, limited to browsable targets and stripped of any explicit
                // component, so it resolves only through intent filters; request code -1 means no
                // result comes back.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                delegate.getActivity().startActivityIfNeeded(intent, -1);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }
        // URLs SchemeUtil rejects also return true, the same as handled ones.
        return true;
    }

    /**
     * Assigned only in loadWebPage, to CookieManager.getInstance().
     */
    private CookieManager cookieManager;

    /**
     * 微信支付页加载完成后跳转订单列表，并清除Web中的history
     *
     * @param view
     * @param url
     */
    public void onPageFinished(final WebView view, String url) {
        try {
            if (url.contains("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                Map<String,String> result = ParseOrderUtils.parseUrl(url);
                if (result.containsKey("redirect_url")) {
                    String redirectUrl = URI.create(URLDecoder.decode(result.get("redirect_url"), "UTF-8")).getQuery();
                    Map<String,String> redirectParams = ParseOrderUtils.parseUrl(redirectUrl);
                    view.loadUrl("https://sdk.ball.pay.example/app/paylist?out_trade_no=" + redirectParams.get("out_trade_no"));

                    // 延迟清除Web的history
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (view != null) {
                                    view.clearHistory();
                                }
                            } catch (Throwable e) {
                            }
                        }
                    }, 1000);

                }
            }
        } catch (Throwable e) {
        }
    }

}
