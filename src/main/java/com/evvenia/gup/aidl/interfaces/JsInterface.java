/*
 * Declares the actions a web page host can ask the app to perform: closing the page or reporting
 * it closed, opening a URL in the system browser, authentication, account type, account switching,
 * auth code updates and type binding.
 */
package com.evvenia.gup.aidl.interfaces;

public interface JsInterface {

    /**
     * 关闭页面
     */
    void closePage();

    /**
     * 打开系统浏览器
     *
     * @param url 网页地址
     */
    void openSystemWeb(String url);

    /**
     * 需要进一步认证,打开认证界面
     */
    void authCallback();

    /**
     * @param json 账号类型
     */
    void loginAccountType(String json);

    /**
     * 切换账号
     */
    void switchAccount();

    /**
     * 更新authCode
     *
     * @param json 账号信息
     */
    void changeInfo(String json);

    /**
     * @param json 包含 type 字段
     */
    void bindGupType(String json);

    /**
     * 页面关闭
     */
    void onClosePage();

}
