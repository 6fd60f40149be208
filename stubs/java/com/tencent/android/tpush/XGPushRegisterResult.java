// Stand-in for the Tencent push SDK (com.tencent.android.tpush), which no package registry serves.
// No push server is behind it: see XGPushManager for what it does.
package com.tencent.android.tpush;

/**
 * Registration result handed to XGPushBaseReceiver.onRegisterResult.
 */
public class XGPushRegisterResult {

    private final String token;

    public XGPushRegisterResult(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
