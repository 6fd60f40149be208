/*
 * Drives the game's calls on IZTLibBase through a Robolectric game activity and checks what each
 * call leaves behind. It covers the SDK class chosen from config, lifecycle forwarding up to
 * destroy, and the privacy consent dialog on first run. It also covers login, role updates, quit
 * and logout with a pay-only channel SDK, language tags, and callFunction's dispatch to static
 * methods. Results reach the game by what code and are read with result or game.last.
 */
package com.quadania.mobileappsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quadania.example.GameActivity;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.common.ZTUserInfo;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.permission.GANewPrivateDialog;
import com.quadania.pay.sdk.ZTLibPaySdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2 jobs 1-8: the game's calls on IZTLibBase. */
public class SdkCallsTest extends SdkTestBase {

    /** A channel SDK with a public static method, as callFunction reaches them. */
    public static class EchoSdk extends ZTLibPaySdk {
        /**
         * Public and static so callFunction can reach it by name on the SDK's class; it reads only
         * the v key.
         */
        public static String echo(Map<String, String> param) {
            return "echo " + param.get("v");
        }
    }

    /**
     * Counts only privacy dialogs among all the dialogs Robolectric has recorded as shown, so
     * other dialogs do not affect the count.
     */
    private int privacyDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof GANewPrivateDialog ? 1 : 0;
        }
        return n;
    }

    /**
     * Joins the five role keys with |, so one assertion checks them all; a missing key shows as
     * null.
     */
    private static String role(ZTUserInfo u) {
        return u.get("charid") + "|" + u.get("charname") + "|" + u.get("charlevel") + "|" + u.get("zoneId") + "|"
                + u.get("zoneName");
    }

    @Test
    public void newInstanceBuildsConfiguredSdkAndLifecycleEndsWithNoInstance() throws Exception {
        launch();
        Properties config = new Properties();
        config.load(game.getAssets().open("ztsdk_config.properties"));
        // The instance must be of the class named by config.sdk.class in the game's assets file.
        assertEquals(config.getProperty("config.sdk.class"), IZTLibBase.getInstance().getClass().getName());
        // A full background and foreground cycle runs the SDK's lifecycle hooks before the result
        // and intent calls.
        controller.pause().stop().restart().start().resume();
        IZTLibBase.getInstance().onActivityResultQuadaNia(1, Activity.RESULT_OK, new Intent());
        IZTLibBase.getInstance().onNewIntentQuadaNia(new Intent());
        controller.pause().stop().destroy();
        // Destroying the activity clears the instance, and newInstance can then build a fresh one
        // on the same game.
        assertNull(IZTLibBase.getInstance());
        assertTrue(IZTLibBase.newInstance(game));
    }

    @Test
    public void firstRunAsksPrivacyConsentSecondRunDoesNot() throws Exception {
        // Removing the consent key makes this launch count as a first run.
        ZTSharedPrefs.putPair(RuntimeEnvironment.getApplication(), "giant_user_agree_privacy", null);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // Idles the main looper so the dialog posted during startup is shown before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof GANewPrivateDialog && d.isShowing());
        String text = ((TextView) d.findViewById(ResourceUtil.getId(game, "evvenia_base_id_tv_privacy_content")))
                .getText().toString();
        assertTrue(text.contains(ResourceUtil.getStringForResName(game, "evvenia_base_string_privacy_user_policy")));
        assertTrue(text.contains(ResourceUtil.getStringForResName(game, "evvenia_base_string_privacy_policy")));
        // No init result arrives before consent; what 8 comes only after the agree button is
        // clicked.
        assertNull(game.last(8));
        d.findViewById(ResourceUtil.getId(game, "evvenia_base_privacy_agree")).performClick();
        assertEquals(0, result(8).errcode);
        assertTrue(ZTSharedPrefs.getBoolean(game, "giant_user_agree_privacy"));

        // On the second run the stored consent lets launch get what 8 at once. The count stays 1
        // because the shown-dialog list still holds the first run's dialog.
        controller.pause().stop().destroy();
        launch();
        assertEquals(0, game.last(8).errcode);
        assertEquals(1, privacyDialogs());
    }

    @Test
    public void payOnlySdkLoginRolesQuitLogout() throws Exception {
        launch(new ZTLibPaySdk());
        IZTLibBase sdk = IZTLibBase.getInstance();
        // With the pay-only SDK, login succeeds with channel 1 and no accid, and it still stores a
        // last login time.
        sdk.loginQuadaNia("7", "七区", false);
        assertEquals(0, result(1).errcode);
        assertTrue(sdk.isLogined());
        assertFalse(ZTSharedPrefs.getString(game, "last_login_time").isEmpty());
        GiantUserInfo info = sdk.getLoginUserInfo();
        assertEquals(1, info.getChannel());
        assertNull(info.getAccid());

        // u is the one static user info object that all the role calls write into, so each call
        // overwrites the previous call's values.
        ZTUserInfo u = IZTLibBase.getUserInfo();
        sdk.loginOkQuadaNia("r1", "勇者", "10", "7", "七区");
        assertEquals("r1|勇者|10|7|七区", role(u));
        sdk.createRoleQuadaNia("r2", "法师", "1", "8", "八区");
        assertEquals("r2|法师|1|8|八区", role(u));
        // The int overload stores level 12 as the string "12"; the map overload takes the level as
        // a string and also moves the zone to 9.
        sdk.roleLevelUpQuadaNia("r2", "法师", "8", "八区", 12);
        assertEquals("r2|法师|12|8|八区", role(u));
        sdk.roleLevelUpQuadaNia("r2", "法师", "9", "九区", "13", new HashMap<String, Object>());
        assertEquals("r2|法师|13|9|九区", role(u));

        sdk.quitQuadaNia();
        assertEquals(0, result(4).errcode);
        // An accid is stored by hand so that logout's removal of it can be seen.
        u.set("accid", "1-stored");
        sdk.logoutQuadania();
        assertEquals(0, result(7).errcode);
        assertNull(u.get("accid"));
    }

    @Test
    public void setLocalLanguageKeepsKnownTagsOnly() throws Exception {
        launch();
        // A known tag is stored in full, while the configuration's locale takes only its language
        // part, ja.
        IZTLibBase.getInstance().setLocalLanguage("ja-JP");
        assertEquals("ja-JP", ZTSharedPrefs.getString(game, "evvenia_base_Language"));
        assertEquals("ja", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Neither fr-FR nor the empty tag replaces the stored tag.
        IZTLibBase.getInstance().setLocalLanguage("fr-FR");
        IZTLibBase.getInstance().setLocalLanguage("");
        assertEquals("ja-JP", ZTSharedPrefs.getString(game, "evvenia_base_Language"));
    }

    @Test
    public void callFunctionReachesStaticMethodsOfTheSdkClass() throws Exception {
        launch(new EchoSdk());
        Map<String, String> param = Collections.singletonMap("v", "1");
        IZTLibBase sdk = IZTLibBase.getInstance();
        // callFunction returns whether a static method of that name was found and run.
        // CallFuncWithSync returns that method's String result, or an empty string when no method
        // matches.
        assertTrue(sdk.callFunction("echo", param));
        assertEquals("echo 1", sdk.CallFuncWithSync("echo", param));
        assertFalse(sdk.callFunction("noSuchFunction", param));
        assertEquals("", sdk.CallFuncWithSync("noSuchFunction", param));
    }
}
