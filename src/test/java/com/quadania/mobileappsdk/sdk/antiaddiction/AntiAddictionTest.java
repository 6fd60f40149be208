/*
 * Exercises GAAntiAddictionApi and its dialogs through login, pay and direct gotoAntiAddictionView
 * calls, using the real-name and heartbeat replies the test server is told to give for one openid.
 * freshState runs before each test: it resets the api's process-wide static state (instance,
 * isShowing, intval, duration) and registers player01, whose openid keys every server setting.
 * Timed behaviour is tested by moving Robolectric's main-looper clock with advanceMinutes, then
 * waiting in beats until the heartbeat requests are answered and their replies handled. shown,
 * view, text and type find and drive dialog widgets by resource name through ResourceUtil.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quadania.backend.Recorded;
import com.quadania.backend.StandInServer;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Anti-addiction and real-name: the replies' rejects, the heartbeat, the dialogs and the id-card submit. */
public class AntiAddictionTest extends SdkTestBase {
    /**
     * The id-card check accepts this number; realNameDialogBindsIdCard first types one that
     * differs only in the last digit and gets a format error.
     */
    private static final String ID_CARD = "110105199003072813";
    /**
     * Set in freshState from player01's uid. Every setRealname and setHeartbeat call and the
     * server lookups use this value, so they act on the account that login signs in.
     */
    private String openid;

    @Before
    public void freshState() throws Exception {
        // the api is a process-wide singleton holding the previous test's dialogs
        Field f = GAAntiAddictionApi.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        GAAntiAddictionApi.isShowing = false;
        // intval holds the heartbeat interval; the logout and switch tests show it drops to 0 once
        // the heartbeat stops.
        GAAntiAddictionApi.intval = 0;
        GAAntiAddictionApi.duration = 0;
        openid = StandInServer.openidFor(server.addAccount("player01", "secret123").uid);
    }

    @Test
    public void loginAndPayRepliesShowTheirDialog() throws Exception {
        launch();
        login();
        // No real-name restriction is set yet, so neither login nor pay shows a dialog.
        assertNull(shown());
        pay();
        assertEquals(0, result(19).errcode);
        assertNull(shown());

        // Code 8 blocks the pay with what 3, errcode 5, and shows the force dialog.
        server.setRealname(openid, 8, 0, 0);
        pay();
        assertEquals(5, result(3).errcode);
        GaBaseDialog force = shown();
        assertTrue(force instanceof GAAntiAddictionForceDialog);
        view(force, "evvenia_base_id_antiaddiction_btn_switch").performClick();

        // Arguments as used here: the reject code, a minute count shown in the notice, and the
        // heartbeat interval in minutes.
        server.setRealname(openid, 1, 30, 0);
        login();
        GaBaseDialog notice = shown();
        assertTrue(notice instanceof GAAntiAddictionDialog);
        // The 30 from the reply appears as "30分钟" in the prompt text.
        assertTrue(text(notice, "evvenia_base_id_antiaddiction_tv_prompt").contains("30分钟"));
    }

    @Test
    public void heartbeatEveryIntvalShowsRejectAndStops() throws Exception {
        launch();
        // A heartbeat interval of 5 minutes: there is no beat after 4 minutes and one after 5,
        // carrying the openid and timespan "5".
        server.setRealname(openid, 0, 0, 5);
        login();
        assertNull(shown());
        advanceMinutes(4);
        assertEquals(0, beats(0).size());
        advanceMinutes(1);
        Recorded beat = beats(1).get(0);
        assertEquals(openid, beat.param("openid"));
        assertEquals("5", beat.param("timespan"));
        assertTrue(beat.response, beat.response.contains("\"code\":0"));

        // A heartbeat reply with code 0 and 6 shows the notice dialog after the second beat.
        server.setHeartbeat(openid, 0, 6);
        advanceMinutes(5);
        beats(2);
        assertTrue(shown() instanceof GAAntiAddictionDialog);

        // A reply with code 1 stops the heartbeat: the third beat is still sent, but 20 more
        // minutes add none.
        server.setHeartbeat(openid, 1, 0);
        advanceMinutes(5);
        beats(3);
        advanceMinutes(20);
        assertEquals(3, beats(3).size());
    }

    @Test
    public void logoutAndSwitchStopHeartbeat() throws Exception {
        launch();
        server.setRealname(openid, 0, 0, 1);
        login();
        advanceMinutes(1);
        beats(1);
        // Logging out zeroes intval, and no further beat is sent in the next 3 minutes.
        IZTLibBase.getInstance().logoutQuadania();
        assertEquals(0, GAAntiAddictionApi.intval);
        advanceMinutes(3);
        assertEquals(1, beats(1).size());

        login();
        advanceMinutes(1);
        beats(2);
        // Switching account stops the heartbeat the same way logout does.
        IZTLibBase.getInstance().switchAccountQuadaNia();
        assertEquals(0, GAAntiAddictionApi.intval);
        advanceMinutes(3);
        assertEquals(2, beats(2).size());
    }

    @Test
    public void gotoAntiAddictionViewShowsDialogOfType() throws Exception {
        launch();
        GAAntiAddictionApi api = GAAntiAddictionApi.getInstance();
        // Type 5 shows a notice without the real-name button.
        api.gotoAntiAddictionView(game, 5);
        GaBaseDialog notice = shown();
        assertTrue(notice instanceof GAAntiAddictionDialog);
        assertEquals(View.GONE, view(notice, "evvenia_base_id_antiaddiction_btn_realname").getVisibility());
        api.gotoAntiAddictionView(game, 2);
        // Type 2 while a notice is showing keeps the same dialog instead of opening a new one.
        assertTrue(shown() == notice);
        // Type 0 closes whatever is showing and clears isShowing.
        api.gotoAntiAddictionView(game, 0);
        assertNull(shown());
        assertFalse(GAAntiAddictionApi.isShowing);

        // Type 14's notice has a real-name button that opens a GARealNameDialog with a close image
        // and a single button row.
        api.gotoAntiAddictionView(game, 14);
        view(shown(), "evvenia_base_id_antiaddiction_btn_realname").performClick();
        GaBaseDialog closable = shown();
        assertTrue(closable instanceof GARealNameDialog);
        assertEquals(View.VISIBLE, view(closable, "evvenia_base_id_antiaddiction_lin_btn_single").getVisibility());
        view(closable, "evvenia_base_id_antiaddiction_img_close").performClick();
        assertNull(shown());

        // Type 2 with nothing showing opens a GARealNameDialog that cannot be closed by the image,
        // only through its button row; type 0 then dismisses it.
        api.gotoAntiAddictionView(game, 2);
        GaBaseDialog realName = shown();
        assertEquals(View.GONE, view(realName, "evvenia_base_id_antiaddiction_img_close").getVisibility());
        assertEquals(View.VISIBLE, view(realName, "evvenia_base_id_antiaddiction_lin_btn").getVisibility());
        api.gotoAntiAddictionView(game, 0);
        assertFalse(realName.isShowing());

        // Type 9 shows nothing and leaves isShowing false.
        api.gotoAntiAddictionView(game, 9);
        assertNull(shown());
        assertFalse(GAAntiAddictionApi.isShowing);
    }

    @Test
    public void forceDialogButtonClosesOrQuitsByType() throws Exception {
        launch();
        GAAntiAddictionApi api = GAAntiAddictionApi.getInstance();
        // Type 18 shows the ga layout; its switch button only closes the dialog, clearing auto
        // login and leaving the activity and process alive.
        api.gotoAntiAddictionView(game, 18);
        GaBaseDialog force = shown();
        assertEquals(View.VISIBLE, view(force, "evvenia_base_id_antiaddiction_rl_ga").getVisibility());
        view(force, "evvenia_base_id_antiaddiction_btn_switch").performClick();
        assertNull(shown());
        assertFalse(ZTSharedPrefs.getBoolean(game, "ga_is_auto_login"));
        assertFalse(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Type 12 shows the channel layout; its switch button sets auto login, finishes the game
        // activity and kills the process.
        api.gotoAntiAddictionView(game, 12);
        force = shown();
        assertEquals(View.VISIBLE, view(force, "evvenia_base_id_antiaddiction_rl_channel").getVisibility());
        assertEquals(View.GONE, view(force, "evvenia_base_id_antiaddiction_rl_ga").getVisibility());
        view(force, "evvenia_base_id_antiaddiction_btn_switch").performClick();
        assertTrue(ZTSharedPrefs.getBoolean(game, "ga_is_auto_login"));
        assertTrue(game.isFinishing());
        // Robolectric records the kill instead of ending the JVM
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void realNameDialogBindsIdCard() throws Exception {
        launch();
        server.setRealname(openid, 2, 0, 0);
        login();
        final GaBaseDialog dialog = shown();
        assertTrue(dialog instanceof GARealNameDialog);

        // Pressing next with empty fields only raises the name hint toast; idle runs the
        // main-looper work so the toast is recorded.
        view(dialog, "evvenia_base_id_antiaddiction_btn_next").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(game.getString(ResourceUtil.getStringId(game, "evvenia_base_string_antiaddiction_hint_name")),
                ShadowToast.getTextOfLatestToast());

        type(dialog, "evvenia_base_id_realname_et_name", "张三");
        type(dialog, "evvenia_base_id_realname_et_id", "110105199003072812");
        type(dialog, "evvenia_base_id_realname_et_contact", "13800138000");
        assertEquals("张三", text(dialog, "evvenia_base_id_realname_et_name"));
        view(dialog, "evvenia_base_id_antiaddiction_btn_next").performClick();
        // The wait ends on the toast alone. The checks after it show that no what-34 result was
        // sent, the dialog stayed open and the server stored no id card.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String t = ShadowToast.getTextOfLatestToast();
                return t != null && t.startsWith("身份证号码格式错误");
            }
        });
        assertEquals(0, count(34));
        assertTrue(dialog.isShowing());
        assertNull(server.idCardOf(openid));

        type(dialog, "evvenia_base_id_realname_et_id", ID_CARD);
        view(dialog, "evvenia_base_id_antiaddiction_btn_next").performClick();
        // A valid number binds the id card: the game gets what 34 with the openid as accid, the
        // dialog closes and the server stores the number.
        assertEquals(0, result(34).errcode);
        assertEquals(openid, game.last(34).json.getString("accid"));
        assertFalse(dialog.isShowing());
        assertFalse(GAAntiAddictionApi.isShowing);
        assertEquals(ID_CARD, server.idCardOf(openid));
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("实名认证成功"));
    }

    @Test
    public void rejectTwelveUsesChannelRealNameAuth() throws Exception {
        launch();
        // Real-name auth is on by default, so the query below must report nothing new.
        assertTrue(IZTLibBase.getInstance().isHasRealNameAuth());
        // the push registration may still report (what 81) meanwhile: the query itself gives nothing
        long results = game.results.stream().filter(r -> r.what != 81).count();
        IZTLibBase.getInstance().antiAddictionQueryQuadaNia();
        idleFor(100);
        assertEquals(results, game.results.stream().filter(r -> r.what != 81).count());

        // Code 12 while channel auth is on shows no dialog and starts no heartbeat (intval stays 0
        // despite interval 3). Instead the channel's web view opens with type idcard-auth.
        server.setRealname(openid, 12, 0, 3);
        login();
        assertNull(shown());
        assertEquals(0, GAAntiAddictionApi.intval);
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals("com.evvenia.gup.ui.GiantWebViewActivity", web.getComponent().getClassName());
        assertEquals("idcard-auth", web.getStringExtra("web_functiontype"));
    }

    @Test
    public void rejectFourteenWithRealNameClosedShowsNotice() throws Exception {
        // Set before launch so the startup reply turns real-name auth off.
        server.setStartupValue("realNameAuth_Close", "1");
        launch();
        // the startup reply comes on its own request and may arrive after the init result
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !IZTLibBase.getInstance().isHasRealNameAuth();
            }
        });
        // Code 14 with real-name auth off shows the notice with its real-name button and starts no
        // web view.
        server.setRealname(openid, 14, 0, 0);
        login();
        GaBaseDialog notice = shown();
        assertTrue(notice instanceof GAAntiAddictionDialog);
        assertEquals(View.VISIBLE, view(notice, "evvenia_base_id_antiaddiction_btn_realname").getVisibility());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    private void login() throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("account", "player01");
        p.put("password", "secret123");
        // Logs in player01 with login type 1; a what-1 result with errcode 0 confirms the login
        // before the test goes on.
        IZTLibBase.getInstance().login(1, p);
        assertEquals(0, result(1).errcode);
    }

    /**
     * No order id is set, so the SDK creates the order itself.
     */
    private void pay() {
        ZTPayInfo pay = new ZTPayInfo();
        pay.setProductId("gold60");
        pay.setProductName("60金币");
        pay.setAmount(600);
        pay.setZoneId("1");
        pay.setServerName("一区");
        pay.setCharName("hero");
        assertTrue(IZTLibBase.getInstance().payQuadaNia(pay));
    }

    /** Moves Robolectric's clock on, running what falls due on the main looper. */
    private static void advanceMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    /** Waits until n heartbeats were answered and their replies handled; returns the heartbeats. */
    private List<Recorded> beats(final int n) throws Exception {
        // Both conditions are needed: the server count alone could be reached before the reply's
        // callback has been dispatched. Requiring no running calls on the shared client's
        // dispatcher as well lets idle then run the callbacks posted to the main looper.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests("/certification/active").size() >= n
                        && ZTHttpService.getHttpClient(null).dispatcher().runningCallsCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return server.requests("/certification/active");
    }

    /** The anti-addiction or real-name dialog showing, or null. */
    private static GaBaseDialog shown() {
        // Searches newest first and skips dismissed dialogs, so the most recently shown visible
        // GaBaseDialog is returned.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof GaBaseDialog && dialogs.get(i).isShowing()) {
                return (GaBaseDialog) dialogs.get(i);
            }
        }
        return null;
    }

    private static View view(Dialog d, String id) {
        // Resource ids are resolved by name at run time, so a renamed resource makes this return
        // null.
        return d.findViewById(ResourceUtil.getId(d.getContext(), id));
    }

    private static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** Types into a field as the soft keyboard does (through the field's input filters). */
    private static void type(Dialog d, String id, String text) {
        EditText field = (EditText) view(d, id);
        // Clearing first makes the typed text replace an earlier entry instead of being appended
        // to it.
        field.setText("");
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }
}
