/*
 * Runs a third-party platform authorization through ShareSDK and delivers the outcome on the main
 * thread. Callers set a platform name and, optionally, a listener, then call authorize. authorize
 * clears any existing authorization, registers an action listener and requests the user's info.
 * That listener turns cancel, error and completion events into messages 1, 2 and 3 on a
 * main-looper handler. handleMessage then closes the activity's loading indicator and either shows
 * a toast or passes the platform name and data to the listener.
 */
package com.jalnedex.activity.LoginAndRegister.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobApplication;
import com.mob.MobSDK;
import com.jalnedex.R;
import com.jalnedex.activity.LoginAndRegister.LoginActivity;
import com.jalnedex.activity.LoginAndRegister.RegisterNewActivity;

import java.util.HashMap;

/**
 * @description: 第三方登录的功能实现，用于封装第三方平台授权的流程
 */
public class ThirdPartyLoginHelper implements Handler.Callback {
	private Activity activity;
	private Handler handler;
	private LoginResultListener listener;// 登录结果回调
	private String platformName;// 平台名
	private Context appContext;

	public ThirdPartyLoginHelper(Activity activity) {
		this.activity = activity;
		// Bound to the main looper so that handleMessage, which touches views and shows toasts,
		// always runs on the UI thread.
		this.handler = new Handler(Looper.getMainLooper(), this);
	}

	// 授权
	public void authorize(Context context) {
		// Saved before the name check because handleMessage reads this context for strings and
		// toasts.
		appContext = context.getApplicationContext();
		// Without a prior setPlatformName call, nothing is requested and the listener is never
		// invoked.
		if (platformName == null) {
			return;
		}

		if (!(context instanceof MobApplication)) {
			MobSDK.init(context.getApplicationContext());
		}
		Platform plat = ShareSDK.getPlatform(platformName);
		if (plat == null) {// 如果平台不存在，直接返回
			return;
		}
		// Dropping a stored account forces a fresh authorization instead of reusing the old one.
		if (plat.isAuthValid()) {// 是否已经认证，是则移除
			plat.removeAccount(true);
		}

		plat.SSOSetting(false);
		plat.setPlatformActionListener(new PlatformActionListener() {
			// 取消授权事件监听
			public void onCancel(Platform plat, int action) {
				if (action == Platform.ACTION_USER_INFOR) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg2 = action;
					msg.obj = plat;
					handler.sendMessage(msg);
				}
			}

			// 授权完成事件监听
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				if (action == Platform.ACTION_USER_INFOR) {
					Message msg = new Message();
					msg.what = 3;
					msg.arg2 = action;
					// The name and the data travel together in one array, and case 3 of
					// handleMessage unpacks them in this order.
					msg.obj = new Object[] { plat.getName(), res };
					handler.sendMessage(msg);
				}
			}

			// 授权失败事件监听
			public void onError(Platform plat, int action, Throwable t) {
				if (action == Platform.ACTION_USER_INFOR) {
					Message msg = new Message();
					msg.what = 2;
					msg.arg2 = action;
					msg.obj = t;
					handler.sendMessage(msg);
				}
			}
		});

		// Requesting user info produces the ACTION_USER_INFOR events filtered above; events for
		// any other action are dropped.
		plat.showUser(null);
	}

	public void setListener(LoginResultListener listener) {
		this.listener = listener;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public boolean handleMessage(Message msg) {
		String text = null;
		if (activity instanceof RegisterNewActivity) {
			((RegisterNewActivity) activity).dismissLoadingDialog();
		}
		switch (msg.what) {
			case 1:// 取消授权
				if (activity instanceof LoginActivity) {
					((LoginActivity) activity).dismissLoading();
				}
				text = appContext.getString(R.string.cancel);
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
				break;
			case 2:// 授权失败
				if (activity instanceof LoginActivity) {
					((LoginActivity) activity).dismissLoading();
				}
				Throwable t = (Throwable) msg.obj;
				text = appContext.getString(R.string.failed);
				// 打印错误信息，定位错误
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
				t.printStackTrace();
				break;
			case 3:// 授权成功
				Object[] objs = (Object[]) msg.obj;
				String platform = (String) objs[0];
				@SuppressWarnings("unchecked")
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
				if (listener != null) {
					listener.onLoginResult(platform, res);
				}
				break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
}
