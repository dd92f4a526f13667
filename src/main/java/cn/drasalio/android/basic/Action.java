/*
 * Generic one-method callback that receives a finished value of type T.
 */
package cn.drasalio.android.basic;

public interface Action<T> {
    public void onDone(T t);
}
