/*
 * Builds the safebox's modal dialogs: name entry for creating a folder, renaming an item while
 * keeping its extension, a warning before destroying a list of entries, and a progress dialog that
 * follows that destruction. The create and rename save handlers check the typed name first, then
 * call UserSafeboxUtil, whose integer result picks a toast or tips dialog; success is reported
 * through the ResultCallback. Destruction runs on a background thread that deletes entries one at
 * a time and posts messages to a Handler, which updates the progress views and, on the last
 * message, dismisses the dialog and shows a summary. The progress views, total and cancelled flag
 * are instance fields shared by showProgressDialog, setProgressInfo, the Handler and the worker
 * thread, so setProgressInfo needs showProgressDialog to have bound the views first.
 */
package com.jalnedex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedex.R;
import com.jalnedex.dialog.SuccessTipsDialog;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.ResultCallback;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;

import java.io.File;
import java.util.ArrayList;

public class SafeboxDialog {

	private Context context;
	private ResultCallback listener;
	public int codeCreate = 101;
	public int codeRename = 102;
	public int codeProgress = 1000;
	/**
	 * Set by the progress dialog's cancel button and read by the worker thread before each
	 * deletion; reset at the start of every showProgressDialog.
	 */
	private boolean cancelled = false;
	/**
	 * Denominator for the progress text and bar maximum, set through setProgressInfo.
	 */
	private long total;
	/**
	 * The current progress dialog, replaced on each showProgressDialog; showDestroyDialog shadows
	 * it with a local, hence its use of SafeboxDialog.this.dialog.
	 */
	public Dialog dialog;
	public TextView titleView;
	public TextView tipsView;
	public TextView messageView;
	public ProgressBar progressBar;
	public TextView percentView;
	public TextView scheduleView;
	private Button cancelButton;
	private Button confirmButton;
	/**
	 * Label picked by showRenameDialog; copied into a final local so the click handler can read
	 * it.
	 */
	String albumName;

	public SafeboxDialog(Context context, ResultCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 新建普通文件夹的对话框
	 */
	public void showCreateDialog(final SafeType type, final SafeboxEntity entity) {
		// Photo album is the fallback label, kept for any type the switch does not match.
		String typeStr = context.getString(R.string.ysx_photo_album);
		switch (type) {
		case PHOTO:
			typeStr = context.getString(R.string.ysx_photo_album);
			break;
		case VIDEO:
			typeStr = context.getString(R.string.ysx_video_album);
			break;
		case RECORD:
			typeStr = context.getString(R.string.ysx_audio_album);
			break;
		case DOCS:
			typeStr = context.getString(R.string.ysx_doc_album);
			break;
		case FILES:
		// CreateFile shares the file label, but creation for it goes under the given entity rather
		// than into a type area.
		case CreateFile:
			typeStr = context.getString(R.string.ysx_file_album);
			break;
		default:
			break;
		}
		//文件或者文件夹
		final String album = typeStr;
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.dialog_addphoto, null);

		final EditText nameInput = (EditText) view.findViewById(R.id.ed_worknum);
		nameInput.setPadding(10, 0, 0, 0);
		TextView titleView = (TextView) view.findViewById(R.id.addDialogTitle);
		TextView tipsView = (TextView) view.findViewById(R.id.addDialogTips);
		EditText input = (EditText) view.findViewById(R.id.ed_worknum);
		titleView.setText(context.getString(R.string.ysx_new, typeStr));
		tipsView.setText(context.getString(R.string.ysx_enter, typeStr));
		input.setHint(R.string.ysx_only_number_letter);

		Button bt_cancel = (Button) view.findViewById(R.id.iv_cancel);
		Button bt_save = (Button) view.findViewById(R.id.iv_create);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are dropped, so "  abc " is checked and created as "abc".
				String fileName = nameInput.getText().toString().trim();
				if (TextUtils.isEmpty(fileName)) {
					String name = context.getString(R.string.ysx_enter_name, album);
					Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
					return;
				}
				// "." and ".temp" are refused outright before the FileUtil2 character and name
				// checks; both early returns leave the dialog open for another try.
				if (fileName.equals(".") || fileName.equals(".temp") ||
						FileUtil2.hasSpecialChars(fileName) || !FileUtil2.isValidFileName(fileName)){
					Toast.makeText(context, R.string.ysx_filename_invalid, Toast.LENGTH_SHORT).show();

					return;
				}
				int mResult;
				if(type==SafeType.CreateFile){
					mResult= UserSafeboxUtil.createEntityFolder(fileName, entity);
				}else {
					mResult = UserSafeboxUtil.createFolderInType(fileName, type);
				}
				// -1 means the name exists, -2 an invalid name, 0 a failed create and 1 success;
				// any other value only closes the dialog.
				switch (mResult) {
				case -1:// 失败
					SuccessTipsDialog fileExistsDialog=  new SuccessTipsDialog(context,context.getString(R.string.ysx_file_exists));
					fileExistsDialog.show();
					break;
				case -2:// 失败
					SuccessTipsDialog invalidNameDialog=  new SuccessTipsDialog(context,context.getString(R.string.ysx_file_invalid));
					invalidNameDialog.show();
					break;
				case 0:// 失败
					Toast.makeText(context, R.string.ysx_create_fail, Toast.LENGTH_SHORT)
							.show();
					break;
				case 1:// 成功
					// The full path goes to onResult only when an entity was given, e.g. item path
					// "/a/b" and name "c" give "/a/b/c"; onFinished runs on every success.
					if(entity!=null){
						listener.onResult(entity.getItemPath()+"/"+fileName);;
					}
					listener.onFinished();
					Toast.makeText(context, R.string.ysx_create_success,
							Toast.LENGTH_SHORT).show();
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.CustomDialog);
		// This later call overrides the true set above, so touches outside do not cancel the
		// dialog.
		dialog.setCanceledOnTouchOutside (false);
		dialog.show();

		// Attributes are applied after show(); flags is replaced outright with FLAG_DIM_BEHIND,
		// and the keyboard is kept visible for typing.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * 重命名的对话框
	 */
	public void showRenameDialog(final String itemName, final SafeType type, String name) {
		// Same labels as creation, with no CreateFile case; the result is overwritten below for
		// non-directories.
		albumName = context.getString(R.string.ysx_photo_album);
		switch (type) {
		case PHOTO:
			albumName = context.getString(R.string.ysx_photo_album);
			break;
		case VIDEO:
			albumName = context.getString(R.string.ysx_video_album);
			break;
		case RECORD:
			albumName = context.getString(R.string.ysx_audio_album);
			break;
		case DOCS:
			albumName = context.getString(R.string.ysx_doc_album);
			break;
		case FILES:
			albumName = context.getString(R.string.ysx_file_album);
			break;
		}
		// Any path that is not a directory, including one that does not exist, gets the generic
		// file label.
		if (!new File(itemName).isDirectory()) {
			albumName = context.getString(R.string.ysx_file);
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.dialog_addphoto, null);
		final EditText nameInput = (EditText) view.findViewById(R.id.ed_worknum);
		nameInput.setPadding(10, 0, 0, 0);
		TextView titleView = (TextView) view.findViewById(R.id.addDialogTitle);
		TextView tipsView = (TextView) view.findViewById(R.id.addDialogTips);
		EditText input = (EditText) view.findViewById(R.id.ed_worknum);
		titleView.setText(context.getString(R.string.ysx_rename, albumName));
		tipsView.setText(context.getString(R.string.ysx_enter, albumName));
		// 设置重命名输入框的初始值为旧名字
		input.setText(FileUtil2.getNameWithoutExtension(itemName));
		Button bt_cancel = (Button) view.findViewById(R.id.iv_cancel);
		Button bt_save = (Button) view.findViewById(R.id.iv_create);
		bt_save.setText(R.string.ysx_finish);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		final String temp = albumName;
		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileName = nameInput.getText().toString().trim();
				if (TextUtils.isEmpty(fileName)) {
					String name = context.getString(R.string.ysx_enter1, temp);
					Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
					return;
				}
				if (fileName.equals(".") || fileName.equals(".temp") ||
						FileUtil2.hasSpecialChars(fileName) || !FileUtil2.isValidFileName(fileName)){
					Toast.makeText(context, R.string.ysx_filename_invalid, Toast.LENGTH_SHORT).show();
					return;
				}
				String toPath;
				// Whatever FileUtil2.getExtension returns for itemName is appended, so the user
				// edits only the base name, which was prefilled without its extension.
				toPath = fileName + FileUtil2.getExtension(itemName);
				int mResult = -1;
				mResult = UserSafeboxUtil.renameFile(itemName, toPath);
				// -1 means the target exists, 0 a failed rename and 1 success.
				switch (mResult) {
				case -1:// 失败
					Toast.makeText(context,
							context.getString(R.string.ysx_xx_exists, fileName), Toast.LENGTH_SHORT).show();
					break;
				case 0:// 失败
					Toast.makeText(context, R.string.ysx_rename_fail, Toast.LENGTH_SHORT)
							.show();
					break;
				case 1:// 成功
					listener.onFinished();
					Toast.makeText(context, R.string.ysx_rename_success,
							Toast.LENGTH_SHORT).show();

					//判断是否是预览进来的图片
					Activity activity = (Activity) context;
					// Context must be an Activity or the cast fails; when it is the image pager,
					// that screen is finished after a successful rename.
					if(((Activity) context).getLocalClassName().equals("activity.safebox.picture.ImagePagerActivity")){
						if(!activity.isFinishing()){
							activity.finish();
						}
					}
					break;
				default:
					break;
				}
				// Runs for every result, so a successful rename calls onFinished twice.
				listener.onFinished();
				dialog.dismiss();
			}
		});
		dialog.setContentView(new EditText(context));
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.CustomDialog);
		dialog.setCanceledOnTouchOutside (false);
		dialog.show();
		//设置软键盘的属性
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		dialog.getWindow().setAttributes(lp);

	}


	/**
	 * 进度对话框
	 */
	public void showProgressDialog(String title, String tips, long total) {
		// Cleared so a cancel from an earlier run does not stop the new one.
		cancelled = false;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.dialog_progressreminder, null);
		titleView = (TextView) view.findViewById(R.id.addDialogTitle);
		tipsView = (TextView) view.findViewById(R.id.addDialogTips);
		messageView = (TextView) view.findViewById(R.id.addDialogprss);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		percentView = (TextView) view.findViewById(R.id.tv_percentage);
		scheduleView = (TextView) view.findViewById(R.id.tv_schedule);
		cancelButton = (Button) view.findViewById(R.id.iv_cancel);
		confirmButton = (Button) view.findViewById(R.id.iv_create);
		// Cancelling stops later deletions only; entries already deleted stay deleted.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelled = true;
				dialog.dismiss();
				listener.onFinished();
			}
		});
		// Only closes the dialog; cancelled stays false, so the worker keeps deleting.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Fills the header and starts the text at "1/total" and "0%" before the dialog is shown.
		setProgressInfo(title, tips, total);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside (false);
		dialog.show();
	}

	/**
	 * Bound to the looper of the thread that builds this object, so worker messages update the
	 * views there; what 1000 marks an intermediate entry and 1001 the last one, with arg1 as the
	 * count done.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:
					if (msg.obj != null) {
						messageView.setText("[" + msg.arg1 + "/" + total + "]" + msg.obj);
					}
					scheduleView.setText("[" + msg.arg1 + "/" + total + "]");
					// Float division avoids integer truncation to 0: arg1 1 with total 3 gives
					// 33.33, shown as "33%".
					percentView.setText((int) (((float) msg.arg1 / (float) total) * 100) + "%");
					progressBar.setMax((int) total);
					progressBar.setProgress(msg.arg1);
					break;
				case 1001:
					if (msg.obj != null) {
						messageView.setText("[" + msg.arg1 + "/" + total + "]" + msg.obj);
					}
					scheduleView.setText("[" + msg.arg1 + "/" + total + "]");
					percentView.setText((int) (((float) msg.arg1 / (float) total) * 100) + "%");
					progressBar.setMax((int) total);
					progressBar.setProgress(msg.arg1);
					// After the final update the dialog closes, the listener is told, and a
					// summary with the deleted count is shown only if the activity is not
					// finishing.
					dialog.dismiss();
					listener.onFinished();
					if (!((Activity) context).isFinishing()) {
						SuccessTipsDialog successTipsDialog = new SuccessTipsDialog(context, context.getString(R.string.ysx_destroy_file, msg.arg1));
						successTipsDialog.show();
					}
					break;
				default:
					break;
			}
			return false;
		}
	});

	/**
	 * The warning dialog starts the whole destruction flow; nothing is deleted until its confirm
	 * button is pressed.
	 */
	public void showDestroyDialog(final ArrayList<SafeboxEntity> list) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.dialog_destroy_warning, null);
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		Button confirmButton = (Button) view.findViewById(R.id.btn_sure);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 取销对话框
				dialog.dismiss();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list size becomes the total; showProgressDialog already shows the dialog, so
				// the next line shows it again.
				showProgressDialog(context.getString(R.string.ysx_destroying), context.getString(R.string.ysx_destroying_wait), list.size());
				SafeboxDialog.this.dialog.show();
				dialog.dismiss();
				new Thread (new Runnable(){
					@Override
					public void run() {
						/**
						 * 添加粉碎进度
						 */
						for(int i=0;i<list.size();i++){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							if (!cancelled) {
								UserSafeboxUtil.deleteUserFolder(list.get(i).getItemPath());
								msg.what=i<list.size()-1?1000:1001;
								msg.obj = list.get(i).getItemName();
								msg.arg1 = i + 1;
								handler.sendMessage(msg);
							}
						}
					}
				}).start();

			}
		});

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.CustomDialog);
		dialog.setCanceledOnTouchOutside (false);
		dialog.show();

		// Only the width is changed here; no keyboard or dim flags are set, unlike the name
		// dialogs.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * A null or empty title or tips keeps the text already in the layout; the schedule starts at
	 * "1/total" before any entry is deleted.
	 */
	public void setProgressInfo(String title, String tips, long total) {
		this.total = total;
		if (title != null && !title.equals("")) {
			this.titleView.setText(title);
		}
		if (tips != null && !tips.equals("")) {
			this.tipsView.setText(tips);
		}
		this.scheduleView.setText("1/" + this.total);
		this.percentView.setText("0%");
	}

}
