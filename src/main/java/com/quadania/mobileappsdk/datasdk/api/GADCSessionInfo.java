/*
 * Tracks one session's start time and last-event time in memory and mirrors both to the data SDK's
 * SharedPreferences under two keys. writeSessionToDisk saves them. getStoredSessionInfo rebuilds
 * an instance from the saved keys and records how long ago the last event was.
 * clearSavedSessionFromDisk removes both keys.
 */
package com.quadania.mobileappsdk.datasdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

/**
 * One usage session: its start and the time of its last activity start or stop. It is saved on
 * every start and stop, so a session cut short by the process dying is restored on the next
 * launch and reported then.
 */
class GADCSessionInfo {

    private static final String KEY_START_TIME = "gadc_session_start_time";
    private static final String KEY_LAST_EVENT_TIME = "gadc_session_last_event_time";

    private final long sessionStartTime;
    /**
     * Null until a last event is recorded; it is a boxed Long so that "absent" can be told apart
     * from 0.
     */
    private Long sessionLastEventTime;
    // ms between the saved last event and the restore; null when not restored from disk
    private Long diskRestoreTime;

    GADCSessionInfo(long sessionStartTime, Long sessionLastEventTime) {
        this.sessionStartTime = sessionStartTime;
        this.sessionLastEventTime = sessionLastEventTime;
    }

    /**
     * The session saved by writeSessionToDisk, or null when none is saved.
     */
    static GADCSessionInfo getStoredSessionInfo(Context context) {
        SharedPreferences sp = GADCPreferences.getPreferences(context);
        // The start key alone marks a saved session; the last-event key can be absent when it was
        // saved while sessionLastEventTime was null.
        if (!sp.contains(KEY_START_TIME)) {
            return null;
        }
        long start = sp.getLong(KEY_START_TIME, 0L);
        Long last = sp.contains(KEY_LAST_EVENT_TIME) ? sp.getLong(KEY_LAST_EVENT_TIME, 0L) : null;
        GADCSessionInfo info = new GADCSessionInfo(start, last);
        if (last != null) {
            // Example: a last event saved at 1000000 ms and restored at 1600000 ms gives 600000
            // ms, ten minutes since the session's last activity.
            info.diskRestoreTime = System.currentTimeMillis() - last;
        }
        return info;
    }

    static void clearSavedSessionFromDisk(Context context) {
        GADCPreferences.getPreferences(context).edit()
                .remove(KEY_START_TIME)
                .remove(KEY_LAST_EVENT_TIME)
                .apply();
    }

    void writeSessionToDisk(Context context) {
        SharedPreferences.Editor editor = GADCPreferences.getPreferences(context).edit();
        editor.putLong(KEY_START_TIME, sessionStartTime);
        if (sessionLastEventTime != null) {
            editor.putLong(KEY_LAST_EVENT_TIME, sessionLastEventTime);
        } else {
            // Removing the old key stops a previous session's last-event time from being paired
            // with this start time on restore.
            editor.remove(KEY_LAST_EVENT_TIME);
        }
        // apply makes the values visible at once to reads through the same SharedPreferences,
        // while the disk write completes in the background.
        editor.apply();
    }

    long getSessionStartTime() {
        return sessionStartTime;
    }

    Long getSessionLastEventTime() {
        return sessionLastEventTime;
    }

    void setSessionLastEventTime(Long sessionLastEventTime) {
        this.sessionLastEventTime = sessionLastEventTime;
    }

    Long getDiskRestoreTime() {
        return diskRestoreTime;
    }

    /**
     * Last event time minus start time in ms; 0 when there is no last event yet.
     */
    Long getSessionLength() {
        // Example: a start of 1000 and a last event of 61000 give 60000 ms.
        return sessionLastEventTime == null ? 0L : sessionLastEventTime - sessionStartTime;
    }
}
