/*
 * Callbacks of the register screen covering the SMS code request, SMS register or login, and
 * mobile password login.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * SMS code, SMS register/login and mobile password login results.
 */
public interface LoginRegisterView extends MvpView {

    /** SMS code sent */
    void onSuccess(JSONObject response, String auth);

    /**
     * This failure carries no body; the three-argument form passes the reply body, so a lock time
     * can set the resend countdown.
     */
    void onFailure(int statusCode, String content);

    /** failure with the reply body (403 with lock_time) */
    void onFailure(int statusCode, String content, JSONObject body);

    void onNetError(Throwable t);

    /** register or password login result */
    void onRegisterSuccess(JSONObject response, String auth);
}
