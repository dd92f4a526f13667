/*
 * Schedules transfer tasks, keyed by their _id, across three SparseArrays: running, waiting and
 * hung-up. enqueueTrans routes a task by its ready state, its direct_task flag and, when it is
 * already running, its status. startTransThread moves eligible waiting tasks into running up to
 * the cap, starting one TransThread per task. Each thread calls onTaskEnd to free its slot. Every
 * queue access happens under this instance's lock because threads call back concurrently.
 */
package cn.drasalio.android.trans;

import android.util.SparseArray;

import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;

import java.util.ArrayList;

class TransHandler {
    private static final String TAG = "TransHandler";

    private final DrasalioService mContext;
    /**
     * The cap is checked only in startTransThread; direct tasks started from enqueueTrans are
     * added to running without checking it.
     */
    private int MAX_ALLOWED_TRANS_COUNT = 5;
    private final SparseArray<TransModel> mRunningQueue = new SparseArray<>();
    private final SparseArray<TransModel> mWaitingQueue = new SparseArray<>();
    /**
     * Paused tasks; getWaitingTaskCount counts them, but startTransThread never starts them until
     * enqueueTrans moves them back to waiting.
     */
    private final SparseArray<TransModel> mHangingUpQueue = new SparseArray<>();

    public TransHandler(DrasalioService context) {
        mContext = context;
    }

    public int getRunningTaskCount() {
        synchronized (this) {
            return mRunningQueue.size();
        }
    }

    /**
     * Hung-up tasks are kept, so getWaitingTaskCount can stay above zero after this.
     */
    public void clearWaitingTasks() {
        synchronized (this) {
            mWaitingQueue.clear();
        }
    }

    public int getWaitingTaskCount() {
        synchronized (this) {
            return mWaitingQueue.size() + mHangingUpQueue.size();
        }
    }

    public void startTransThread() {
        synchronized (this) {
            Log.d(TAG, "startTransThread() called");
            ArrayList<Integer> keys = new ArrayList<>();

            // index advances only past skipped entries; a started entry is removed, and the next
            // key shifts into its slot. Example: waiting ids 3, 7, 9 with 4 running and id 3 not
            // ready: 3 is skipped, 7 starts and makes 5 running, the loop stops, and 9 keeps
            // waiting.
            int index = 0;
            while ((index < mWaitingQueue.size()) &&
                    (mRunningQueue.size() < MAX_ALLOWED_TRANS_COUNT)) {
                int id = mWaitingQueue.keyAt(index);
                TransModel data = mWaitingQueue.get(id);

                if (!data.isReadyToStart()) {
                    index++;
                    continue;
                }

                // A waiting entry whose id is already running stays queued for a later pass.
                if (_getRunningTask(id) != null) {
                    index++;
                    continue;
                }

                // Non-direct tasks start only when TransUtil accepts the current network for the
                // task's network_state.
                if (!data.getBoolean("direct_task")
                        && !TransUtil.isNetWorkReadyForTrans(mContext, data.getInt("network_state"))) {
                    index++;
                    continue;
                }

                // The entry is registered while the lock is still held, so the new thread's
                // onTaskEnd blocks on the lock and cannot run before the entry exists.
                _addRunningTask(id, data);
                TransThread transThread = new TransThread(data, mContext, this);
                transThread.start();
                keys.add(id);
                // the removed entry's place is taken by the next one, so the index stays
                mWaitingQueue.remove(id);
            }
        }
    }

    /**
     * Called by TransThread when it ends, to free a running slot; this takes the lock.
     */
    void onTaskEnd(int id) {
        synchronized (this) {
            mRunningQueue.remove(id);
        }
    }

    public void enqueueTrans(TransModel transModel) {
        Log.d(TAG, "enqueueTrans() called with: item = [" + transModel + "]");
        if (transModel == null) {
            return;
        }

        int id = transModel.getInt("_id");
        synchronized (this) {

            // When the task is not running and is ready, it leaves the hung-up queue. A direct
            // task then starts at once; any other task replaces the waiting entry with the same
            // id. When it is not ready, only its waiting entry is dropped.
            TransModel runningData = _getRunningTask(id);
            if (runningData == null) {
                // Is waiting task
                if (transModel.isReadyToStart()) {
                    mHangingUpQueue.remove(id);

                    if (transModel.getBoolean("direct_task")) {
                        // Is running task
                        _addRunningTask(id, transModel);
                        TransThread transThread = new TransThread(transModel, mContext, this);
                        transThread.start();
                    } else {
                        mWaitingQueue.put(id, transModel);
                    }
                } else {
                    mWaitingQueue.remove(id);
                }
            } else {
                // Statuses other than the three handled below leave the running task as it is.
                int ops = transModel.getInt("status");
                switch (ops) {
                    // The paused task is parked in hung-up, so no startTransThread pass restarts
                    // it.
                    case TransModel.STATUS_PAUSED: {
                        // pause & hang up
                        if (runningData.mTransThread != null) {
                            runningData.mTransThread.pause();
                        }

                        _removeRunningTask(id);
                        mHangingUpQueue.put(id, runningData);
                        break;
                    }
                    // The stored running model, not the incoming one, is requeued and can start on
                    // the next startTransThread pass.
                    case TransModel.STATUS_WAITING: {
                        // pause & wait again
                        if (runningData.mTransThread != null) {
                            runningData.mTransThread.pause();
                        }

                        _removeRunningTask(id);
                        mWaitingQueue.put(id, runningData);
                        break;
                    }
                    // removeTaskByID runs under the lock already held, since Java locks are
                    // reentrant; the running entry itself is cleared later by onTaskEnd.
                    case TransModel.STATUS_DELETED: {
                        // stop & remove
                        if (runningData.mTransThread != null) {
                            runningData.mTransThread.remove();
                        }

                        if (transModel.getBoolean("direct_task")) {
                            removeTaskByID(id);
                        } else {
                            removeTaskByID(id);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes the task from the waiting and hung-up queues; a running entry stays until its
     * thread ends, and its thread is only told to remove.
     */
    public void removeTaskByID(int id) {
        Log.d(TAG, "removeTaskByID() called with: id = [" + id + "]");
        synchronized (this) {
            // Lookup order is waiting, then running, then hung-up; the first model found is the
            // one whose thread is told to remove.
            TransModel transData = mWaitingQueue.get(id);
            mWaitingQueue.remove(id);

            if (transData == null) {
                transData = _getRunningTask(id);

            }
            if (transData == null) {
                transData = mHangingUpQueue.get(id);
            }
            mHangingUpQueue.remove(id);
            if (transData != null && transData.mTransThread != null) {
                transData.mTransThread.remove();
            }
        }
    }

    /**
     * These helpers do not lock; every caller here already holds the instance lock.
     */
    private void _addRunningTask(int id, TransModel item) {
        Log.d(TAG, "_addRunningTask() called with: id = [" + id + "], item = [" + item + "]");
        mRunningQueue.put(id, item);
    }

    private TransModel _getRunningTask(int id) {
        Log.d(TAG, "_getRunningTask() called with: id = [" + id + "]");
        return mRunningQueue.get(id);
    }

    private void _removeRunningTask(int id) {
        Log.d(TAG, "_removeRunningTask() called with: id = [" + id + "]");
        mRunningQueue.remove(id);
    }
}
