/*
 * Keeps one row per fid, type and extra, stored through the app's content provider under the task
 * path. The row records when a sync task last started, whether it succeeded and when it last
 * succeeded. It is loaded on the first commit; commitStart stamps the start time and commitEnd,
 * for a started row, clears it and stores the result, and each commit writes its changes back.
 * isNeedRefresh uses the last success time to decide whether data must be fetched again.
 */
package cn.drasalio.android.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.drasalio.android.AbsData;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.SQLUtility;

import java.util.HashSet;

/**
 * 同步数据表格式 本表格用于记录本地数据处理请求同步状态 _id : 纪录ID fid LONG 处理的文件ID type INT 任务类型
 * (1 文件metadata, 2 文件差异, 3 群组文件列表) extra TEXT 附加信息(若有) update_time LONG 上次成功更新时间
 * task_time LONG 任务开始时间 success INT 上次任务是否成功
 * 
 */
public class DBTaskModel extends AbsData {

    static final String CONTENT_NAME = "task";
    static final String TABLE_NAME = "sc_task";

    private static final long CURSOR_EXPIRE_TIME = 5000;
    /**
     * 默认格式请求过期时间
     */
    private static final long EXPIRE_TIME = 5000;

    public static final String EXTRA = "extra";

    public static final String FID = "fid";
    public static final String SUCCESS = "success";
    public static final String TASK_TIME = "task_time";
    public static final String TYPE = "type";

    /**
     * Type codes must stay within TYPE_MIN..TYPE_MAX (1..3), which syncWithDB checks.
     */
    public static final int TYPE_FILEDIFF = 2;
    public static final int TYPE_GROUPFILELIST = 3;
    private static final int TYPE_MAX = TYPE_GROUPFILELIST;
    public static final int TYPE_METADATA = 1;
    private static final int TYPE_MIN = TYPE_METADATA;
    public static final String UPDATE_TIME = "update_time";

    /**
     * Selection on fid, type and extra; syncWithDB supplies their values in that order.
     */
    private static final String WHERE = SQLUtility.getSelectionAnd(FID, TYPE, EXTRA);
    private static Uri sContentUri = null;
    /**
     * Built once, on first use, by appending the task path to the provider's URI.
     */
    static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(DrasalioProvider.getContentUri(), CONTENT_NAME);
        }
        return sContentUri;
    }

    /**
     * Set after a query completes, even if no row matched, so later commits do not query again.
     */
    private boolean queryed;

    public DBTaskModel(long fid, int type, String extra) {
        // The column sets tell the base class how each column is typed.
        super(false, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
        setLong(FID, fid);
        setInt(TYPE, type);
        setString(EXTRA, extra);
        queryed = false;
    }

    /**
     * Started means the row has an id above zero and a non-zero start time, which commitStart sets
     * and commitEnd clears.
     */
    private boolean isStarted() {
        return (getId() > 0 && getLong(TASK_TIME) != 0L);
    }

    private void syncIfNot(Context ctx) {
        if (!queryed) {
            syncWithDB(ctx);
        }
    }

    public synchronized void commitEnd(final Context ctx, final boolean success) {
        syncIfNot(ctx);
        // A row that was never started keeps its values, but the change is still committed.
        if (isStarted()) {
            setLong(TASK_TIME, 0L);
            setBoolean(SUCCESS, success);
            if (success) {
                setLong(UPDATE_TIME, System.currentTimeMillis());
            }
        }
        commitChange(ctx.getContentResolver());
    }

    public synchronized void commitStart(final Context ctx) {
        syncIfNot(ctx);
        setLong(TASK_TIME, System.currentTimeMillis());
        commitChange(ctx.getContentResolver());
    }

    @Override
    protected Uri getBaseUri() {
        return getContentUri();
    }

    public synchronized boolean isNeedRefresh() {
        getInt(TYPE);
        // True when the id is negative or the last success is over 5000 ms old, e.g. an update
        // 6000 ms ago gives true. The DB is not queried here, so only values already loaded count.
        return getId() < 0 || (System.currentTimeMillis() - getLong(UPDATE_TIME) > EXPIRE_TIME);
    }

    public void syncWithDB(Context ctx) {
        long fid = getLong(FID);
        int type = getInt(TYPE);
        String extra = getString(EXTRA);
        // Rejects a fid of -1 or a type outside 1..3 before any query.
        if (fid == -1 || type < TYPE_MIN || type > TYPE_MAX)
            throw new IllegalArgumentException();
        Cursor c = null;
        ContentResolver resolver = ctx.getContentResolver();
        try {

            c = resolver.query(getContentUri(), null, WHERE, new String[] {
                    fid + "", type + "", extra == null ? "" : extra
            }, null);
            // Only the first matching row is loaded; with no match the fields keep their values.
            if (c.moveToFirst() == true) {
                reload(c, false);
            }
        } finally {
            try {
                // Close errors are swallowed, including the case where no cursor was returned.
                c.close();
            } catch (Exception e) {
            }
        }
        queryed = true;
    }

    private static final HashSet<String> COLUMNS_INT = new HashSet<String>();
    private static final HashSet<String> COLUMNS_STR = new HashSet<String>();
    private static final HashSet<String> COLUMNS_LONG = new HashSet<String>();
    private static final HashSet<String> COLUMNS_BOOL = new HashSet<String>();
    static {
        COLUMNS_INT.add(_ID);
        COLUMNS_LONG.add(FID);
        COLUMNS_INT.add(TYPE);
        COLUMNS_STR.add(EXTRA);
        COLUMNS_LONG.add(UPDATE_TIME);
        COLUMNS_LONG.add(TASK_TIME);
        COLUMNS_BOOL.add(SUCCESS);
    }
    /**
     * Table schema; type defaults to the lowest type code, and the time and success columns
     * default to 0.
     */
    static final DatabaseHelper.DBBuilder BUILDER = new DatabaseHelper.AbsDBBuilder(TABLE_NAME) {

        @Override
        public void createTable(Context context, SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder();
            SQLUtility.createTable(db, TABLE_NAME, sql.append(_ID)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(FID)
                    .append(" LONG NOT NULL, ").append(TYPE)
                    .append(" INTEGER NOT NULL DEFAULT " + TYPE_MIN + ", ").append(EXTRA)
                    .append(" TEXT, ").append(UPDATE_TIME)
                    .append(" LONG NOT NULL DEFAULT 0, ").append(TASK_TIME)
                    .append(" LONG NOT NULL DEFAULT 0, ").append(SUCCESS)
                    .append(" INTEGER NOT NULL DEFAULT 0").toString());
        }
    };
}
