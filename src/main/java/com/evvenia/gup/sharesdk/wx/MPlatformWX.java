/*
 * WeChat adapter. Login and share both begin with openApi, which creates an IWXAPI for the
 * configured app id and checks that WeChat is installed; the request is then sent and the method
 * returns. The answer arrives later: the entry activity calls handleResult, the SDK calls onResp,
 * and onResp routes login replies to userInner and share replies to marsShareSendMessage. Because
 * the reply comes through a separate call, the api and shareType fields keep state from the
 * request until the reply.
 */
package com.evvenia.gup.sharesdk.wx;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat: login (SendAuth) and share to a chat (SendMessageToWX) through the WeChat app. Configured
 * by the MPlatformWX tag of mars_share_sdk.xml (MAppID: the game's WeChat app id). WeChat answers
 * at <package>.wxapi.WXEntryActivity, which hands the reply to handleResult.
 */
public class MPlatformWX extends MPlatform implements IWXAPIEventHandler {

    private static final String LOGTAG = "GiantSDKSocialBase";

    /**
     * Replaced by every openApi; handleResult ignores replies while it is still null.
     */
    private IWXAPI api;

    /** The share type MShareSDK.doShare was given, reported back with the result (message 82). */
    private int shareType;

    @Override
    public int getPlatformId() {
        return getmPlatformValue().getmId();
    }

    @Override
    public MPlatform getPlatformType() {
        return this;
    }

    @Override
    public String getPlatformName() {
        return "MPlatformWX";
    }

    @Override
    public String getVersion() {
        return Build.SDK_VERSION_NAME;
    }

    @Override
    public void doLogin(Activity context, MShareSDKCallback callback) {
        setMarsCallback(callback);
        // Reported as the actionId of the login result.
        actionType = GAShareType.WECHAT;
        loginInner(context);
    }

    @Override
    public void loginInner(Activity context) {
        // Fails at once when WeChat is missing, since no reply would ever come.
        if (!openApi(context)) {
            sendErrorMsg(SHARE_ERROR, "未安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for a code that also grants access to the user's profile.
        req.scope = "snsapi_userinfo";
        // false means the request never reached WeChat; otherwise the result arrives only through
        // onResp.
        if (!api.sendReq(req)) {
            sendErrorMsg(SHARE_ERROR, "微信授权请求发送失败");
        }
    }

    /** The authorization code (and the openid WeChat adds) is the login data the server exchanges. */
    @Override
    public void userInner(Object object) {
        // Only onResp calls this, and only for COMMAND_SENDAUTH, so the cast matches.
        SendAuth.Resp resp = (SendAuth.Resp) object;
        JSONObject data = new JSONObject();
        try {
            // JSONObject.put leaves out null values
            data.put("code", resp.code);
            data.put("openid", resp.openId);
            data.put("state", resp.state);
            data.put("lang", resp.lang);
            data.put("country", resp.country);
        } catch (Exception e) {
            // keys are never null
        }
        sendSuccessMsg(data.toString());
    }

    @Override
    public void doShare(Activity context, GAShareParams params, int actionType, MShareSDKCallback callback) {
        setMarsCallback(callback);
        // Kept for onResp; a second share before the first reply overwrites it, so both replies
        // report the newer type.
        shareType = actionType;
        shareInner(context, params, actionType);
    }

    /** Image (local path), video (by URL), web page or text, to a chat; the result comes with the reply. */
    @Override
    public void shareInner(Activity context, GAShareParams params, int actionType) {
        // Early failures report with the parameter and replies with the field; through doShare the
        // two hold the same value.
        if (!openApi(context)) {
            marsShareSendMessage(SHARE_ERROR, actionType, "未安装微信");
            return;
        }
        WXMediaMessage message = new WXMediaMessage();
        // Priority is image path, then video URL, then web URL, then text; params carrying both an
        // image path and a URL share only the image.
        if (!TextUtils.isEmpty(params.getImagePath())) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(params.getImagePath());
            message.mediaObject = image;
        } else if (!TextUtils.isEmpty(params.getVideoUrl())) {
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = params.getVideoUrl();
            message.mediaObject = video;
        } else if (!TextUtils.isEmpty(params.getUrl())) {
            message.mediaObject = new WXWebpageObject(params.getUrl());
        } else {
            message.mediaObject = new WXTextObject(params.getText());
        }
        message.title = params.getTitle();
        message.description = params.getText();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A per-request tag; millisecond time keeps it distinct between requests made in different
        // milliseconds.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession targets a chat, not Moments or Favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            marsShareSendMessage(SHARE_ERROR, actionType, "微信分享请求发送失败");
        }
    }

    /** WeChat keeps no session in the game: nothing to sign out of. */
    @Override
    public void logout() {
    }

    /** WeChat's reply, handed on by the entry activity. */
    @Override
    public void handleResult(int requestCode, int resultCode, Intent intent) {
        if (api != null && intent != null) {
            // handleIntent parses the reply and calls onReq or onResp on this object.
            api.handleIntent(intent, this);
        }
    }

    /**
     * Requests sent from WeChat to the game are not handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        GiantSDKLog.getInstance().i(LOGTAG, "MPlatformWX:onResp type " + resp.getType() + ", errCode " + resp.errCode);
        // Replies of other command types are only logged.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                userInner(resp);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                sendCancelMsg();
            } else {
                // When errStr is empty, the error falls back to a fixed text with the code
                // appended: errCode -4 gives that text followed by "（-4）".
                sendErrorMsg(SHARE_ERROR, TextUtils.isEmpty(resp.errStr) ? "微信授权失败（" + resp.errCode + "）" : resp.errStr);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // shareType is the one from the latest doShare.
                marsShareSendMessage(SHARE_OK, shareType, "分享成功");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                marsShareSendMessage(SHARE_CANCEL, shareType, "取消");
            } else {
                marsShareSendMessage(SHARE_ERROR, shareType, TextUtils.isEmpty(resp.errStr) ? "分享失败（" + resp.errCode + "）" : resp.errStr);
            }
        }
    }

    /** The WeChat API for the configured app id; false when WeChat is not installed. */
    private boolean openApi(Activity context) {
        String appId = getMarsPlatform(MARS_APPID);
        // A fresh api on every call; true turns on the SDK's signature check.
        api = WXAPIFactory.createWXAPI(context, appId, true);
        if (!api.isWXAppInstalled()) {
            return false;
        }
        // Registration happens only when WeChat is installed.
        api.registerApp(appId);
        return true;
    }
}
