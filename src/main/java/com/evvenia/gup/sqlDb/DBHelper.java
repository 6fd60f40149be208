/*
 * Opens the SQLite file that holds the account table, creates that table on first open, and drops
 * and rebuilds it on upgrade. getInstance builds one shared helper and picks the file name just
 * before constructing it. It uses the overseas file when ZTGiantTools.isOverseas() returns true,
 * and the default file otherwise or when that check throws. Because DB_NAME is read only by the
 * constructor, the choice is fixed for the life of the singleton.
 */
package com.evvenia.gup.sqlDb;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadania.mobileappsdk.common.ZTGiantTools;

public class DBHelper extends SQLiteOpenHelper {


    /**
     * Left non-final because getInstance overwrites it before the first construction.
     */
    private static String DB_NAME = "giant_account_sdk.db";

    private static final String ABD_DB_NAME = "adb_giant_account_sdk.db";
    public static final int DB_VERSION = 1;
    private static DBHelper mInstance = null;

    private static final String accountTableName = "tb_giant_account";

    //授权表
    private static final String giantAccountSQL = "CREATE TABLE IF NOT EXISTS tb_giant_account (_id integer primary key autoincrement, uid text,viewName text, mobile text,authCode text, loginType integer,token text,account text,info text,nationCode text,loginCount integer);";

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static DBHelper getInstance(Context ctx) {

        // Uses the double-check locking pattern for synchronized singleton
        if (mInstance == null) {
            synchronized (DBHelper.class) {
                if (mInstance == null) {
                    try {
                        // Any Throwable from the region check falls back to the default file, so
                        // helper creation does not fail on it.
                        if (ZTGiantTools.isOverseas()) {
                            DB_NAME = ABD_DB_NAME;
                        } else {
                            DB_NAME = "giant_account_sdk.db";
                        }
                    } catch (Throwable e) {
                        DB_NAME = "giant_account_sdk.db";
                    }
                    mInstance = new DBHelper(ctx);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        //建一个授权表 tb_giant_account
        db.execSQL(giantAccountSQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Skips the rebuild when the new version is lower than the old one.
        if (newVersion < oldVersion)
            return;

        String sql;
        try {
            // An upgrade discards every stored account: the table is dropped and recreated empty.
            // If execSQL throws SQLException, it is only logged, and endTransaction rolls back
            // because success was never marked.
            db.beginTransaction();//开始事务
            //新建表
            sql = "DROP TABLE IF EXISTS " + accountTableName;
            db.execSQL(sql);
            onCreate(db);
            db.setTransactionSuccessful();//设置事务成功
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();//结束事务
        }
    }


    public static String getAccountTableName() {
        return accountTableName;
    }

}
