/*
 * Stand-in backend (tests only): stands in for the web pages the SDK opens in WebViews: the account
 * center (user center, real-name, password, mobile binding, forgotten password, SMS, overseas, account
 * removal, third-party redirect, policies), the community and fun-login pages and the help pages, as
 * plain HTML. The account-center pages name the account of the Authentication cookie and offer the
 * page bridge calls (forgetpwJsObject) that belong to them.
 */
package com.quadania.backend;

/**
 * Picks a page title and bridge buttons by testing the request path in a fixed order, so earlier
 * tests win (a user-center path containing "/idcard" gets the real-name page), and only on hosts
 * ending in account-center.example names the Authentication cookie's account or 未登录.
 */
final class WebPages {
    private final StandInServer s;

    WebPages(StandInServer s) {
        this.s = s;
    }

    void handle(Call c) {
        String p = c.path();
        String title;
        String calls = "";
        if (p.contains("/idcard")) {
            title = "实名认证";
            calls = "<p>姓名 <input id=\"name\"></p><p>身份证号 <input id=\"idcard\"></p>"
                    + button("提交", "authCallback()") + button("关闭", "closePage()");
        } else if (p.endsWith("/password-changes")) {
            title = "修改密码";
            calls = button("关闭", "closePage()");
        } else if (p.endsWith("/mobile-bindings")) {
            title = "绑定手机";
            calls = button("关闭", "closePage()");
        } else if (p.endsWith("/destroy")) {
            title = "注销账号";
            calls = button("关闭", "closePage()");
        } else if (p.contains("/forget-password")) {
            title = "找回密码";
            calls = button("关闭", "closePage()");
        } else if (p.contains("/sms-receive")) {
            title = "短信验证";
            calls = button("关闭", "closePage()");
        } else if (p.contains("/third-redirecturi/")) {
            title = "第三方登录";
            calls = button("关闭", "closePage()");
        } else if (p.contains("/user-center/overseas")) {
            title = "账号登录";
            calls = button("关闭", "closePage()");
        } else if (p.matches("/v2/app/user-center/[^/]+/?")) {
            title = "用户中心";
            calls = button("切换账号", "switchAccount()") + button("关闭", "closePage()");
        } else {
            title = p.contains("privacy") ? "隐私政策" : p.contains("license") || p.contains("agreement") ? "用户协议" : "页面";
        }
        Account a = s.passport.byAuth(c.cookie("Authentication"));
        String who = c.host().endsWith("account-center.example")
                ? "<p>" + (a == null ? "未登录" : "当前账号：" + Call.esc(a.viewName) + "（" + a.uid + "）") + "</p>" : "";
        c.html(title, who + "<p>" + Call.esc(c.host() + p) + "</p>" + calls);
    }

    private static String button(String label, String call) {
        return "<p><button onclick=\"window.forgetpwJsObject &amp;&amp; window.forgetpwJsObject." + call + "\">"
                + Call.esc(label) + "</button></p>";
    }
}
