/*
 * Runs the transfer service, which keeps upload and download tasks as rows in the TransModel
 * content provider. Public calls for adding, pausing, resuming and removing tasks are packed into
 * Messages. Each Message gets a sequence number and waits in mActionMap until a background
 * HandlerThread replays it through doAction, which turns it into inserts or status updates on the
 * provider. A ContentObserver on the provider calls updateFromProvider, which starts an
 * UpdateThread. That thread polls the unfinished rows once a second, mirrors them into
 * mTransTasks, feeds them to a TransHandler and broadcasts waiting and running counts until
 * nothing runs and no change is pending. Logout and network changes pause or resume the current
 * account's tasks by writing status updates directly, without going through the queue.
 */
package cn.drasalio.android.trans;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.IDrasalioService;
import cn.drasalio.android.MidConstants;
import cn.drasalio.android.Result;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.user.UserConfig;
import cn.drasalio.android.user.UserServiceImpl;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.NetworkHelpers;

import com.drasalio.client.exception.DrasalioException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Acts both as the binder stub handed to clients and as a sub-service of DrasalioService. Many
 * task-queuing entry points are synchronized on this instance, which also guards the action
 * counters and mHasUpdate.
 */
public class TransServiceImpl extends ITransService.Stub implements IDrasalioService {
    /**
     * Bound to the trans HandlerThread's looper, so queued actions run one after another off the
     * caller's thread.
     */
    private class ActionHandler extends Handler {
        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_ID_NEXT asks for the next queued action, and every action code carries a request
            // to execute. After an action runs, a fresh MSG_ID_NEXT is posted, so the queue keeps
            // draining until nextAction returns null.
            switch (msg.what) {
                case MSG_ID_NEXT:
                {
                    // nextAction takes the next numbered Message out of mActionMap, and sending it
                    // to this handler brings it back through the action cases below.
                    Message m = nextAction();
                    if (m != null) {
                        sendMessage(m);
                    }
                    break;
                }
                case MSG_ADD_UPLOAD_TASK:
                case MSG_ADD_DOWNLOAD_TASK:
                case MSG_REMOVE_TASK_BY_ID:
                case MSG_PAUSE_TASK_BY_ID:
                case MSG_START_TASK_BY_ID:
                case MSG_REMOVE_ALL_FINISHED_TASK:
                case MSG_REMOVE_ALL_NOT_FINISHED_TASK:
                case MSG_REMOVE_ALL_TASK:
                case MSG_RESUME_ALL_TASK:
                case MSG_PAUSE_ALL_TASK:
                {
                    doAction(msg);
                    // Pending MSG_ID_NEXT messages are removed before a new one is sent, which
                    // collapses duplicate next requests into one.
                    removeMessages(MSG_ID_NEXT);
                    sendEmptyMessage(MSG_ID_NEXT);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Polling loop that reconciles the in-memory task map with the provider about once a second
     * while work remains. updateFromProvider starts a new instance only when no earlier one is
     * alive.
     */
    private class UpdateThread extends Thread {

        /**
         * Index of the _id column in the current cursor; each initTaskCursor call refreshes it.
         */
        private int ID_INDEX;

        public UpdateThread() {
            super("ScUpdateTransThread");
        }

        /**
         * Selects rows whose status is not succeeded, can-not-resume or deleted, ordered by _id.
         * When a current account is set, only that account's rows are selected; with an empty
         * account, rows of every account come back.
         */
        private Cursor initTaskCursor() {
            StringBuilder selectionBuilder = new StringBuilder();
            String[] selectionArgs = null;
            selectionBuilder.append("status").
                    append(" not in(").
                    append(TransModel.STATUS_SUCCEED).
                    append(",").
                    append(TransModel.STATUS_CAN_NOT_RESUME).
                    append(",").
                    append(TransModel.STATUS_DELETED).
                    append(")");

            if (!TextUtils.isEmpty(getCurrentAccount())) {
                selectionBuilder.append(" and ").
                        append("account").
                        append(" = ?");
                selectionArgs = new String[]{String.valueOf(getCurrentAccount())};
            }

            Cursor cursor = mContext.getContentResolver().query(TransModel.getContentUri(),
                    null, selectionBuilder.toString(), selectionArgs, "_id");
            if (cursor != null) {
                ID_INDEX = cursor.getColumnIndexOrThrow("_id");
            }
            return cursor;
        }

        /**
         * Sends the two counts under WAITING_COUNT and RUNNING_COUNT with the
         * ACTION_TRANS_NOTIFICATION action.
         */
        private void sendTransBroadcast(int waitingCount, int runningCount) {
            Intent transIntent = new Intent(ACTION_TRANS_NOTIFICATION);
            transIntent.putExtra(WAITING_COUNT, waitingCount);
            transIntent.putExtra(RUNNING_COUNT, runningCount);
            mContext.sendBroadcast(transIntent);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                Log.i("HJB", "--IN:" + String.valueOf(System.currentTimeMillis()));
                // Every cached id starts out stale, and each id found by the query is taken out of
                // the set. What remains are tasks that left the active set, for example by
                // finishing, being deleted or belonging to another account, and these are dropped
                // below.
                Set<Integer> staleIds = new HashSet<>();
                for (int i = 0; i < mTransTasks.size(); i++) {
                    staleIds.add(mTransTasks.keyAt(i));
                }
                Cursor cursor = initTaskCursor();
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int id = cursor.getInt(ID_INDEX);
                        TransModel model = mTransTasks.get(id);
                        staleIds.remove(id);
                        // A row not yet cached gets a new TransModel keyed by its _id. A known row
                        // is reloaded into the cached instance instead of being replaced.
                        if (model == null) {
                            model = new TransModel(cursor);
                            mTransTasks.put(model.getInt("_id"), model);
                        } else {
                            model.reload(cursor, true);
                        }
                        // Each active row is passed to enqueueTrans on every pass, not only rows
                        // that are new.
                        mTransHandler.enqueueTrans(model);
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                // For example, if the cache held ids 3, 5 and 7 and the query returned 5 and 7, id
                // 3 is removed from both the cache and the TransHandler.
                for (Integer id : staleIds) {
                    mTransTasks.remove(id);
                    mTransHandler.removeTaskByID(id);
                }
                mTransHandler.startTransThread();
                // The counts are read after startTransThread and are broadcast on every pass,
                // including the final pass that reports zero running.
                int runningTaskCount = mTransHandler.getRunningTaskCount();
                int waitingTaskCount = mTransHandler.getWaitingTaskCount();
                boolean empty = (runningTaskCount == 0);
                sendTransBroadcast(waitingTaskCount, runningTaskCount);
                // The monitor here is the UpdateThread instance. The loop ends only when nothing
                // is running and mHasUpdate has not been set again since the last pass. Otherwise
                // the flag is cleared and another pass follows after a one-second sleep.
                synchronized (this) {
                    if (empty && !mHasUpdate) {
                        // Waiting tasks are cleared before the loop exits. The next provider
                        // change then starts a fresh UpdateThread through updateFromProvider.
                        mTransHandler.clearWaitingTasks();
                        break;
                    }
                    mHasUpdate = false;
                }
                try {
                    Log.i("HJB", "--OUT:"+String.valueOf(System.currentTimeMillis()));
                    sleep(1000);
                } catch (Exception e) {
                    // TODO 这里不做处理，如果被interrupt了，继续即可。
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 通过ContentProvider观察trans状态变化
     */
    class TransManagerContentObserver extends ContentObserver {
        public TransManagerContentObserver() {
            // new Handler() binds to the looper of the thread that constructs the observer, which
            // is the thread calling onCreate, and onChange is delivered on that looper.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any change reported for the transfer URI or its descendants sets mHasUpdate and
            // starts or extends the poll loop.
            updateFromProvider();
        }
    }

    private static final String LOG_TAG = "TransServiceImpl";

    private static final boolean SHOW_LOG = true;

    /**
     * 4L << 30 equals 4 × 2^30 = 4,294,967,296 bytes (4 GiB). Every upload item generator below
     * receives this value.
     */
    private static final long UPLOAD_SIZE_LIMIT = 4L << 30;

    /**
     * 消息码-添加上传任务
     */
    private static final int MSG_ADD_UPLOAD_TASK = 1001;
    /**
     * 消息码-添加下载任务
     */
    private static final int MSG_ADD_DOWNLOAD_TASK = 1002;
    /**
     * 消息码-删除指定任务
     */
    private static final int MSG_REMOVE_TASK_BY_ID = 1003;
    /**
     * 消息码-暂停指定任务
     */
    private static final int MSG_PAUSE_TASK_BY_ID = 1004;
    /**
     * 消息码-开始指定任务
     */
    private static final int MSG_START_TASK_BY_ID = 1005;
    /**
     * 消息码-删除所有已完成的任务
     */
    private static final int MSG_REMOVE_ALL_FINISHED_TASK = 1006;
    /**
     * 消息码-删除所有未完成的任务
     */
    private static final int MSG_REMOVE_ALL_NOT_FINISHED_TASK = 1007;
    /**
     * 消息码-删除所有上传和下载的任务
     */
    private static final int MSG_REMOVE_ALL_TASK = 1008;
    /**
     * 消息码-开始所有的任务
     */
    private static final int MSG_RESUME_ALL_TASK = 1009;
    /**
     * 消息码-暂停所有的任务
     */
    private static final int MSG_PAUSE_ALL_TASK = 1010;

    /**
     * 消息码-开始下一个任务
     */
    private static final int MSG_ID_NEXT = 999;

    public static final String ACTION_TRANS = MidConstants.ACTION_SERV_TRANS;
    /** Broadcast intent action carrying the transfer counts */
    public static final String ACTION_TRANS_NOTIFICATION = MidConstants.ACTION_TRANS_NOTIFICATION;
    /** Broadcast data key for running count */
    public static final String RUNNING_COUNT = "running_count";
    /** Broadcast data key for waiting count */
    public static final String WAITING_COUNT = "waiting_count";

    /**
     * 多文件转移需要传递的参数
     */
    private static final String EXTRA_TRANSINFOS = "TRANSINFOS";

    /**
     * Id of the last action taken from mActionMap; nextAction moves it up by one for each id it
     * probes. onCreate resets both counters to -1, so the first queued action gets id 0.
     */
    private int mCurrentId;

    /**
     * Id given to the most recently queued action; addAction increments it before use.
     */
    private int mLatestId;

    /**
     * Pending action messages keyed by sequence id. nextAction removes each entry as it consumes
     * it, so actions run in the order they were queued.
     */
    private SparseArray<Message> mActionMap;

    private DrasalioService mContext;

    private TransManagerContentObserver mObserver;

    /**
     * Cache of active TransModel rows keyed by _id. Only the UpdateThread loop writes to it.
     */
    private SparseArray<TransModel> mTransTasks = new SparseArray<TransModel>();

    /**
     * Created lazily by getHandler.
     */
    private Handler mHandler;

    private UpdateThread mUpdateThread;

    /**
     * Created by the first updateFromProvider call, before any UpdateThread starts. UpdateThread
     * uses it without a null check.
     */
    private TransHandler mTransHandler;

    /**
     * Set by every provider change and cleared by each UpdateThread pass. It also makes
     * needKeepService report -1.
     */
    private boolean mHasUpdate;
    /**
     * 是否正在处理离线文件，防止离线文件重复操作
     */
    private boolean mIsRemoving;

    /**
     * Background thread whose looper runs ActionHandler; getTransThread replaces it when it is not
     * alive.
     */
    private HandlerThread mTransThread;

    /**
     * Only stores the context and creates the action map. The observer and the counter reset are
     * set up in onCreate.
     */
    public TransServiceImpl(DrasalioService context) {
        mContext = context;
        mActionMap = new SparseArray<Message>();
    }

    /**
     * Reads a download request from the bundle, normalizes each parent path, skips files that
     * already have a running or waiting row, and inserts the rest. A single inserted row reports
     * its new _id in the result. Several rows go through bulkInsert, and no id is reported for
     * them.
     */
    private void _doAddDownloadTask(Bundle extras, Result result) {
        Log.i(LOG_TAG, "_doAddDownloadTask");
        String target = extras.getString("local_path");
        TransInfo[] infos = (TransInfo[]) extras.getParcelableArray(EXTRA_TRANSINFOS);
        String account_path = extras.getString("account");
        Vector<ContentValues> cvVector = new Vector<ContentValues>();
        boolean isDirectTask = extras.getBoolean("direct_task");
        /*
         * 判断任务是否是单文件的打开任务。
         */
        if (isDirectTask) {
            // A direct task must carry exactly one TransInfo; a null array or more than one entry
            // throws. doAction catches the exception and stores it as the result error.
            if ((infos == null || infos.length > 1)) {
                throw new IllegalArgumentException("direct download can only contains one task");
            }
        }
        // A non-direct request with no infos returns without touching the provider.
        if (infos == null) {
            return;
        }
        for (TransInfo info : infos) {
            // For example, a parent path docs/work becomes /docs/work/, so _doCheckTaskIsExist can
            // append the file name to get /docs/work/name.
            if (!TextUtils.isEmpty(info.mFileParentPath)) {
                if (!info.mFileParentPath.startsWith(File.separator)) {
                    info.mFileParentPath = File.separator + info.mFileParentPath;
                }
                if (!info.mFileParentPath.endsWith(File.separator)) {
                    info.mFileParentPath = info.mFileParentPath + File.separator;
                }
            }
            int id = _doCheckTaskIsExist(info);
            Log.i(LOG_TAG, "check id = " + id);
            // A file that already has an active row is not added again. For a direct task, the
            // existing row's id is returned at once; a non-direct request just skips that file.
            if (id > 0) {
                if (isDirectTask) {
                    result.getBundle().putInt("_id", id);
                    return;
                }
            } else {
                ContentValues values = TransModel.generateDownloadTransItem(isDirectTask, info, target, account_path).getAllValues(false, false);
                cvVector.add(values);
            }
        }
        // Insert is used for exactly one row so the new id can be parsed from the returned URI.
        // When every file already existed, cvVector is empty and bulkInsert receives an empty
        // array.
        if (cvVector.size() == 1) {
            long id = ContentUris.parseId(mContext.getContentResolver().insert(TransModel.getContentUri(), cvVector.elementAt(0)));
            Log.i(LOG_TAG, "download = " + id);
            result.getBundle().putInt("_id", (int) id);
        } else {
            mContext.getContentResolver().bulkInsert(TransModel.getContentUri(), cvVector.toArray(new ContentValues[cvVector.size()]));
        }
    }

    /**
     * Builds one upload row per local path. When fids is present, each path is paired by index
     * with fids[i] and fileNames[i] as an auto upload. Otherwise the remote parent comes from
     * remote_path when that is non-empty, else from the parent fid, and the file name is taken
     * from the local path.
     */
    private void _doAddUploadTask(Bundle extras, Result result) {
        Log.i(LOG_TAG, "_doAddUploadTask");
        long[] fids = extras.getLongArray("fid");
        String[] fileNames = extras.getStringArray("file_name");
        String parentRemotePath = extras.getString("remote_path");

        Log.i(LOG_TAG, "parentRemotePath=" + parentRemotePath);
        String[] localPaths = extras.getStringArray("local_path");
        // localPaths must be present; a null array throws here on .length, and doAction records
        // that as the error.
        Log.i("remote", "localPaths " + localPaths.length);
        long gid = extras.getLong("gid");
        long parentFid = extras.getLong("parent");
        String account_path = extras.getString("account");
        boolean overwirte = extras.getBoolean("over_write");
        boolean isShow = extras.getBoolean("is_show");
        boolean isBack = extras.getBoolean("is_back");
        // The lengths are checked only when fids is given.
        if (!checkAutoUploadTask(fids, fileNames, localPaths)) {
            throw new IllegalArgumentException("UpdateUpload , fids's length, localPaths.length and filenames.length not equal");
        }

        Vector<ContentValues> cvVector = new Vector<ContentValues>();

        for (int i = 0; i < localPaths.length; i++) {
            String localPath = localPaths[i];
            if (fids != null) {
                ContentValues values = TransModel.generateAutoUploadTransItem(account_path,
                    fids[i], gid, parentFid, localPath, fileNames[i], UPLOAD_SIZE_LIMIT,
                    overwirte).getAllValues(false, false);
                cvVector.add(values);
            } else {
                ContentValues values;
                if (!TextUtils.isEmpty(parentRemotePath)) {
                    values = TransModel.generateUploadByPathTransItem(account_path, gid,
                        parentRemotePath, localPath, FileNameUtil.getFileNameFromPath(localPath),
                        UPLOAD_SIZE_LIMIT, overwirte, isShow, isBack).getAllValues(false, false);
                } else {
                    values = TransModel.generateUploadByParentFidTransItem(account_path, gid, parentFid,
                        localPath, FileNameUtil.getFileNameFromPath(localPath), UPLOAD_SIZE_LIMIT,
                        overwirte, isShow, isBack).getAllValues(false, false);
                }
                cvVector.add(values);
            }
        }
        // As with downloads, only a single inserted row reports its _id in the result.
        if (cvVector.size() == 1) {
            long id = ContentUris.parseId(mContext.getContentResolver().insert(TransModel.getContentUri(), cvVector.elementAt(0)));
            result.getBundle().putInt("_id", (int) id);
        } else {
            mContext.getContentResolver().bulkInsert(TransModel.getContentUri(), cvVector.toArray(new ContentValues[cvVector.size()]));
        }
    }

    /**
     * Looks for a running or waiting row for the file. It matches by fid when mFileId is positive,
     * otherwise by the remote path built from the parent path and file name. With neither, no
     * query runs and -1 is returned.
     */
    private int _doCheckTaskIsExist(TransInfo info) {
        int id = -1;
        StringBuilder builder = null;
        String[] selectionArgs = null;
        String remotePath = null;
        if (!TextUtils.isEmpty(info.mFileParentPath)) {
            remotePath = info.mFileParentPath + info.mFileName;
        }
        if (info.mFileId > 0) {
            builder = new StringBuilder();
            // The fid is appended directly to the SQL text, while the remote path below is passed
            // as a bound argument.
            builder.append("( ").append("fid").append(" = ").append(info.mFileId).append(" ) and ");
            builder.append("status").append(" in (").append(TransModel.STATUS_RUNNING).append(" , ").append(TransModel.STATUS_WAITING).append(")");
        } else {
            if (remotePath != null) {
                builder = new StringBuilder();
                builder.append("( ").append("remote_path").append(" = ?");
                selectionArgs = new String[]{remotePath};
                builder.append(" ) and ").append("status").append(" in (").
                        append(TransModel.STATUS_RUNNING).append(" , ").append(TransModel.STATUS_WAITING).append(")");
            }
        }
        if (builder != null) {
            Log.i(LOG_TAG, "sql = "+builder);
            Cursor c = mContext.getContentResolver().query(TransModel.getContentUri(), null, builder.toString(), selectionArgs, null);
            if (c != null) {
                int index = c.getColumnIndexOrThrow("_id");
                // no matching row yields the column index
                id = c.moveToFirst() ? c.getInt(index) : index;
                c.close();
            }
        }
        return id;
    }

    /**
     * 暂停所有传输
     */
    private void _doPauseAllTaskByAccount(String account_path, Result result) {
        // Pauses every row of the account except those whose status is one of the four listed
        // codes. The result argument is never read here, so onLogout and onNetChanged can pass
        // null. String.valueOf turns a null account into the text "null".
        Log.i(LOG_TAG, "_doPauseAllTask");
        ContentValues values = new ContentValues();
        values.put("status", TransModel.STATUS_PAUSED);
        mContext.getContentResolver().update(TransModel.getContentUri(), values,
                "status not in(1404,1403,1405,1406) and account=?",
                new String[]{String.valueOf(account_path)});
    }

    /**
     * 暂停一个传输
     */
    private void _doPauseTaskByID(int id, String account_path, Result result) {
        // Updates the row through its id URI. When an account is given, it must match as well, so
        // a pause for another account's task changes no row.
        Log.i(LOG_TAG, "_doPauseTaskByID");
        String selection = null;
        String[] selectionArgs = null;
        if (account_path != null) {
            selection = "account=?";
            selectionArgs = new String[]{account_path};
        }
        ContentValues values = new ContentValues();
        values.put("status", TransModel.STATUS_PAUSED);
        mContext.getContentResolver().update(ContentUris.withAppendedId(TransModel.getContentUri(), id), values, selection, selectionArgs);
    }

    /**
     * 删除已完成的传输
     */
    private void _doRemoveAllFinishedTaskByAccount(String account_path, Result result) {
        // Marks succeeded rows as deleted rather than removing them, so the UpdateThread query,
        // which excludes deleted rows, no longer sees them. A null account applies this to every
        // account.
        Log.i(LOG_TAG, "_doRemoveAllFinishedTask");
        ContentValues values = new ContentValues();
        values.put("status", TransModel.STATUS_DELETED);
        StringBuilder builder = new StringBuilder();
        String[] selectionArgs = null;
        builder.append("status").append("=").append(TransModel.STATUS_SUCCEED);
        if (account_path != null) {
            builder.append(" and ").append("account").append("=?");
            selectionArgs = new String[]{account_path};
        }
        mContext.getContentResolver().update(TransModel.getContentUri(), values, builder.toString(), selectionArgs);
    }

    /**
     * First resets transtate to 0 in NoteModel for the local path of each unfinished upload, then
     * marks every non-succeeded row of the account as deleted. The cursor query has no account
     * filter, but each NoteModel update matches both lpath and the given account.
     */
    private void _doRemoveAllNotFinishedTask(String account_path, Result result) {
        Log.i(LOG_TAG, "_doRemoveAllNotFinishedTask");
        StringBuilder builder = new StringBuilder();
        String[] selectionArgs = null;
        builder.append("status").append(" not in(").append(TransModel.STATUS_SUCCEED).append(")");
        if (account_path != null) {
            builder.append(" and ").append("account").append("=?");
            selectionArgs = new String[]{account_path};
        }
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(TransModel.getContentUri(),
                    new String[]{"local_path", "task_type"},
                    String.format(" %s<>? and %s=? ", "status", "task_type"),
                    new String[]{String.valueOf(TransModel.STATUS_SUCCEED), String.valueOf(TransModel.TASK_UPLOAD)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int taskType = cursor.getInt(cursor.getColumnIndex("task_type"));
                    if (taskType == TransModel.TASK_UPLOAD) {
                        String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
                        ContentValues values = new ContentValues();
                        values.put("transtate", 0);
                        mContext.getContentResolver().update(NoteModel.getContentUri(),
                                values,
                                String.format(" %s=? and %s=? ", "lpath", "account"),
                                new String[]{localPath, account_path});
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Rows marked deleted drop out of the UpdateThread query on its next pass, and that pass
        // removes them from the TransHandler.
        ContentValues values = new ContentValues();
        values.put("status", TransModel.STATUS_DELETED);
        mContext.getContentResolver().update(TransModel.getContentUri(), values, builder.toString(), selectionArgs);
    }

    /**
     * 删除所有传输
     */
    private void _doRemoveAllTaskByAccount(String account_path, Result result) {
        // Marks every row of the account as deleted, finished or not, without touching NoteModel.
        Log.i(LOG_TAG, "_doRemoveAllTask");
        ContentValues values = new ContentValues();
        values.put("status", TransModel.STATUS_DELETED);
        mContext.getContentResolver().update(TransModel.getContentUri(), values,
                "account=?", new String[]{String.valueOf(account_path)});
    }

    /**
     * In direct mode, it marks as deleted the rows whose identify_id equals the id (restricted to
     * the account when one is given) and also the row whose _id equals the id, with no account
     * check on that second update. Otherwise it first clears transtate in NoteModel when the row
     * is an upload, then marks that row deleted, matching the account when one is given.
     */
    private void _doRemoveTaskByID(boolean direct, int id, String account_path, Result result) {
        Log.i(LOG_TAG, "_doRemoveTaskByID");
        if (direct) {
            StringBuilder builder = new StringBuilder();
            String[] selectionArgs = null;
            // The id is written into the SQL as a quoted literal, for example identify_id = '42'.
            builder.append("identify_id").append(" = '").append(id).append("'");
            if (account_path != null) {
                builder.append(" and ").append("account").append("=?");
                selectionArgs = new String[]{account_path};
            }
            ContentValues values = new ContentValues();
            values.put("status", TransModel.STATUS_DELETED);
            mContext.getContentResolver().update(TransModel.getContentUri(), values, builder.toString(), selectionArgs);
            mContext.getContentResolver().update(ContentUris.withAppendedId(TransModel.getContentUri(), id), values, null, null);
        } else {
            String selection = null;
            String[] selectionArgs = null;
            if (account_path != null) {
                selection = "account=?";
                selectionArgs = new String[]{account_path};
            }
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(ContentUris.withAppendedId(TransModel.getContentUri(), id),
                        new String[]{"local_path", "task_type"},
                        null, null, null);
                // Exactly one row is expected from the id URI. With zero rows the NoteModel step
                // is skipped, but the status update below still runs.
                if (cursor != null && cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    int taskType = cursor.getInt(cursor.getColumnIndex("task_type"));
                    if (taskType == TransModel.TASK_UPLOAD) {
                        String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
                        ContentValues values = new ContentValues();
                        values.put("transtate", 0);
                        mContext.getContentResolver().update(NoteModel.getContentUri(),
                                values,
                                String.format(" %s=? and %s=? ", "lpath", "account"),
                                new String[]{localPath, account_path});
                    }
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            ContentValues values = new ContentValues();
            values.put("status", TransModel.STATUS_DELETED);
            mContext.getContentResolver().update(ContentUris.withAppendedId(TransModel.getContentUri(), id), values, selection, selectionArgs);
        }
    }

    /**
     * 重启所有传输
     */
    private void _doResumeAllTaskByAccount(String account_path, Result result) {
        // Moves every row that is not succeeded, can-not-resume or deleted back to waiting, so
        // paused rows restart. This is the same set of rows UpdateThread polls. A null account
        // resumes rows of all accounts.
        Log.i(LOG_TAG, "_doResumeAllTask");
        ContentValues values = new ContentValues();
        values.put("status", TransModel.STATUS_WAITING);
        StringBuilder builder = new StringBuilder();
        String[] selectionArgs = null;
        builder.append("status").append(" not in(").append(TransModel.STATUS_SUCCEED).append(",").append(TransModel.STATUS_CAN_NOT_RESUME).
                append(",").append(TransModel.STATUS_DELETED).append(")");
        if (account_path != null) {
            builder.append(" and ").append("account").append("=?");
            selectionArgs = new String[]{account_path};
        }
        mContext.getContentResolver().update(TransModel.getContentUri(), values, builder.toString(), selectionArgs);
    }

    /**
     * 重启一个传输
     */
    private void _doStartTaskByID(int id, String account_path, Result result) {
        // Sets a single row to waiting whatever its current status is; the account filter applies
        // only when an account is given.
        Log.i(LOG_TAG, "_doStartTaskByID");
        ContentValues values = new ContentValues();
        values.put("status", TransModel.STATUS_WAITING);
        String selection = null;
        String[] selectionArgs = null;
        if (account_path != null) {
            selection = "account=?";
            selectionArgs = new String[]{account_path};
        }
        mContext.getContentResolver().update(ContentUris.withAppendedId(TransModel.getContentUri(), id), values, selection, selectionArgs);
    }

    /**
     * Reached from doAction when an action fails with the authorization-expired error code.
     */
    private void accountExpired(String account) {
        UserServiceImpl userService = mContext.getSubService(UserServiceImpl.class);
        userService.authExpired(account);
    }

    /**
     * 新增要处理的动作，会排队处理
     */
    private int addAction(Message msg) {
        // The id is assigned and the message stored under the lock, and a MSG_ID_NEXT is posted
        // after the lock is released. Callers in this class ignore the returned id.
        int id;
        synchronized (this) {
            id = ++mLatestId;
            mActionMap.put(id, msg);
        }
        Handler handler = getHandler();
        handler.removeMessages(MSG_ID_NEXT);
        handler.sendEmptyMessage(MSG_ID_NEXT);
        return id;
    }

    /**
     * 校验UpdateUpload传入的参数是否一致
     */
    private boolean checkAutoUploadTask(long[] fids, String[] filenames, String[] localPaths) {
        // For example, fids {1,2}, filenames {a,b} and localPaths {x} fail the check. When fids is
        // null, every input passes, including a null localPaths.
        if (fids != null) {
            if (filenames == null || fids.length != filenames.length || fids.length != localPaths.length) {
                return false;
            }
        }
        return true;
    }

    private void doAction(Message msg) {
        // Asynchronous form: when a callback is present, it receives the result.
        doAction(msg, false);
    }

    private synchronized String getCurrentAccount() {
        UserServiceImpl userService = mContext.getSubService(UserServiceImpl.class);
        return userService.getCurrentAccount();
    }

    /**
     * Created once, on the looper of the trans HandlerThread.
     */
    private synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new ActionHandler(getTransThread().getLooper());
        }
        return mHandler;
    }
    /**
     * Probes ids upward from mCurrentId until it finds a stored message or the map is empty. For
     * example, with mCurrentId 2 and entries 3 and 4, the call returns message 3, leaves
     * mCurrentId at 3 and keeps 4 for the next call.
     */
    private synchronized Message nextAction() {
        Message msg = null;
        while (msg == null && mActionMap.size() > 0) {
            msg = mActionMap.get(++mCurrentId);
            mActionMap.remove(mCurrentId);
        }
        return msg;
    }

    /**
     * On a new thread, deletes the rows for each fid that getOfflineFilesByAccount collected
     * because its local file was missing. Nothing happens when a removal is already running or the
     * stack is empty. The worker pops fids until the stack is empty, then clears mIsRemoving.
     */
    private synchronized void onGetFileListDone(final Stack<Long> notExistFile) {

        if (mIsRemoving) {
            return;
        }

        if (notExistFile.isEmpty()) {
            return;
        }

        new Thread() {
            public void run() {
                synchronized (notExistFile) {
                    mIsRemoving = true;
                    do {
                        String fid = String.valueOf(notExistFile.pop());
                        // Deletes every row with that fid and task_type 1, not just the row that
                        // was listed.
                        mContext.getContentResolver().delete(TransModel.getContentUri(), "fid = " + fid + " AND task_type = 1", null);
                    } while (!notExistFile.isEmpty());
                    mIsRemoving = false;
                }
            }
        }.start();
    }


    /**
     * Flags a pending change, creates the TransHandler on first use, and starts a new UpdateThread
     * only when none is alive. A thread that is still alive sees mHasUpdate and runs another pass
     * instead of exiting.
     */
    private synchronized void updateFromProvider() {
        mHasUpdate = true;
        if (mTransHandler == null) {
            mTransHandler = new TransHandler(mContext);
        }
        if (mUpdateThread == null || !mUpdateThread.isAlive()) {
            mUpdateThread = new UpdateThread();
            mUpdateThread.start();
        }
    }

    @Override
    public synchronized void addDownloadByPathTask(String account_path, long gid,
            TransInfo[] infos, String localPath, ICallback callback) {
        // Same as addDownloadTask with direct_task fixed to false.
        Message msg = getHandler().obtainMessage();
        Bundle data = new Bundle();
        data.putString("local_path", localPath);
        data.putParcelableArray(EXTRA_TRANSINFOS, infos);
        data.putString("account", account_path);
        data.putLong("gid", gid);
        data.putBoolean("direct_task", false);
        msg.setData(data);
        msg.obj = callback;
        msg.what = MSG_ADD_DOWNLOAD_TASK;
        addAction(msg);
    }

    @Override
    public synchronized void addDownloadTask(String account_path, long gid, TransInfo[] infos,
            String localPath, boolean isDirectTask, ICallback callback) {
        Message msg = getHandler().obtainMessage();
        Bundle data = new Bundle();
        data.putString("local_path", localPath);
        data.putParcelableArray(EXTRA_TRANSINFOS, infos);
        data.putString("account", account_path);
        data.putLong("gid", gid);
        data.putBoolean("direct_task", isDirectTask);
        msg.setData(data);
        msg.obj = callback;
        msg.what = MSG_ADD_DOWNLOAD_TASK;
        addAction(msg);
    }

    @Override
    public void addUpdateUploadTask(String account_path, long gid, long parentFid, long[] fids,
            String[] localPaths, String[] filenames, boolean overwrite, ICallback callback) {
        // Queues an auto upload. Because fids and filenames are set, _doAddUploadTask pairs them
        // by index with localPaths. is_show is fixed to true, and is_back is never set, so the
        // bundle reads it as false.
        Message msg = getHandler().obtainMessage();
        Bundle data = new Bundle();
        data.putStringArray("local_path", localPaths);
        data.putLongArray("fid", fids);
        data.putStringArray("file_name", filenames);
        data.putString("account", account_path);
        data.putLong("gid", gid);
        data.putLong("parent", parentFid);
        data.putBoolean("over_write", overwrite);
        data.putBoolean("is_show", true);
        msg.setData(data);
        msg.obj = callback;
        msg.what = MSG_ADD_UPLOAD_TASK;
        addAction(msg);
    }

    @Override
    public synchronized void addUploadByPathTask(String account_path, long gid, String parentRemotePath,
            String[] localPaths, boolean isShow, boolean isBack, boolean overwrite,
            ICallback callback) {
        // Supplies remote_path and no parent. A non-empty path selects the by-path generator; with
        // an empty path, parent reads as 0 from the bundle.
        Message msg = getHandler().obtainMessage();
        Bundle data = new Bundle();
        data.putStringArray("local_path", localPaths);
        data.putString("account", account_path);
        data.putLong("gid", gid);
        data.putString("remote_path", parentRemotePath);
        data.putBoolean("over_write", overwrite);
        data.putBoolean("is_show", isShow);
        data.putBoolean("is_back", isBack);
        msg.setData(data);
        msg.obj = callback;
        msg.what = MSG_ADD_UPLOAD_TASK;
        addAction(msg);
    }

    @Override
    public void addUploadTask(String account_path, long gid, long parentFid, String[] localPaths,
            boolean isShow, boolean isBack, boolean overwrite, ICallback callback) {
        // Supplies parent and neither remote_path nor fids, so each local path becomes an upload
        // placed under the parent fid.
        Message msg = getHandler().obtainMessage();
        Bundle data = new Bundle();
        data.putStringArray("local_path", localPaths);
        data.putString("account", account_path);
        data.putLong("gid", gid);
        data.putLong("parent", parentFid);
        data.putBoolean("over_write", overwrite);
        data.putBoolean("is_show", isShow);
        data.putBoolean("is_back", isBack);
        msg.setData(data);
        msg.obj = callback;
        msg.what = MSG_ADD_UPLOAD_TASK;
        addAction(msg);
    }

    @Override
    public synchronized int checkTaskIsExist(long fileId, int taskType, int[] status) {
        // Returns the _id of the first row that matches the fid, the task type and any of the
        // given statuses, or -1 when nothing matches or the cursor is null. For example, fileId 7,
        // taskType 1 and status {2,3} build fid = 7 and task_type = 1 and status in (2 , 3). An
        // empty status array yields status in ().
        StringBuilder builder = new StringBuilder();
        builder.append("fid").append(" = ").append(fileId).append(" and ");
        builder.append("task_type").append(" = ").append(taskType).append(" and ");
        builder.append("status").append(" in (");
        if (status.length == 1) {
            builder.append(status[0]);
        } else if (status.length > 1){
            builder.append(status[0]);
            for (int i = 1; i < status.length; i++) {
                builder.append(" , ").append(status[i]);
            }
        }
        builder.append(")");
        Log.i(LOG_TAG, "sql = "+builder.toString());
        Cursor c = mContext.getContentResolver().query(TransModel.getContentUri(), null, builder.toString(), null, null);
        if (c != null) {
            int index = c.getColumnIndexOrThrow("_id");
            if (c.moveToFirst()) {
                Log.i(LOG_TAG, "moveToFirst");
                int id = c.getInt(index);
                c.close();
                return id;
            }
            c.close();
        }
        return -1;
    }

    @Override
    public long computeUserDataSize(String account) {
        // Always reports zero.
        return 0;
    }

    /**
     * Runs one queued action. It takes the callback from msg.obj, reads the account from the
     * bundle, dispatches on msg.what and turns any Throwable into the result's error. When sync is
     * false and a callback exists, the callback receives the result, and a RemoteException from it
     * is only logged. An unknown code leaves the result without an error.
     */
    public Result doAction(Message msg, boolean sync) {
        Result result = new Result();

        ICallback callback = null;
        if (msg.obj != null && msg.obj instanceof ICallback) {
            callback = (ICallback) msg.obj;
        }

        Bundle extras = msg.getData();
        // A message with no bundle fails with code 5000 before dispatch. Because this return comes
        // first, its callback is never called.
        if (extras == null) {
            result.setError(new DrasalioException(5000, "data is null"));
            return result;
        }
        String account = extras.getString("account");
        try {
            switch (msg.what) {
                case MSG_ADD_UPLOAD_TASK:
                    _doAddUploadTask(msg.getData(), result);
                    break;
                case MSG_ADD_DOWNLOAD_TASK:
                    _doAddDownloadTask(msg.getData(), result);
                    break;
                case MSG_REMOVE_TASK_BY_ID:
                {
                    int id = extras.getInt("_id");
                    boolean isDirectTask = extras.getBoolean("direct_task", false);
                    _doRemoveTaskByID(isDirectTask, id, account, result);
                    break;
                }
                case MSG_PAUSE_TASK_BY_ID:
                {
                    int id = extras.getInt("_id");
                    _doPauseTaskByID(id, account, result);
                    break;
                }
                case MSG_START_TASK_BY_ID:
                {
                    int id = extras.getInt("_id");
                    _doStartTaskByID(id, account, result);
                    break;
                }
                case MSG_REMOVE_ALL_FINISHED_TASK:
                    _doRemoveAllFinishedTaskByAccount(account, result);
                    break;
                case MSG_REMOVE_ALL_NOT_FINISHED_TASK:
                    _doRemoveAllNotFinishedTask(account, result);
                    break;
                case MSG_REMOVE_ALL_TASK:
                    _doRemoveAllTaskByAccount(account, result);
                    break;
                case MSG_RESUME_ALL_TASK:
                    _doResumeAllTaskByAccount(account, result);
                    break;
                case MSG_PAUSE_ALL_TASK:
                    _doPauseAllTaskByAccount(account, result);
                    break;
            }
        } catch (Throwable t) {
            if (SHOW_LOG) t.printStackTrace();
            result.setError(t);
            // An authorization-expired error also notifies the user service for the account named
            // in the bundle.
            if ((t instanceof DrasalioException) && ((DrasalioException) t).getErrorCode() == DrasalioException.AUTHORIZATION_EXPIRED_CODE) {
                accountExpired(account);
            }
        }

        if (!sync && callback != null) {
            try {
                callback.done(result);
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "Unscheduled exception.", e);
            }
        }
        return result;
    }

    @Override
    public void getNeedHandleAction(Set<String> actions) {
        // Declares the upload-files intent, which onReceiveAction handles.
        actions.add(MidConstants.ACTION_UPLOAD_FILES);
    }

    @Override
    public List<OfflineFile> getOfflineFilesByAccount(String account) {
        // Lists one entry per fid for the account's non-direct task_type 1 rows in either of the
        // two listed statuses. Each entry resolves to a local file named by the fid, or failing
        // that by the display name, under the stored directory. Rows whose file exists under
        // neither name are left out, and their fid is queued for deletion by onGetFileListDone.
        synchronized (this) {
            Stack<Long> notExistFile = new Stack<Long>();
            List<OfflineFile> files = new ArrayList<OfflineFile>();
            String where = "account = ?"
                    + " AND task_type = 1"
                    + " AND direct_task = 0"
                    + " AND status in (1406 , 1404)) GROUP BY (fid";
            Cursor cursor = mContext.getContentResolver().query(TransModel.getContentUri(), null, where,
                    new String[]{String.valueOf(account)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                int index_gid = cursor.getColumnIndexOrThrow("gid");
                int index_fid = cursor.getColumnIndexOrThrow("fid");
                int index_parent = cursor.getColumnIndexOrThrow("parent");
                int index_name = cursor.getColumnIndexOrThrow("file_name");
                int index_localPath = cursor.getColumnIndexOrThrow("local_path");
                int index_s_mtime = cursor.getColumnIndexOrThrow("s_mtime");
                if (cursor.moveToFirst()) {
                    do {
                        OfflineFile file = new OfflineFile();
                        file.gid = cursor.getLong(index_gid);
                        file.fid = cursor.getLong(index_fid);
                        file.parent = cursor.getLong(index_parent);
                        file.displayName = cursor.getString(index_name);
                        String localPath = cursor.getString(index_localPath);
                        file.s_mtime = cursor.getLong(index_s_mtime);
                        // 如果路径的本地文件不存在则从数据库中删除该条记录.
                        // 判断路径中是否在存文件ID的命名的文件,或者是文件的原始名称.
                        File f_fileId = new File(localPath, file.fid + "");
                        File f_fileName = new File(localPath, file.displayName + "");
                        // For example, fid 42 with directory /sdcard/x checks /sdcard/x/42 first
                        // and then /sdcard/x/ plus the display name.
                        if (f_fileId.exists()) {
                            file.localPath = localPath + File.separator + file.fid;
                        } else if (f_fileName.exists()) {
                            file.localPath = localPath + File.separator + file.displayName;
                        } else {
                            // No fid is collected while a removal is running, since
                            // onGetFileListDone returns early in that case.
                            if (!mIsRemoving) {
                                synchronized (this) {
                                    notExistFile.push(file.fid);
                                }
                            }
                            // In a do-while loop, continue jumps to the moveToNext condition, so
                            // the cursor still advances.
                            continue;
                        }
                        files.add(file);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            onGetFileListDone(notExistFile);
            return files;
        }
    }

    /**
     * Starts a new HandlerThread when none exists or the previous one has ended.
     */
    synchronized HandlerThread getTransThread() {
        if (mTransThread == null || !mTransThread.isAlive()) {
            mTransThread = new HandlerThread("Trans BG Thread");
            mTransThread.start();
        }
        return mTransThread;
    }
    @Override
    public long needKeepService() {
        synchronized (this) {
            // Returns -1 while a change is pending or the poll thread is alive, and 0 otherwise.
            return mHasUpdate || (mUpdateThread != null && mUpdateThread.isAlive())? -1:0;
        }
    }

    @Override
    public void onClearUserData(String account_path, boolean isCurrent) {
        // do nothing
    }

    @Override
    public void onCreate() {
        // Watches the transfer URI and its descendants, then resets both counters so action ids
        // start at 0.
        mObserver = new TransManagerContentObserver();
        mContext.getContentResolver().registerContentObserver(TransModel.getContentUri(), true,
                mObserver);

        mCurrentId = -1;
        mLatestId = -1;
    }

    @Override
    public void onCurrentAccountChanged(String old, String current) {
        // do nothing
    }

    @Override
    public void onDataCleared(String account_path) {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public void onLogined(String account_path) {
        // Login starts or extends the poll loop, which loads the current account's unfinished
        // rows.
        updateFromProvider();
    }

    @Override
    public void onLogout(String account_path) {
        // Logout pauses every task of that account directly, without going through the action
        // queue.
        _doPauseAllTaskByAccount(account_path ,null);
    }

    @Override
    public void onNetChanged() {
        Log.i(LOG_TAG, "onNetChange");
        String account_path = mContext.getSubService(UserServiceImpl.class).getCurrentAccount();
        if (account_path == null) {
            return;
        }
        // Wi-Fi always enables transfers, and mobile does only when the Wi-Fi-only setting is off.
        // Any other network type pauses them. updateFromProvider then restarts polling.
        boolean enable = false;
        switch (NetworkHelpers.getCurrentNetType(mContext)) {
            case ConnectivityManager.TYPE_WIFI:
                enable = true;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                if (!UserConfig.isTransWifiOnly(mContext)) {
                    enable = true;
                }
                break;
        }
        if (enable) {
            _doResumeAllTaskByAccount(account_path, null);
        } else {
            _doPauseAllTaskByAccount(account_path, null);
        }
        updateFromProvider();
    }

    @Override
    public void onReceiveAction(Intent i) {
        // Adds an upload for the current account with isShow true, isBack false and no callback.
        // The intent is ignored when no account is set.
        if (i.getAction().equals(MidConstants.ACTION_UPLOAD_FILES)) {
            long gid = i.getExtras().getLong("gid");
            long parentFid = i.getExtras().getLong("parent");
            String[] local = i.getExtras().getStringArray("files");
            boolean over = i.getExtras().getBoolean("over");
            String account = mContext.getSubService(UserServiceImpl.class).getCurrentAccount();
            if (!TextUtils.isEmpty(account))
                addUploadTask(account, gid, parentFid, local, true, false, over, null);
        }
    }
    @Override
    public synchronized void pauseAllTask(String account_path, ICallback callback) {
        // Each control method puts the account into a bundle and queues the message; the work
        // happens later in doAction on the trans thread.
        Message msg = getHandler().obtainMessage(MSG_PAUSE_ALL_TASK);
        Bundle data = new Bundle();
        data.putString("account", account_path);
        msg.setData(data);
        msg.obj = callback;
        addAction(msg);
    }

    @Override
    public synchronized void pauseTask(String account_path, int id, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_PAUSE_TASK_BY_ID);
        Bundle data = new Bundle();
        data.putString("account", account_path);
        // The id is read back as _id by the MSG_PAUSE_TASK_BY_ID case in doAction.
        data.putInt("_id", id);
        msg.obj = callback;
        msg.setData(data);
        addAction(msg);
    }

    @Override
    public synchronized void removeAllFinishedTask(String account_path, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_REMOVE_ALL_FINISHED_TASK);
        Bundle data = new Bundle();
        data.putString("account", account_path);
        msg.setData(data);
        msg.obj = callback;
        addAction(msg);
    }

    @Override
    public synchronized void removeAllNotFinishedTask(String account_path, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_REMOVE_ALL_NOT_FINISHED_TASK);
        Bundle data = new Bundle();
        data.putString("account", account_path);
        msg.setData(data);
        msg.obj = callback;
        addAction(msg);
    }

    @Override
    public synchronized void removeAllTask(String account_path, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_REMOVE_ALL_TASK);
        Bundle data = new Bundle();
        data.putString("account", account_path);
        msg.obj = callback;
        msg.setData(data);
        addAction(msg);
    }

    @Override
    public synchronized void removeTask(String account_path, int id, boolean isDirectTask,
            ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_REMOVE_TASK_BY_ID);
        Bundle data = new Bundle();
        data.putString("account", account_path);
        data.putInt("_id", id);
        // direct_task makes _doRemoveTaskByID match identify_id as well as _id.
        data.putBoolean("direct_task", isDirectTask);
        msg.setData(data);
        msg.obj = callback;
        addAction(msg);
    }

    @Override
    public synchronized void resumeAllTask(String account_path, ICallback callback) {
        Message msg = getHandler().obtainMessage(MSG_RESUME_ALL_TASK);
        Bundle data = new Bundle();
        data.putString("account", account_path);
        msg.setData(data);
        msg.obj = callback;
        addAction(msg);
    }

    @Override
    public synchronized void resumeTask(String account_path, int id, ICallback callback) {
        // Resuming one task maps to MSG_START_TASK_BY_ID, which sets that row back to waiting.
        Message msg = getHandler().obtainMessage(MSG_START_TASK_BY_ID);
        Bundle data = new Bundle();
        data.putString("account", account_path);
        data.putInt("_id", id);
        msg.setData(data);
        msg.obj = callback;
        addAction(msg);
    }

}
