/*
 * Three-outcome callback of the set-password request: success with the reply and auth, server
 * failure with status and body, or a thrown error.
 */
package com.evvenia.gup.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * Results of setting the password after an SMS register.
 */
public interface SettingPasswordView extends MvpView {

    void settingPwdSuccess(JSONObject response, String auth);

    void settingPwdFailure(int statusCode, String content);

    void settingPwdError(Throwable t);
}
