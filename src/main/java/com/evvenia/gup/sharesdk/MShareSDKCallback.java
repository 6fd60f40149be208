/*
 * Callback through which a platform reports the outcome of an action as success, error or cancel,
 * each tagged with the action id.
 */
package com.evvenia.gup.sharesdk;

/**
 * Result of a share platform action (authorization for login/bind, or a share).
 * actionId is MPlatform.actionType.
 */
public interface MShareSDKCallback {

    /**
     * @param data the platform's authorization result, sent to the server as login_data
     */
    void onSuccess(int actionId, String data);

    void onError(int actionId, String msg);

    void onCancel(int actionId, String msg);
}
