// Stand-in for the Tencent push SDK (com.tencent.android.tpush), which no package registry serves.
// No push server is behind it: see XGPushManager for what it does.
package com.tencent.android.tpush;

import android.content.Context;

/**
 * Settings of the push SDK. No vendor channel (Xiaomi, Huawei, ...) is linked in, so there is no
 * other-push token.
 */
public class XGPushConfig {

    private static volatile boolean debug;
    private static volatile boolean otherPush;

    public static void enableDebug(Context context, boolean enable) {
        // This only stores the flag, whereas the Tencent SDK switches its debug logging with it.
        debug = enable;
    }

    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }

    /**
     * Token of the vendor channel; null, since no vendor channel is present.
     */
    public static String getOtherPushToken(Context context) {
        return null;
    }
}
