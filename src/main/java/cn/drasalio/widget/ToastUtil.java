package cn.drasalio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts through one Toast object, so a new message replaces the one on screen instead of
 * queueing behind it. Safe to call from any thread.
 */
public class ToastUtil
{
	private final Context	mContext;
	private final Handler	mHandler	= new Handler(Looper.getMainLooper());
	private Toast			mToast;

	public ToastUtil(Context context)
	{
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void showToast(int resId)
	{
		showToast(mContext.getString(resId), Toast.LENGTH_SHORT);
	}

	public void showToast(String msg)
	{
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(final String msg, final int duration)
	{
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					showToast(msg, duration);
				}
			});
			return;
		}
		if (mToast == null)
		{
			mToast = Toast.makeText(mContext, msg, duration);
		}
		else
		{
			mToast.setText(msg);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	public void cancel()
	{
		if (mToast != null)
		{
			mToast.cancel();
		}
	}
}
