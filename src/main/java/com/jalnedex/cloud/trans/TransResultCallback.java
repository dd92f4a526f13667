/*
 * Gets pause, resume and remove results from the transfer service through a binder callback and
 * reports them on the thread that built this object. done passes the stored task code to
 * dispatchResult, which posts to a Handler created here, so construction needs a thread with a
 * Looper. Codes 7, 8 and 9 map to pause, resume and remove; other codes are ignored. Each result
 * shows a toast with success, or failure plus the error message on a new line, then passes the
 * same code to activity.onTaskResult.
 */
package com.jalnedex.cloud.trans;

import android.os.Handler;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;

import com.jalnedex.R;

public class TransResultCallback extends ICallback.Stub {

	private TransBaseActivity activity;
	private int taskCode;
	private Handler handler = new Handler();

	public TransResultCallback(TransBaseActivity activity, int taskCode) {
		super();
		this.activity = activity;
		this.taskCode = taskCode;
	}

	private void dispatchResult(int taskCode, final Result result) {

		switch (taskCode) {
		case 7:
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPauseResult(result);
				}
			});
			break;
		case 8:
			handler.post(new Runnable() {
				@Override
				public void run() {
					onResumeResult(result);
				}
			});
			break;
		case 9:
			handler.post(new Runnable() {
				@Override
				public void run() {
					onRemoveResult(result);
				}
			});
			break;
		default:
			break;
		}

	}

	private void onRemoveResult(Result result) {
		// A null error counts as success, so the failure branch only reads the message when an
		// error exists.
		boolean succ = result.getError() == null;
		String msg = succ ? activity
				.getString(R.string.task_remove_success) : activity
				.getString(R.string.task_remove_failed)
				+ " \n"
				+ result.getError().getMessage();
		activity.showToast(msg);
		activity.onTaskResult(9);
	}

	private void onResumeResult(Result result) {
		boolean succ = result.getError() == null;
		String msg = succ ? activity
				.getString(R.string.task_resume_success) : activity
				.getString(R.string.task_resume_failed)
				+ " \n"
				+ result.getError().getMessage();
		activity.showToast(msg);
		activity.onTaskResult(8);
	}

	private void onPauseResult(Result result) {
		boolean succ = result.getError() == null;
		String msg = succ ? activity
				.getString(R.string.task_pause_success) : activity
				.getString(R.string.task_pause_failed)
				+ " \n"
				+ result.getError().getMessage();
		activity.showToast(msg);
		activity.onTaskResult(7);
	}

	@Override
	public void done(final Result result) {
		dispatchResult(taskCode, result);
	}

}
