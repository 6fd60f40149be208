/*
 * Stand-in backend (tests only): an account of the stand-in passport server, kept in memory.
 */
package com.quadania.backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Account {
    public final String uid;
    /** 0 guest, 1 account/password or mail, 2 mobile, 3.. third-party platforms (as the SDK's AccountBean). */
    public int type;
    public String account;
    public String viewName;
    public String mobile = "";
    public String nationcode = "86";
    public String mail = "";
    /** null until a password is set (E11) or given (StandInServer.addAccount). */
    public String password;
    /** The change_mobile_key handed out by the last mobile-register (E5); E11 needs it. */
    public String stk;
    /** The guest's device, for guests made from a device_udid. */
    public String deviceUdid = "";
    /** Third-party identities "type|platform openid" bound to this account. */
    public final Set<String> identities = new LinkedHashSet<String>();
    /** Auth codes handed out (Set-Authentication) and still valid. */
    public final List<String> authCodes = new ArrayList<String>();
    /** Passport tokens handed out ("token" of the account replies). */
    public final List<String> tokens = new ArrayList<String>();

    Account(String uid, int type, String account) {
        this.uid = uid;
        this.type = type;
        this.account = account;
        this.viewName = account;
    }

    /** The "account" object of the passport replies. */
    Map<String, Object> json(boolean withStk) {
        return Json.obj("uid", uid, "view_name", viewName, "type", type, "mobile", mobile, "account", account,
                "nationcode", nationcode, "stk", withStk ? stk : null);
    }

    @Override
    public String toString() {
        return "Account" + json(true);
    }
}
