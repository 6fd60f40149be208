/*
 * Tests the data SDK end to end through the game activity. It covers event signing and base data,
 * sending at once versus storing, login and session events, the server's switch string, keeping
 * events across refused or offline uploads, crash reports and the emulator check. Stored events
 * are uploaded when the game goes to the background. Tests therefore move the activity through
 * pause and stop, then drain the serial executor before reading files or counting events. Session
 * length follows Robolectric's clock, advanced with idleFor on the main looper.
 */
package com.quadania.mobileappsdk.datasdk;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.quadania.backend.Recorded;
import com.quadania.example.GameActivity;
import com.quadania.mobileappsdk.PluginTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSafeLooper;
import com.quadania.mobileappsdk.datasdk.data.GADCBuild;
import com.quadania.mobileappsdk.datasdk.internal.GADCThreadPool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataSdkTest extends PluginTestBase {

    /** Launches the game and waits until the data SDK counts it as in the foreground (12002 sent). */
    private void launchTracked() throws Exception {
        launch();
        awaitEvents("12002", 1);
    }

    private void background() {
        // Pause then stop puts the game in the background; the data SDK answers with 12001 and an
        // upload of stored events.
        controller.pause().stop();
    }

    private void foreground() {
        // Restart, start and resume bring the game back, after which the data SDK sends 12002.
        controller.restart().start().resume();
    }

    /** Waits until the data SDK's serial worker has done what is queued on it. */
    private static void drainDataWorker() throws Exception {
        // The serial executor runs tasks in order, so when this empty task runs, every task queued
        // before it has finished. The 10 s limit fails the test instead of letting it hang.
        final CountDownLatch done = new CountDownLatch(1);
        GADCThreadPool.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private String storedEventText() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Reads every file in the gadc folder as UTF-8; a missing folder makes listFiles return
        // null, which is treated as no files.
        File[] files = new File(game.getFilesDir(), "gadc").listFiles();
        for (File f : files == null ? new File[0] : files) {
            sb.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        }
        return sb.toString();
    }

    @Test
    public void gameEventSentNowOrKeptForTheNextUpload() throws Exception {
        launchTracked();
        // With 0 and true the event is sent at once; with 1 and false, below, it is stored until
        // the next upload.
        IZTLibBase.getInstance().onGAEvent(GameActivity.GAME_ID, "9101", "{\"level\":\"3\"}", 0, true);
        Map<String, String> now = awaitEvents("9101", 1);
        // signed as the code signs: md5 of the values in key order (base_data, event_type, extra_data)
        assertEquals(md5(now.get("base_data") + "9101" + "{\"level\":\"3\"}"), now.get("sign"));
        // The base data sent carries the game's appid, the level copied from the extra data, and
        // sim_operate_id.
        JSONObject base = new JSONObject(now.get("base_data"));
        assertEquals("5001", base.getString("appid"));
        assertEquals("3", base.getString("level"));
        assertTrue(base.has("sim_operate_id"));

        IZTLibBase.getInstance().onGAEvent(GameActivity.GAME_ID, "9102", "{\"k\":\"v\"}", 1, false);
        // the 8001 copy of the call is queued after the event, so the event is written by then
        awaitMirror("9102");
        // Nothing of 9102 has reached the server yet, but the stored file text already holds it.
        assertTrue(events("9102").isEmpty());
        assertTrue(storedEventText().contains("\"event_type\":\"9102\""));

        background();
        Map<String, String> later = awaitEvents("9102", 1);
        // Sent in the batch, the stored event has no sim_operate_id, unlike the event sent at
        // once; its sign follows the same rule.
        assertFalse(new JSONObject(later.get("base_data")).has("sim_operate_id"));
        assertEquals(md5(later.get("base_data") + "9102" + "{\"k\":\"v\"}"), later.get("sign"));
        assertFalse(server.requests("/gadc/batch").isEmpty());
        // Draining after the batch lets the worker finish removing the uploaded event from the
        // file before the file is read.
        drainDataWorker();
        assertFalse(storedEventText().contains("9102"));
    }

    /** Waits until the 8001 copy of the game's onGAEvent call for this type reached the stand-in. */
    private void awaitMirror(final String type) throws Exception {
        // Matches eventType:type inside extra_data of answered /gadc/event requests. It then
        // drains the worker, so that everything queued before the copy has finished too.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Recorded r : server.requests("/gadc/event")) {
                    String extra = r.param("extra_data");
                    if (r.status != 0 && extra != null && extra.contains("eventType:" + type)) {
                        return true;
                    }
                }
                return false;
            }
        });
        drainDataWorker();
    }

    @Test
    public void loginSends1010WithOpenidAccountAndLanguage() throws Exception {
        launch();
        // The openid returned by login must appear in both the extra data and the base data of
        // 1010.
        String openid = login("data1010");
        Map<String, String> e = awaitEvents("1010", 1);
        JSONObject extra = new JSONObject(e.get("extra_data"));
        assertEquals(openid, extra.getString("openid"));
        assertEquals("data1010", extra.getString("account"));
        assertEquals("zh-CN", extra.getString("SysLanguage"));
        JSONObject base = new JSONObject(e.get("base_data"));
        assertEquals(openid, base.getString("openid"));
        assertEquals("1", base.getString("m_push"));
        // the login also asks the login search, signed (the stand-in answers 0 only to a good sign)
        Recorded search = awaitRequest("/gadc/login-search", "openid", openid);
        assertEquals("5001", search.param("gameid"));
        assertTrue(search.response.contains("\"code\":0"));
    }

    @Test
    public void backgroundAndBackSendSwitchAndSessionEvents() throws Exception {
        launchTracked();
        login("session1");
        awaitEvents("1010", 1); // the data SDK has the openid: a session can be reported
        // Advances the main looper's clock 46 s, past the 45 s a session must last to be reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        background();
        JSONObject bg = new JSONObject(awaitEvents("12001", 1).get("extra_data"));
        assertEquals("GameActivity", bg.getString("ga_name"));
        JSONObject session = new JSONObject(awaitEvents("2008", 1).get("extra_data"));
        // endtime minus starttime is at least 46, so both times are in seconds.
        assertTrue(session.getLong("endtime") - session.getLong("starttime") >= 46);
        assertEquals("GameActivity", session.getString("ga_name"));

        foreground();
        awaitEvents("12002", 2);
        // a session shorter than 45 s is not reported
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        background();
        awaitEvents("12001", 2);
        // Draining and idling give a late 2008 event time to arrive; the count stays 1, from the
        // first 46 s session.
        drainDataWorker();
        idleFor(300);
        assertEquals(1, events("2008").size());
    }

    @Test
    public void sessionEventOffByTheServerSwitch() throws Exception {
        // bit 23 of the switch is "0": no session event
        server.setStartupValue("buriedpointswitch", "11111111111111111111111011111111");
        launchTracked();
        login("session2");
        awaitEvents("1010", 1); // the data SDK has the openid: a session can be reported
        // 50 s is past the 45 s minimum, so only the switch can keep 2008 from being sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        background();
        awaitEvents("12001", 1);
        drainDataWorker();
        idleFor(300);
        assertTrue(events("2008").isEmpty());
    }

    @Test
    public void failedUploadsKeepEventsForTheNextOne() throws Exception {
        launchTracked();
        // From here on the server refuses data, so both 9201, sent at once, and the stored 9202
        // stay on the device.
        server.setDataRefused(true);
        IZTLibBase.getInstance().onGAEvent(GameActivity.GAME_ID, "9201", "", 0, true);
        IZTLibBase.getInstance().onGAEvent(GameActivity.GAME_ID, "9202", "", 1, true);
        awaitMirror("9202");
        background();
        // Waits for any answered batch request, whatever its parameters.
        awaitRequest("/gadc/batch", null, null);
        drainDataWorker();

        // With the server stopped, 9203 cannot be sent at once and is kept. The second drain also
        // covers tasks queued while the first one ran.
        server.stop(); // offline
        foreground();
        IZTLibBase.getInstance().onGAEvent(GameActivity.GAME_ID, "9203", "", 0, true);
        idleFor(200);
        drainDataWorker();
        drainDataWorker();

        // Back online and accepting, the next background uploads all three kept events.
        server.start();
        server.setDataRefused(false);
        background();
        awaitEvents("9203", 1);
        awaitEvents("9201", 1);
        awaitEvents("9202", 1);
        // Another background cycle, with nothing left to send, must not resend them, so each count
        // stays 1.
        foreground();
        background();
        awaitEvents("12001", 2);
        drainDataWorker();
        idleFor(300);
        assertEquals(1, events("9201").size());
        assertEquals(1, events("9202").size());
        assertEquals(1, events("9203").size());
    }

    @Test
    public void crashOnTheMainLoopIsReported() throws Exception {
        launchTracked();
        login("crash1");
        awaitEvents("1010", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        // An array cell lets the handler pass back the exception it received.
        final Throwable[] handed = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // the default handler the code hands the crash to; it interrupts the thread so that the
        // code's sleep before killing the process ends at once and the kill is skipped
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handed[0] = e;
                Thread.currentThread().interrupt();
            }
        });
        try {
            // ZTSafeLooper.install runs before the throwing task is posted, so the exception
            // raised on the main looper ends up in the handler above, as the assert checks.
            ZTSafeLooper.install();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom in the game");
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Clears the interrupt flag the handler set and restores the previous default handler,
            // so later tests run with neither.
            Thread.interrupted();
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals("boom in the game", handed[0].getMessage());
        // the session ends at once (2008); the crash itself is written to the file (policy 1)
        awaitEvents("2008", 1);
        drainDataWorker();
        // Right after the crash no pt.5001 event has been sent; it goes with the next upload,
        // which the background below starts.
        assertTrue(events("pt.5001").isEmpty());
        background();
        JSONObject crash = new JSONObject(awaitEvents("pt.5001", 1).get("extra_data"));
        assertTrue(crash.getString("stack_trace").contains("boom in the game"));
        // The crash report carries the stack trace text and maxMem.
        assertTrue(crash.has("maxMem"));
    }

    @Test
    public void phoneOnAndroid8OrLaterIsNoEmulator() {
        // the fallback check, used where the system's own flag is out of reach; the serial reads "unknown" here
        assertEquals("unknown", Build.SERIAL);
        // isEmulator is called by name through ReflectionHelpers on a new GADCBuild; under
        // Robolectric it must return false.
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(
                new GADCBuild(RuntimeEnvironment.getApplication()), "isEmulator"));
    }
}
