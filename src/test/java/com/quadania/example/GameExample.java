/*
 * Runs the example game once, printing and saving what it shows instead of asserting. Before the
 * test the server starts and Settings points the SDK at it. The test builds GameActivity, idles
 * the main looper so startup replies can arrive, agrees to the privacy dialog if one shows, and
 * idles again. It then saves the screen and prints every result, and afterwards the SDK instance
 * is deleted and the server stopped.
 */
package com.quadania.example;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quadania.backend.StandInServer;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the example game against the backend stand-in. It applies the settings, launches the game
 * activity, lets the main looper run, agrees to the privacy notice as a player would, prints every result the
 * game receives and saves a picture of the screen to target/.
 * Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameExample {
    /**
     * A new server for each test instance; startBackend starts it and stopBackend stops it.
     */
    private final StandInServer server = new StandInServer();

    @Before
    public void startBackend() throws Exception {
        server.start();
        // Must come before the game is built, so that the SDK reaches this server from its first
        // call.
        Settings.apply(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void stopBackend() {
        // Deleting the instance lets the next GameActivity create and initialise a new SDK instead
        // of reusing this one.
        IZTLibBase.delInstance();
        server.stop();
    }

    @Test
    public void run() throws Exception {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = game.get();
        // Gives the startup replies two seconds to arrive, so that the privacy dialog, if any, is
        // showing before it is looked up.
        idle(2000);

        Dialog privacy = ShadowDialog.getLatestDialog();
        // The dialog may be absent or already closed; then nothing is clicked and the run goes on.
        if (privacy != null && privacy.isShowing()) {
            save(privacy.getWindow().getDecorView(), "example-privacy.png");
            privacy.findViewById(ResourceUtil.getId(activity, "evvenia_base_privacy_agree")).performClick();
        }
        idle(5000);
        save(activity.getWindow().getDecorView(), "example-game.png");
        for (GameActivity.Result r : activity.results) {
            System.out.println("example: " + r);
        }
        // Destroying the activity calls destroyQuadaNia while the instance still exists, before
        // stopBackend deletes it.
        game.pause().stop().destroy();
    }

    /** Runs the main looper until the background work posted to it has had time to arrive. */
    static void idle(long millis) throws InterruptedException {
        // A wall-clock budget: each pass runs the due main-looper tasks, then sleeps 50 ms so
        // other threads can post more, e.g. about 40 passes for 2000 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static void save(View view, String name) throws Exception {
        // A view that was never laid out has width or height 0, and createBitmap rejects a zero
        // size, hence the minimum of 1.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        File out = new File("target", name);
        // Creates target/ under the working directory when it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("example: screen saved to " + out.getAbsolutePath());
    }
}
