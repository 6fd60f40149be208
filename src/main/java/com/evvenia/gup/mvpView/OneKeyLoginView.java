/*
 * Callbacks of the one-key phone login screen: success with the reply and an auth string, server
 * failure, network error or image verification.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * One-key phone login results.
 */
public interface OneKeyLoginView extends MvpView {

    void onSuccess(JSONObject response, String auth);

    void onFailure(int statusCode, String content);

    void onNetError(Throwable t);

    void onVerificationImage(int code, JSONObject response);
}
