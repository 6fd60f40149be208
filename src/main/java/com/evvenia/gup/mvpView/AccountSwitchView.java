/*
 * Callbacks of the account switch screen: auto-login with a stored auth code, and guest login,
 * each ending in success, failure, network error or image verification.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * Auto-login (stored auth code) and guest login results.
 */
public interface AccountSwitchView extends MvpView {

    void onAuthLoginSuccess(JSONObject response, String auth);

    /**
     * This is the failure without the server's extra object; the three-argument overload carries
     * that object.
     */
    void onAuthLoginFailure(int statusCode, String content);

    /** failure carrying the server's "extra" object (401) */
    void onAuthLoginFailure(int statusCode, String content, JSONObject extra);

    void onGuestSuccess(JSONObject response, String auth);

    void onGuestFailure(int statusCode, String content);

    void onGuestNetError(Throwable t);

    void onGuestVerificationImage(int code, JSONObject response);
}
