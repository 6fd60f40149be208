/*
 * Stores and reads account records in the table from DBHelper. viewName, mobile, authCode and
 * account are encrypted with AESUtils when written and decrypted when read; uid, token, loginType,
 * loginCount and nationCode are kept as given. Every operation goes through openDb, which lazily
 * gets the DBHelper singleton and caches one writable connection until closeDB clears it. Most
 * methods wrap their work in a transaction begun and ended on that cached connection.
 * insterOrUpdate keeps one row per uid: it counts existing rows, then either inserts or deletes
 * and re-inserts with a raised login count.
 */
package com.evvenia.gup.sqlDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpBean.PairBean;
import com.evvenia.gup.utils.AESUtils;
import com.evvenia.gup.utils.GLog;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private static final String TAG = "DBManager";
    private static DBManager mInstance;
    private Context mContext;

    /**
     * Cached connection shared by all methods; null until the first openDb and again after
     * closeDB.
     */
    private SQLiteDatabase database;

    private DBHelper dbHelper;

    private DBManager(Context ctx) {

        this.mContext = ctx;
    }

    /**
     * Only the context from the first call is kept; ctx passed on later calls is ignored.
     */
    public static DBManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null)
                    mInstance = new DBManager(ctx);
            }
        }
        return mInstance;
    }


    /**
     * Defaults to the account table; setTable_name redirects every later read, insert and delete.
     */
    private String table_name = DBHelper.getAccountTableName();

    /**
     * 打开数据库，获取到SQLiteDatabase 对象，用以对数据库的共享连接
     */
    private synchronized SQLiteDatabase openDb() {
        // Returns null if the helper or getWritableDatabase fails, since the exception is only
        // logged. After the first success, each call returns the same cached object, so repeated
        // openDb() calls in one method all act on one connection.
        try {
            Log.i(TAG, "openDb: ");
            if (dbHelper == null)
                dbHelper = DBHelper.getInstance(mContext);


            if (dbHelper == null) return null;

            if (database == null)
                database = dbHelper.getWritableDatabase();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "openDb:  " + e.getMessage());
        }


        return database;
    }

    /**
     * 关闭共享的数据库连接
     */
    public synchronized void closeDB() {

        // Clearing the field makes the next openDb open a fresh connection through
        // getWritableDatabase.
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
            GLog.d("close db ......");

        }
    }

    public void deleteDB() {
        try {
            SQLiteDatabase db = this.database;
        } catch (Exception ignore) {

        }

    }

    /**
     * 设置操作的表名
     */
    public void setTable_name(String table) {
        this.table_name = table;
    }

    /**
     * 在数据库中增加一条数据
     */
    private long add(ContentValues cv) {
        // Returns 0 when no connection can be opened; otherwise it returns the value from
        // SQLiteDatabase.insert, which is -1 on failure. The caller must pass already encrypted
        // values, as insterOrUpdate does.
        long rowId;
        if (openDb() == null) {
            Log.e(TAG, "add: opendb null ");
            rowId = 0;
        } else {
            openDb().beginTransaction();
            rowId = openDb().insert(table_name, null, cv);
            openDb().setTransactionSuccessful();
            openDb().endTransaction();
        }

        return rowId;
    }


    /**
     * 批量插入
     */
    public void addList(List<AccountBean> mList) {
        // The whole list is inserted in one transaction. An exception thrown inside the loop
        // reaches finally without setTransactionSuccessful, so rows already inserted for earlier
        // beans are rolled back.
        openDb().beginTransaction();

        ContentValues cv;
        try {
            for (AccountBean mBean : mList) {
                cv = new ContentValues();
                cv.put("uid", mBean.getUid());
                cv.put("viewName", (AESUtils.encrypt(mBean.getView_name())));
                cv.put("mobile", (AESUtils.encrypt(mBean.getMobile())));
                /**
                 * 添加授权码
                 */
                cv.put("authCode", (AESUtils.encrypt(mBean.getAuthCode())));
                cv.put("loginType", mBean.getType());
                cv.put("token", mBean.getToken());
                cv.put("account", (AESUtils.encrypt(mBean.getAccount())));
                // A login count of 0 is stored as 1, while any other count is kept, e.g. 3 stays
                // 3.
                cv.put("loginCount", mBean.getLoginCount() == 0 ? 1 : mBean.getLoginCount());

                // A missing nation code is stored as "86".
                cv.put("nationCode", mBean.getNationcode() == null ? "86" : mBean.getNationcode());
                cv.put("info", "");
                openDb().insert(table_name, null, cv);
            }
            openDb().setTransactionSuccessful();
        } finally {
            openDb().endTransaction();
        }
    }


    /**
     * Replaces viewName, mobile, authCode and account in the caller's cv with their encrypted
     * forms, so the passed object is changed. Returns 1 in every case, including when nothing is
     * written.
     */
    public int insterOrUpdate(ContentValues cv, AccountBean bean) {
        cv.put("viewName", (AESUtils.encrypt(cv.getAsString("viewName"))));
        cv.put("mobile", (AESUtils.encrypt(cv.getAsString("mobile"))));
        /**
         * 添加授权码
         */
        // A cv without authCode keeps the one already stored for this uid.
        cv.put("authCode", (AESUtils.encrypt(cv.containsKey("authCode") ? cv.getAsString("authCode") : queryAuthCode(bean.getUid()))));
        cv.put("account", (AESUtils.encrypt(cv.getAsString("account"))));

        // For example, no row for the uid inserts with loginCount 1. One row with loginCount 4 is
        // deleted and cv is inserted with loginCount 5, getting a new _id. Two or more rows are
        // only logged and nothing is written.
        PairBean mPairBean = queryCount(bean.getUid());
        int count = mPairBean.getNum();
        if (count == 0) {
            cv.put("loginCount", 1);
            add(cv);
        } else if (1 == count) {
            int n = mPairBean.getCount();
            cv.put("loginCount", n + 1);
            //更新: 删除旧记录后插入
            deleteByUID(bean.getUid());
            add(cv);
        } else {
            GLog.e("数据库存在多个相同uid用户");
        }
        return 1;
    }

    /**
     * 根据uid 查询一条account 记录的authCode，解密后返回
     */
    public synchronized String queryAuthCode(String uid) {

        // Reads the first row matching uid. When no row matches, authCode stays null and that null
        // is handed to AESUtils.decrypt.
        openDb().beginTransaction();
        Cursor mCursor = openDb().query(true, table_name, null, "uid = ?", new String[]{uid}, null, null, null, null);

        String authCode = null;

        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            authCode = mCursor.getString(mCursor.getColumnIndex("authCode"));
        }
        if (mCursor != null)
            mCursor.close();

        openDb().setTransactionSuccessful();
        openDb().endTransaction();
        return AESUtils.decrypt(authCode);
    }


    /**
     * Finds the row by encrypting authCode and comparing it to the stored text. It only matches if
     * AESUtils.encrypt gives the same output for the same input as when the row was written.
     * Returns null when no connection or no row is found.
     */
    public synchronized AccountBean queryAccountByAuth(String authCode) {

        if (openDb() == null) {
            Log.d("DB", "opendb null ");
            return null;
        }

        openDb().beginTransaction();
        AccountBean acc = null;
        try {

            Cursor mCursor = openDb().query(true, table_name, null, "authCode = ?", new String[]{AESUtils.encrypt(authCode)}, null, null, null, null);
            if (mCursor != null && mCursor.getCount() > 0) {

                // acc is replaced on each row, so with several matches the last one is returned;
                // authCode and token are not filled.
                while (mCursor.moveToNext()) {
                    acc = new AccountBean();
                    acc.type = mCursor.getInt(mCursor.getColumnIndex("loginType"));
                    acc.mobile = AESUtils.decrypt(mCursor.getString(mCursor.getColumnIndex("mobile")));
                    acc.account = AESUtils.decrypt(mCursor.getString(mCursor.getColumnIndex("account")));
                    acc.uid = mCursor.getString(mCursor.getColumnIndex("uid"));
                    acc.view_name = AESUtils.decrypt(mCursor.getString(mCursor.getColumnIndex("viewName")));
                    acc.loginCount = mCursor.getInt(mCursor.getColumnIndex("loginCount"));
                    acc.nationcode = mCursor.getString(mCursor.getColumnIndex("nationCode"));

                }
            }
            if (!mCursor.isClosed())
                mCursor.close();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            if (openDb() != null) {
                openDb().setTransactionSuccessful();
                openDb().endTransaction();
            }
        }
        return acc;
    }


    /**
     * num is set to the number of rows with this uid. count holds loginCount only when exactly one
     * row exists; with zero or several rows it is left untouched.
     */
    public PairBean queryCount(String uid) {

        openDb().beginTransaction();

        PairBean mPairBean = new PairBean();

        Cursor mCursor = openDb().query(true, table_name, null, "uid = ?", new String[]{uid}, null, null, null, null);

        if (mCursor != null && mCursor.getCount() > 0) {
            int n = mCursor.getCount();
            mPairBean.setNum(n);
            if (1 == n) {
                mCursor.moveToFirst();
                mPairBean.setCount(mCursor.getInt(mCursor.getColumnIndex("loginCount")));


            }

        }
        if (mCursor != null)
            mCursor.close();

        openDb().setTransactionSuccessful();
        openDb().endTransaction();
        return mPairBean;
    }


    /**
     * 遍历数据库全部数据
     */
    public synchronized List<AccountBean> queryAll(GiantInvocation invocation) {
        // With no connection, callers get an empty list rather than null.
        if (openDb() == null) {
            Log.e("DB", "opendb null ");
            return new ArrayList<>();
        }


        openDb().beginTransaction();
        List<AccountBean> mList = new ArrayList<>();

        try {

            // distinct has no effect here because _id is unique, so every stored row comes back.
            Cursor mCursor = openDb().query(true, table_name, null, null, null, null, null, null, null);
            if (mCursor != null && mCursor.getCount() > 0) {

                while (mCursor.moveToNext()) {
                    AccountBean acc = new AccountBean();
                    acc.type = mCursor.getInt(mCursor.getColumnIndex("loginType"));
                    acc.mobile = AESUtils.decrypt(mCursor.getString(mCursor.getColumnIndex("mobile")));
                    acc.account = AESUtils.decrypt(mCursor.getString(mCursor.getColumnIndex("account")));
                    acc.uid = mCursor.getString(mCursor.getColumnIndex("uid"));
                    acc.view_name = AESUtils.decrypt(mCursor.getString(mCursor.getColumnIndex("viewName")));
                    acc.loginCount = mCursor.getInt(mCursor.getColumnIndex("loginCount"));
                    acc.nationcode = mCursor.getString(mCursor.getColumnIndex("nationCode"));
                    // Only UI callers receive the decrypted authCode and the token; other
                    // invocations get beans without them.
                    if (invocation.equals(GiantInvocation.UI)) {

                        //授权码
                        acc.authCode = AESUtils.decrypt(mCursor.getString(mCursor.getColumnIndex("authCode")));
                        //临时token
                        acc.token = mCursor.getString(mCursor.getColumnIndex("token"));
                    }


                    mList.add(acc);
                }
                // Closing here makes the isClosed check below skip a second close.
                mCursor.close();

            }
            if (!mCursor.isClosed())
                mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openDb().setTransactionSuccessful();
            openDb().endTransaction();
        }
        return mList;
    }


    /**
     * 以UI 调用方式查询全部账号
     */

    public synchronized List<AccountBean> queryAll() {
        // Shortcut that always reads with UI rights, so authCode and token are included.
        return queryAll(GiantInvocation.UI);
    }


    /**
     * 执行sql 查询
     *
     * @param sql
     * @return 移动到第一行的Cursor
     */
    public Cursor excuteSQL(String sql) {

        // Runs the raw SQL outside any transaction. The caller owns the returned cursor and must
        // close it. It is moved to the first row, and it is still returned when the result is
        // empty.
        Cursor mCursor = openDb().rawQuery(sql, null);

        if (mCursor != null)
            mCursor.moveToFirst();
        return mCursor;
    }


    public int deleteAll() {
        openDb().beginTransaction();
        //等价于 delete from table_name
        int deletedRows = openDb().delete(table_name, null, null);
        openDb().setTransactionSuccessful();
        openDb().endTransaction();
        return deletedRows;

    }


    /**
     * 根据要删除的uid删除一条用户信息
     */
    public boolean deleteByUID(String uid) {

        openDb().beginTransaction();
        // True when at least one row matched; every row with that uid is removed, not only the
        // first.
        boolean isDeleteOk = openDb().delete(table_name,

                "uid = ?", new String[]{uid}) > 0;

        openDb().setTransactionSuccessful();
        openDb().endTransaction();
        return isDeleteOk;
    }


    /**
     * 根据登陆方式查询授权码
     */
    public synchronized String queryAuthCodeByType(String type) {
        // Returns null when no connection exists or no row has this loginType. Otherwise it
        // returns the decrypted authCode of the first matching row.
        String authCode = null;
        if (openDb() == null) {
            Log.d("DB", "opendb null ");
        } else {

            openDb().beginTransaction();

            try {

                Cursor mCursor = openDb().query(true, table_name, null, "loginType = ?", new String[]{type}, null, null, null, null);
                if (mCursor != null && mCursor.getCount() > 0) {

                    if (mCursor.moveToNext()) {

                        authCode = AESUtils.decrypt(mCursor.getString(mCursor.getColumnIndex("authCode")));

                    }
                    mCursor.close();
                }
                if (!mCursor.isClosed())
                    mCursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (openDb() != null) {
                    openDb().setTransactionSuccessful();
                    openDb().endTransaction();
                }
            }
        }
        return authCode;

    }


}
