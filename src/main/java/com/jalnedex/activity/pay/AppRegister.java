package com.jalnedex.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.c.a.a.g.d;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		d.a(context, null).a("YOUR_WECHAT_APP_ID");
	}
	
}
