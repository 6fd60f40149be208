/*
 * Checks that the login UI's resources are complete. It first scans the UI sources for
 * ResourceUtil lookups with literal names and confirms that each resolves and that strings,
 * drawables and layouts actually load. It then opens every screen, the index screen in each layout
 * picked by the "config.login_button_list" user-info value, the popups, dialogs and toast types.
 * Each one's visible view tree is walked, and any image without a drawable, check box without a
 * box or label without text is added to the blank list. That list collects across all screens and
 * is checked once at the end, so one failure reports everything.
 */
package com.evvenia.gup.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.TipsDialog;
import com.evvenia.gup.view.TouristorDialog;
import com.evvenia.gup.widget.GiantToast;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static com.evvenia.gup.ui.LoginScreensTest.find;
import static com.evvenia.gup.ui.LoginScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: every name the login screens look up through ResourceUtil exists and loads, and each screen, dialog and
 * popup opens with its texts and images shown.
 */
public class ScreenResourcesTest extends SdkTestBase {

    @Test
    public void everyScreenOpensWithItsResources() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Comparing against "[]" as text makes a failure print the full list of unresolved names.
        assertEquals("[]", unresolvedNames(ctx).toString());

        launch();
        // the index screen in each of its layouts (AccountLayoutOne..Five, Main), chosen by the login buttons
        for (String buttons : new String[]{"1", "0|1", "0|1|3", "0|1|3|4", "0|1|3|4|5", "0|1|2|3|4"}) {
            IZTLibBase.getUserInfo().set("config.login_button_list", buttons);
            assertShown(buttons, Robolectric.buildActivity(MainGiantActivity.class).setup().get());
        }
        // "more" opens the list of the other login types
        IZTLibBase.getUserInfo().set("config.login_button_list", "0|1|3|4|5|6");
        IZTLibBase.getUserInfo().set("gup_privacy_checked", "1");
        MainGiantActivity main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        tap(main, "evvenia_gup_login_type_iv_position3");
        GupAccountListActivity more = startedActivity(main, GupAccountListActivity.class);
        // With six login buttons configured, the "more" list holds two entries.
        assertEquals(2, ((ViewGroup) find(more, "evvenia_gup_id_accounttype_ll")).getChildCount());
        assertShown("more", more);

        // the phone screen's area codes (assets)
        IZTLibBase.getUserInfo().set("config.login_button_list", "0|1|2|3|4");
        main = Robolectric.buildActivity(MainGiantActivity.class).setup().get();
        // Tapping the area-code row opens the nation-code popup, whose entries come from the app's
        // assets, so more than one is expected.
        tap(main, "evvenia_gup_id_phonelist_ll");
        ListView codes = popupList("evvenia_gup_id_pop_nationcode_listview");
        assertTrue(codes.getCount() > 1);
        assertShown("area code", codes.getAdapter().getView(0, null, codes));

        // AccountSwitchActivity without (AccountLayoutThree) and with saved accounts (AccountLayoutDefault), its popup
        IZTLibBase.getUserInfo().set("config.login_button_list", "0|1|3");
        // With no saved accounts, the switch screen uses one layout. The two accounts saved next,
        // one phone and one not, switch it to the other layout and fill the popup.
        assertShown("switch, none", Robolectric.buildActivity(AccountSwitchActivity.class).setup().get());
        save("10000001", 2, "13700001234");
        save("10000002", 1, "someone");
        AccountSwitchActivity sw = Robolectric.buildActivity(AccountSwitchActivity.class).setup().get();
        assertShown("switch", sw);
        tap(sw, "evvenia_gup_id_iv_account_arrow");
        ListView accounts = popupList("evvenia_gup_pop_account_listview");
        for (int i = 0; i < accounts.getCount(); i++) {
            assertShown("account row", accounts.getAdapter().getView(i, null, accounts));
        }

        // the other screens
        assertShown("passport", Robolectric.buildActivity(LoginPassportActivity.class).setup().get());
        // The SMS screen is opened with the register flag both false and true, so both of its
        // modes are checked.
        for (boolean login : new boolean[]{false, true}) {
            assertShown("sms", Robolectric.buildActivity(GupMobileSmsActivity.class, phone(GupMobileSmsActivity.class)
                    .putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, login)).setup().get());
        }
        assertShown("password", Robolectric.buildActivity(GupMobilePasswordActivity.class,
                phone(GupMobilePasswordActivity.class)).setup().get());
        // The set-password screen is given account JSON with a uid and an stk, in addition to the
        // phone extras.
        assertShown("set password", Robolectric.buildActivity(GupSettingPasswordActivity.class,
                phone(GupSettingPasswordActivity.class).putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_JSON,
                        "{\"account\":{\"uid\":\"10000001\",\"stk\":\"k\"}}")).setup().get());

        // dialogs and the welcome toast (the guest dialog offers the configured WeChat and QQ buttons)
        IZTLibBase.getUserInfo().set("config.login_button_list", "0|1|2|3|4");
        Activity host = Robolectric.buildActivity(LoginPassportActivity.class).setup().get();
        GiantCaptchaDialog captcha = new GiantCaptchaDialog(host);
        captcha.show();
        ImageView image = find(captcha, "evvenia_gup_img_captcha");
        // The captcha image loads asynchronously, so the test waits for its drawable before
        // walking the dialog.
        waitFor(() -> image.getDrawable() != null);
        assertShown("captcha", captcha);
        // The tips dialog is given "?" as its text and a null listener, and the guest dialog a
        // null listener.
        TipsDialog tips = new TipsDialog(host, "?", null);
        tips.show();
        assertShown("tips", tips);
        TouristorDialog guest = new TouristorDialog(host, null);
        guest.show();
        assertShown("guest", guest);
        assertEquals(View.VISIBLE, find(guest, "evvenia_visitor_left_login").getVisibility());
        assertEquals(View.VISIBLE, find(guest, "evvenia_visitor_right_login").getVisibility());
        // Each toast type is shown in turn, and the latest toast's custom view is walked.
        for (int type : new int[]{0, 1, 2}) {
            GiantToast.getInstance().showText(host, "player", type);
            assertShown("toast " + type, ShadowToast.getLatestToast().getView());
        }
        assertEquals("[]", blank.toString());
    }

    /** Names looked up through ResourceUtil in the login UI's sources that do not exist or do not load. */
    private static List<String> unresolvedNames(Context ctx) throws IOException {
        // The pattern captures the getter name and the quoted second argument, for example
        // getDrawableId with name evvenia_x from ResourceUtil.getDrawableId(this, "evvenia_x").
        // The first argument may be any text without commas, semicolons or quotes. A name that is
        // not a literal is not matched.
        Pattern call = Pattern.compile("ResourceUtil\\.(get\\w+)\\([^,;\"]*,\\s*\"(\\w+)\"");
        Resources res = ctx.getResources();
        List<String> bad = new ArrayList<>();
        int names = 0;
        for (String dir : new String[]{"baseAc", "ui", "view", "widget"}) {
            List<Path> files;
            // The path is relative, so the test must run with the module root as its working
            // directory.
            try (Stream<Path> s = Files.walk(Paths.get("src/main/java/com/evvenia/gup", dir))) {
                files = new ArrayList<>();
                s.filter(p -> p.toString().endsWith(".java")).forEach(files::add);
            }
            for (Path f : files) {
                Matcher m = call.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                while (m.find()) {
                    names++;
                    String method = m.group(1);
                    // getId maps to "id" and getStringForResName to "string". Any other getter
                    // drops its "get" and its last two letters: getDrawableId becomes "drawable"
                    // and getLayoutId becomes "layout".
                    String type = method.equals("getId") ? "id" : method.equals("getStringForResName") ? "string"
                            : method.substring(3, method.length() - 2).toLowerCase();
                    int id = res.getIdentifier(m.group(2), type, ctx.getPackageName());
                    // Any failure, including the assertions' AssertionError, is caught as a
                    // Throwable and recorded with the file name, so the scan continues past bad
                    // names.
                    try {
                        assertTrue(id != 0);
                        if (type.equals("string")) {
                            assertFalse(res.getString(id).trim().isEmpty());
                        } else if (type.equals("drawable")) {
                            assertNotNull(ctx.getDrawable(id));
                        } else if (type.equals("layout")) {
                            // A broken layout throws during inflation and is recorded. Other types
                            // are only checked for a nonzero id.
                            LayoutInflater.from(ctx).inflate(id, new FrameLayout(ctx), true);
                        }
                    } catch (Throwable e) {
                        bad.add(type + "/" + m.group(2) + " (" + f.getFileName() + ")");
                    }
                }
            }
        }
        // More than 300 matches are required so that a wrong path or pattern matching nothing
        // cannot pass with an empty list.
        assertTrue(names > 300);
        return bad;
    }

    /**
     * Filled by check across every assertShown call in the test and compared with an empty list at
     * the end.
     */
    private final List<String> blank = new ArrayList<>();

    /** Every shown image has a picture, every shown check box its box and every shown label a text. */
    private void assertShown(String where, Object screen) {
        // An activity or a dialog is walked from its window's decor view, and anything else is
        // taken as a View.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : (View) screen;
        check(where, root);
    }

    private void check(String where, View v) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Entries read as where plus the view's id entry name, for example
        // "switch:evvenia_gup_id_tv_account", or the class name when the view has no id.
        String name = where + ":" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId())
                : v.getClass().getSimpleName());
        // Since && binds tighter than ||, the text check applies only to plain labels. EditTexts
        // may be empty, and check boxes are judged by their button drawable instead.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() == null
                || v instanceof CompoundButton && ((CompoundButton) v).getButtonDrawable() == null
                || v instanceof TextView && !(v instanceof EditText || v instanceof CompoundButton)
                && ((TextView) v).getText().toString().trim().isEmpty()) {
            blank.add(name);
        }
        // ListView children are not walked. The tests check rows by building them from the adapter
        // instead.
        if (v instanceof ViewGroup && !(v instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                check(where, ((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static ListView popupList(String name) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return find(pop.getContentView(), name);
    }

    /**
     * Intent for the phone screens carrying the number "13700001234" and the nation code "86".
     */
    private static Intent phone(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, "13700001234")
                .putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE, "86");
    }

    /**
     * Saves the account on the device as a login would. mobile is set only for type 2, and the
     * auth code is derived from the uid, for example "auth-10000001".
     */
    private static void save(String uid, int type, String account) {
        AccountBean b = new AccountBean();
        b.uid = uid;
        b.type = type;
        b.account = account;
        b.view_name = account;
        b.mobile = type == 2 ? account : "";
        b.authCode = "auth-" + uid;
        GiantUtil.saveLoginAccountInfo(RuntimeEnvironment.getApplication(), b);
    }
}
