/*
 * Base activity that loads two native libraries once, when the class is initialized, and keeps
 * static state for every activity that extends it: a list of created activities, the last one
 * resumed, and a handler. On each resume the activity becomes the top one and, if the policy asks
 * for it, screen capture is disabled for that activity. refreshPolicy re-reads the tracker setting
 * and posts the same screenshot check through the handler.
 */
package com.huawei.anyoffice.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.anyoffice.sdk.SDKPolicy;
import com.huawei.anyoffice.sdk.exception.UserNotAuthenticatedException;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.sandbox.SDKScreenShot;
import com.huawei.anyoffice.sdk.tracker.Tracker;
import com.huawei.shield.WedgeClass;

import java.util.ArrayList;

/**
 * sdk所用的基础activity，方便在SDKBaseActivity的生命周期做一些制定动作
 */
@WedgeClass("Landroid/app/Activity;")
public class SDKBaseActivity extends Activity
{
	static
    {
		// A missing library is logged and not rethrown, so the class still loads.
		try
		{
			System.loadLibrary("svnapi");
			System.loadLibrary("anyofficesdk");
		}
		catch (UnsatisfiedLinkError exception)
		{
			Log.e("SDKBaseActivity", "static block: java.lang.UnsatisfiedLinkError");
		}
    }

	/* 此成员用于记录已创建的activity */
	private static ArrayList<Activity> mList = new ArrayList<Activity>();

	private static Activity mTopActivity = null;

	private static Handler mHandle = null;

	private static void refreshPolicy()
	{
		System.out.println("xyz refreshPolicy");
		boolean enable = false;
		// If the policy lookup throws, enable stays false and tracking is switched off.
		try
		{
			enable = SDKPolicy.getInstance().trackerEnable();
		}
		catch (UserNotAuthenticatedException e)
		{
			e.printStackTrace();
		}
		Tracker.getTracker().setEnable(enable);

		// Before any activity has been created there is no handler, so only the tracker flag is
		// updated.
		if (null == mHandle)
		{
			return;
		}
		mHandle.post(new Runnable() {
			@Override
			public void run()
			{
				shouldDisableScreenShot();
			}
		});
	}

	private static synchronized void shouldDisableScreenShot()
	{
		if (null == mTopActivity)
		{
			return;
		}
		try
		{
			// Only ever disables capture; a false policy leaves the window as it was.
			if (SDKPolicy.getInstance().shouldDisableScreenShot())
			{
				SDKScreenShot.disableScreenShot(mTopActivity);
			}
		}
		catch (UserNotAuthenticatedException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (null == mHandle)
		{
			//定义成静态变量后，可以保证在SDKBaseActivity
			//的任意项目代码中调用时，都不会为空。
			mHandle = new Handler();
		}

		// Activities are added here and removed in onDestroy, so the list keeps references only to
		// activities that have not been destroyed.
		mList.add(this);
	}

	@Override
	protected void onDestroy()
	{
		mList.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mTopActivity = this;
		shouldDisableScreenShot();
		super.onResume();
	}
}
