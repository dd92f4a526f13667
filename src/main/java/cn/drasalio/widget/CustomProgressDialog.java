/*
 * Wraps a CustomDialog whose custom content is a progress bar layout and whose positive button is
 * labelled with the cancel string. The constructor builds the dialog at once, so every method can
 * forward to that dialog or to the bar it keeps.
 */
package cn.drasalio.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.jalnedex.R;

public class CustomProgressDialog {

	Context					mContext;
	CustomDialog.Builder	mBuilder;
	CustomDialog			mDialog;
	ProgressBar				mProgressBar;
	int						mMax;

	public CustomProgressDialog(Context context, String title, String message) {
		mBuilder = new CustomDialog.Builder(context);
		View	v	= View.inflate(context, R.layout.yun_dialog_progress_bar, null);
		mProgressBar = (ProgressBar)v.findViewById(R.id.dialog_progress_bar);
		mBuilder.setTitle(title);
		mBuilder.setMessage(message);
		mBuilder.setContentView(v);
		// The builder's handler dismisses the dialog before this runs, and cancel() afterwards
		// still fires any listener set through setOnCancelListener. mDialog is assigned below,
		// before any click can happen.
		mBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					mDialog.cancel();
				}
		});
		mDialog = mBuilder.create();
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	public void setCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
	}

	public void setMax(int max) {
		mMax = max;
		mProgressBar.setMax(mMax);
	}

	public void setMessage(String message) {
		mDialog.setMessage(message);
	}

	public void setOnCancelListener(final DialogInterface.OnCancelListener listener) {
		mDialog.setOnCancelListener(listener);
	}

	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	public void show() {
		mDialog.show();
	}
}
