/*
 * Watches WPS broadcasts for files this app opened and, once an activity resumes, offers to
 * upload, discard or reopen an edited file. Save broadcasts record the open path against the save
 * path in savedFileList and set mCloseFilePath. Close broadcasts keep mCloseFilePath only when a
 * save was recorded for it. onActivityResume shows the choice dialog whenever mCloseFilePath is
 * set. An upload runs through onFileClosed into handleResultFile, which finds the file's server
 * ids and then calls uploadFile. The ids come either from a .info file plus a server query or, for
 * offline copies, from the local file model.
 */
package cn.drasalio.plugin.wps;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.listen.FileTransReceiver;
import cn.drasalio.android.filebrowser.util.FileAclRight;
import cn.drasalio.android.filebrowser.util.FileOptDialogBuilder;
import cn.drasalio.android.filebrowser.util.ModelHelper;
import cn.drasalio.android.filesync.FileModel;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.offline.OfflineFileHelper;
import cn.drasalio.android.offline.OfflineFileUtil;
import cn.drasalio.android.util.PathUtil;
import cn.drasalio.android.utils.FileNameUtil;
import cn.drasalio.android.utils.FileUtils;
import cn.drasalio.widget.CustomDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnedex.R;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class WpsEditReceiver extends BroadcastReceiver {

	private BasicActivity mContext;
	/**
	 * Maps the path WPS opened to the path it saved. An entry is removed once handled, and all
	 * entries are dropped on discard.
	 */
	private HashMap<String, String> savedFileList;

	/**
	 * Path waiting for the user's decision; empty means nothing is pending. It is reset after
	 * every dialog choice except reopening.
	 */
	private String mCloseFilePath = "";
	private static final String TAG = "WpsEditSaveReceiver";
	/**
	 * Fallback path whose folder is searched for .info when the saved file's folder has none. It
	 * is nulled after that one use.
	 */
	private String optionalOpenFilePath;
	private static WpsEditReceiver instance;

	/**
	 * Activity last passed to onActivityResume. The lock dialogs and the lock-owner comparison use
	 * it.
	 */
	private BasicActivity mHostActivity;

	private WpsEditReceiver(BasicActivity ctx) {
		mContext = ctx;
		savedFileList = new HashMap<String, String>();
	}

	/**
	 * True uploads the pending file. False deletes the file at mCloseFilePath and clears every
	 * recorded save, not only this one.
	 */
	private void confirmFileUpload(boolean upload) {
		if(upload) {
			String saveFile = mCloseFilePath;
			if(!TextUtils.isEmpty(saveFile)) {
				onFileClosed(saveFile);
			}
		} else {
			File delfile = new File(mCloseFilePath);
			if (delfile.exists() && delfile.delete()) {
				Log.i(TAG, "file [" + "" + mCloseFilePath + "] deleted");
			}
			savedFileList.clear();
		}
		mCloseFilePath = "";
	}

	/***
	 * 拷贝文件
	 *
	 * @param from 原文件
	 * @param to 目标文件
	 * **/
	private void doCopyFile(final File from, final File to) {

		// The copy runs in the background so the receiver's thread is not blocked by file I/O.
		new AsyncTask<File, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(File... params) {
				return FileUtils.copyFiles(params[0], params[1]);
			}
		}.execute(from, to);
	}

	public static WpsEditReceiver getInstance(BasicActivity ctx) {
		// Only the first call with a non-null ctx builds the instance. Later calls return it and
		// ignore their ctx, so mContext stays the first activity.
		if (instance == null && ctx != null) {
			// account (1), action (2) and transport (4) services are required
			if ((ctx.getNeedServiceType() & 1) <= 0
					|| (ctx.getNeedServiceType() & 2) <= 0
					|| (ctx.getNeedServiceType() & 4) <= 0) {
				throw new IllegalArgumentException(
						"context need BasicActivity.ACCOUNT_SERVICE & BasicActivity.ACTION_SERVICE & BasicActivity.TRANSPORT_SERVICE");
			}
			instance = new WpsEditReceiver(ctx);
		}
		return instance;
	}

	/**
	 * saveFilePath is the path WPS saved to, and closeFileName is the open path it was recorded
	 * under.
	 */
	private void handleResultFile(String saveFilePath,final String closeFileName) {
		File saveFile = new File(saveFilePath);
		String saveFileName = saveFile.getName();
		final FileInfo fInfo = new FileInfo();

		// A save path equal to the open path, ignoring case, means WPS saved in place over the
		// online copy.
		if (closeFileName.equalsIgnoreCase(saveFilePath)) {// 若是在线
			String realName =  saveFile.getName();// 打开时候的文件名
			Log.i(TAG, "realName:" + realName);
			File infoFile = new File(saveFile.getParent(),".info");
			if (!infoFile.exists()){
				File op_parent = new File(optionalOpenFilePath);
				infoFile = new File(op_parent.getParent(),".info");
				optionalOpenFilePath = null;
			}
			try {
				FileReader reader = new FileReader(infoFile);
				StringBuilder jsonStr = new StringBuilder();
				char[] buffer = new char[100];
				int len = 0;
				// read returns -1 at end of stream, which ends the loop; the chars are appended in
				// 100-char chunks.
				while ((len = reader.read(buffer)) > 0) {
					jsonStr.append(buffer,0,len);
				}
				reader.close();
				JSONObject info = JSON.parseObject(jsonStr.toString());
				fInfo.parent = info.getLong("fid");
				fInfo.gid = info.getLong("gid");

				/* 获取父目录路径 **/
				String tzFileRt = PathUtil.getInstance().getRootPath(mContext.getCurrentAccount());
				String parentPath =  infoFile.getParent();
				// The .info folder must lie under the account root. For example, a root of /r/acct
				// and a folder of /r/acct/docs give /docs, so the server is asked for
				// /docs/report.doc.
				parentPath = parentPath.substring(tzFileRt.length());
				/*从服务器获取文件info**/
				String fileRltPath = parentPath + "/" + realName;

				mContext.mActionService.getFileInfoByPath(mContext.getCurrentAccount(),
						fInfo.gid, fileRltPath, new BasicCallback(mContext)  {

							@Override
							protected void updateUI(Result result) {
								// If the server returns no file info, nothing is uploaded and no
								// dialog appears.
								final FileInfo remoteFileInfo = result.getBundle().getParcelable("files");
								if(remoteFileInfo != null) {
									fInfo.parent = remoteFileInfo.parent;
									fInfo.fid = remoteFileInfo.fid;
									fInfo.right = remoteFileInfo.right;

									// Upload goes ahead when the file has no locker or the current
									// account holds the lock. Otherwise a dialog on the UI thread
									// offers to upload the save as an offline file instead.
									if (TextUtils.isEmpty(remoteFileInfo.lockerName)
											|| remoteFileInfo.lockerName.equals(mHostActivity.getCurrentAccount())) {
										uploadFile(fInfo, saveFile, realName);
									} else {
										mHostActivity.runOnUiThread((new Runnable() {
											@Override
											public void run() {
												FileOptDialogBuilder.informTransferLockFile(mHostActivity, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														new OfflineFileHelper(mHostActivity).upload(mHostActivity.getCurrentAccount(), new String[]{saveFile.getAbsolutePath()});
													}
												});
											}
										}));
									}
									savedFileList.remove(closeFileName);
								}
							}
						});
			} catch (IOException | RemoteException e) {
				e.printStackTrace();
			}
		} else {// 离线文件
			// The saved file's name, as given by getNameFromFilename, is used as the fid and names
			// the offline copy under the account root.
			String fidStr = FileNameUtil.getNameFromFilename(saveFileName);
			File offlineFile = new File(PathUtil.getInstance().getRootPath(mContext.getCurrentAccount())
					+ File.separator + fidStr);
			String uploadName = OfflineFileUtil.getOfflineFileName(mContext,offlineFile);
			try {
				// A name that is not all digits ends handling here, before any upload or copy.
				if(!TextUtils.isDigitsOnly(fidStr)) {
					Log.w(TAG,"this file name can not parse to long value " + fidStr);
					return ;
				}
				fInfo.fid = Long.parseLong(fidStr);

				FileModel fileModel = ModelHelper.getFileModelByFid(mContext, fInfo.gid, fInfo.parent,
						fInfo.fid);
				// Without a local model the upload proceeds with only the fid set. The lock check
				// then passes because lockerName stays empty.
				if (fileModel != null) {
					fInfo.parent = fileModel.getParent();
					fInfo.gid = fileModel.getGid();
					fInfo.right = fileModel.getRight();
					fInfo.lockerName = fileModel.getLockerName();
				}else {
					Log.e(TAG,"file info not found with fid = " + fInfo.fid);
				};
			} catch (Exception e) {
				Log.e(TAG,"meet exception when auto upload save file ",e);
			}
			Log.i(TAG, "lockName = " + fInfo.lockerName);
			if(TextUtils.isEmpty(fInfo.lockerName) || fInfo.lockerName.equals(mHostActivity.getCurrentAccount())) {
				uploadFile(fInfo,saveFile,uploadName);
			} else {
				/**需要将锁定文件移为离线文件 */
				mHostActivity.runOnUiThread((new Runnable() {
					@Override
					public void run() {
						FileOptDialogBuilder.informTransferLockFile(mHostActivity, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new OfflineFileHelper(mHostActivity).upload(mHostActivity.getCurrentAccount(), new String[] {saveFile.getAbsolutePath()});
							}
						});
					}
				}));
			}
			// The saved file is copied over the offline copy whatever the user picks in the lock
			// dialog.
			savedFileList.remove(closeFileName);
			doCopyFile(saveFile, offlineFile);
		}
	}

	private void onFileClosed(String saveKeyFile) {
		// Removing before handling means each recorded save is processed at most once.
		String fileLocalPath = savedFileList.remove(saveKeyFile);
		if (!TextUtils.isEmpty(fileLocalPath)) {
			handleResultFile(fileLocalPath, saveKeyFile);
		}
	}

	/**
	 * The upload needs a readable file and upload rights in fInfo.right. A successful task shows a
	 * toast and registers the fid for transfer notifications.
	 */
	private void uploadFile(final FileInfo fInfo,File source, String uploadName) {
		if (source.canRead()) {// 如果文件可读
			if (FileAclRight.isHasUploadRight(fInfo.right)) {
				try {
					mContext.mTransService.addUpdateUploadTask(mContext.getCurrentAccount(), fInfo.gid,
							fInfo.parent, new long[] { fInfo.fid },
							new String[] { source.getAbsolutePath() }, new String[] { uploadName }, true,
							new BasicCallback(mContext) {

								@Override
								protected void updateUI(Result result) {
									mContext.showMsgToast(mContext.getString(R.string.message_add_task_success));
									FileTransReceiver.addNotifyId(fInfo.fid);
								}
							});
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "file with fid = " + fInfo.fid + " is readonly , upload refuse");
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mContext.showMsgToast(mContext.getString(R.string.access_deny_upload));
					}
				});
			}
		} else {
			Log.e(TAG, mContext.getString(R.string.access_deny_read));
		}
		// Clearing the pending path stops the next resume from asking again, whether or not the
		// upload was queued.
		mCloseFilePath = "";
	}

	public void onActivityResume(final BasicActivity activity) {
		if(!TextUtils.isEmpty(mCloseFilePath)) {
			Log.i(TAG,mCloseFilePath);
			mHostActivity = activity;
			CustomDialog.Builder builder = new CustomDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.file_has_been_changed));
			// The message shows only the part after the last slash, so /a/b/report.doc shows
			// report.doc; a path with no slash shows no message.
			int lastIndex = mCloseFilePath.lastIndexOf("/");
			if(lastIndex != -1) {
				builder.setMessage(mCloseFilePath.substring(lastIndex + 1));
			}
			View llView = View.inflate(activity, R.layout.yun_dialog_changed_comfrim, null);
			Button upload = (Button) llView.findViewById(R.id.btn_upload);
			Button download = (Button) llView.findViewById(R.id.btn_download);
			Button viewAgain = (Button) llView.findViewById(R.id.btn_view_again);
			builder.setContentView(llView);
			final Dialog dialog = builder.create();
			// The dialog cannot be dismissed by back or an outside tap, so one of the three
			// buttons must be chosen.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.btn_upload:
							dialog.dismiss();
							confirmFileUpload(true);
							break;
						case R.id.btn_download:
							dialog.dismiss();
							confirmFileUpload(false);
							break;
						case R.id.btn_view_again:
							dialog.dismiss();
							// Reopening leaves mCloseFilePath set, so the prompt returns on the
							// next resume unless a new broadcast changes it.
							WpsUtil.openByWps(mContext,mCloseFilePath,mContext.getCurrentAccount(),
									mContext.getString(R.string.wps_not_find),"Normal");
							break;
						default:
							break;
					}
				}
			};
			upload.setOnClickListener(listener);
			download.setOnClickListener(listener);
			viewAgain.setOnClickListener(listener);
			dialog.show();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		String thirdPackage = bundle.getString("ThirdPackage");

		Log.i(TAG, "wps packageName = " + thirdPackage);
		Log.i(TAG, "wps action = " + action);

		// 非自己引入WPS返回不处理
		if (thirdPackage == null || !thirdPackage.equalsIgnoreCase(mContext.getPackageName())) {
			return;
		}

		if (action.equals("cn.wps.moffice.file.close")) {
			// WPS 关闭时的虚拟路径
			mCloseFilePath = bundle.getString("CloseFile");
			Log.i(TAG, "wps closeFile = " + mCloseFilePath);
			String savePath = savedFileList.get(mCloseFilePath);// 获取已看过文件的真实路径
			// A close with no recorded save clears the pending path, so no prompt appears.
			if(TextUtils.isEmpty(savePath)) {
				mCloseFilePath = "";
			}
			Log.i(TAG, "wps closeFile = " + mCloseFilePath);
		} else if (action.equals("cn.wps.moffice.file.save")) {
			/*
			 * OpenFile 为打开时的文件路径
			 * SavePath 为保存是的文件路径
			 */
			String openFilePath = bundle.getString("OpenFile");
			String savePath = bundle.getString("SavePath");

			Log.i(TAG, "wps openFilePath = " + openFilePath);
			Log.i(TAG, "wps savepath = " + savePath);

			// A null SavePath leaves mCloseFilePath null, which isEmpty treats as empty, so
			// nothing is recorded or prompted.
			mCloseFilePath = savePath;
			if (savePath == null) {
				return;
			}
			savedFileList.put(openFilePath, savePath);

		} else if (action.equals("optional.file.path.action")) {
			optionalOpenFilePath = bundle.getString("optionalFilePath");
			Log.i(TAG,"optionalOpenFilePath>>>>> " + optionalOpenFilePath);
		}
	}
}
