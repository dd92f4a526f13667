/*
 * Schedules sync tasks for one account on a Handler's looper, so every list change happens inside
 * handleMessage on that thread. A new task merges into a tracked task with the same key when
 * possible; otherwise it is queued, with user-mode tasks at the front. Each start message runs at
 * most one waiting task on a cached thread pool, with at most five running. A task's self-complete
 * message frees its slot and either ends it or queues its sub-tasks; its end message then drops it
 * from the key map.
 */
package cn.drasalio.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.NetworkHelpers;

import com.drasalio.client.exception.DrasalioException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 本类是一个用于控制异步事务发送的处理类。<br />
 * 本事务处理为单线程执行
 */
public class SyncTaskHandler extends Handler {
    /**
     * 加入新任务
     */
    public static final int MSG_ADD_TASK = 1;
    public static final int MSG_STOP_ALL = 0;
    private static final int MSG_TASK_END = 4;
    private static final int MSG_TASK_SELF_COMPLETE = 3;
    /**
     * 本任务用于通知任务开始执行
     */
    public static final int MSG_TASK_START = 2;

    private static final String LOG_TAG = "SyncTaskHandler";

    private final Context mContext;

    /**
     * Tasks not yet started; index 0 is taken next.
     */
    private final ArrayList<AbsScSyncTask> mWaittingTasks;
    /**
     * Tasks submitted to the executor, removed on their self-complete message; the size of this
     * list caps starts at five.
     */
    private final ArrayList<AbsScSyncTask> mRunningTasks;
    /**
     * Every live task grouped by key and used to find merge targets; a task stays here after
     * leaving the running list until its end message, so later requests can still merge into it.
     */
    private final HashMap<String, ArrayList<AbsScSyncTask>> mTasks;
    private String mAccount;

    private ExecutorService mExecutor = null;

    public SyncTaskHandler(Looper looper, Context ctx, String account) {
        super(looper);
        mContext = ctx;
        mWaittingTasks = new ArrayList<AbsScSyncTask>();
        mRunningTasks = new ArrayList<AbsScSyncTask>();
        mTasks = new HashMap<String, ArrayList<AbsScSyncTask>>();
        mAccount = account;
    }

    private void _addTask(final AbsScSyncTask task) {
        String key = task.getTaskKey();
        boolean merged = false;
        // Only tasks with the same key are tried as merge targets, and the first one that accepts
        // wins.
        ArrayList<AbsScSyncTask> cached = mTasks.get(key);
        AbsScSyncTask merged_by = null;
        if (cached != null) {
            for (AbsScSyncTask tk : cached) {
                if (merged = tk.tryMerge(task)) {
                    Log.v(LOG_TAG,
                            "mTasks:" + mTasks.size() + ", mRunning:" + mRunningTasks.size()
                                    + ", waitting:" + mWaittingTasks.size());
                    merged_by = tk;
                    break;
                }
            }
        } else {
            cached = new ArrayList<AbsScSyncTask>();
            mTasks.put(key, cached);
        }
        // User-mode tasks run first; e.g. a USER request merged into a queued background task
        // moves that task to the front.
        final boolean front = (task.getSyncMode() & AbsScSyncTask.SYNC_MODE_USER) != 0;
        if (!merged) {
            cached.add(task);
            if (front) {
                mWaittingTasks.add(0, task);
            } else {
                mWaittingTasks.add(task);
            }
        } else if (front && merged_by != null) {
            // remove returns false once the merger has left the waiting list, so a running task is
            // not queued again.
            if (mWaittingTasks.remove(merged_by)) {
                mWaittingTasks.add(0, merged_by);
            }
        }
        // Posted even after a merge; the start case does nothing when the queue is empty.
        sendEmptyMessage(MSG_TASK_START);
    }

    /**
     * Removes the task by identity rather than equals, and drops the key once its list is empty.
     */
    private void endTask(final AbsScSyncTask task) {
        String key = task.getTaskKey();

        ArrayList<AbsScSyncTask> cached = mTasks.get(key);
        if (cached != null) {
            int index = -1;
            final int size = cached.size();
            for (int i = 0; i < size; i++) {
                if (cached.get(i) == task) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                cached.remove(index);
            }
            if (cached.isEmpty()) {
                mTasks.remove(key);
            }
        }
    }

    private boolean networkReady() {
        return NetworkHelpers.isNetworkAvailable(mContext);
    }

    private AbsScSyncTask nextTask() {
        return mWaittingTasks.isEmpty() ? null : mWaittingTasks.remove(0);
    }

    private void runTask(final AbsScSyncTask task) {
        // The pool is created on first use and again after stop-all discards it.
        if (mExecutor == null) {
            mExecutor = Executors.newCachedThreadPool();
        }
        // 保存Future引用，便于控制行为
        task.setFuture(mExecutor.submit(task.getRunner()));
    }

    public void addTask(final AbsScSyncTask task) {
        // Only posts a message; the task is queued later on the handler's thread.
        obtainMessage(MSG_ADD_TASK, task).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // Locks the handler so isInSyncing sees consistent lists.
        synchronized (this) {
            switch (msg.what) {
                case MSG_STOP_ALL:
                    for (AbsScSyncTask task : mRunningTasks) {
                        // TODO 询问并通知所有合并任务
                        task.stop();
                    }
                    // shutdownNow interrupts the workers, then the handler thread blocks up to 5
                    // seconds waiting for them and logs how long it waited and whether they
                    // finished.
                    if (mExecutor != null) {
                        mExecutor.shutdownNow();
                        try {
                            long waitStart = System.currentTimeMillis();
                            boolean terminated = mExecutor.awaitTermination(5, TimeUnit.SECONDS);
                            Log.d(LOG_TAG, String.format("Waited for stop sync duration:%d, status:%s", 
                                    System.currentTimeMillis()-waitStart, String.valueOf(terminated)));
                        } catch (InterruptedException e) {
                            Log.w(LOG_TAG, "Interrupted when wait stop sync", e);
                        }
                        mExecutor = null;
                    }
                    mRunningTasks.clear();
                    mWaittingTasks.clear();
                    mTasks.clear();
                    break;
                case MSG_ADD_TASK:
                    if (msg.obj == null || !(msg.obj instanceof AbsScSyncTask)) {
                        break;
                    }
                    _addTask((AbsScSyncTask)msg.obj);
                    break;
                case MSG_TASK_START:
                    // TODO 根据不同网络类型启停某些任务
                    // 控制任务的数量，添加任务前检查
                    if (mRunningTasks.size() >= 5) {
                        break;
                    }
                    final AbsScSyncTask newTask = nextTask();
                    if (newTask != null) {
                        synchronized (this) {
                            // A task for another account is failed instead of run, and the handler
                            // returns without posting another start.
                            if (!TextUtils.equals(mAccount, newTask.mAccount)) {
                                newTask.startFailed(new DrasalioException(DrasalioException.OTHER_ERROR_CODE, new StringBuilder("Current account is changed.").
                                                append("task [").
                                                append(newTask.mAccount).append("]").
                                                append("mAccount=").
                                                append(mAccount).
                                                toString()));
                                return;
                            }
                        }
                        // Without network the task is failed rather than kept for later.
                        if (networkReady()) {
                            mRunningTasks.add(newTask);
                            runTask(newTask);
                        } else {
                            // 目前网络还没准备好，所有任务均不能运行
                            newTask.startFailed(new DrasalioException(DrasalioException.NET_ERROR_CODE,
                                    "Can't sync FileInfo on current network."));
                            return;
                        }
                    }
                    break;
                case MSG_TASK_SELF_COMPLETE:
                    if (msg.obj == null || !(msg.obj instanceof AbsScSyncTask)) {
                        break;
                    }
                    int index = -1;
                    final AbsScSyncTask that = (AbsScSyncTask)msg.obj;
                    final ArrayList<AbsScSyncTask> tasks = mRunningTasks;
                    for (int i = 0, size = tasks.size(); i < size; i++) {
                        if (tasks.get(i) == that) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        // Leaving the running list frees a slot before the next start message.
                        tasks.remove(index);
                    }
                    Collection<AbsScSyncTask> subTasks = that.expand();
                    // TODO 根据子任务属性选择是否要等待子任务
                    if (!that.canEndByMergedTask() && (subTasks == null || subTasks.isEmpty())) {
                        that.end();
                        sendEmptyMessage(MSG_TASK_START);
                        break;
                    }
                    if (subTasks != null) {
                        for (AbsScSyncTask task : subTasks) {
                            // Sub-tasks go through the normal add path, so they may merge into
                            // tasks already tracked.
                            _addTask(task);
                        }
                    }
                    sendEmptyMessage(MSG_TASK_START);
                    break;
                case MSG_TASK_END:
                    if (msg.obj == null || !(msg.obj instanceof AbsScSyncTask)) {
                        break;
                    }
                    endTask((AbsScSyncTask)msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public synchronized boolean isInSyncing() {
        // Pending messages count as syncing, so a task still in a queued message is included.
        return (!mTasks.isEmpty()) || hasMessages(MSG_ADD_TASK)
                || hasMessages(MSG_TASK_START)
                || hasMessages(MSG_TASK_SELF_COMPLETE)
                || hasMessages(MSG_TASK_END)
                || hasMessages(MSG_STOP_ALL);
    }

    public void stopAll() {
        // Posted before the other messages are removed, so queued adds, starts and completions are
        // dropped while the stop message stays.
        sendEmptyMessage(MSG_STOP_ALL);
        removeMessages(MSG_ADD_TASK);
        removeMessages(MSG_TASK_START);
        removeMessages(MSG_TASK_END);
        removeMessages(MSG_TASK_SELF_COMPLETE);
    }

    public void taskCompleted(AbsScSyncTask task, boolean end) {
        // When end is true the end message drops the task from the key map; otherwise the
        // self-complete message frees its running slot and expands it.
        sendMessage(obtainMessage(end ? MSG_TASK_END : MSG_TASK_SELF_COMPLETE, task));
    }
}
