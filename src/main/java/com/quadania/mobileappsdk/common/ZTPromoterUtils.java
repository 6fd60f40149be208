/*
 * Reads one application meta-data value through ManifestMetaData and caches it in a static
 * volatile field. init does the read, and getPromoterId only returns the cache, so getPromoterId
 * gives "" until init has run with an application context.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.quadania.mobileappsdk.utils.Utils;

/**
 * The promoter id packaged with the APK, as the application meta-data "EVVENIA_PROMOTER_ID". Read
 * once and cached; "" when the APK carries none. Never throws.
 */
public class ZTPromoterUtils {

    public static final String META_PROMOTER_ID = "EVVENIA_PROMOTER_ID";

    private static final ZTPromoterUtils INSTANCE = new ZTPromoterUtils();

    private static volatile String sPromoterId;

    private ZTPromoterUtils() {
    }

    /**
     * The instance holds no state; init and getPromoterId are static and can be called without it.
     */
    public static ZTPromoterUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the id on the first call that has an application context; later calls do nothing.
     */
    public static void init() {
        // null means not read yet and "" means read and absent, so an APK without the value is not
        // looked up again.
        if (sPromoterId != null) {
            return;
        }
        try {
            Context ctx = Utils.getApp();
            if (ctx == null) {
                // Without an application the cache stays null, so the next call tries again.
                return;
            }
            String id = ManifestMetaData.getMetadata(ctx, META_PROMOTER_ID);
            sPromoterId = TextUtils.isEmpty(id) ? "" : id.trim();
        } catch (Throwable ignored) {
        }
    }

    public static String getPromoterId() {
        String id = sPromoterId;
        return id == null ? "" : id;
    }
}
