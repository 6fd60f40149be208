/*
 * Holds string constants naming Android app packages and fully qualified class names, so other
 * code can refer to them by field instead of repeating the literals.
 */
package com.quadania.mobileappsdk.utils.constant;

public final class PackageConstants {
    /**
     * These three values are application package identifiers for installed apps, not class names.
     */
    public static final String WEIXIN_PACKAGE = "com.tencent.mm";
    public static final String ALI_PAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String UMPAY_PACKAGE = "com.umspay.nocard.websdk";

    /**
     * From here on each value is a fully qualified class name; the compiler does not check
     * strings, so moving or renaming one of these classes means updating its value here by hand.
     */
    public static final String OVERSEA_PLUGIN = "com.evvenia.gup.mvpmodel.EmailNoUiModel";


    public static final String GIANT_ATHEAN_PLUGIN = "com.quadania.athena.web.AtheanApplication";

    public static final String GIANT_DATA_PLUGIN = "com.quadania.mobileappsdk.datasdk.api.GADCSDKApi";

    public static final String GIANT_ONEKEY_LOGIN_PLUGIN = "com.evvenia.gup.ui.GAOneKeyLoginManager";

    public static final String ACTIVE_PLUGIN = "com.quadania.mobileappsdk.activeplugin.ZTActive";

    public static final String BARRAGE_PLUGIN = "com.quadania.mobileappsdk.barrage.BarrageSDKApi";

    public static final String RECORD_PLUGIN = "com.quadania.mobileappsdk.record.ScreenRecord";

    /**
     * The four push entries that follow sit in subpackages under this entry's package.
     */
    public static final String PLUGIN_PUSH = "com.quadania.mobileappsdk.xgplugin.XGPush";
    public static final String PLUGIN_PUSH_MI = "com.quadania.mobileappsdk.xgplugin.mi.ZTXGXiaoMi";
    public static final String PLUGIN_PUSH_HW = "com.quadania.mobileappsdk.xgplugin.hw.ZTXGHuaWei";
    public static final String PLUGIN_PUSH_MZ = "com.quadania.mobileappsdk.xgplugin.mz.ZTXGMeiZu";
    public static final String PLUGIN_PUSH_FCM = "com.quadania.mobileappsdk.xgplugin.fcm.ZTXGFcm";

    public static final String SHARE_PLUGIN = "com.evvenia.gup.sharesdk.MShareSDK";
    public static final String SHARE_PLUGIN_UI = "com.evvenia.gup.sharesdk.ui.ShareUIDelegate";

    public static final String PLUGIN_GIANT_AD = "com.quadania.mobileappsdk.adplugin.api.GiantAdApi";

    public static final String PLUGIN_GIANT_PAY = "com.evvenia.gup.payment.api.PayPlatformSdk";
}
