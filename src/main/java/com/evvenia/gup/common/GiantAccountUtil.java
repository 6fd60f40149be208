/*
 * Cleans up database files left by an older SDK version by matching the app's database list
 * against a fixed list of old names, deleting each match and logging every outcome.
 */
package com.evvenia.gup.common;

import android.content.Context;

import com.quadania.mobileappsdk.log.GiantSDKLog;

/**
 * Removes the account store an older SDK version left behind. The current stores
 * (giant_account_sdk.db, adb_giant_account_sdk.db) are never touched.
 */
public class GiantAccountUtil {

    private static final String TAG = "GiantAccountUtil";

    /** database files of older SDK versions */
    private static final String[] OLD_DB_NAMES = {"giant_account.db"};

    /**
     * Deletes the old database files that exist. Never throws: init reports failure otherwise.
     */
    public static void deleteOLDDB(Context context) {
        try {
            // The existing list is checked first so that deleteDatabase runs only for files that
            // are present; a fresh install logs nothing.
            String[] existing = context.databaseList();
            for (String oldName : OLD_DB_NAMES) {
                for (String name : existing) {
                    if (oldName.equals(name)) {
                        boolean deleted = context.deleteDatabase(oldName);
                        GiantSDKLog.getInstance().d(TAG, "deleteOLDDB " + oldName + " : " + deleted);
                    }
                }
            }
        } catch (Throwable e) {
            // Throwable rather than Exception is caught, so even errors raised by the database
            // layer are only logged.
            GiantSDKLog.getInstance().d(TAG, "deleteOLDDB exception: " + e.getMessage());
        }
    }
}
