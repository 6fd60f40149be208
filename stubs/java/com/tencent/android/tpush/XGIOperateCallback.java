// Stand-in for the Tencent push SDK (com.tencent.android.tpush), which no package registry serves.
// No push server is behind it: see XGPushManager for what it does.
package com.tencent.android.tpush;

/**
 * Result of an operation (registration); called on the main looper.
 */
public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
