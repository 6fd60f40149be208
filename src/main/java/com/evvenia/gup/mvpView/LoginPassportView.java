/*
 * Callbacks of the passport login screen in two parallel sets, account/password login and guest
 * login, each reporting success, server failure, network error or image verification.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * Account/password login and guest login results.
 */
public interface LoginPassportView extends MvpView {

    void onSuccess(JSONObject response, String auth);

    void onFailure(int statusCode, String content);

    void onNetError(Throwable t);

    void onVerificationImage(int code, JSONObject response);

    void onGuestSuccess(JSONObject response, String auth);

    void onGuestFailure(int statusCode, String content);

    void onGuestNetError(Throwable t);

    void onGuestVerificationImage(int code, JSONObject response);
}
