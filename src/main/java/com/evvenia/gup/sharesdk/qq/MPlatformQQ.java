/*
 * QQ adapter. doLogin and doShare store the caller's callback, then loginInner or shareInner
 * create a Tencent instance for the configured app id and pass the QQ SDK an IUiListener. A login
 * answer is turned into a JSON string by userInner and reported through sendSuccessMsg; errors and
 * cancels go through sendErrorMsg and sendCancelMsg. Share answers go through
 * marsShareSendMessage, carrying the share type that the listener captured. The tencent field
 * keeps the latest instance so that logout can sign out of it.
 */
package com.evvenia.gup.sharesdk.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ: login through QQ sign-in, share to QQ friends. Configured by the MPlatformQQ tag of
 * mars_share_sdk.xml (MAppID: the game's QQ app id).
 */
public class MPlatformQQ extends MPlatform {

    private static final String LOGTAG = "GiantSDKSocialBase";

    /**
     * Replaced on every login and share; null until the first of them.
     */
    private Tencent tencent;

    @Override
    public int getPlatformId() {
        // The id comes from the platform value held by the base class, not from a constant here.
        return getmPlatformValue().getmId();
    }

    @Override
    public MPlatform getPlatformType() {
        return this;
    }

    @Override
    public String getPlatformName() {
        return "MPlatformQQ";
    }

    @Override
    public String getVersion() {
        return Tencent.SDK_VERSION;
    }

    @Override
    public void doLogin(Activity context, MShareSDKCallback callback) {
        // Stored before the request starts, because the listener may answer at any point after
        // loginInner.
        setMarsCallback(callback);
        // Reported as the actionId of the login result.
        actionType = GAShareType.QQ;
        loginInner(context);
    }

    @Override
    public void loginInner(Activity context) {
        // A new instance on every login, using the MAppID setting; the "all" scope asks for every
        // permission QQ offers.
        tencent = Tencent.createInstance(getMarsPlatform(MARS_APPID), context);
        tencent.login(context, "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // userInner casts this response to JSONObject.
                userInner(response);
            }

            @Override
            public void onError(UiError error) {
                GiantSDKLog.getInstance().i(LOGTAG, "MPlatformQQ:login error " + error.errorCode + " " + error.errorMessage);
                // SHARE_ERROR is the code, and the SDK's message becomes msg.
                sendErrorMsg(SHARE_ERROR, error.errorMessage);
            }

            @Override
            public void onCancel() {
                sendCancelMsg();
            }
        });
    }

    /** The authorization (openid, access_token, expires_in) is the login data the server checks. */
    @Override
    public void userInner(Object object) {
        // optString gives "" and optLong gives 0 for missing keys, so the data always holds all
        // three keys even when the response lacks some.
        JSONObject auth = (JSONObject) object;
        JSONObject data = new JSONObject();
        try {
            data.put("openid", auth.optString("openid"));
            data.put("access_token", auth.optString("access_token"));
            data.put("expires_in", auth.optLong("expires_in"));
        } catch (Exception e) {
            // keys are never null
        }
        sendSuccessMsg(data.toString());
    }

    @Override
    public void doShare(Activity context, GAShareParams params, int actionType, MShareSDKCallback callback) {
        setMarsCallback(callback);
        // The share type is passed along rather than stored, and the anonymous listener captures
        // it as a final value.
        shareInner(context, params, actionType);
    }

    /** The result goes to the game as message 82, with the share type doShare was given. */
    @Override
    public void shareInner(Activity context, GAShareParams params, final int actionType) {
        Bundle bundle = new Bundle();
        // Bundle keys are the names the QQ share call reads; the image path goes to imageLocalUrl
        // and the remote image to imageUrl.
        bundle.putString("title", params.getTitle());
        bundle.putString("summary", params.getText());
        bundle.putString("targetUrl", params.getUrl());
        bundle.putString("imageUrl", params.getImageUrl());
        bundle.putString("imageLocalUrl", params.getImagePath());
        tencent = Tencent.createInstance(getMarsPlatform(MARS_APPID), context);
        tencent.shareToQQ(context, bundle, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Success and cancel send fixed texts, while an error sends the SDK's own message.
                marsShareSendMessage(SHARE_OK, actionType, "分享成功");
            }

            @Override
            public void onError(UiError error) {
                marsShareSendMessage(SHARE_ERROR, actionType, error.errorMessage);
            }

            @Override
            public void onCancel() {
                marsShareSendMessage(SHARE_CANCEL, actionType, "取消");
            }
        });
    }

    @Override
    public void logout() {
        if (tencent != null) {
            // Signs out with the SDK's context, not with the activity that logged in.
            tencent.logout(MShareSDK.getInstance().getContext());
        }
    }

    /** QQ sign-in answers through its listener; no activity result belongs to it. */
    @Override
    public void handleResult(int requestCode, int resultCode, Intent intent) {
    }
}
