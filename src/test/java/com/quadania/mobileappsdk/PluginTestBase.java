/*
 * Shared base for the data SDK and push tests. Before each test it clears the plug-ins' static
 * singletons and counters by reflection. It then offers helpers that poll the local test server's
 * recorded data events and requests until a count or a match appears. All await helpers go through
 * waitFor from the parent base and return the newest match. login registers an account at the
 * server and drives the SDK login, so the data events carry an openid.
 */
package com.quadania.mobileappsdk;

import com.quadania.backend.Recorded;
import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.datasdk.api.CompatibleApplicationHandles;
import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.data.GADCWrappedData;
import com.quadania.mobileappsdk.datasdk.internal.scheduler.WrapScheduler;
import com.quadania.mobileappsdk.xgplugin.api.ApiImpl;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Set-up for the data SDK and push tests. The plug-ins keep process-wide singletons (they live as
 * long as the app): each test starts them afresh. The data SDK's lifecycle code is instrumented, so
 * its System.currentTimeMillis() follows Robolectric's clock (sessions of 45 s without waiting).
 */
@Config(instrumentedPackages = "com.quadania.mobileappsdk.datasdk.api")
public abstract class PluginTestBase extends SdkTestBase {

    /**
     * Runs before each test. The static fields are looked up by their declared names, so renaming
     * one makes getDeclaredField throw and every test of this base fails at setup. tracking and
     * startedActivities are reset in place, through the objects they hold.
     */
    @Before
    public void resetPlugins() throws Exception {
        set(GADCSDKApi.class, "api", null);
        set(GADCWrappedData.class, "instance", null);
        set(WrapScheduler.class, "instance", null);
        set(CompatibleApplicationHandles.class, "activityCount", 0);
        set(CompatibleApplicationHandles.class, "currentSession", null);
        ((AtomicBoolean) get(CompatibleApplicationHandles.class, "tracking")).set(false);
        ((Set<?>) get(CompatibleApplicationHandles.class, "startedActivities")).clear();
        // The push token and the push manager's state are cleared as well, so nothing from an
        // earlier test carries over.
        ApiImpl.getInstance().setToken(null);
        XGPushManager.reset();
    }

    /** Data events of this type the stand-in accepted. */
    protected List<Map<String, String>> events(String type) {
        // Filters the server's whole event list on every call, so each result reflects everything
        // the server has accepted up to then.
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> e : server.dataEvents()) {
            if (type.equals(e.get("event_type"))) {
                l.add(e);
            }
        }
        return l;
    }

    /** Waits until the stand-in has accepted n events of this type; returns the last. */
    protected Map<String, String> awaitEvents(final String type, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events(type).size() >= n;
            }
        });
        // The list is read again after the wait and holds at least n entries. The last entry is
        // the newest, which may lie beyond the n-th if more events arrived.
        List<Map<String, String>> l = events(type);
        return l.get(l.size() - 1);
    }

    /** Waits for a request under this path whose parameter has the value; returns it. */
    protected Recorded awaitRequest(final String path, final String param, final String value) throws Exception {
        // An array cell lets the anonymous Callable hand its match back. The loop keeps
        // overwriting it, so when several requests match, the newest wins.
        final Recorded[] found = new Recorded[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Recorded r : server.requests(path)) {
                    // Requests with status 0 never match. With param null, any answered request
                    // under the path matches and value is never read.
                    if (r.status != 0 && (param == null || value.equals(r.param(param)))) {
                        found[0] = r;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits until the game has received this what n times in all; returns the last. */
    protected JSONObject awaitWhat(final int what, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(what) >= n;
            }
        });
        // Returns the JSON of the latest result with this what, which after the wait is at least
        // the n-th one.
        return game.last(what).json;
    }

    /** Logs in through the login API with a new account at the stand-in; returns the openid the game got. */
    protected String login(String account) throws Exception {
        // The account must exist at the server before login is called; every account uses the same
        // password.
        server.addAccount(account, "pass1234");
        Map<String, String> m = new HashMap<String, String>();
        m.put("account", account);
        m.put("password", "pass1234");
        IZTLibBase.getInstance().login(1, m);
        // result(1) waits for the login result; its accid field is the openid the game received.
        return result(1).json.getString("accid");
    }

    protected static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x left-pads with zeros,
        // so a digest starting with a 0 byte still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, d));
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones;
        // setAccessible lets the tests read and write private statics.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Class<?> c, String name) throws Exception {
        // The null receiver means these helpers work only on static fields.
        return field(c, name).get(null);
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        field(c, name).set(null, value);
    }
}
