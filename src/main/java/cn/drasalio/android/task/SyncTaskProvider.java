/*
 * Serves a single SQLite table, sc_task, as a sub-provider under the parent provider's authority,
 * reached through the paths "task" (all rows) and "task/#" (one row by _id). Every entry point
 * first turns the parent's matcher code into TASK or TASK_ID through mMatchMap, then finds the
 * table in mTableMap. Insert, update and delete act only for callers in this process, while query
 * has no such check. The call() commands "status_busy" and "status_idle" set a shared idle flag
 * that a background handler clears after a timeout, and applyBatch waits on that flag between
 * chunks of operations. registerMatch must run before registerSQLiteOpenHelper, and onCreate must
 * run before the busy and idle commands, because stateIdle uses the handler it creates.
 */
package cn.drasalio.android.task;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.drasalio.android.AbsSubProvider;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.SQLUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class SyncTaskProvider extends AbsSubProvider<DrasalioProvider> {
    private static final String LOG_TAG = SyncTaskProvider.class.getSimpleName();
    /**
     * Compile-time switches: with both false, every log call guarded by them is dropped, including
     * the timing code in applyBatch.
     */
    private static final boolean LOGV = false;
    private static final boolean LOGD = false;

    private static final String DATABASE = "sctask.db";
    public static final int DB_VERSION = 10;

    public static final String CALL_REBUILD_DB = "rebuild";
    public static final String CALL_STATUS_BUSY = "status_busy";
    public static final String CALL_STATUS_IDEL = "status_idle";

    private static final int CALL_ID_REBUILD_DB = 1;
    private static final int CALL_ID_STATUS_BUSY = 2;
    private static final int CALL_ID_STATUS_IDEL = 3;

    /**
     * Turns call() method names into the switch cases in call(); any name not found here ends up
     * in the default branch.
     */
    private static final HashMap<String, Integer> CALL_MAP = new HashMap<String, Integer>();
    static {
        CALL_MAP.put(CALL_REBUILD_DB, CALL_ID_REBUILD_DB);
        CALL_MAP.put(CALL_STATUS_BUSY, CALL_ID_STATUS_BUSY);
        CALL_MAP.put(CALL_STATUS_IDEL, CALL_ID_STATUS_IDEL);
    }

    /**
     * Number of operations applyBatch runs in one transaction before it commits and waits for the
     * provider to become idle.
     */
    private static final int BULK_SIZE = 200;

    private static final int TASK = 1;
    private static final int TASK_ID = 2;

    private static final int MSG_IDLE_TIMEOUT = 1;
    /**
     * Milliseconds a "busy" report lasts before the handler marks the provider idle again by
     * itself.
     */
    private static final long IDLE_TIMEOUT = 5000;

    private final Object mLocker = new Object();
    /**
     * Starts true, so a batch run before any busy report never waits; it is read and written only
     * while holding mLocker.
     */
    private boolean mInIdle = true;
    private Handler mHandler;

    private DatabaseHelper mOpenHelper;

    private final ReentrantLock mCallLock = new ReentrantLock();
    /**
     * Captured once at construction and compared with Binder.getCallingPid() to tell calls from
     * this process apart from remote ones.
     */
    private final int mPid = android.os.Process.myPid();

    /**
     * Maps the parent matcher's code to TASK or TASK_ID; SparseIntArray.get returns 0 for an
     * unregistered code, so such codes reach the "Unknown URI" branches.
     */
    private final SparseIntArray mMatchMap = new SparseIntArray();
    private final SparseArray<String> mTableMap = new SparseArray<String>();

    private final String mBaseDirType;
    private final String mBaseItemType;

    private boolean isCallingFromSelf() {
        return (Binder.getCallingPid() == mPid);
    }

    private Bundle rebuildDB() {
        // The table is dropped and created again through the helper's onCreate inside one
        // transaction, so an SQLException leaves it unmarked and rolls the drop back.
        SQLiteOpenHelper dh = mOpenHelper;
        SQLiteDatabase db = dh.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS sc_task");
            dh.onCreate(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Rebuild DB failed.", e);
        } finally {
            db.endTransaction();
        }
        // The service is started whether or not the rebuild succeeded, carrying data_cleared=true.
        SQLiteDatabase.releaseMemory();
        Intent it = new Intent(DrasalioService.ACTION_MAIN);
        it.setPackage(mContext.getPackageName());
        it.putExtra("data_cleared", true);
        // From Android O on, an app in the background may not start a plain service, so the
        // foreground variant is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(it);
        } else {
            mContext.startService(it);
        }
        return null;
    }

    private void stateIdle(boolean idle) {
        synchronized (mLocker) {
            // An idle report cancels any pending timeout. A busy report restarts the 5000 ms
            // timer, so repeated busy reports push the automatic return to idle further out.
            if (idle) {
                mHandler.removeMessages(MSG_IDLE_TIMEOUT);
            } else {
                mHandler.removeMessages(MSG_IDLE_TIMEOUT);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_IDLE_TIMEOUT), IDLE_TIMEOUT);
            }
            mInIdle = idle;
        }
    }

    // Blocks calls from this process until the provider is reported idle.
    @SuppressWarnings("BusyWait")
    private void waitForIdle() {
        // Remote callers never wait, and neither does code in this process that runs outside a
        // Binder call, because getCallingPid then returns this process's own id.
        if (!isCallingFromSelf()) {
            return;
        }
        boolean idle;
        // Polls the flag every 100 ms; the flag is read under mLocker but the sleep is outside it,
        // so stateIdle is never held up by a waiting batch.
        while(true) {
            synchronized (mLocker) {
                idle = mInIdle;
            }
            if (idle) {
                break;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop keeps polling; the wait ends only
                    // on a status_idle call or the idle timeout.
                    Log.w(LOG_TAG, "Sleep Thread failed.", e);
                }
            }
        }
    }

    public SyncTaskProvider(DrasalioProvider sp, String authority) {
        super(sp, authority);
        // Produces types such as "vnd.android.cursor.dir/<authority>.task", finished in getType.
        mBaseDirType = "vnd.android.cursor.dir/"
                + authority + ".";
        mBaseItemType = "vnd.android.cursor.item/"
                + authority + ".";
        // Both codes point at the same table; they differ only in whether an _id clause is added.
        mTableMap.put(TASK, "sc_task");
        mTableMap.put(TASK_ID, "sc_task");
    }

    @Override
    public ContentProviderResult[] applyBatch(SQLiteDatabase db, int match,
                                              ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final int size = operations.size();
        final ContentProviderResult[] results = new ContentProviderResult[size];
        long start = 0;
        if (LOGD) {
            start = System.currentTimeMillis();
            if (LOGV) Log.v(LOG_TAG, "Start applyBatch");
        }
        int appliedCount = 0;
        // A single operation runs without an explicit transaction.
        if (size > 1) {
            db.beginTransaction();
        }
        try {
            try {
                // i is raised before the check, so the commit happens just before the operation at
                // index i-1 runs. With 450 operations it commits before index 199 and before index
                // 399, giving chunks of 199, 200 and 51 operations.
                for (int i = 0; i < size; ) {
                    i++;
                    if ((i % BULK_SIZE) == 0) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        // Waiting happens between chunks, after a commit, so no transaction is
                        // held open while the provider is busy.
                        waitForIdle();
                        db.beginTransaction();
                    }
                    // Passing results lets an operation use back-references to earlier results;
                    // mParent is the provider the operation is applied against.
                    results[i - 1] = operations.get(i - 1).apply(mParent, results, i - 1);
                    appliedCount = i;
                }
            } catch (SQLException e) {
                Log.e(LOG_TAG, "DB applyBatch failed.", e);
                appliedCount = 0;
                throw new OperationApplicationException("DB applyBatch failed.", e);
            }
        } finally {
            if (size > 1) {
                // Work applied in the open transaction is committed whenever at least one
                // operation succeeded, unless a database error occurred; a batch whose first
                // operation fails, or that hits a database error, ends without being marked
                // successful (chunks committed before it stay).
                if (appliedCount > 0) {
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            }
        }

        if (LOGD) Log.d(LOG_TAG, "Finish applyBatch(): " + size + " operations in "
                + (System.currentTimeMillis() - start) + "ms");

        return results;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (LOGD) Log.d(LOG_TAG, "Process RPC: " + method + ", " + arg);
        // RPCs are serialized, so a rebuild cannot overlap a status change or another rebuild.
        mCallLock.lock();
        Bundle result = null;
        try {
            Integer cmdNum = CALL_MAP.get(method);
            // A method name not in CALL_MAP gives null and so case 0, which hands the call to the
            // base class.
            switch (cmdNum != null ? cmdNum : 0) {
                case CALL_ID_REBUILD_DB:
                    result = rebuildDB();
                    break;
                case CALL_ID_STATUS_BUSY:
                    stateIdle(false);
                    break;
                case CALL_ID_STATUS_IDEL:
                    stateIdle(true);
                    break;
                default:
                    result = super.call(method, arg, extras);
                    break;
            }
        } finally {
            mCallLock.unlock();
        }
        if (LOGD) Log.d(LOG_TAG, "Finish RPC: " + method);
        return result;
    }

    @Override
    public int delete(SQLiteDatabase db, int match, Uri uri, String selection,
                      String[] selectionArgs) {
        // A remote caller gets 0 rows deleted instead of an exception.
        if (!isCallingFromSelf()) {
            return 0;
        }
        final int id = mMatchMap.get(match);
        final String tableName = mTableMap.get(id);
        switch (id) {
            case TASK:
                break;
            case TASK_ID: {
                // For "task/5" the caller's selection is combined with "_id=5" through
                // SQLUtility.and, so the delete is limited to that row.
                selection = SQLUtility.and("_id=" + ContentUris.parseId(uri), selection);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        int count = db.delete(tableName, selection, selectionArgs);
        // Observers of the URI are notified only when rows were actually removed; the false
        // argument asks for no network sync.
        if (count > 0) {
            if (uri != null) {
                if (LOGV) Log.d(LOG_TAG, "notifyChange(" + uri + ")");
                mResolver.notifyChange(uri, null, false);
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri, int m) {
        switch (mMatchMap.get(m)) {
            case TASK:
                return mBaseDirType + "task";
            case TASK_ID:
                return mBaseItemType + "task";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(SQLiteDatabase db, int m, Uri uri, ContentValues values) {
        final int match = mMatchMap.get(m);
        if (!isCallingFromSelf()) {
            return null;
        }
        // The caller check comes after the match lookup, but a remote caller still gets null
        // before any work is done.
        final String tableName = mTableMap.get(match);
        switch (match) {
            case TASK: {
                // On conflict the row is ignored. A non-positive id gives a null result and no
                // change notification, so a duplicate insert is silent.
                long id = SQLUtility.insertWithOnConflict(db, tableName, null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
                Uri result = id > 0 ? ContentUris.withAppendedId(uri, id) : null;
                if (id > 0) {
                    if (uri != null) {
                        if (LOGV) Log.d(LOG_TAG, "notifyChange(" + uri + ")");
                        mResolver.notifyChange(uri, null, false);
                    }
                }
                return result;
            }
            case TASK_ID: {
                // Rows are created only through the directory URI, which returns the new row's URI
                // with the id appended.
                throw new IllegalArgumentException("URI not support insert: " + uri);
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        DBThread dbThread = DBThread.startThread();
        // The handler runs on the looper of a dedicated DBThread, so the idle timeout fires off
        // the calling thread and resets the flag through stateIdle.
        mHandler = new Handler(dbThread.getLooper()) {
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case MSG_IDLE_TIMEOUT:
                        if (LOGV) Log.w(LOG_TAG, "毛管" + IDLE_TIMEOUT + "ms, Idle timeout!");
                        SyncTaskProvider.this.stateIdle(true);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    @Override
    public Cursor query(SQLiteDatabase db, int m, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // query has no calling-process check, unlike the write methods.
        final int match = mMatchMap.get(m);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final String tableName = mTableMap.get(match);
        // For an unknown code the table stays unset, and the default branch below throws before
        // the builder is used.
        if (tableName != null) qb.setTables(tableName);
        switch (match) {
            case TASK: {
                break;
            }
            case TASK_ID: {
                selection = SQLUtility.and("_id=" + ContentUris.parseId(uri), selection);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    protected int registerMatch(UriMatcher matcher, int startCode) {
        // Takes two consecutive codes from startCode. With startCode 10, "task" matches 10, which
        // maps to TASK, and "task/7" matches 11, which maps to TASK_ID; the returned 2 tells the
        // caller how many codes were used.
        int i = startCode;
        int id;

        id = TASK;
        mMatchMap.put(i++, id);
        mMatchMap.put(i++, id + 1);

        final String authority = mAuthority;
        matcher.addURI(authority, "task", startCode);
        matcher.addURI(authority, "task/#", startCode + 1);

        return 2;
    }

    @Override
    protected void registerSQLiteOpenHelper(SparseArray<SQLiteOpenHelper> holders) {
        // One helper is made on first registration and reused afterwards.
        DatabaseHelper dh = mOpenHelper;
        if (dh == null) {
            dh = new DatabaseHelper(mContext, DATABASE, DB_VERSION, DBTaskModel.BUILDER);
            mOpenHelper = dh;
        }
        // Registers the helper for every code in mMatchMap, so registerMatch must have filled the
        // map first or no code gets a database.
        final int size = mMatchMap.size();
        for (int i = 0; i < size; i++) {
            holders.put(mMatchMap.keyAt(i), dh);
        }
    }

    @Override
    protected void shutdown() {
        super.shutdown();
        if (mOpenHelper != null) {
            // Clearing the field makes a later registerSQLiteOpenHelper create a new helper
            // instead of reusing the closed one.
            mOpenHelper.close();
            mOpenHelper = null;
        }
    }

    @Override
    public int update(SQLiteDatabase db, int m, Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        // A remote caller gets 0 rows updated instead of an exception.
        if (!isCallingFromSelf()) {
            return 0;
        }
        final int match = mMatchMap.get(m);
        final String tableName = mTableMap.get(match);
        Log.d(LOG_TAG, "update()" + uri +
                "| match_id = " + m + "|match=" + match + "|tableName=" + tableName + "|selection=" + selection);
        switch (match) {
            case TASK: {
                break;
            }
            case TASK_ID: {
                selection = SQLUtility.and("_id=" + ContentUris.parseId(uri), selection);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        StringBuilder sb = new StringBuilder(
                "UPDATE " + "sc_task" + " SET ");
        Iterator<Map.Entry<String, Object>> it = values.valueSet().iterator();
        while (it.hasNext()) {
            sb.append(it.next().getKey());
            sb.append("=?");
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        if (!TextUtils.isEmpty(selection)) {
            sb.append(" WHERE ");
            sb.append(selection);
        }
        if (selectionArgs != null) {
            for (int i = 0; i < selectionArgs.length; i++) {
                sb.append(selectionArgs[i]);
            }
        }
        
        // The actual update runs through SQLiteDatabase.update with the values and the combined
        // selection; notification follows the same rule as delete.
        int count = db.update(tableName, values, selection, selectionArgs);
        if (count > 0) {
            if (uri != null) {
                if (LOGV) Log.d(LOG_TAG, "notifyChange(" + uri + ")");
                mResolver.notifyChange(uri, null, false);
            }
        }
        return count;
    }
}
