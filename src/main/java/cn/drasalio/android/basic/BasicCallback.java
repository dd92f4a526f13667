/*
 * Binder callback that hands a Result back to the UI thread while the calling Context is alive.
 * done runs doInBackgroundSync on the calling thread, then posts a runnable to the main looper
 * that calls updateUI; once the Context has been collected, onContextDestroyed runs instead and
 * nothing is posted.
 */
package cn.drasalio.android.basic;

import android.content.Context;
import android.os.Handler;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;

import java.lang.ref.WeakReference;

public abstract class BasicCallback<T> extends ICallback.Stub {
    /**
     * Held weakly so a pending callback does not keep an Activity from being collected.
     */
    private WeakReference<Context> mContextWeakReference;
    private Handler mHandler;
    public BasicCallback(Context context){
        mContextWeakReference = new WeakReference<Context>(context);
        mHandler = new Handler(context.getMainLooper());
    }

    private class UIRunnable implements Runnable{
        /**
         * The runnable also holds the callback weakly, so a queued post does not keep it alive.
         */
        WeakReference<BasicCallback> weakReference;
        Result result;

        UIRunnable(BasicCallback callback, Result res){
            weakReference = new WeakReference<BasicCallback>(callback);
            result = res;
        }

        @Override
        public void run() {
            BasicCallback callback = weakReference.get();
            if( callback != null ) {
                callback.updateUI(result);
            }
        }
    }

    abstract protected void updateUI(Result<T> res);

    protected void onContextDestroyed(){

    }

    protected void doInBackgroundSync(Result res){

    }

    @Override
    public void done(Result res) {
        // decorator of updateUI
        synchronized (this) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                doInBackgroundSync(res);
                UIRunnable UIRunnable = new UIRunnable(BasicCallback.this, res);
                mHandler.post(UIRunnable);
            } else {
                onContextDestroyed();
            }
        }
    }
}
