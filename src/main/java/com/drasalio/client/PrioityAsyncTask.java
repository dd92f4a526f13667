package com.drasalio.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>可以指定任务优先级的AsyncTask</p>
 */
public abstract class PrioityAsyncTask<Params, Progress, Result> {

    /**
     * 用于优先级调度的比较方法
     */
    private final static Comparator<Runnable> priorityComparator
            = new Comparator() {
        // Orders only two WorkerFutures: lower priority first, then earlier startTime. Any other
        // Runnable pair compares equal, so its queue order is undefined.
        public int compareRunnables(Runnable r1, Runnable r2) {
            if (r1 instanceof WorkerFuture && r2 instanceof WorkerFuture) {
                WorkerFuture<?> w1 = (WorkerFuture<?>) r1;
                WorkerFuture<?> w2 = (WorkerFuture<?>) r2;
                int result = w1.priority - w2.priority;
                if (result == 0) {
                    // FIFO
                    result = (int) (w1.startTime - w2.startTime);
                }
                return result;
            } else {
                return 0;
            }
        }

        public int compare(Object o1, Object o2) {
            return compareRunnables((Runnable) o1, (Runnable) o2);
        }
    };

    /**
     * Tasks are taken in comparator order only while they wait here. Once a free core thread or
     * the 512-thread ceiling lets the executor hand a task straight to a thread, it runs without
     * queueing.
     */
    private final static BlockingQueue<Runnable> workQueue =
            new PriorityBlockingQueue<Runnable>(10, priorityComparator);

    private final static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "PrioityAsyncTask #" + counter.getAndIncrement());
        }
    };

    /**
     * With an unbounded priority queue the pool never grows past its core size, so at most 5 (or 6
     * while heavy tasks exist) tasks run at once. Idle extra threads die after 10 seconds.
     */
    private final static ThreadPoolExecutor executor
            = new ThreadPoolExecutor(5, 512, 10,
            TimeUnit.SECONDS, workQueue, threadFactory);

    /**
     * Bound to the main looper, so progress, result and cancel callbacks always run on the UI
     * thread, whatever thread finishes the future.
     */
    private final static InternalHandler handler = new InternalHandler();

    private final WorkerFuture<Result> future;
    /**
     * Reads params when it runs on the pool thread. execute stores them before submitting the
     * future, and that ordering is what makes them visible here.
     */
    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        public Result call() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            return doInBackground(params);
        }
    };

    /**
     * Volatile because finish writes FINISHED from the UI thread while execute may read status
     * from another thread.
     */
    private volatile Status status = Status.PENDING;

    public enum Status {

        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link #onPostExecute} has finished.
         */
        FINISHED,
    }

    /**
     * @param priority 任务优先级，排队时数值较小的任务先执行。
     */
    public PrioityAsyncTask(int priority) {
        // The priority is fixed per instance. A task runs at most once, so it cannot be re-queued
        // with a new priority.
        future = new WorkerFuture<Result>(this, worker, priority);
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the calling thread before {@link #doInBackground}.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
    protected void onPreExecute() {
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     * <p/>
     * <p>This method won't be invoked if the task was cancelled.</p>
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled()
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void onPostExecute(Result result) {
    }

    /**
     * Runs on the UI thread when a progress update is handled.
     *
     * @param values The values indicating progress.
     * @see #doInBackground
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * <p>Runs on the UI thread after the task was cancelled.</p>
     *
     * @see #isCancelled()
     */
    @SuppressWarnings({"UnusedParameters"})
    protected void onCancelled() {
    }

    /**
     * A cancelled task still gets onPostExecute, with a null result, if its result message was
     * already posted.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            result = null;
        }
        onPostExecute(result);
        status = Status.FINISHED;
    }

    @SuppressWarnings({"uncheck"})
    public final PrioityAsyncTask<Params, Progress, Result> execute(Params... params) {
        // Allows a single execute per instance. A second call throws, whether the first run is
        // still going or done.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        status = Status.RUNNING;

        // Runs synchronously on the caller's thread before the task is queued, so it finishes
        // before doInBackground starts.
        onPreExecute();

        worker.params = params;
        future.startTime = System.currentTimeMillis();
        executor.execute(future);

        // Priority 50 or more counts as heavy. Any heavy task raises the core pool to 6 so one
        // more worker thread becomes available. done() decrements the same counter under the same
        // lock.
        synchronized (lock) {
            if (future.priority >= 50) {
                heavyTaskCount++;
            }
            if (heavyTaskCount > 0) {
                executor.setCorePoolSize(6);
            }
        }
        return this;
    }

    /**
     * Returns <tt>true</tt> if this task was cancelled before it completed
     * normally.
     *
     * @return <tt>true</tt> if task was cancelled before it completed
     */
    public final boolean isCancelled() {
        return future.isCancelled();
    }

    /**
     * 保存执行参数的后台任务。
     */
    private abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            // All three message kinds carry a TaskResult. For a cancel, data is null, and only
            // task is read.
            TaskResult result = (TaskResult) msg.obj;
            switch (msg.what) {
                case WorkerFuture.MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                case WorkerFuture.MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
                case WorkerFuture.MESSAGE_POST_CANCEL:
                    result.task.onCancelled();
                    break;
            }
        }
    }

    private static class TaskResult<Data> {
        final PrioityAsyncTask task;
        final Data[] data;

        TaskResult(PrioityAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * 用于管理当前高优先级任务的个数。
     */
    private static int heavyTaskCount = 0;

    /**
     * Carries priority and enqueue time for the queue comparator, and routes completion back to
     * the owning task on the UI thread.
     */
    private static class WorkerFuture<T> extends FutureTask<T> {
        private final int priority;
        private final PrioityAsyncTask<?, ?, ?> task;
        private long startTime;

        public WorkerFuture(PrioityAsyncTask<?, ?, ?> task, Callable<T> callable, int priority) {
            super(callable);
            this.task = task;
            this.priority = priority;
        }

        /**
         * Called on the worker thread, or on the cancelling thread, once the future completes in
         * any way.
         */
        @Override
        protected void done() {
            Message message;
            T result = null;
            try {
                result = get();
            } catch (InterruptedException e) {
                Log.w("PrioityAsyncTask", e);
            } catch (ExecutionException e) {
                // Rethrows an exception from doInBackground on the pool thread. No result or
                // cancel message is posted then, so the UI callbacks never fire.
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                // A cancelled task posts only MESSAGE_POST_CANCEL and returns early. The finally
                // block below still adjusts heavyTaskCount first.
                message = handler.obtainMessage(MESSAGE_POST_CANCEL,
                        new TaskResult(task, (Object[]) null));
                message.sendToTarget();
                return;
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing doInBackground()", t);
            } finally {
                // The return and throws above still pass through here, so the heavy-task count is
                // decremented on every completion path. The core pool drops back to 5 when no
                // heavy task remains.
                synchronized (lock) {
                    if (priority >= 50) {
                        heavyTaskCount--;
                    }

                    if (heavyTaskCount <= 0) {
                        executor.setCorePoolSize(5);
                    }
                }
            }

            message = handler.obtainMessage(MESSAGE_POST_RESULT,
                    new TaskResult<T>(task, result));
            message.sendToTarget();
        }

        private static final int MESSAGE_POST_RESULT = 0x1;
        private static final int MESSAGE_POST_PROGRESS = 0x2;
        private static final int MESSAGE_POST_CANCEL = 0x3;
    }

    /**
     * Guards heavyTaskCount and the core-size change that follows it, shared by every task
     * instance.
     */
    private static Object lock = new Object();
}
