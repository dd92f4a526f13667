/*
 * Shares an image or a web page through one ShareSDK platform chosen by name and reports the
 * outcome on the main thread. Callers set the platform name, and optionally a ShareFilter, before
 * calling a share method; with no name set, or no platform found for it, the share call returns
 * without sharing. Each share call sets a listener that turns cancel, error and completion of a
 * share action into messages 1, 2 and 3, which handleMessage turns into a toast or a call to the
 * filter.
 */
package com.jalnedex.share.sharing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobApplication;
import com.mob.MobSDK;
import com.jalnedex.R;
import com.jalnedex.share.filter.ShareFilter;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 分享封装类
 */
public class ShareHelper implements Handler.Callback {
	private Activity activity;
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread the SDK
	 * calls back on.
	 */
	private Handler handler;
	/**
	 * Set to the application context at the start of each share call, before any listener is set,
	 * so it is present when a message arrives.
	 */
	private Context context;
	private ShareFilter shareListener;
	private String platformName;
	public ShareHelper(Activity context) {
		this.activity=context;
		handler = new Handler(Looper.getMainLooper(), this);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case 1: { // 取消通知
			Toast.makeText(context, context.getString(R.string.cancel), Toast.LENGTH_SHORT).show();
		} break;
		case 2: { // 失败通知
			Throwable throwable=(Throwable)msg.obj;
			Toast.makeText(context, context.getString(R.string.failed), Toast.LENGTH_SHORT).show();
			throwable.printStackTrace();
		} break;
		case 3: { // 成功的通知
			// Element 0 is the platform name and element 1 the result map, as packed by
			// onComplete.
			Object[] objs=(Object[])msg.obj;
			String name=(String)objs[0];
			HashMap<String,Object> hashMap=(HashMap<String,Object>)objs[1];
			if (shareListener!=null) {
				shareListener.apply(name,hashMap);
			}
		} break;
		}
		// Returning false lets the Handler's own handleMessage run too; a plain Handler does
		// nothing there.
		return false;
	}
	/** 分享图片 */
	public void shareImage(final Context context,String path) {
		this.context=context.getApplicationContext();
		if (platformName==null) {
			return;
		}
		// MobSDK is initialized on every call unless the passed context is itself a
		// MobApplication.
		if(!(context instanceof MobApplication)) {
			MobSDK.init (context.getApplicationContext ());
		}
		Platform plat = ShareSDK.getPlatform(platformName);
		if(plat == null) {
			return;
		}
		plat.setPlatformActionListener(new PlatformActionListener() {
			public void onCancel(Platform plat, int action) {
				// Only share actions are reported; other actions give no message.
				if(action==Platform.ACTION_SHARE){
					Message msg = new Message();
					msg.what = 1;
					msg.arg2 = action;
					msg.obj = plat;
					handler.sendMessage(msg);
				}
			}
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				if(action==Platform.ACTION_SHARE){
					Message msg = new Message();
					msg.what = 3;
					msg.arg2 = action;
					msg.obj = new Object[]{plat.getName(), res};
					handler.sendMessage(msg);
				}
			}
			public void onError(Platform plat, int action, Throwable t) {
				if(action==Platform.ACTION_SHARE){
					Message msg = new Message();
					msg.what = 2;
					msg.arg2 = action;
					msg.obj = t;
					handler.sendMessage(msg);
				}
				// The stack trace is printed for errors of any action, not only shares.
				t.printStackTrace();
			}
		});
		Platform.ShareParams sp=new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setImagePath(path);
		plat.share(sp);
	}
	/** 分享网页 */
	public void shareWebPage(final Context context,String title,String text,String url) {
		this.context=context.getApplicationContext();
		if (platformName==null) {
			return;
		}
		if(!(context instanceof MobApplication)) {
			MobSDK.init (context.getApplicationContext ());
		}
		Platform plat = ShareSDK.getPlatform(platformName);
		if(plat == null) {
			return;
		}
		plat.setPlatformActionListener(new PlatformActionListener() {
			public void onCancel(Platform plat, int action) {
				if(action==Platform.ACTION_SHARE){
					Message msg = new Message();
					msg.what = 1;
					msg.arg2 = action;
					msg.obj = plat;
					handler.sendMessage(msg);
				}
			}
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				if(action==Platform.ACTION_SHARE){
					Message msg = new Message();
					msg.what = 3;
					msg.arg2 = action;
					msg.obj = new Object[]{plat.getName(), res};
					handler.sendMessage(msg);
				}
			}
			public void onError(Platform plat, int action, Throwable t) {
				if(action==Platform.ACTION_SHARE){
					Message msg = new Message();
					msg.what = 2;
					msg.arg2 = action;
					msg.obj = t;
					handler.sendMessage(msg);
				}
				t.printStackTrace();
			}
		});
		Platform.ShareParams sp=new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		// WeChat targets take the link via setUrl, all other platforms via setTitleUrl.
		if (platformName.equalsIgnoreCase(Wechat.NAME)||platformName.equalsIgnoreCase(WechatMoments.NAME)) {
			sp.setUrl(url);
		} else {
			sp.setTitleUrl(url);
		}
		// Thumbnail from the safebox root folder; if the file is absent the page is shared without
		// an image.
		File file=new File(UserSafeboxUtil.rootDir+File.separator+"ic_share_icon.jpg");
		if (file.exists()) {
			sp.setImagePath(file.getPath());
		}
		sp.setShareType(Platform.SHARE_WEBPAGE);
		plat.share(sp);
	}
	public void setShareListener(ShareFilter shareListener){
		this.shareListener=shareListener;
	}
	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}
}
