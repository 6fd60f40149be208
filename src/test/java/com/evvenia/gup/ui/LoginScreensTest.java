package com.evvenia.gup.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpBean.NationCodeBean;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.TipsDialog;
import com.evvenia.gup.view.TouristorDialog;
import com.evvenia.gup.widget.PopwinNationCode;
import com.evvenia.gup.widget.PopwinSwitchAccount;
import com.quadania.backend.Account;
import com.quadania.backend.StandInServer;
import com.quadania.example.GameActivity;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screens driven as a player would (typing into the views, tapping them), from loginQuadaNia to the
 * game's login result, against the backend stand-in.
 */
public class LoginScreensTest extends SdkTestBase {
    private static final String NEW_PHONE = "13800001111";
    private static final String PHONE = "13900002222";

    // ---- job 1: a new phone number registers by SMS, then sets a password (or skips) ----

    @Test
    public void newPhoneRegistersBySmsAndSetsPassword() throws Exception {
        GupSettingPasswordActivity set = registerNewPhone();
        // The seven-character password is refused by the screen itself: the account error toast
        // appears and no request reaches the users path.
        type(set, "evvenia_gup_id_et_login_password", "short12");
        tap(set, "evvenia_gup_id_frame_ok");
        assertEquals(str("evvenia_gup_toast_account_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("/v2/quadania/users/").size());

        type(set, "evvenia_gup_id_et_login_password", "secret123");
        tap(set, "evvenia_gup_id_frame_ok");
        GameActivity.Result r = result(1);
        Account a = server.accountByName(NEW_PHONE);
        assertEquals(0, r.errcode);
        assertEquals(StandInServer.openidFor(a.uid), r.json.getString("accid"));
        assertEquals("secret123", a.password);
        // the auth code stored for the next start is the one the password change handed out
        assertEquals(a.authCodes.get(a.authCodes.size() - 1), DBManager.getInstance(game).queryAuthCode(a.uid));
    }

    /**
     * Cancel on the set-password screen still finishes the login, and the registered account keeps
     * a null password.
     */
    @Test
    public void skippingThePasswordStillLogsIn() throws Exception {
        GupSettingPasswordActivity set = registerNewPhone();
        tap(set, "evvenia_gup_id_button_cancel");
        GameActivity.Result r = result(1);
        assertEquals(0, r.errcode);
        assertEquals(StandInServer.openidFor(server.accountByName(NEW_PHONE).uid), r.json.getString("accid"));
        assertNull(server.accountByName(NEW_PHONE).password);
    }

    private GupSettingPasswordActivity registerNewPhone() throws Exception {
        MainGiantActivity main = openMain();
        tap(main, "evvenia_gup_login_btn");
        assertEquals(str("evvenia_gup_toast_input_phone_empty"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("/v2/quadania/users").size());

        GupMobileSmsActivity sms = phoneNext(main, NEW_PHONE);
        // register mode: the agreement is shown, the code was sent and the resend link counts down
        assertEquals(View.VISIBLE, find(sms, "evvenia_gup_id_rel_privacy").getVisibility());
        assertEquals(str("evvenia_gup_verifi_code_send"), ShadowToast.getTextOfLatestToast());
        TextView resend = find(sms, "evvenia_gup_id_resend_smscode");
        assertFalse(resend.isEnabled());
        // The resend link reads as countdown digits followed by the resource suffix, for example
        // "59" plus the suffix. The actual text is passed as the assertion message so that a
        // failure shows it.
        assertTrue(resend.getText().toString(), resend.getText().toString().matches("\\d+" + str("evvenia_gup_string_sms_after_resend")));
        typeCode(sms, server.smsCode(NEW_PHONE));
        GupSettingPasswordActivity set = next(sms, GupSettingPasswordActivity.class);
        assertTrue(text(set, "evvenia_gup_id_tv_mobile_hint").contains(NEW_PHONE));
        return set;
    }

    // ---- job 2: a known phone number logs in by SMS; a wrong code is refused on screen ----

    @Test
    public void knownPhoneLogsInBySms() throws Exception {
        // phoneAccount makes PHONE a type-2 account with a mobile number, so the SMS screen opens
        // in login mode and the privacy row is GONE.
        Account a = phoneAccount(PHONE, "password22");
        GupMobileSmsActivity sms = phoneNext(openMain(), PHONE);
        assertEquals(View.GONE, find(sms, "evvenia_gup_id_rel_privacy").getVisibility());
        String code = server.smsCode(PHONE);
        // The wrong code is chosen so that it can never equal the issued one: "2222" if the server
        // issued "1111", otherwise "1111".
        typeCode(sms, code.equals("1111") ? "2222" : "1111");
        // Waiting for the single mobile-register request and then idling 300 ms lets the server's
        // error toast be posted before it is read.
        waitFor(() -> server.requests("/v2/quadania/auth/mobile-register").size() == 1);
        idleFor(300);
        assertEquals("短信验证码错误或已失效(400)", ShadowToast.getTextOfLatestToast());
        // The refused code delivers nothing to the game, so the game still has no result for code
        // 1.
        assertNull(game.last(1));

        // The correct code typed into the same screen completes the login without reopening
        // anything.
        typeCode(sms, code);
        GameActivity.Result r = result(1);
        assertEquals(0, r.errcode);
        assertEquals(StandInServer.openidFor(a.uid), r.json.getString("accid"));
    }

    // ---- job 3: password login; a wrong password is shown; after three, the image captcha ----

    @Test
    public void passportLoginShowsErrorsAndAsksForCaptcha() throws Exception {
        Account a = server.addAccount("player01", "password01");
        MainGiantActivity main = openMain();
        // The second login-type icon on the index screen opens the passport screen.
        tap(main, "evvenia_gup_login_type_iv_position2");
        LoginPassportActivity login = next(main, LoginPassportActivity.class);
        type(login, "evvenia_gup_et_passport", "player01");
        // Each wrong password adds one auth/login request. Waiting for the count to reach n ties
        // each toast check to its own request, so a stale toast from the previous round cannot
        // pass.
        for (int i = 1; i <= 3; i++) {
            type(login, "evvenia_gup_et_input_password", "wrong" + i);
            tap(login, "evvenia_gup_tv_login");
            // The loop counter is copied into a final local because the lambda cannot capture i.
            final int n = i;
            waitFor(() -> server.requests("/v2/quadania/auth/login").size() == n);
            idleFor(200);
            assertEquals("账号或密码错误(400)", ShadowToast.getTextOfLatestToast());
        }
        assertNull(game.last(1));

        // After three failures, the fourth login with the right password is answered with the
        // image captcha dialog instead of a result.
        type(login, "evvenia_gup_et_input_password", "password01");
        tap(login, "evvenia_gup_tv_login");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GiantCaptchaDialog);
        Dialog captcha = ShadowDialog.getLatestDialog();
        ImageView image = find(captcha, "evvenia_gup_img_captcha");
        // The answer is only typed once the captcha image has become visible and has a drawable.
        waitFor(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        String answer = server.captchaAnswer(server.lastCaptchaId());
        type(captcha, "evvenia_gup_et_captcha_card", answer.equals("0000") ? "1111" : "0000");
        tap(captcha, "evvenia_gup_btn_captcha_finish");
        // The wrong answer keeps the dialog open and sends no login. The count stays at 4: the
        // three wrong passwords plus the attempt that brought up the captcha.
        assertEquals(str("evvenia_gup_toast_sms_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(captcha.isShowing());
        assertEquals(4, server.requests("/v2/quadania/auth/login").size());
        type(captcha, "evvenia_gup_et_captcha_card", answer);
        tap(captcha, "evvenia_gup_btn_captcha_finish");
        GameActivity.Result r = result(1);
        assertEquals(0, r.errcode);
        assertEquals(StandInServer.openidFor(a.uid), r.json.getString("accid"));
        assertEquals(server.lastCaptchaId(), server.requests("/v2/quadania/auth/login").get(4).param("captcha[id]"));
    }

    // ---- jobs 3 and 7: password login of a phone number from the SMS screen; switch, then the saved accounts ----

    @Test
    public void phonePasswordLoginThenSwitchShowsSavedAccounts() throws Exception {
        Account a = phoneAccount(PHONE, "password22");
        GupMobileSmsActivity sms = phoneNext(openMain(), PHONE);
        // The exchange link moves from the SMS screen to the phone-password screen, which shows
        // the same number.
        tap(sms, "evvenia_gup_id_tv_exchange_pwd");
        GupMobilePasswordActivity pwd = next(sms, GupMobilePasswordActivity.class);
        assertEquals(PHONE, text(pwd, "evvenia_gup_id_tv_mobile_num"));
        // "pass22" is refused on the screen before any auth/login request is made.
        type(pwd, "evvenia_gup_id_et_login_password", "pass22");
        tap(pwd, "evvenia_gup_id_fram_login");
        assertEquals(str("evvenia_gup_toast_account_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("/v2/quadania/auth/login").size());
        // A well-formed but wrong password does reach the server. No request count is checked
        // here, so the test waits for the error toast itself.
        type(pwd, "evvenia_gup_id_et_login_password", "password99");
        tap(pwd, "evvenia_gup_id_fram_login");
        waitFor(() -> "账号或密码错误(400)".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(game.last(1));

        type(pwd, "evvenia_gup_id_et_login_password", "password22");
        tap(pwd, "evvenia_gup_id_fram_login");
        GameActivity.Result r = result(1);
        assertEquals(StandInServer.openidFor(a.uid), r.json.getString("accid"));

        // switchAccountQuadaNia reports errcode 0 on code 7. The next login then opens the switch
        // screen showing the saved number masked: "13900002222" becomes the first three digits,
        // four asterisks and the last four, "139****2222".
        IZTLibBase.getInstance().switchAccountQuadaNia();
        assertEquals(0, result(7).errcode);
        IZTLibBase.getInstance().loginQuadaNia("1", "zone", true);
        AccountSwitchActivity sw = next(game, AccountSwitchActivity.class);
        assertEquals("139****2222", text(sw, "evvenia_gup_id_tv_account"));
    }

    // ---- job 4: saved accounts: the list, login, the popup switches, delete through TipsDialog ----

    @Test
    public void savedAccountsSwitchLoginAndDelete() throws Exception {
        launch();
        Account player = server.addAccount("player01", "password01");
        phoneAccount(PHONE, "password22");
        // Two passport logins leave both accounts saved on the device, with the phone account
        // logged in last. That is why the switch screen opens on it.
        passportLogin("player01", "password01");
        passportLogin(PHONE, "password22");

        IZTLibBase.getInstance().loginQuadaNia("1", "zone", false);
        AccountSwitchActivity sw = next(game, AccountSwitchActivity.class);
        assertEquals("139****2222", text(sw, "evvenia_gup_id_tv_account"));
        // With the privacy box unticked, the login button only shows the reminder toast and no
        // auth/auth request is made.
        tap(sw, "evvenia_gup_login_btn");
        assertEquals(str("evvenia_gup_string_need_login_read"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("/v2/quadania/auth/auth").size());
        ((CheckBox) find(sw, "evvenia_gup_id_privacy_check_box")).setChecked(true);
        ListView list = popupList(sw);
        // The popup lists both saved accounts, with the phone account (the latest login) at
        // position 0 and player01 at position 1.
        assertEquals(2, list.getCount());
        assertEquals("139****2222", text(row(list, 0), "evvenia_gup_pop_tv_account"));
        assertEquals("player01", text(row(list, 1), "evvenia_gup_pop_tv_account"));
        // Clicking row 1 puts player01 into the account field, and logging in yields player01's
        // openid.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("player01", text(sw, "evvenia_gup_id_tv_account"));
        tap(sw, "evvenia_gup_login_btn");
        GameActivity.Result r = result(1);
        assertEquals(StandInServer.openidFor(player.uid), r.json.getString("accid"));

        IZTLibBase.getInstance().loginQuadaNia("1", "zone", false);
        sw = next(game, AccountSwitchActivity.class);
        list = popupList(sw);
        // After player01's login, row 0 is player01. Confirming the TipsDialog removes it from
        // both the popup adapter and the database, leaving only the phone account.
        tap(row(list, 0), "evvenia_gup_pop_img_del");
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof TipsDialog);
        assertEquals(str("evvenia_gup_string_dialog_deleteacc_tips"), text(tips, "evvenia_gup_id_visitor_dialog_tv"));
        tap(tips, "evvenia_gup_visitor_dialog_start");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, DBManager.getInstance(game).queryAll().size());
        assertEquals(PHONE, DBManager.getInstance(game).queryAll().get(0).getMobile());
        // deleting the last one leaves the player logged out on the index screen
        tap(row(list, 0), "evvenia_gup_pop_img_del");
        tap(ShadowDialog.getLatestDialog(), "evvenia_gup_visitor_dialog_start");
        assertEquals(0, DBManager.getInstance(game).queryAll().size());
        assertNull(IZTLibBase.getUserInfo().get("accid"));
        next(sw, MainGiantActivity.class);
    }

    // ---- job 4: auto-login through ProgressActivity; an expired auth code asks for the SMS code ----

    @Test
    public void autoLoginAndExpiredAuthCode() throws Exception {
        // Auto-login is requested with true on an account saved by a passport login, so
        // ProgressActivity starts rather than a login screen.
        launch();
        Account a = phoneAccount(PHONE, "password22");
        passportLogin(PHONE, "password22");
        IZTLibBase.getInstance().loginQuadaNia("1", "zone", true);
        next(game, ProgressActivity.class);
        // no screen: the login may already have ended while the activity was brought up
        waitFor(() -> count(1) == 2);
        GameActivity.Result r = game.last(1);
        assertEquals(0, r.errcode);
        assertEquals(StandInServer.openidFor(a.uid), r.json.getString("accid"));
        // Exactly one auth/auth request was made, showing that the login used the saved auth code.
        assertEquals(1, server.requests("/v2/quadania/auth/auth").size());

        server.expireAuthCodes(a.uid);
        IZTLibBase.getInstance().loginQuadaNia("1", "zone", true);
        ProgressActivity progress = next(game, ProgressActivity.class);
        GupMobileSmsActivity sms = next(progress, GupMobileSmsActivity.class);
        assertEquals(PHONE, text(sms, "evvenia_gup_id_tv_mobile"));
        waitFor(() -> server.smsCode(PHONE) != null);
        idleFor(200);
        typeCode(sms, server.smsCode(PHONE));
        assertEquals(StandInServer.openidFor(a.uid), result(1).json.getString("accid"));
    }

    // ---- job 5: guest login through TouristorDialog ----

    @Test
    public void guestContinueLogsInAsGuest() throws Exception {
        MainGiantActivity main = openMain();
        // The first login-type icon opens the guest dialog, whose text includes the highlighted
        // guest content string.
        tap(main, "evvenia_gup_login_type_iv_position1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TouristorDialog);
        assertTrue(text(dialog, "evvenia_gup_id_visitor_dialog_tv").contains(str("evvenia_gup_geust_dialog_content_red")));
        tap(dialog, "evvenia_gup_id_visitor_dialog_login");
        GameActivity.Result r = result(1);
        assertEquals(0, r.errcode);
        assertEquals(0, r.json.getInt("type"));
        Account guest = server.accounts().get(0);
        assertEquals(0, guest.type);
        assertEquals(StandInServer.openidFor(guest.uid), r.json.getString("accid"));
    }

    // ---- job 6: the welcome toast, the float button ----

    @Test
    public void welcomeToastAndFloatButton() throws Exception {
        launch();
        server.addAccount("gamer12345", "password01");
        passportLogin("gamer12345", "password01");
        View toast = ShadowToast.getLatestToast().getView();
        // The welcome toast masks the name: "gamer12345" becomes the first three characters, four
        // asterisks and the last two, "gam****45", followed by the welcome string.
        assertEquals("gam****45" + str("evvenia_gup_string_weicome"), text(toast, "evvenia_gup_toast_txt"));
        assertNotNull(((ImageView) find(toast, "evvenia_gup_toast_img")).getDrawable());

        // floatButton takes the last child of the game's decor view. hideToolBar sets that same
        // view to GONE rather than removing it.
        IZTLibBase.getInstance().toolBarQuadaNia();
        ImageView button = floatButton(game);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNotNull(button.getDrawable());
        IZTLibBase.getInstance().hideToolBar();
        assertEquals(View.GONE, button.getVisibility());
    }

    // ---- helpers ----

    private MainGiantActivity openMain() throws Exception {
        // The privacy box is ticked here so that every later tap on the index screen passes the
        // agreement check.
        launch();
        IZTLibBase.getInstance().loginQuadaNia("1", "zone", false);
        MainGiantActivity main = next(game, MainGiantActivity.class);
        ((CheckBox) find(main, "evvenia_gup_id_privacy_check_box")).setChecked(true);
        return main;
    }

    /** Types the phone number on the index screen, taps next, returns the SMS screen once the code was sent. */
    private GupMobileSmsActivity phoneNext(MainGiantActivity main, String phone) throws Exception {
        type(main, "evvenia_gup_id_phonelist_et", phone);
        tap(main, "evvenia_gup_login_btn");
        GupMobileSmsActivity sms = next(main, GupMobileSmsActivity.class);
        assertEquals(phone, text(sms, "evvenia_gup_id_tv_mobile"));
        waitFor(() -> server.smsCode(phone) != null);
        idleFor(200);
        return sms;
    }

    /** The player types the SMS code into the code boxes. */
    private static void typeCode(Activity sms, String code) {
        type(sms, "evvenia_gup_id_editor", code);
    }

    /** An account of the stand-in with a phone number and a password, as if registered elsewhere. */
    private Account phoneAccount(String phone, String password) {
        Account a = server.addAccount(phone, password);
        a.mobile = phone;
        a.type = 2;
        return a;
    }

    /** Logs in on the account screen, leaving the account saved on the device. */
    private void passportLogin(String account, String password) throws Exception {
        // The passport screen is built directly rather than through loginQuadaNia, and the login
        // must end with errcode 0, which also leaves the account saved on the device.
        LoginPassportActivity login = Robolectric.buildActivity(LoginPassportActivity.class).setup().get();
        type(login, "evvenia_gup_et_passport", account);
        type(login, "evvenia_gup_et_input_password", password);
        tap(login, "evvenia_gup_tv_login");
        assertEquals(0, result(1).errcode);
    }

    /**
     * Taps the arrow on the switch screen and returns the list inside the latest PopupWindow the
     * application's shadow recorded; that window must be showing.
     */
    private static ListView popupList(AccountSwitchActivity sw) throws InterruptedException {
        tap(sw, "evvenia_gup_id_iv_account_arrow");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return find(pop.getContentView(), "evvenia_gup_pop_account_listview");
    }

    /**
     * Builds a fresh row view from the adapter, with no view to recycle, rather than reading the
     * row the list put on screen. Taps on its children reach whatever the adapter attached while
     * building it.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The float button is expected as the decor view's last child. Anything else added after it
     * fails the assertion.
     */
    private static ImageView floatButton(Activity activity) {
        android.view.ViewGroup decor = (android.view.ViewGroup) activity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(last instanceof ImageView);
        return (ImageView) last;
    }

    /**
     * Waits until from has started some activity, then hands it to startedActivity with the
     * expected class.
     */
    private <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return startedActivity(from, cls);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Object on, String name) {
        int id = ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
        assertTrue("no id " + name, id != 0);
        View v = on instanceof Activity ? ((Activity) on).findViewById(id)
                : on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((View) on).findViewById(id);
        assertNotNull("no view " + name, v);
        return (T) v;
    }

    static String text(Object on, String name) {
        return ((TextView) find(on, name)).getText().toString();
    }

    /**
     * The text is set directly on the EditText, with no key events.
     */
    static void type(Object on, String name, String text) {
        ((EditText) find(on, name)).setText(text);
    }

    /**
     * Last tap time per view id. Because it is static, it persists across tests, and views sharing
     * an id on different screens are spaced as one.
     */
    private static final Map<Integer, Long> lastTaps = new HashMap<>();

    /** A tap; a second tap on the same button comes a moment later (the screens drop taps within 800 ms). */
    static void tap(Object on, String name) throws InterruptedException {
        View v = find(on, name);
        Long last = lastTaps.get(v.getId());
        // With 850 ms the spacing stays 50 ms clear of the screens' 800 ms window. For example, a
        // tap 300 ms after the last one on that id sleeps 550 ms first.
        if (last != null && System.currentTimeMillis() - last < 850) {
            Thread.sleep(850 - (System.currentTimeMillis() - last));
        }
        lastTaps.put(v.getId(), System.currentTimeMillis());
        v.performClick();
    }

    /**
     * Resolves a string resource by name, so assertions compare against whatever the app's
     * resources hold.
     */
    static String str(String name) {
        return RuntimeEnvironment.getApplication().getString(
                ResourceUtil.getStringId(RuntimeEnvironment.getApplication(), name));
    }

    // ---- issue 17: the switch screen with a stored uid not saved, the captcha's back arrow, popups without a width ----

    @Test
    public void switchScreenShowsTheFirstAccountWhenTheStoredUidIsNotSaved() throws Exception {
        // The stored uid "99999999" matches no saved account, so the switch screen falls back to
        // the first saved account, player01.
        launch();
        server.addAccount("player01", "password01");
        passportLogin("player01", "password01");
        ZTSharedPrefs.putPair(game, GiantConsts.UserInfo.GIANT_USER_UID, "99999999");
        IZTLibBase.getInstance().loginQuadaNia("1", "zone", false);
        AccountSwitchActivity sw = next(game, AccountSwitchActivity.class);
        assertEquals("player01", text(sw, "evvenia_gup_id_tv_account"));
    }

    @Test
    public void captchaBackArrowClosesTheDialog() throws Exception {
        launch();
        // The captcha dialog is built and shown directly on the game activity, outside any login
        // flow.
        GiantCaptchaDialog captcha = new GiantCaptchaDialog(game);
        captcha.show();
        find(captcha, "evvenia_gup_id_image_back").performClick();
        assertFalse(captcha.isShowing());
    }

    @Test
    public void popupsBuiltWithoutAWidthStillWrapAfterAnUpdate() throws Exception {
        launch();
        View anchor = game.getWindow().getDecorView();
        List<AccountBean> accounts = new ArrayList<>(Arrays.asList(new AccountBean(), new AccountBean()));
        // Both popups are built with a width and height of 0. After being shown and having their
        // adapters updated, their window root must still use WRAP_CONTENT.
        PopwinSwitchAccount accountPop = new PopwinSwitchAccount(game, accounts, 0, 0);
        accountPop.showPop(anchor, 0, 0);
        accountPop.updateAdapter(accounts);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, windowWidth(accountPop));
        accountPop.dismiss();

        NationCodeBean code = new NationCodeBean();
        code.setCode("86");
        code.setName("China");
        PopwinNationCode nationPop = new PopwinNationCode(game, new ArrayList<>(Arrays.asList(code)), 0, 0);
        nationPop.showAsDropDown(anchor);
        nationPop.updateAdapter(0);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, windowWidth(nationPop));
    }

    /**
     * Reads the layout width of the root view holding the popup's content, which is the view the
     * window manager sizes.
     */
    private static int windowWidth(PopupWindow pop) {
        return pop.getContentView().getRootView().getLayoutParams().width;
    }
}
