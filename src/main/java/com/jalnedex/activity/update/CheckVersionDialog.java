/*
 * Shows a modal update prompt and acts on the user's choice. show stores the version, level,
 * download URL and message in fields and builds the dialog, and the shared click listener later
 * reads those same fields. Confirm starts UpdateService with the apk URL and a per-version target
 * path. If notifications are off, confirm opens the notification settings instead of downloading.
 * Cancel does nothing, exits the app, or records the version as ignored, depending on the level
 * and on whether the context is HomeActivity.
 */
package com.jalnedex.activity.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import cn.drasalio.android.activity.HomeActivity;

import com.jalnedex.R;
import com.jalnedex.activity.update.service.UpdateService;
import com.jalnedex.notification.NotificationSettings;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.SessionManager;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;

/**
 * 版本檢查Dialog
 */
public class CheckVersionDialog {
	/**
	 * Only the dialog shown last keeps its Dialog here; a second show call replaces this
	 * reference while the first dialog stays on screen.
	 */
	private Dialog dialog;
	private Context context;
	/**
	 * Written out on a level "2" cancel so a later check can skip this version.
	 */
	private String ignoreVersionCode;//忽略更新的版本号
	private String updateLevel = "0";//1-取消时可退出应用；2-取消时可忽略该版本
	private String apkUrl;
	private String apkPath;
	private Intent downloadIntent = null;
	/**
	 * Built once when the class loads, from the storage path returned at that moment.
	 */
	private static final String SAVE_DIR = UserSafeboxUtil.getStoragePath() + "/Jalnedex/";
	
	public CheckVersionDialog(Context context) {
		this.context = context;
	}
	
	private String message;
	/**
	 * Reads message and updateLevel, so show must set them first. A level other than "0", "1" or
	 * "2" leaves the cancel button with the layout's own text.
	 */
	private void showDialog() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_checkversion, null);
		TextView dialogcontent = view.findViewById(R.id.dialog_checkcontent);
		Button cancel = view.findViewById(R.id.btn_checkversion_cancel);
		Button confirm = view.findViewById(R.id.btn_checkversion_confirm);
		dialogcontent.setText(message);
		if("0".equals(updateLevel)) {
			cancel.setText(context.getString(R.string.cancel));
		}else if("1".equals(updateLevel)) {
			// Exit is offered only from HomeActivity. Elsewhere cancel just closes the dialog,
			// which matches the cancel handler below.
			cancel.setText(context.getString(context instanceof HomeActivity ? R.string.exit : R.string.cancel));
		}else if("2".equals(updateLevel)) {
			cancel.setText(context.getString(context instanceof HomeActivity ? R.string.ysx_ui_ignore : R.string.cancel));
		}
		cancel.setOnClickListener(clickListener);
        confirm.setOnClickListener(clickListener);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.CustomDialog); // 添加動畫
        // Back and outside touches are both ignored, so the two buttons are the only way to close
        // the dialog.
        dialog.setCancelable(false);
        dialog.show();
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_checkversion_confirm:
				dialog.dismiss();
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
				// With notifications off nothing is downloaded, because progress is shown as a
				// notification. The user is sent to settings, and a download starts only from a
				// later confirm with notifications enabled.
				if(notificationManager.areNotificationsEnabled() == false) {//tips need to turn on push
					Toast.makeText(context, "请打开通知权限", Toast.LENGTH_LONG).show();
					NotificationSettings.openSettings(context);
				}else {
					startDownload();
				}
				break;
			case R.id.btn_checkversion_cancel:
				dialog.dismiss();
				if("0".equals(updateLevel)) {
					
				}else if("1".equals(updateLevel)) {
					if(context instanceof HomeActivity) {//退出应用
						SessionManager.getInstance().exitApp();
					}
				}else if("2".equals(updateLevel)) {
					if(context instanceof HomeActivity) {
						// The ignored version is kept per user. The user number read from the
						// shared "preferences" file names the preferences file that receives the
						// key.
						SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
						String currentUser = sp.getString("chivalrous_num", null);
						SharedPreferences ignoreSp = context.getSharedPreferences(currentUser, Context.MODE_PRIVATE);
						ignoreSp.edit().putString("ignore_version_code_update", ignoreVersionCode).commit();
					}
				}
				break;
			case R.id.iv_cancel:
				break;
			}
		}
	};

	private void startDownload() {
		// Any older file at the same path is removed first, so the service writes a fresh copy.
		File file = new File(apkPath);
		if(file.exists()) {
			FileUtil2.deleteFile(file, false);
		}
		
		Toast.makeText(context, "正在后台下载...", Toast.LENGTH_LONG).show();
		downloadIntent = new Intent(context, UpdateService.class);
		// These extra keys must match the ones UpdateService reads in onStartCommand.
		downloadIntent.putExtra("apkurl", apkUrl);		
		downloadIntent.putExtra("filepath", apkPath);
		context.startService(downloadIntent);
	}
	
	/**
	 * 
	 * @param newVersionCode 新版本号
	 * @param updatelevel 更新级别："0"、"1"或"2"
	 * @param url apk下载地址
	 * @param message 对话框内容
	 */
	public void show(String newVersionCode, String updatelevel, String url, String message) {
		this.message = message;
		this.apkUrl = url;
		// With newVersionCode "5" the path ends in "JalneDexV5.apk", so each version gets its
		// own file name.
		apkPath = SAVE_DIR + "JalneDexV" + newVersionCode + ".apk";
		this.updateLevel = updatelevel;
		// The new version code is also the value stored when the user ignores this update.
		this.ignoreVersionCode = newVersionCode;
		
		showDialog();
	}
}
