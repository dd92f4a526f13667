/*
 * Callback through which a sync task reports partial or full completion.
 */
package cn.drasalio.android.task;

public interface OnTaskCompleteListener {
    void onComplete(AbsScSyncTask task, boolean success);
}
