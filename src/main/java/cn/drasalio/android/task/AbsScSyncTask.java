/*
 * Runs one sync request on an executor thread; it can absorb matching requests for the same
 * account and can spawn sub-tasks before it finishes. Progress climbs a ladder of cumulative state
 * flags: waiting, running, waiting for sub-tasks, then completed. changeState sets each missing
 * flag in order, fires that step's side effects once, and forwards the same state to every merged
 * task. The side effects send start, partial and end broadcasts, write start and end times to the
 * shared DB record, and report partial and full completion to the sync service and the listener.
 * Sub-tasks come from expand and are tracked by key until each one fully completes.
 */
package cn.drasalio.android.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.AbsSubService;
import cn.drasalio.android.FileReq;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.utils.LangUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Future;

/*
 * 任务执行者为单线程，故本类无需考虑函数的线程安全性
 * 借由onStateChange接口提供线程安全的任务状态变化处理。
 */
public abstract class AbsScSyncTask implements OnTaskCompleteListener, Runnable {
    private static final boolean LOGV = false;
    private static final String LOG_TAG = "AbsScSyncTask";
    /**
     * Sync modes are separate bits, so a merged task carries the OR of all modes; USER (1) lets a
     * task expand and puts it at the front of the handler's queue.
     */
    public static final int SYNC_MODE_PART_SYNC = 2;
    public static final int SYNC_MODE_USER = 1;
    public static final int SYNC_MODE_SYNC = 4;

    /**
     * 此任务引用的请求
     */
    public final FileReq mReq;

    /**
     * 同步服务的实例
     */
    protected final AbsSubService mSyncService;

    /**
     * 账号信息
     */
    public final String mAccount;

    /**
     * 与本条请求有关的数据库中的任务记录。用于在合并任务时保持同一条任务请求更新一条记录
     */
    public DBTaskModel mDBTask;

    /**
     * Each public state below includes every lower flag, e.g. STATE_WAIT_SUBTASK is 1|2|4 = 7 and
     * STATE_COMPLETED is 15, so a state only grows and changeState can tell which steps are still
     * missing.
     */
    private static final int STATE_FLAG_WAITING = 1;
    private static final int STATE_FLAG_RUNNING = 1 << 1;
    private static final int STATE_FLAG_WAIT_SUBTASK = 1 << 2;
    /**
     * 全部任务完成，并成功获取数据，可以读取数据库
     */
    private static final int STATE_FLAG_COMPLETED = 1 << 3;

    /**
     * 任务还刚初始化，但同步进程已经启动
     */
    public static final int STATE_WAITING = STATE_FLAG_WAITING;
    /**
     * 任务开始运行
     */
    public static final int STATE_RUNNING = STATE_FLAG_RUNNING | STATE_WAITING;
    /**
     * 任务的同步已经完成，等待子任务执行完成
     */
    public static final int STATE_WAIT_SUBTASK = STATE_FLAG_WAIT_SUBTASK | STATE_RUNNING;
    public static final int STATE_COMPLETED = STATE_FLAG_COMPLETED | STATE_WAIT_SUBTASK;

    /**
     * Bits recording which broadcasts were already sent; a later stage also marks the earlier
     * ones, so once END is sent no start or partial broadcast follows.
     */
    protected static final int FLAG_SENT_START = 1;
    protected static final int FLAG_SENT_PARTIAL = 1 << 1;
    protected static final int FLAG_SENT_END = 1 << 2;

    private Future<?> mFuture;
    protected final Context mContext;
    private boolean mExpanded = false;
    protected boolean mSuccess = false;
    /**
     * 标识任务失败的异常。
     * 正常状态下一定为空，除非有异常中止任务的情况。如：任务被取消、启动任务时异常、
     * 执行同步任务时抛出异常、使用同步服务时抛出异常。
     */
    protected Throwable mError;
    /**
     * Set when the merger is the same request per isSame, which lets the merger's completion
     * complete this task too.
     */
    private boolean mEndByMerged = false;
    private boolean mCanceled = false;
    /**
     * The task this one was merged into, if any; its success then counts as this task's success.
     */
    private AbsScSyncTask mMergedBy;
    /**
     * Tasks merged into this one; created on the first merge, and each receives every state change
     * this task makes.
     */
    private LinkedList<AbsScSyncTask> mMergedTasks;
    protected final OnTaskCompleteListener mListener;

    protected final int mSyncMode;
    /**
     * 因网络而停止同步的标志位
     */
    private int mSyncStopedByNet = 0;

    /**
     * 命令的执行状态
     */
    private int mState;

    private FileReq.ActionRule mRefresh;

    /**
     * 运行结果标识位
     */
    protected int mSendFlag;

    /**
     * 创建任务
     */
    public AbsScSyncTask(final AbsSubService service, final String account, final Uri uri,
            final OnTaskCompleteListener listener, DBTaskModel task, int syncMode) {
        mSyncService = service;
        mContext = mSyncService.mService;
        mAccount = account;
        mReq = uri == null ? null : new FileReq(uri);
        mListener = listener;
        mState = STATE_WAITING;
        // 如果是无请求的内联任务，使用自动刷新模式
        mRefresh = mReq == null ? FileReq.ActionRule.AUTO : mReq.refresh;
        mSendFlag = 0;
        mSyncMode = syncMode;
        mDBTask = task;
        mSubTasks = new HashMap<String, AbsScSyncTask>();
    }

    /**
     * Refresh is needed when the request, or a request merged into this one, forces it, or when
     * the shared DB record reports its data as stale.
     */
    private boolean needRefresh() {
        return mRefresh == FileReq.ActionRule.FORCE || mDBTask.isNeedRefresh();
    }

    /**
     * Runs the side effects of entering one step; WAITING has none. WAIT_SUBTASK commits the DB
     * end with the current success, broadcasts partial and reports a non-final completion;
     * COMPLETED broadcasts end, reports the final completion and sets mCompleteSent so that stop
     * will not complete the task again.
     */
    private synchronized void onStateChanged(int state) {
        switch (state) {
            case STATE_FLAG_RUNNING:
                send(FLAG_SENT_START);
                break;
            case STATE_FLAG_COMPLETED:
                send(FLAG_SENT_END);
                mSyncService.taskComplete(this, true);
                if (mListener != null) {
                    mListener.onComplete(this, true);
                }
                mCompleteSent = true;
                break;
            case STATE_FLAG_WAIT_SUBTASK:
                mDBTask.commitEnd(mContext, isSuccess());
                send(FLAG_SENT_PARTIAL);
                mSyncService.taskComplete(this, false);
                if (mListener != null) {
                    mListener.onComplete(this, false);
                }
                break;
        }
    }

    public boolean canEndByMergedTask() {
        return mEndByMerged;
    }

    /**
     * Tasks for different accounts are never merged; subclasses may add further conditions.
     */
    protected boolean canMerge(AbsScSyncTask task) {
        return LangUtils.equals(mAccount, task.mAccount);
    }

    protected synchronized void changeState(int state, final AbsScSyncTask sender) {
        // Equal masks mean nothing new, which also ends forwarding when a merged task is already
        // in this state.
        if (state == mState) {
            return;
        }
        // Flags are applied lowest first, so going straight from WAITING to COMPLETED still fires
        // the running, wait-subtask and completed side effects in that order.
        if ((state & STATE_FLAG_WAITING) != 0 && (mState & STATE_FLAG_WAITING) == 0) {
            mState |= STATE_FLAG_WAITING;
            onStateChanged(STATE_FLAG_WAITING);
        }
        if ((state & STATE_FLAG_RUNNING) != 0 && (mState & STATE_FLAG_RUNNING) == 0) {
            mState |= STATE_FLAG_RUNNING;
            onStateChanged(STATE_FLAG_RUNNING);
        }
        if ((state & STATE_FLAG_WAIT_SUBTASK) != 0 && (mState & STATE_FLAG_WAIT_SUBTASK) == 0) {
            mState |= STATE_FLAG_WAIT_SUBTASK;
            onStateChanged(STATE_FLAG_WAIT_SUBTASK);
        }
        if ((state & STATE_FLAG_COMPLETED) != 0 && (mState & STATE_FLAG_COMPLETED) == 0) {
            // Only the task's own call sets COMPLETED; a completion forwarded by the merger is
            // left to onStateCompleteBy.
            if (sender == this) {
                mState |= STATE_FLAG_COMPLETED;
                onStateChanged(STATE_FLAG_COMPLETED);
            } else {
                // TODO 通知父节点按需处理事件
                onStateCompleteBy(sender);
            }
        }
        // Forwards the requested state with this task as sender, so merged tasks never reach
        // COMPLETED through the sender == this branch.
        if (mMergedTasks != null) {
            for (AbsScSyncTask task : mMergedTasks) {
                task.changeState(state, this);
            }
        }
    }

    public void end() {
        changeState(STATE_COMPLETED, this);
    }

    public Collection<AbsScSyncTask> expand() {
        // Expansion happens at most once and never after a failure; both cases return null.
        if (mExpanded || mError != null) {
            return null;
        }
        Collection<AbsScSyncTask> subTask = null;
        mExpanded = true;
        // Only tasks whose combined mode includes USER expand; otherwise null is returned and
        // mExpanded stays set.
        if (isEnableWithSyncMode()) {
            onPrepareExpand(mMergedBy);
            subTask = onExpand();
            if (subTask != null) {
                for (AbsScSyncTask st : subTask) {
                    // Sub-tasks are stored by key, so two with the same key count once, and
                    // onComplete needs one completion per key.
                    mSubTasks.put(st.getTaskKey(), st);
                }
            }
        }
        return subTask;
    }

    public Runnable getRunner() {
        return this;
    }

    /**
     * ORs the modes of directly merged tasks into this task's own, e.g. SYNC (4) merged with USER
     * (1) gives 5.
     */
    public synchronized int getSyncMode() {
        int ret = mSyncMode;
        if (mMergedTasks != null) {
            for (AbsScSyncTask task : mMergedTasks) {
                ret |= task.mSyncMode;
            }
        }
        return ret;
    }

    public abstract String getTaskKey();

    @Override
    public abstract int hashCode();

    protected synchronized boolean isCanceled() {
        return mCanceled;
    }

    protected boolean isEnableWithSyncMode() {
        return (getSyncMode() & SYNC_MODE_USER) != 0;
    }

    protected abstract boolean isSame(AbsScSyncTask task);

    public boolean isStopedByNet(int mask) {
        return (mask & mSyncStopedByNet) != 0;
    }

    public boolean isSuccess() {
        // A merged task succeeds whenever its merger does, whatever its own flags.
        return ((mMergedBy != null) && mMergedBy.isSuccess()) || (mSuccess && mError == null);
    }

    protected void markEndByMergedTask() {
        mEndByMerged = true;
    }

    private final HashMap<String, AbsScSyncTask> mSubTasks;

    @Override
    public void onComplete(AbsScSyncTask that, boolean success) {
        // TODO 如果有很多子任务，都是失败的怎要命
        if (!success) {
            return;
        }
        String key = that.getTaskKey();
        if (mError == null && that.mError != null) {
            mError = that.mError;
        }
        mSubTasks.remove(key);
        if (mSubTasks.isEmpty()) {
            changeState(STATE_COMPLETED, this);
        }
    }

    protected abstract Collection<AbsScSyncTask> onExpand();

    /**
     * Returns null in two cases: when the data is fresh enough, after marking success and moving
     * to WAIT_SUBTASK, and when the account has no API, after completing the task. Callers should
     * sync only with a non-null result.
     */
    protected DrasalioAPI onPrepare() {
        synchronized (this) {
            if (!needRefresh()) {
                mSuccess = true;
                changeState(STATE_WAIT_SUBTASK, this);
                return null;
            }
        }
        // Fetched outside the lock, so other synchronized calls are not held while the service
        // resolves the API.
        DrasalioAPI api = mSyncService.getApi(mAccount);
        if (api == null) {
            // TODO 设置新的状态，表示已经取消
            changeState(STATE_COMPLETED, this);
        }
        return api;
    }

    /**
     * Takes the merger's success before expansion and, if the merger is the same request, lets the
     * merger's completion end this task.
     */
    protected void onPrepareExpand(AbsScSyncTask mergedTask) {
        if (mergedTask != null) {
            mSuccess = mergedTask.mSuccess;
        }
        if (mergedTask != null && isSame(mergedTask)) {
            markEndByMergedTask();
        }
    }

    // 广播中的状态值：0 开始，2 部分完成，1 结束
    protected void onSend(int state) {
        // 取请求中的信息，需要时发送广播
        if (mReq == null || !mReq.notify) {
            return;
        } else {
            // The partial broadcast is skipped when the task neither succeeded nor failed with an
            // error.
            if (mError == null && !mSuccess && state == 2) {
                return;
            }
            Intent intent = new Intent(DrasalioService.ACTION_SYNC);
            intent.setData(mReq.uri);
            intent.putExtra("state", state);
            if (mError != null) {
                intent.putExtra("error", mError);
            }
            if (mContext != null) {
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Reached when a merger forwards COMPLETED; ignored unless this task was marked end-by-merged,
     * in which case it completes with the same side effects as its own completion.
     */
    protected void onStateCompleteBy(final AbsScSyncTask other) {
        if (!canEndByMergedTask()) {
            return;
        }
        // 此处实质为矫正一个无效调用
        // changeState函数负责递归调用并增加湖自身状态
        mState |= STATE_FLAG_COMPLETED;
        onStateChanged(STATE_FLAG_COMPLETED);
    }

    @Override
    public synchronized void run() {
        // TODO fixme 不需要changeState来完成自身状态的通知， 不需要onStateChanged
        changeState(STATE_RUNNING, this);
        mDBTask.commitStart(mContext);
    }

    /**
     * Each broadcast goes out at most once per task, guarded by mSendFlag.
     */
    protected synchronized void send(int flag) {
        if ((flag & FLAG_SENT_START) != 0 && (mSendFlag & FLAG_SENT_START) == 0) {
            mSendFlag |= FLAG_SENT_START;
            onSend(0);
        }
        if ((flag & FLAG_SENT_PARTIAL) != 0 && (mSendFlag & FLAG_SENT_PARTIAL) == 0) {
            mSendFlag |= FLAG_SENT_PARTIAL | FLAG_SENT_START;
            onSend(2);
        }
        if ((flag & FLAG_SENT_END) != 0 && (mSendFlag & FLAG_SENT_END) == 0) {
            mSendFlag |= FLAG_SENT_END | FLAG_SENT_PARTIAL | FLAG_SENT_START;
            onSend(1);
        }
    }

    public synchronized void setFuture(Future<?> future) {
        mFuture = future;
    }

    /**
     * Used when a task cannot start: stores the error, closes the DB record as failed and
     * completes the task, passing through the running and wait-subtask side effects.
     */
    public synchronized void startFailed(Throwable error) {
        mError = error;
        mDBTask.commitEnd(mContext, false);
        changeState(STATE_COMPLETED, this);
    }

    public synchronized void stop() {
        // A task never submitted to an executor has no future and is left untouched.
        if (mFuture == null) {
            return;
        }
        mCanceled = true;
        mFuture.cancel(true);
        // If completion was already reported, only the thread is cancelled; otherwise the task
        // completes with a ThreadDeath as its error.
        if (!mCompleteSent) {
            mError = new ThreadDeath();
            changeState(STATE_COMPLETED, this);
        }
    }

    private boolean mCompleteSent = false;

    /**
     * Merging makes the absorbed task share this task's DB record and brings it to this task's
     * current state at once. A same request, or the first one merged, attaches directly. Otherwise
     * a merged task that matches absorbs it, so matching requests nest under one task, and the
     * merge still returns true.
     */
    public synchronized boolean tryMerge(final AbsScSyncTask task) {
        boolean merged = false;
        if (task == this) {
            return false;
        } else if (canMerge(task)) {
            if (mMergedTasks == null) {
                mMergedTasks = new LinkedList<AbsScSyncTask>();
            }
            if (isSame(task) || mMergedTasks.isEmpty()) {
                task.mMergedBy = this;
                task.mDBTask = this.mDBTask;
                mMergedTasks.add(task);
                task.changeState(mState, this);
            } else {
                boolean found = false;
                for (AbsScSyncTask mt : mMergedTasks) {
                    if (mt.isSame(task)) {
                        found = true;
                        mt.tryMerge(task);
                        break;
                    }
                }
                if (!found) {
                    task.mMergedBy = this;
                    task.mDBTask = this.mDBTask;
                    mMergedTasks.add(task);
                    task.changeState(mState, this);
                }
            }
            merged = true;
        } else {
            merged = false;
        }
        // 被合并的任务要求强制刷新时，本任务也改为强制刷新
        if (merged && mRefresh != FileReq.ActionRule.FORCE && task.mReq != null
                && task.mReq.refresh == FileReq.ActionRule.FORCE) {
            mRefresh = FileReq.ActionRule.FORCE;
        }
        return merged;
    }
}
