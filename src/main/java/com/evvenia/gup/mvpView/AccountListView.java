/*
 * Callbacks a presenter calls on the account list screen for the four outcomes of a guest login:
 * success, server failure, network error and image verification.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * Guest login results for the account list screen.
 */
public interface AccountListView extends MvpView {

    void onGuestSuccess(JSONObject response, String auth);

    void onGuestFailure(int statusCode, String content);

    void onGuestNetError(Throwable t);

    void onGuestVerificationImage(int code, JSONObject response);
}
