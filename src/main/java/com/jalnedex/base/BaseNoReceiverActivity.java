/*
 * Abstract base activity with the same creation steps as BaseActivity: register with
 * SessionManager, hide the action bar, inflate getContentView, call onCreateView, then set up the
 * translucent status bar. It keeps no preferences and runs no lock check; onResume just clears the
 * AppConstants background flags, so resuming one of these screens never prompts for a lock and the
 * next BaseActivity resume finds neither flag set and returns early.
 */
package com.jalnedex.base;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.jalnedex.R;
import com.jalnedex.common.AppConstants;
import com.jalnedex.util.SessionManager;

import java.lang.reflect.Field;

public abstract class BaseNoReceiverActivity extends AppCompatActivity {

	/**
	 * One Toast is reused so a new message cancels the previous one.
	 */
	private Toast toast;
	private View contentView;

	protected abstract int getContentView();

	protected abstract void onCreateView(View rootView);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SessionManager.getInstance().addActivity(this);
		try {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar!=null){
				actionBar.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Inflated with a null parent; if this fails contentView stays null and onCreateView
			// receives null.
			contentView = LayoutInflater.from(BaseNoReceiverActivity.this).inflate(getContentView(),null);
			setContentView(contentView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		onCreateView(contentView);
		// Runs for every layout, unlike BaseActivity, which exempts the safe box layout.
		initState();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SessionManager.getInstance().removeActivity(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing both flags means the next BaseActivity.onResume returns before any lock check.
		AppConstants.isInnerJump = false;
		AppConstants.isBackground = false;
	}

	private void initState(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			//设置自定义状态栏的高度
			LinearLayout ll_bar = (LinearLayout) findViewById(R.id.ll_bar);
			// ll_bar's parent must be a RelativeLayout for this cast to succeed.
			if (ll_bar!=null){
				ll_bar.setVisibility(View.VISIBLE);
				int height = getStatusBarHeight();
				RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) ll_bar.getLayoutParams();
				layoutParams.height=height;
				ll_bar.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * 得到状态栏的高度
	 */
	private int getStatusBarHeight() {
		// The dimension id comes from the internal R$dimen class by reflection; any failure
		// returns 0.
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object dimenInstance = c.newInstance();
			Field field = c.getField("status_bar_height");
			int statusBarHeightId = Integer.parseInt(field.get(dimenInstance).toString());
			return getResources().getDimensionPixelSize(statusBarHeightId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	protected void showToast(String msg) {
		// Cancels any toast still showing before showing the new long one.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.show();
	}

}
