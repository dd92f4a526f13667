/*
 * Runs compute() on the PrioityAsyncTask pool and hands its value, or whatever it threw, to a
 * ResultCallback on the main thread. doInBackground catches every Throwable into a ResultHolder,
 * so failures reach onFailed instead of escaping on the pool thread.
 */
package com.drasalio.client;

import com.drasalio.client.exception.DrasalioException;

abstract class CallbackTask<T> extends
        PrioityAsyncTask<Void, Void, ResultHolder<T>> {

    private final ResultCallback<T> callback;

    public CallbackTask(int priority, ResultCallback<T> callback) {
        super(priority);
        this.callback = callback;
    }

    @Override
    protected final ResultHolder<T> doInBackground(Void... v) {
        ResultHolder<T> h = new ResultHolder<T>();
        try {
            T result = compute();
            h.result = result;
        } catch (Throwable t) {
            h.error = t;
        }
        return h;
    }

    /**
     * 根据结果调用 {@link ResultCallback} 的成功或失败回调。
     */
    @Override
    protected final void onPostExecute(ResultHolder<T> h) {
        super.onPostExecute(h);
        if (h.error == null) {
            callback.onSuccess(h.result);
        } else {
            callback.onFailed(h.error);
        }
    }

    /**
     * Called on a pool thread; any Throwable it throws, checked or not, is delivered to onFailed.
     */
    protected abstract T compute() throws DrasalioException;
}
