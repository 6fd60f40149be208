/*
 * Robolectric unit tests for the core helpers the SDK relies on: ZTUserInfo's property map,
 * ZTMessage's JSON wrapper, ReflectUtils' method and constructor lookup, ResourceUtil's name-based
 * resource lookup and ZTSharedPrefs' typed storage. Each test builds its own objects or uses the
 * application context, so the tests need no order between them.
 */
package com.quadania.mobileappsdk;

import android.content.Context;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.common.ZTUserInfo;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.pay.sdk.ZTLibPaySdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Issue 2: the rules of the core that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Overloads for the reflection test: an int argument must pick kind(int), and a String must
     * fall back to kind(Object).
     */
    public static String kind(int x) {
        return "int";
    }

    public static String kind(Object x) {
        return "object";
    }

    /**
     * Always throws, so the reflection test can check that ReflectUtils wraps the thrown exception
     * and keeps it as the cause.
     */
    public static String boom(String why) {
        throw new IllegalStateException(why);
    }

    @Test
    public void userInfoSetNullRemovesAndTakesProperties() throws Exception {
        // Built through ReflectUtils rather than new, so the test also covers newInstance with no
        // arguments.
        ZTUserInfo u = ReflectUtils.reflect("com.quadania.mobileappsdk.common.ZTUserInfo").newInstance().get();
        Properties p = new Properties();
        p.setProperty("config.channel_id", "1");
        u.putAll(p);
        assertEquals("1", u.get("config.channel_id"));
        // Invoked by reflection with both parameters typed String, which checks that a public
        // set(String, String) exists with that signature.
        ZTUserInfo.class.getMethod("set", String.class, String.class).invoke(u, "accid", "1-a");
        assertEquals("1-a", u.get("accid"));
        // Setting null removes the key instead of storing null, and a null key reads as null
        // rather than throwing.
        u.set("accid", null);
        assertNull(u.get("accid"));
        assertNull(u.get(null));
    }

    @Test
    public void messageJsonPutRemovesNullAndNeverThrows() throws Exception {
        ZTMessage m = new ZTMessage();
        m.put("s", "x");
        m.put("n", 3);
        m.put("o", new JSONObject("{\"a\":1}"));
        // Putting null removes the earlier "s", and NaN, which JSON cannot hold, is dropped
        // without an exception, so only n and o remain in the expected string.
        m.put("s", null);
        m.put("bad", Double.NaN);
        assertEquals("{\"n\":3,\"o\":{\"a\":1}}", m.getJson_obj().toString());
        // A null JSON object is replaced by an empty one, so getJson_obj still returns an object
        // afterwards.
        m.setJson_obj(null);
        assertEquals("{}", m.getJson_obj().toString());
    }

    @Test
    public void reflectFindsPrivateSuperMethodsStaticsAndOverloadsByType() throws Exception {
        // GARealNameDialog reaches IZTLibBase's private channelRealNameCallBack through the channel SDK
        ReflectUtils.reflect(new ZTLibPaySdk()).method("channelRealNameCallBack", new JSONObject());
        ReflectUtils self = ReflectUtils.reflect(CoreRulesTest.class);
        // An Integer argument selects the int overload, so ReflectUtils matches boxed arguments to
        // primitive parameters; a String matches only the Object overload.
        assertEquals("int", self.method("kind", 1).get());
        assertEquals("object", self.method("kind", "1").get());
        // TreeMap has several one-argument constructors; with a HashMap the Map one is chosen, and
        // the copy of the empty map is empty.
        Map<String, String> sorted = ReflectUtils.reflect(TreeMap.class).newInstance(new HashMap<String, String>()).get();
        assertTrue(sorted.isEmpty());
        try {
            // The static method's IllegalStateException comes back as ReflectException, with the
            // original exception as its cause.
            self.method("boom", "why");
            fail();
        } catch (ReflectUtils.ReflectException e) {
            assertEquals("why", e.getCause().getMessage());
        }
        // Each case must end in ReflectException: an unknown class name, getPlatform reached from
        // ZTLibPaySdk's class alone, and kind with two arguments, which matches no overload.
        for (Runnable r : new Runnable[]{() -> ReflectUtils.reflect("no.such.Cls"),
                () -> ReflectUtils.reflect(ZTLibPaySdk.class).method("getPlatform"),
                () -> self.method("kind", 1, 2)}) {
            try {
                r.run();
                fail();
            } catch (ReflectUtils.ReflectException expected) {
            }
        }
    }

    @Test
    public void resourcesByNameOrZero() {
        // Known names resolve to a non-zero id or to their text; unknown names give 0 or an empty
        // string, and a null context gives 0 rather than throwing.
        assertTrue(ResourceUtil.getLayoutId(ctx, "evvenia_base_layout_webview_privacy") != 0);
        assertEquals("当前设备或版本暂不支持，请更新后重试", ResourceUtil.getStringForResName(ctx, "evvenia_base_check_support_tips"));
        assertEquals(0, ResourceUtil.getId(ctx, "no_such_view"));
        assertEquals("", ResourceUtil.getStringForResName(ctx, "no_such_text"));
        assertEquals(0, ResourceUtil.getDrawableId(null, "x"));
    }

    @Test
    public void sharedPrefsTypesDefaultsAndRemoval() {
        ZTSharedPrefs.putPair(ctx, "s", "v");
        ZTSharedPrefs.putPair(ctx, "i", 3);
        ZTSharedPrefs.putPair(ctx, "b", true);
        assertEquals("v", ZTSharedPrefs.getString(ctx, "s"));
        assertEquals(3, ZTSharedPrefs.getInt(ctx, "i"));
        assertTrue(ZTSharedPrefs.getBoolean(ctx, "b"));
        // Reading a key as the wrong type returns that type's default ("" for strings, -1 for
        // ints, false for booleans) instead of throwing.
        assertEquals("", ZTSharedPrefs.getString(ctx, "i"));
        assertEquals(-1, ZTSharedPrefs.getInt(ctx, "s"));
        assertEquals(false, ZTSharedPrefs.getBoolean(ctx, "none"));
        // Putting null removes the key, so the next string read falls back to "".
        ZTSharedPrefs.putPair(ctx, "s", null);
        assertEquals("", ZTSharedPrefs.getString(ctx, "s"));
    }
}
