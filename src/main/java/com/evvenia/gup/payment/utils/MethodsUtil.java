/*
 * Builds the query strings of the pay pages. getPayUrl turns the first map of the intent's
 * payCoreList into a sorted, URL-encoded query and may add page_type from the pay recommendation.
 * The oversea and ZTHT URLs append a cashier query, built from the stored order, the user token
 * and the language, to the order server base. All values pass through one UTF-8 encoder.
 */
package com.evvenia.gup.payment.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.utils.StringUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付页面地址
 */
public class MethodsUtil {

    /**
     * Query of the cashier page, to be appended to ConstantsUtil.PAY_PAGE_URL: the first map of
     * the "payCoreList" extra (DefaultPayStrategy), keys sorted, values URL-encoded, plus the
     * page_type of the pay recommendation when there is one. "" without a list.
     */
    @SuppressWarnings("unchecked")
    public static String getPayUrl(Context context, Intent intent) {
        List<Map<String, String>> payList = (List<Map<String, String>>) intent.getSerializableExtra("payCoreList");
        // Without a list the caller gets "" rather than a bare "?".
        if (payList == null || payList.isEmpty()) {
            return "";
        }
        // Copying into a TreeMap sorts the keys, so the query comes out the same whatever order
        // the map had; only the first map of the list is used.
        StringBuilder sb = new StringBuilder(toQuery(new TreeMap<String, String>(payList.get(0))));
        String dcversion = PayPlatformSdk.getInstance().getDcversion();
        if (!TextUtils.isEmpty(dcversion)) {
            try {
                // dcversion is parsed as JSON; an unparsable value is swallowed by the catch
                // below, and the query then simply lacks page_type.
                String pageType = new JSONObject(dcversion).optString("page_type");
                if (!TextUtils.isEmpty(pageType)) {
                    sb.append("&page_type=").append(encode(pageType));
                }
            } catch (Throwable e) {
            }
        }
        // Example: the map {b=2, a=x y} with page_type p gives "?a=x+y&b=2&page_type=p".
        return "?" + sb;
    }

    /**
     * 海外收银台(config.payment.method "2")
     */
    public static String getOverseaPayUrl(Context context) {
        // context is used only to read the language preference.
        return ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/oversea/cashier?" + cashierQuery(context);
    }

    /**
     * ZTHT收银台(config.payment.method "3")
     */
    public static String getZTHTPayUrl() {
        return ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/ztht/cashier?" + cashierQuery(IZTLibBase.getInstance().getContext());
    }

    /**
     * The order from IZTLibBase.getPayInfo() (after covertPayParams), the user's token and the
     * language, keys sorted.
     */
    private static String cashierQuery(Context context) {
        ZTPayInfo payInfo = IZTLibBase.getPayInfo();
        Map<String, String> params = new TreeMap<String, String>();
        params.put("game_id", payInfo.getGameId());
        params.put("channel_id", payInfo.getChannelId());
        params.put("adapter", payInfo.getAdapter());
        params.put("openid", payInfo.getOpenid());
        params.put("zone_id", payInfo.getZoneId());
        params.put("server_name", payInfo.getServerName());
        params.put("character", payInfo.getCharName());
        params.put("product_id", payInfo.getProductId());
        params.put("product_name", payInfo.getProductName());
        // The amount is divided by 100 as a float, so 650 becomes "6.5" and 600 becomes "6.0".
        params.put("amount", String.valueOf(payInfo.getAmount() / 100f));
        params.put("currency", payInfo.getCurrency());
        params.put("extra", payInfo.getExtra());
        params.put("order_type", payInfo.getOrderType());
        params.put("token", IZTLibBase.getUserInfo().get("token"));
        String lang = ZTSharedPrefs.getString(context, "evvenia_base_Language");
        // An empty stored language falls back to EVVENIA_LANGUAGE_ZH.
        params.put("lang", TextUtils.isEmpty(lang) ? ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH : lang);
        return toQuery(params);
    }

    private static String toQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Each value passes through StringUtils.getUnNullString before encoding, because
            // URLEncoder.encode throws on null.
            sb.append(entry.getKey()).append('=').append(encode(StringUtils.getUnNullString(entry.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this branch is not expected to run; it
            // is rethrown unchecked so callers need no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
