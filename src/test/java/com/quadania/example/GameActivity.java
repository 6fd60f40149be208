/*
 * Plays the host game: onCreate creates the SDK and initialises it with a listener, and every
 * lifecycle callback is forwarded to the SDK. Each result passed to the listener is appended to
 * results, where tests read it through last. Entries are never removed, so newer results of the
 * same what come later in the list.
 */
package com.quadania.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: the host's part only. It builds the SDK, initialises it with a listener that keeps and prints
 * every result, and forwards its own lifecycle to the SDK.
 */
public class GameActivity extends Activity {
    /**
     * Passed to initQuadaNia; the tests expect it again in page URLs and in the X-GAME-ID cookie.
     */
    public static final String GAME_ID = "5001";

    /** One result the game received: what, errcode and the JSON. */
    public static class Result {
        public final int what;
        public final int errcode;
        public final JSONObject json;

        Result(int what, int errcode, JSONObject json) {
            this.what = what;
            this.errcode = errcode;
            this.json = json;
        }

        @Override
        public String toString() {
            return "what=" + what + " errcode=" + errcode + " json=" + json;
        }
    }

    /**
     * Appended in the order the listener is called and never cleared, so it holds every result of
     * the activity's life.
     */
    public final List<Result> results = new ArrayList<>();

    public final IZTListener listener = new IZTListener() {
        @Override
        public void onFinished(int what, int errcode, JSONObject json) {
            Result r = new Result(what, errcode, json);
            results.add(r);
            // Printing lets GameExample's run show each result as it arrives.
            System.out.println("game received " + r);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initQuadaNia runs only when newInstance returns true, while onCreateQuadaNia runs on
        // every onCreate.
        if (IZTLibBase.newInstance(this)) {
            IZTLibBase.getInstance().initQuadaNia(GAME_ID, "Example Game", false, listener);
        }
        IZTLibBase.getInstance().onCreateQuadaNia();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IZTLibBase.getInstance().onStartQuadaNia();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        IZTLibBase.getInstance().onRestartQuadaNia();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IZTLibBase.getInstance().onResumeQuadaNia();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IZTLibBase.getInstance().onPauseQuadaNia();
    }

    @Override
    protected void onStop() {
        super.onStop();
        IZTLibBase.getInstance().onStopQuadaNia();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the instance may already have been deleted, e.g. by delInstance, by the
        // time the activity is destroyed.
        if (IZTLibBase.getInstance() != null) {
            IZTLibBase.getInstance().destroyQuadaNia();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IZTLibBase.getInstance().onNewIntentQuadaNia(intent);
    }

    /** The last result with this what, or null. */
    public Result last(int what) {
        // Scans from the end so the newest match wins: with whats 8, 81, 81, last(81) returns the
        // entry at index 2, and last(5) returns null.
        for (int i = results.size() - 1; i >= 0; i--) {
            if (results.get(i).what == what) {
                return results.get(i);
            }
        }
        return null;
    }
}
