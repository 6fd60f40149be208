/*
 * Base for work that runs on one background looper. A subclass overrides onStart, onMessage and
 * onStop, and posts its own codes (other than 0 and 1) through handler once startThread has run.
 * The looper handles messages in order, so onStart runs before any undelayed message posted after
 * startThread returns. startThread and stopThread are synchronized on the instance.
 */
package com.evvenia.gup.sharesdk.tools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A worker thread with its own looper. startThread returns at once; onStart then runs on the
 * worker. Messages other than START and STOP go to onMessage.
 */
public abstract class IHandlerThread {

    protected static final int MSG_START = 0;
    protected static final int MSG_STOP = 1;

    private HandlerThread handlerThread;
    /** handler on the worker looper */
    protected Handler handler;

    public IHandlerThread() {
    }

    /**
     * Starts the worker once and posts START to it; does not wait for onStart.
     */
    public synchronized void startThread() {
        // Repeated calls do nothing. The field is never cleared after stop, so a stopped worker
        // cannot be started again.
        if (handlerThread != null) {
            return;
        }
        // The thread is named after the concrete subclass.
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START:
                        onStart(msg);
                        break;
                    case MSG_STOP:
                        onStop(msg);
                        // quitSafely finishes messages that are already due and drops later ones;
                        // sends made after this return false.
                        getLooper().quitSafely();
                        break;
                    default:
                        onMessage(msg);
                        break;
                }
            }
        };
        // START is the first message queued, so onStart runs before anything a subclass posts
        // afterwards.
        handler.sendEmptyMessage(MSG_START);
    }

    /**
     * Sends STOP (onStop, then the looper quits). Nothing happens before startThread.
     */
    public synchronized void stopThread() {
        // handler is set only by startThread.
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(MSG_STOP);
    }

    public void onStart(Message msg) {
    }

    protected void onStop(Message msg) {
    }

    protected void onMessage(Message msg) {
    }
}
