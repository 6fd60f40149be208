/*
 * Runs the account conversion of QuadaNiaFactory.getInstance(4) the way a channel SDK starts it.
 * Each test checks where the server's reply ends up: the listener, the stored ZTUserInfo, the
 * game's what-1 result or a ConfirmDialog. Each test first launches ZTLibPaySdk. convert then
 * hands over the player's uid and token and waits until the listener has heard something or a
 * ConfirmDialog is the newest dialog. heard collects one entry per listener call, and loading
 * finds the LoadingDialog the conversion opened, so every path can assert that it was closed
 * again.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadania.backend.Account;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTUserInfo;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;
import com.quadania.mobileappsdk.sdk.view.LoadingDialog;
import com.quadania.pay.sdk.ZTLibPaySdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 3 job 4: QuadaNia4.convertAccount (the channel login) against the stand-in's channel service. */
public class ChannelLoginTest extends SdkTestBase {
    /**
     * Entries in arrival order; tests compare its toString, for example "[ok 1-<uid>]" or "[code
     * 1001]".
     */
    private final List<String> heard = new ArrayList<String>();

    /**
     * Turns each of the three outcomes into one heard entry: the converted SDK's openid, the
     * server's code, or a bare failure.
     */
    private final ZTConvertSimple listener = new ZTConvertSimple() {
        @Override
        public void onSuccess(ZTSDK sdk, IZTLibBase base) {
            heard.add("ok " + sdk.openid);
        }

        @Override
        public void onSuccess(int code, IZTLibBase base) {
            heard.add("code " + code);
        }

        @Override
        public void onFailure(Throwable t, String msg, IZTLibBase base) {
            heard.add("failure");
        }
    };

    /** The channel login as a channel SDK starts it: the passport uid and token of the player. */
    private void convert(Account a, String token) throws Exception {
        // The conversion reads the player from the openid and token keys of this map.
        HashMap<String, Object> extra = new HashMap<String, Object>();
        extra.put("openid", a.uid);
        extra.put("token", token);
        QuadaNiaFactory.getInstance(4).convertAccount(game, IZTLibBase.getInstance(), extra,
                new HashMap<String, Boolean>(), listener);
        // The loading dialog is already showing when convertAccount returns, before any reply is
        // handled.
        assertTrue(loading().isShowing());
        // The 412 path calls no listener method and only shows a ConfirmDialog, so waiting on
        // heard alone would never end there.
        waitFor(() -> !heard.isEmpty() || ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    /** The loading dialog shown last. */
    private static Dialog loading() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            last = d instanceof LoadingDialog ? d : last;
        }
        return last;
    }

    /**
     * Gathers a view tree's text depth first, with a newline after each child; a view that is
     * neither a TextView nor a ViewGroup gives an empty string.
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void code0StoresLoginAndReportsWhat1() throws Exception {
        launch(new ZTLibPaySdk());
        Account a = server.addAccount("player4", "pw4");
        a.tokens.add("passport-token-4");
        convert(a, "passport-token-4");
        JSONObject j = game.last(1).json;
        ZTUserInfo user = IZTLibBase.getUserInfo();
        // The openid the listener gets is the uid prefixed with "1-", and the same value is stored
        // as accid.
        assertEquals("[ok 1-" + a.uid + "]", heard.toString());
        assertEquals("1-" + a.uid, user.get("accid"));
        // The game's what-1 result carries exactly the accid, token, sign and entity that were
        // stored in the user info.
        assertEquals(user.get("accid"), j.getString("accid"));
        assertEquals(user.get("token"), j.getString("token"));
        assertEquals(user.get("sign"), j.getString("sign"));
        assertEquals("player4", new JSONObject(user.get("entity")).getString("account"));
        assertEquals(user.get("entity"), j.getJSONObject("entity").toString());
        assertFalse(loading().isShowing());

        // a token the passport never gave: the server's code goes to the caller, no login
        heard.clear();
        // accid is cleared first, so the null check below shows that the forged token stored
        // nothing.
        IZTLibBase.getUserInfo().set("accid", null);
        convert(a, "forged");
        // A token the server rejects sends code 1001 to onSuccess(int, ...) rather than to
        // onFailure.
        assertEquals("[code 1001]", heard.toString());
        assertNull(user.get("accid"));
    }

    @Test
    public void unsupported412ShowsServerDetail() throws Exception {
        launch(new ZTLibPaySdk());
        // A minimum version above the client's makes the channel service answer 412. The dialog
        // then shows the server's detail text followed by "(412)", and no listener method runs.
        server.setMinSdkVersion("9.0");
        convert(server.addAccount("player5", "pw5"), "t");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(text(d.getWindow().getDecorView()).contains("当前SDK版本过低，请更新游戏后再登录(412)"));
        assertFalse(loading().isShowing());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void replyThatIsNoJsonTellsCaller() throws Exception {
        launch(new ZTLibPaySdk());
        String url = ZTConsts.Config.CONFIG_V4_LOGIN_URL;
        // The URL is static and shared, so the finally block restores it; otherwise later tests
        // would post to the wrong path.
        ZTConsts.Config.CONFIG_V4_LOGIN_URL = url + "/page"; // the channel host answers an HTML page there
        try {
            convert(server.addAccount("player7", "pw7"), "t");
        } finally {
            ZTConsts.Config.CONFIG_V4_LOGIN_URL = url;
        }
        // A reply that is not JSON reaches onFailure, and the loading dialog is still closed.
        assertEquals("[failure]", heard.toString());
        assertFalse(loading().isShowing());
    }

    @Test
    public void networkFailureEndsLoadingAndTellsCaller() throws Exception {
        launch(new ZTLibPaySdk());
        Account a = server.addAccount("player6", "pw6");
        // With the server stopped the request fails at the network level; the listener still hears
        // failure and loading closes.
        server.stop();
        convert(a, "t");
        assertEquals("[failure]", heard.toString());
        assertFalse(loading().isShowing());
    }
}
