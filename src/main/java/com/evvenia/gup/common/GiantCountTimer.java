/*
 * Drives the SMS resend countdown on a TextView through Android's CountDownTimer. Each one-second
 * tick disables the view and shows the rounded-up seconds followed by startStr. The finish resets
 * the text to endStr, enables the view again and passes the finish time to the optional callback.
 * startStr and endStr default to empty and are read on every tick and at the finish, so a later
 * setter call changes only the text that follows it.
 */
package com.evvenia.gup.common;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown of the SMS resend link: while counting the view shows "<seconds><startStr>" and is
 * disabled; at the end it shows endStr, is enabled again and the callback is told.
 */
public class GiantCountTimer extends CountDownTimer {

    /** length used when the server gives no lock time */
    private static final long DEFAULT_MILLIS = 60 * 1000L;
    private static final long INTERVAL = 1000L;

    private final TextView mView;
    private final TimeOverNotify mCall;
    private String startStr = "";
    private String endStr = "";

    public GiantCountTimer(long millisInFuture, TextView view, TimeOverNotify call) {
        super(millisInFuture, INTERVAL);
        mView = view;
        mCall = call;
    }

    public GiantCountTimer(TextView view, TimeOverNotify call) {
        this(DEFAULT_MILLIS, view, call);
    }

    /** text shown after the remaining seconds while counting */
    public void setStartStr(String startStr) {
        this.startStr = startStr;
    }

    /** text shown when the countdown ends */
    public void setEndStr(String endStr) {
        this.endStr = endStr;
    }

    /** stops the countdown without calling back */
    public void cancelTime() {
        cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounding up means any positive remainder shows at least 1: 59001 ms gives 60, 59000
        // gives 59 and 1 gives 1.
        long sec = (millisUntilFinished + 999) / 1000;
        mView.setEnabled(false);
        mView.setText(sec + startStr);
    }

    @Override
    public void onFinish() {
        mView.setText(endStr);
        mView.setEnabled(true);
        if (mCall != null) {
            // The callback receives the wall-clock time at the finish, not the elapsed duration.
            mCall.notify(System.currentTimeMillis());
        }
    }

    public interface TimeOverNotify {
        void notify(long endTime);
    }
}
