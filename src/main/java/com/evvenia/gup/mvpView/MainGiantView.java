/*
 * Callbacks of the index screen for its two requests, the phone lookup and guest login, each
 * ending in success, server failure, network error or image verification.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Phone lookup and guest login results of the index screen.
 */
public interface MainGiantView extends MvpView {

    /** exactly one of the two is non-null */
    void onLoginQuerySuccess(JSONObject response, JSONArray responseArray);

    /**
     * Server failure of the lookup, with the status and body; network problems go to
     * onLoginQueryNetError instead.
     */
    void onLoginQueryFailure(int statusCode, String content);

    void onLoginQueryNetError(Throwable t);

    void onLoginQueryVerificationImage(int code, JSONObject response);

    void onGuestSuccess(JSONObject response, String auth);

    void onGuestFailure(int statusCode, String content);

    void onGuestNetError(Throwable t);

    void onGuestVerificationImage(int code, JSONObject response);
}
