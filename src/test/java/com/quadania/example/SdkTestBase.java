/*
 * Gives every SDK test the same frame. Before each test the server starts, Settings points the SDK
 * at it and privacy consent is stored. Afterwards the game is destroyed, the SDK and database
 * singletons are cleared, and the shared HTTP client is cancelled and emptied before the server
 * stops. launch builds GameActivity and waits for init (what 8). waitFor, result and count turn
 * the results that reach the paused main looper into blocking checks.
 */
package com.quadania.example;

import android.app.Activity;
import android.os.Looper;

import com.quadania.backend.StandInServer;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.SdkSelect;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: the backend stand-in runs, the two settings point the SDK at it, the privacy
 * consent is stored (tests of the consent dialog clear it), and the example game is launched as a player would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class SdkTestBase {
    protected final StandInServer server = new StandInServer();
    /**
     * Set by launch; both stay null in a test that never launched, and the teardown then skips the
     * destroy.
     */
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;

    @Before
    public void startBackend() throws Exception {
        server.start();
        Settings.apply(RuntimeEnvironment.getApplication(), server);
        // Stored before any launch so that init is not held up by the consent dialog.
        ZTSharedPrefs.putPair(RuntimeEnvironment.getApplication(), "giant_user_agree_privacy", true);
    }

    @After
    public void stopBackend() throws Exception {
        // the game ends as on a device: destroyQuadaNia lets the SDK drop what it holds for this activity
        if (controller != null && !game.isDestroyed()) {
            try {
                controller.pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
        // Comes after the destroy, since the destroy calls destroyQuadaNia on the instance.
        IZTLibBase.delInstance();
        // singletons that keep a database helper of the previous test's application
        clearStatic("com.evvenia.gup.sqlDb.DBManager", "mInstance");
        clearStatic("com.evvenia.gup.sqlDb.DBHelper", "mInstance");
        // Put back to false so that the static switch does not carry over to the next test.
        com.evvenia.gup.api.GiantSdkApi.isActionSwitch = false;
        // the shared client must not reuse connections to this test's server, nor finish its calls later
        okhttp3.OkHttpClient client = ZTHttpService.getHttpClient(null);
        // Cancelling pending calls keeps a late reply from arriving in a later test; evicting
        // drops pooled connections to this server's port.
        client.dispatcher().cancelAll();
        client.connectionPool().evictAll();
        server.stop();
    }

    /** Launches the example game (newInstance + initQuadaNia) and waits for the init result (what 8). */
    protected GameActivity launch() throws Exception {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.last(8) != null;
            }
        });
        return game;
    }

    /** Launches the example game on the given channel SDK instead of the one the shipped config names. */
    protected GameActivity launch(IZTLibBase sdk) throws Exception {
        // Must come before launch, since GameActivity.onCreate creates the SDK instance.
        SdkSelect.use(sdk);
        return launch();
    }

    /** Idles the main looper until the condition holds (HTTP results arrive there), at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked after every idle, so a result already posted is seen at once.
        // The assert fails only when the condition is still false after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until the game has received this what (after the given count of earlier ones) and returns it. */
    protected GameActivity.Result result(final int what) throws Exception {
        // Counts first, so an older result of the same what does not satisfy the wait: with two
        // what 1 already there, it waits for a third and returns it as the newest. A result
        // delivered before this call would be counted too, and the wait would then time out.
        final int before = count(what);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(what) > before;
            }
        });
        return game.last(what);
    }

    /**
     * A linear count over all results the game has received so far.
     */
    protected int count(int what) {
        int n = 0;
        for (GameActivity.Result r : game.results) {
            if (r.what == what) {
                n++;
            }
        }
        return n;
    }

    /** Idles the main looper for a while, for work that arrives from other threads. */
    protected static void idleFor(long millis) throws InterruptedException {
        // Unlike waitFor it has no condition: it idles for the whole time given, with 20 ms sleeps
        // between passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The activity the SDK started last, built and shown as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startedActivity(Activity from, Class<T> cls) throws Exception {
        // Takes the intent from the given activity's shadow, consuming it, and fails unless it
        // targets cls.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), cls.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Any failure, such as a missing class or field, is ignored, so there is then nothing to
     * clear.
     */
    private static void clearStatic(String cls, String field) {
        try {
            Field f = Class.forName(cls).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (Throwable ignored) {
        }
    }
}
