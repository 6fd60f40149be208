package com.evvenia.gup.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadania.backend.Account;
import com.quadania.backend.StandInServer;
import com.quadania.example.GameActivity;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OneKeyLoginTest extends SdkTestBase {

    @After
    public void forgetPhoneInfo() {
        GAOneKeyLoginManager.setPhoneInfoStatus("");
    }

    @Test
    public void oneKeyLoginGivesTheNumbersAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13812345678");
        launch();
        waitFor(() -> !GAOneKeyLoginManager.getPhoneInfoStatus().isEmpty());

        IZTLibBase.getInstance().loginQuadaNia("1", "zone", false);
        OneKeyLoginActivity screen = startedActivity(game, OneKeyLoginActivity.class);
        // The number is shown masked: "13812345678" becomes "138****5678".
        assertEquals("138****5678", ((TextView) view(screen, "evvenia_gup_id_tv_phone")).getText().toString());

        // without the tick: only the reminder
        ((CheckBox) view(screen, "evvenia_gup_id_privacy_check_box")).setChecked(false);
        view(screen, "evvenia_gup_login_btn").performClick();
        // Idling the main looper lets the reminder toast be posted before it is read. Because
        // nothing was started, the login stopped at the unticked box.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(ResourceUtil.getStringId(screen, "evvenia_gup_string_need_login_read")),
                ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);

        ((CheckBox) view(screen, "evvenia_gup_id_privacy_check_box")).setChecked(true);
        // "Other login" starts the index screen but leaves this screen usable, so its login button
        // can still be clicked afterwards.
        view(screen, "evvenia_gup_id_tv_other_login").performClick();
        startedActivity(screen, MainGiantActivity.class);

        view(screen, "evvenia_gup_login_btn").performClick();
        GameActivity.Result r = result(1);
        Account account = server.accountByName("13812345678");
        assertEquals(0, r.errcode);
        assertEquals(StandInServer.openidFor(account.uid), r.json.getString("accid"));
        assertEquals(1, server.requests("/v2/quadania/auth/mobile-flash").size());
    }

    /**
     * Unlike LoginScreensTest.find, this returns null for a missing view and does not fail on an
     * unknown name.
     */
    static android.view.View view(Activity a, String name) {
        return a.findViewById(ResourceUtil.getId(a, name));
    }
}
