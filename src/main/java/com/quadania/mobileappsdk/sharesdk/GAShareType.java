/*
 * Maps a platform's numeric action code to the login type string the server expects; that string
 * is the decimal code itself when it is one of the known constants.
 */
package com.quadania.mobileappsdk.sharesdk;

import com.quadania.mobileappsdk.log.GiantSDKLog;

/**
 * Third-party login types. A platform sets MPlatform.actionType to its login code below before it
 * reports through MShareSDKCallback; the login/bind requests send that code to the server as
 * "type". The codes are the account types the server stores (same as config.login_button_list).
 */
public class GAShareType {
    /**
     * Values are not contiguous; gaps such as 8 and 13 to 16 are not login codes here.
     */
    public static final int WECHAT = 3;
    public static final int QQ = 4;
    public static final int GOOGLE = 5;
    public static final int FACEBOOK = 6;
    public static final int WEIBO = 7;
    public static final int TWITTER = 9;
    public static final int LINE = 10;
    public static final int INSTAGRAM = 11;
    public static final int DOUYIN = 12;
    public static final int WEWORK = 17;
    public static final int TAPTAP = 20;

    /**
     * @param actionId MPlatform.actionType of the platform that answered
     * @return the server's login type, or "" when actionId is no third-party login code
     */
    public static String getTypeByActionId(int actionId) {
        // QQ (4) returns "4", while an unlisted code such as 8 falls to default, logs an error and
        // returns "".
        switch (actionId) {
            case WECHAT:
            case QQ:
            case GOOGLE:
            case FACEBOOK:
            case WEIBO:
            case TWITTER:
            case LINE:
            case INSTAGRAM:
            case DOUYIN:
            case WEWORK:
            case TAPTAP:
                return String.valueOf(actionId);
            default:
                GiantSDKLog.getInstance().e("GAShareType", "GAShareType:getTypeByActionId unknown action id " + actionId);
                return "";
        }
    }
}
