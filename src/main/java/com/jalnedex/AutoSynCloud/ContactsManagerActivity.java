/*
 * Backs up the phone's contacts to a cloud folder and restores the newest backup from it. A backup
 * reads every contact into a timestamped vCard file in the user's safebox Contacts folder,
 * encrypts it into a subfolder and hands it to the transfer service. A restore lists the cloud
 * folder, downloads the latest .vcf file, decrypts it and adds each card back to the phone.
 * Background tasks and the transfer broadcast receiver report back only through uiHandler
 * messages, which update the text and progress bar and release the shared canBackup/canRestore
 * lock. The account used by every cloud call is filled in only after all five services connect and
 * the token and login callbacks finish.
 */
package com.jalnedex.AutoSynCloud;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.trans.TransInfo;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.utils.Preferences;

import com.jalnedex.PermissionsActivity;
import com.jalnedex.R;
import com.jalnedex.base.BaseActivity;
import com.jalnedex.cloud.ScActivity;
import com.jalnedex.common.AppConstants;
import com.jalnedex.cryptography.Cryptography;
import com.jalnedex.api.FunctionClickRequest;
import com.jalnedex.api.CloudTokenRequest;
import com.jalnedex.callback.TokenCallback;
import com.jalnedex.backup.Contacts.util.Contact;
import com.jalnedex.bean.ConfigHolder;
import com.jalnedex.p7zip.ZipUtils;
import com.jalnedex.util.FileCryptoManager;
import com.jalnedex.util.LoadingDialogUtil;
import com.jalnedex.util.FileUtil2;
import com.jalnedex.util.PermissionChecker;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ContactsManagerActivity extends ScActivity {
	private ImageButton titleLeft;
	private TextView titleCenter;
	private ImageButton titleRight;
	private RelativeLayout upLayout, downLayout;
	private ProgressBar progressBar;
	private TextView backupText, restoreText, hintText;
	/**
	 * One lock shared by both operations: either click clears both flags, so a backup and a
	 * restore can never run at once, and only refreshDate sets them back to true.
	 */
	private boolean canBackup = true, canRestore = true;
	private TransReceiver receiver;
	private String account = "";
	private PermissionChecker permissionChecker;
	public FileCryptTask mFileAsyncTask;
	SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH-mm-ss");
	private String contactsDir = "";
	private String remoteName = "";
	/**
	 * Static so it survives across instances; downCloud sets it and the receiver clears it before
	 * decrypting, so a repeated success broadcast for the same download starts decryption only
	 * once.
	 */
	public static boolean downloadPending;
	private String backupFileName = "";
	private String fileSuffix = ".vcf";
	private String encryptDir = "/tempencrypt";
	private String decodeDir = "/tempdecode";
	private String tempDir = "/temp";
	public static int ENCRYPT = 0;
	public static int DECRYPT = 1;
	/**
	 * Both flags are set to true when a transfer starts and cleared by the receiver on success;
	 * the countdown threads read them after 10 seconds to decide whether to report failure.
	 */
	public boolean isBackerror = false;
	public boolean isDownerror = false;
	/**
	 * Decides which toast a blocked click shows: 2 while a restore runs, 1 otherwise; refreshDate
	 * resets it to 1.
	 */
	private int backuporRestore = 1;
	/**
	 * Holds the number of contacts written during a backup but a running percentage during a
	 * restore; each click resets it to 0 before the matching flow starts.
	 */
	int processedCount = 0;
	int totalCount = 0;
	private Dialog waitingDialog;
	static final String[] permissions = new String[] {
			Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS };
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and every
	 * message sent from a worker thread or the timer threads updates views on the UI thread.
	 */
	final Handler uiHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 备份失败
			case -1:
				backupText.setText(R.string.ysx_backup_cb_fail);
				upLayout.setEnabled(false);
				refreshDate();
				clearContactsDir();
				hintText.setVisibility(View.INVISIBLE);
				break;
			// 备份成功
			case 1:
				backupText.setText(R.string.ysx_backup_cb_success);
				upLayout.setEnabled(false);
				refreshDate();
				clearContactsDir();
				hintText.setVisibility(View.INVISIBLE);
				break;
			// 加密完成，开始上传
			case 4:
				// Encryption done: with totalCount 10, max is 10000 and progress 9000, which fixes
				// the bar at 90% while the upload runs.
				progressBar.setMax(totalCount * 1000);
				int stageOnePercent = totalCount * 900;
				progressBar.setProgress(stageOnePercent);
				break;
			// 读取联系人进度
			case 5:
				// Reading stage fills up to 80%: with 10 contacts and 5 written, progress is 5 *
				// 800 = 4000 of 10000, which is 40%.
				progressBar.setMax(totalCount * 1000);
				int stageTwoPercent = processedCount * 800;
				progressBar.setProgress(stageTwoPercent);
				break;
			// 恢复进度
			case 6:
				// Each restore message moves the bar 20 points on a 0 to 100 scale, so after five
				// messages the bar is full however many contacts remain.
				progressBar.setMax(100);
				processedCount = processedCount + 20;
				progressBar.setProgress(processedCount);
				break;
			// 恢复失败
			case -2:
				clearContactsDir();
				restoreText.setText(R.string.ysx_restore_cb_fail);
				downLayout.setEnabled(false);
				refreshDate();
				break;
			// 恢复成功
			case 2:
				restoreText.setText(R.string.ysx_restore_cb_success);
				downLayout.setEnabled(false);
				refreshDate();
				clearContactsDir();
				break;
			// 云端没有备份
			case 3:
				restoreText.setText(R.string.ysx_no_cb);
				downLayout.setEnabled(false);
				refreshDate();
				break;
			}
		};
	};
	private void requestPermission() {
		// Request code 0 is the one onActivityResult handles.
		PermissionsActivity.startActivityForResult(this, 0, permissions);
	}

	/**
	 * Compares canonical paths, so ".." parts and symbolic links are resolved before the check; an
	 * IOException while resolving counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// Adds a trailing separator before the prefix test so that "/x/Contacts2" is not taken
			// as inside "/x/Contacts", while the folder itself still matches by equality.
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath.endsWith(File.separator)
							? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Empties the same safebox Contacts folder that initDefault creates, removing leftover plain,
	 * encrypted and decoded files once a flow ends.
	 */
	private void clearContactsDir() {
		String contractFolder = UserSafeboxUtil.getSafeboxPath(AppConstants.userGuid)
				+ "/Contacts";
		File contactsFile = new File(contractFolder);
		if (contactsFile.exists()) {
			delete(contractFolder);
		}
	}

	/**
	 * 上传超时
	 */
	public void BackCountDownTime() {
		// Waits 10 seconds on a plain thread; if the receiver has not cleared isBackerror by then,
		// the backup is reported as failed with message -1.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					if (isBackerror) {
						uiHandler.sendEmptyMessage(-1);
					}
				
			}
		}).start();
	}

	/**
	 * 下载超时
	 */
	public void DownCountDownTime() {
		// Same 10 second check for a restore, using isDownerror and failure message -2.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					if (isDownerror) {
						uiHandler.sendEmptyMessage(-2);
					}
				
			}
		}).start();
	}

	public void UpCloud(String[] paths) {
		// The remote folder comes from a string resource and gets a trailing separator; its
		// completion callback is empty, so the outcome reaches this screen only through the
		// TransReceiver broadcast.
		String remoteDir = getResources().getString(R.string.ysx_root_path_contact)
				+ File.separator;
		if (remoteDir != null && account != null) {
			try {
				mTransService.addUploadByPathTask(account, 0L, remoteDir, paths,
						true, true, true, new ICallback.Stub() {

							@Override
							public void done(Result arg0) throws RemoteException {
								
							}
						});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/** 删除目录下面的文件 */
	public void delete(String path) {
		// A file path is deleted directly; for a folder, children are deleted recursively while
		// the folder itself stays in place.
		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
				return;
			}
			File[] fileSet = file.listFiles();
			for (File child : fileSet) {
				delete(child.getPath());
				child.delete();
			}
		}
	}

	/** 将文件下载到对应文件夹 */
	public void downCloud() {
		// Finds the cloud contacts folder, lists it, keeps names containing ".vcf" and picks the
		// newest by parsing each name with dateFormat, which works because backups are named with
		// that same format. Any error, an empty list or an unparseable name sends message 3.
		downloadPending = true;
		String remoteDir = getString(R.string.ysx_root_path_contact);
		try {
			mActionService.getFileInfoByPath(account, 0l, remoteDir,
					new ICallback.Stub() {

						@Override
						public void done(Result dirResult) throws RemoteException {
							if (dirResult.getError() == null) {
								FileInfo listfile = dirResult.getBundle().getParcelable(
										"files");
								// gid and fid of the folder found above select which listing to
								// fetch.
								mActionService.getFileList(account, listfile.gid,
										listfile.fid, new ICallback.Stub() {

											@Override
											public void done(Result result)
													throws RemoteException {
												if (result.getError() == null) {
													try {
														ArrayList<FileInfo> listall = result
																.getBundle()
																.getParcelableArrayList(
																		"files");
														ArrayList<FileInfo> folderlist = new ArrayList<FileInfo>();
														for (int i = 0; i < listall
																.size(); i++) {
															if (listall
																	.get(i).name
																	.contains(fileSuffix)) {
																folderlist
																		.add(listall
																				.get(i));
															}
														}
														if (folderlist.size() > 0) {
															Date date = dateFormat
																	.parse(folderlist
																			.get(0).name
																			.replace(
																					fileSuffix,
																					""));
															long thisMills = date.getTime();
															FileInfo thisFileInfo = folderlist
																	.get(0);
															// 选出时间最新的备份文件
															for (int i = 0; i < folderlist
																	.size(); i++) {
																Date date2 = dateFormat
																		.parse(folderlist
																				.get(i).name
																				.replace(
																						fileSuffix,
																						""));
																// Only a strictly later time replaces the choice, so
																// when two names parse to the same time the earlier
																// one in the list is kept.
																if (thisMills < date2
																		.getTime()) {
																	thisMills = date2.getTime();
																	thisFileInfo = folderlist
																			.get(i);
																}
															}
															// Kept with a leading slash; the receiver later
															// checks that the downloaded file name is contained
															// in it, so only the chosen backup goes on to
															// decryption.
															remoteName = "/"+thisFileInfo.name;
															// The download lands in the tempdecode subfolder of
															// contactsDir; the receiver's isInsideDir check
															// depends on that folder lying under contactsDir.
															mTransService
																	.addDownloadTask(
																			account,
																			0,
																			new TransInfo[] { new TransInfo(
																					thisFileInfo.gid,
																					thisFileInfo.fid,
																					thisFileInfo.parent,
																					thisFileInfo.s_mtime,
																					thisFileInfo.name,
																					FileInfo.isFolder(thisFileInfo.attr)) },
																			contactsDir
																					+ decodeDir,
																			true,
																			new ICallback.Stub() {

																				@Override
																				public void done(
																						Result result)
																						throws RemoteException {

																				}
																			});
														} else {
															uiHandler
																	.sendEmptyMessage(3);
														}
													} catch (ParseException e) {
														e.printStackTrace();
														uiHandler
																.sendEmptyMessage(3);
													}
												} else {
													uiHandler
															.sendEmptyMessage(3);
												}
											}
										});
							} else {
								uiHandler.sendEmptyMessage(3);
							}

						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_contactsmanager;
	}
	public String getDateToString(long time) {
		Date d = new Date(time);
		return dateFormat.format(d);
	}

	@Override
	public int getNeedServiceType() {
		// All five services must connect; onServiceConnected counts these same five before
		// fetching the token.
		return ACCOUNT_SERVICE | ACTION_SERVICE | TRANSPORT_SERVICE | VIEW_SERVICE | THUMB_SERVICE;
	}

	/** 给云端联系人目录设置扩展属性 */
	public void getSetFinfobyPath() {
		// After a successful upload, marks the cloud contacts folder with an extended attribute
		// through setFileExattr; failures are silent.
		String remoteDir = getString(R.string.ysx_root_path_contact);
		try {
			mActionService.getFileInfoByPath(account, 0l, remoteDir,
					new ICallback.Stub() {

						@Override
						public void done(Result result) {
							if (result.getError() == null) {
								Bundle infoBundle = result.getBundle();
								if (infoBundle != null) {
									FileInfo localInfo = infoBundle
											.getParcelable("files");
									if (localInfo != null) {
										setFileExattr(localInfo);
									}
								}

							}
						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void initDefault() {
		permissionChecker = new PermissionChecker(this);
		SharedPreferences pref = getSharedPreferences(
				"preferences",
				android.content.Context.MODE_PRIVATE);
		// The guid is read into a static field before the safebox path below is built from it, so
		// this order matters.
		AppConstants.userGuid = pref.getString(
				"user_guid", "");
		registerBrodcastReceiver();
		// Working root for the backup file and its tempencrypt, tempdecode and temp subfolders.
		contactsDir = UserSafeboxUtil.getSafeboxPath(AppConstants.userGuid)
				+ "/Contacts";
		File file = new File(contactsDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public void initTopUiView(View topView) {
		titleLeft = (ImageButton) topView.findViewById(R.id.title_left);
		titleCenter = (TextView) topView.findViewById(R.id.title_center);
		titleRight = (ImageButton) topView.findViewById(R.id.title_right);
		titleLeft.setOnClickListener(onClickListener);
		titleLeft.setVisibility(View.VISIBLE);
		titleRight.setVisibility(View.GONE);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setText(R.string.str_top_contacts_title);
	}

	public void initUIView(View myView) {
		upLayout = (RelativeLayout) myView.findViewById(R.id.up_contacts_button);
		downLayout = (RelativeLayout) myView
				.findViewById(R.id.down_contacts_button4);
		progressBar = (ProgressBar) myView.findViewById(R.id.progressbar);
		backupText = (TextView) myView.findViewById(R.id.backup_btn_text);
		hintText = (TextView) myView.findViewById(R.id.tv_hint_msg);
		restoreText = (TextView) myView.findViewById(R.id.restore_btn_text);
		upLayout.setOnClickListener(onClickListener);
		downLayout.setOnClickListener(onClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 from requestPermission is handled: result 0 refreshes the counts,
		// result 1 shows a toast and closes the screen.
		switch (requestCode) {
			case 0:
				switch (resultCode) {
					case 0:
						refreshUIView();
						break;
					case 1:
						showToast(getString(R.string.ysx_no_cb_permission));
						finish();
						break;
					default:
						return;
				}
		}
	}

	@Override
	protected void onCreateView(View myView) {
		initDefault();
		initUIView(myView);
		initTopUiView(myView);
		refreshUIView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			FunctionClickRequest actionReporter = null;
			switch (viewId) {
			case R.id.down_contacts_button4:
				if (permissionChecker.lacksPermissions(permissions)) {
					requestPermission();
				} else if (BaseActivity.isNetworkAvailable(ContactsManagerActivity.this)) {
					// Restore: the lock is taken, isDownerror is set before the download starts so
					// the countdown thread sees a failure unless the receiver clears it first.
					if (canRestore) {
						backuporRestore = 2;
						canBackup = false;
						canRestore = false;
						processedCount = 0;
						downLayout.setEnabled(false);
						progressBar.setProgress(processedCount);
						progressBar.setVisibility(View.VISIBLE);
						isDownerror = true;
						downCloud();
						DownCountDownTime();
					} else {
						if (backuporRestore == 2) {
							showToast(getString(R.string.ysx_restoring));
						} else {
							showToast(getString(R.string.ysx_backing_up));
						}
					}
				} else {
					showToast(getResources().getString(R.string.no_network_error));
				}
				// The click is reported even when permission, network or the lock stopped the
				// action.
				actionReporter = new FunctionClickRequest(ContactsManagerActivity.this);
				actionReporter.reportFunctionClick("9002");
				break;
			case R.id.up_contacts_button:
				if (permissionChecker.lacksPermissions(permissions)) {
					requestPermission();
				} else if (BaseActivity.isNetworkAvailable(ContactsManagerActivity.this)) {
					if (canBackup) {
						backuporRestore = 1;
						canBackup = false;
						canRestore = false;
						processedCount = 0;
						upLayout.setEnabled(false);
						progressBar.setProgress(processedCount);
						progressBar.setVisibility(View.VISIBLE);
						// The name is "/" plus the current time in dateFormat plus ".vcf"; the
						// encrypted copy keeps this name in the tempencrypt folder, which the
						// receiver matches, and downCloud later parses it to find the newest
						// backup.
						backupFileName = "/"
								+ getDateToString(System.currentTimeMillis())
								+ fileSuffix;
						hintText.setVisibility(View.VISIBLE);
						hintText.setText(getResources().getString(
								R.string.ysx_ui_reading));
						new ContactsBackupTask().execute(contactsDir+backupFileName);
					} else {
						if (backuporRestore == 2) {
							showToast(getString(R.string.ysx_restoring));
						} else {
							showToast(getString(R.string.ysx_backing_up));
						}
					}
				} else {
					showToast(getResources().getString(R.string.no_network_error));
				}
				actionReporter = new FunctionClickRequest(ContactsManagerActivity.this);
				actionReporter.reportFunctionClick("9001");
				break;
			case R.id.title_left:
				finish();
				break;

			default:
				break;
			}

		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens again on each resume; registerBrodcastReceiver removes the old
		// receiver first so only one stays registered.
		if (permissionChecker.lacksPermissions(permissions)) {
			requestPermission();
		}
		registerBrodcastReceiver();
	}

	/**
	 * Counts connected services; once it reaches five it resets to 0 and the token request and
	 * login run.
	 */
	int serviceCallCount = 0;

	@Override
	protected void onServiceConnected(int servType) {
		switch (servType) {
		case ACCOUNT_SERVICE:
		case ACTION_SERVICE:
		case TRANSPORT_SERVICE:
		case VIEW_SERVICE:
		case THUMB_SERVICE:
			serviceCallCount++;
			break;
		default:
			break;
		}
		if (serviceCallCount >= 5) {
			serviceCallCount = 0;
			// The dialog blocks the screen until the token request ends either way.
			waitingDialog = LoadingDialogUtil.createMessageDialog(this,
					getString(R.string.dl_waiting));
			waitingDialog.show();
			CloudTokenRequest fetcher = new CloudTokenRequest(this);
			fetcher.setCallback(new TokenCallback() {
				@Override
				public void getTokenSuccess(ConfigHolder result) {
					waitingDialog.dismiss();
					try {
						setPrefContent();
						Preferences pref = Preferences.getCommon(getBaseContext());
						// The password is stored under the account name as its key; the local
						// account shadows the field, which is why the login callback writes
						// ContactsManagerActivity.this.account.
						String account = pref.getString("account", "");
						String password = pref.getString(account, "");
						mAccountService.ssoLogin(account, password, mServerUrl,
								true, new BasicCallback(
										getBaseContext()) {

									@Override
									protected void updateUI(Result arg0) {
										try {
											// Only here does the field used by UpCloud, downCloud
											// and setFileExattr get a value; before this it stays
											// empty.
											ContactsManagerActivity.this.account = mAccountService
													.getCurrentAccount();
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void getTokenFail(String msg) {
					waitingDialog.dismiss();
				}
			});
			fetcher.initRequestQueue();
		}
	}
	public void refreshDate() {
		// Unlocks both buttons right away, but the result text set by the handler stays on screen
		// for 3 seconds before refreshUIView replaces it with the contact count.
		canBackup = true;
		canRestore = true;
		backuporRestore = 1;
		progressBar.setVisibility(View.INVISIBLE);
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshUIView();
			}
		}, 3000);
	}

	/** 刷新ui显示内容 */
	public void refreshUIView() {
			// Counts contacts through a query of IDs only; backup is enabled only when there is at
			// least one contact, restore whenever permission is held, and both are disabled
			// without permission.
			if (!permissionChecker.lacksPermissions(permissions)) {
					ContentResolver cr = getBaseContext().getContentResolver();
					String[] PROJECTION = new String[] { ContactsContract.Contacts._ID };
					Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
							PROJECTION, null, null, null);
					int count = 0;
					if (cursor == null) {
						return;
					}
					count = cursor.getCount(); // 获得联系人总数
					cursor.close();
					backupText.setText(String.format(getResources().getString(
							R.string.backup_contact_text), count + ""));
					restoreText.setText(getResources().getString(
							R.string.restore_contact_text));
					downLayout.setEnabled(true);
					if (count > 0) {
						upLayout.setEnabled(true);
					} else {
						upLayout.setEnabled(false);
					}
			} else {
					upLayout.setEnabled(false);
					downLayout.setEnabled(false);
			}
	}

	public void registerBrodcastReceiver() {
		// Unregisters any earlier instance before creating a new one, since this runs from both
		// initDefault and onResume.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = new TransReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalnedex.SU_SERV_TRANS");
		registerReceiver(receiver, filter);

	}

	/**
	 * 进行文件加解密
	 */
	public void setEncryptAndDecode(boolean isUp, int once,
			ArrayList<String> temppath, String temPathName) {
		// Only once selects the mode: 1 encrypts, any other value decrypts; isUp is not read.
		if (once == 1) {
			mFileAsyncTask = new FileCryptTask();
			mFileAsyncTask.execute(ENCRYPT, temppath, temPathName);
		} else {
			mFileAsyncTask = new FileCryptTask();
			mFileAsyncTask.execute(DECRYPT, temppath, temPathName);
		}

	}

	public void setFileExattr(FileInfo localInfo) {
		// Builds the attribute text {'CONTACTS_TYPE':'ANDROID'}; the result callback ignores the
		// outcome.
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("'CONTACTS_TYPE'").append(
				":");
		builder.append("'ANDROID'").append("}");
		try {
			mActionService.setFileExattr(account, localInfo.gid, localInfo.fid,
					builder.toString(), new ICallback.Stub() {

						@Override
						public void done(Result arg0) {

						}
					});
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	class FileCryptTask extends AsyncTask<Object, Object, String> {
		/**
		 * Set in the background pass and read later in onProgressUpdate, which decides between the
		 * upload step and the restore step.
		 */
		int operationMode = 0;

		@Override
		protected String doInBackground(Object... params) {
			return encryptOrDecrypt(params);
		}

		protected String encryptOrDecrypt(Object... params) {
			// params[0] 代表加密还是解密
			// params[1] 加密类型的时候使用 加密文件路径
			// params[1] 解密类型的时候使用 解密文件名包含路径
			// params[2] 输出目录
			operationMode = (Integer) params[0];
			// Each existing input is encrypted with AppConstants.zipPassword into outDir under its
			// own name; only a result of 0 publishes progress, carrying (count, index, name,
			// source path, output path).
			if (operationMode == ENCRYPT) {
				ArrayList<String> paths = (ArrayList<String>) params[1];
				String outDir = (String) params[2];
				for (int i = 0; i < paths.size(); i++) {
					if (isCancelled()) {
						break;
					}
					if (!new File(outDir).exists()) {
						new File(outDir).mkdirs();
					}
					File inFile = new File(paths.get(i));
					if (inFile.exists()) {
						int crtResult = Cryptography.encrypt(paths.get(i), outDir
								+ File.separator + inFile.getName(), AppConstants.zipPassword, "");
						if (0 == crtResult) {
							publishProgress(paths.size(), i, inFile.getName(),
									paths.get(i), outDir + File.separator + inFile.getName());
						}
					}
				}
			} else if (operationMode == DECRYPT) {
				ArrayList<String> paths = (ArrayList<String>) params[1];
				String outDir = (String) params[2];
				int crtResult = 0;
				for (int i = 0; i < paths.size(); i++) {
					if (!new File(outDir).exists()) {
						new File(outDir).mkdirs();
					}
					File inFile = new File(paths.get(i));
					if (inFile.exists()) {
						crtResult = Cryptography.decrypt(paths.get(i), outDir
								+ File.separator + inFile.getName(), AppConstants.zipPassword, "");
						// Result 0 publishes progress; 106 reports a restore failure; 104 deletes
						// the partial output and retries through a command run by ZipUtils,
						// publishing only if that returns 0. Other results do nothing.
						switch (crtResult) {
						case 0:
							publishProgress(paths.size(), i, inFile.getName(),
									paths.get(i), outDir + File.separator + inFile.getName());
							break;
						case 106:
							uiHandler
									.sendEmptyMessage(-2);
							break;
						case 104:
							FileUtil2.deleteFile(new File(outDir + File.separator
									+ inFile.getName()), false);
							crtResult = ZipUtils.executeCommand(0,
									FileCryptoManager.buildDecryptCommand(paths.get(i), new File(outDir)
											.getPath()));
							if (crtResult == 0) {
								publishProgress(paths.size(), i, inFile.getName(),
										inFile.getPath(), outDir + File.separator
												+ inFile.getName());
							} else {
								uiHandler
										.sendEmptyMessage(-2);
							}
							break;
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			postResult(result);
		}

		protected void postResult(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread once per finished file: an encrypted file sets 90%, is
			// uploaded and starts the upload countdown, while a decrypted file starts
			// ContactsRestoreTask on the output path.
			if (operationMode == ENCRYPT) {
				String[] path = new String[]{(String) values[4]};
				uiHandler.sendEmptyMessage(4);
				UpCloud(path);
				hintText.setText(getResources().getString(R.string.ysx_ui_uploading));
				isBackerror = true;
				BackCountDownTime();
			}else if (operationMode == DECRYPT) {
				uiHandler.sendEmptyMessage(6);
				new ContactsRestoreTask(getBaseContext()).execute((String) values[4]);
			}
			// values[3] is the input path, so the plain vCard is removed after encryption and the
			// downloaded encrypted file after decryption.
			File deleteFile = new File((String) values[3]);
			if (deleteFile.exists()) {
					FileUtil2.deleteFile(new File(deleteFile.getPath()), true);
			}
		}
	}

	/** 上传或下载完成后广播接收器 */
	class TransReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.jalnedex.SU_SERV_TRANS")) {
				// A missing status counts as failure; a missing task type defaults to download on
				// success but to upload on failure.
				int status = intent.getIntExtra("status",
						TransModel.STATUS_FAILED);
				//下载 或者上传状态
				File newfile = null;
				switch (status) {
				case TransModel.STATUS_SUCCEED:
					if (intent.getIntExtra("task_type",
							TransModel.TASK_DOWNLOAD) == TransModel.TASK_DOWNLOAD) {
						String downloadPath = intent
								.getStringExtra("local_path");
						String fileName = intent.getStringExtra("file_name");
						// Ignores broadcasts whose folder is not under contactsDir or whose file
						// name would leave that folder, for example a name holding "../".
						if (downloadPath == null || fileName == null
								|| !isInsideDir(new File(contactsDir), new File(downloadPath))
								|| !isInsideDir(new File(downloadPath), new File(downloadPath
										+ "/" + fileName))) {
							break;
						}
						// The transfer service stores the file under its fid; it is renamed to the
						// cloud name so the name check against remoteName and decryption work on
						// the real name.
						long fid = intent.getLongExtra("fid", 0);
						//将以fid命名的下载文件重命名为云端文件名
						String path = downloadPath + "/" + fid;
						File files = new File(path);
						if (files.exists()) {
							files.renameTo(new File(downloadPath
									+ "/"
									+ fileName));
						}
						File newFile = new File(downloadPath
								+ "/"
								+ fileName);
						// Only the file downCloud chose passes, since remoteName holds "/" plus
						// that name; clearing isDownerror stops the countdown from reporting
						// failure.
						if (newFile.exists() && remoteName.contains(fileName)){
							//备份联系人 存在文件
							uiHandler.sendEmptyMessage(6);
							isDownerror = false;
							ArrayList<String> paths = new ArrayList<String>();
							paths.add(newFile.getPath());
								if (downloadPending) {
									downloadPending = false;
										setEncryptAndDecode(false, 2,
												paths, contactsDir
														+ tempDir);
								}
						}
					} else {
						// Upload success counts only when the file in tempencrypt matches both
						// backupFileName and the broadcast's file name; the encrypted copy is then
						// deleted and the folder attribute set.
						newfile = new File(contactsDir + encryptDir
								+ backupFileName);
						if (newfile.exists() && newfile.getName().equals(intent.getStringExtra("file_name"))) {
							isBackerror = false;
							uiHandler.sendEmptyMessage(1);
							getSetFinfobyPath();
							delete(newfile.getPath());
						}
					}
					break;
				case TransModel.STATUS_FAILED:
					// An upload failure for the current backup file sends -1 at once instead of
					// waiting for the countdown.
					if (intent.getIntExtra("task_type",
							TransModel.TASK_UPLOAD) == TransModel.TASK_UPLOAD) {
						newfile = new File(contactsDir + encryptDir
								+ backupFileName);
						if (newfile.exists() && newfile.getName().equals(intent.getStringExtra("file_name"))) {
							uiHandler.sendEmptyMessage(-1);
							delete(newfile.getPath());
						}
					}
					break;
				}
			}
		}
	}


	class ContactsBackupTask extends
			AsyncTask<String, Object, String> {
		ContentResolver resolver;
		@Override
		protected String doInBackground(String... params) {
			return backupContacts(params);
		}

		protected String backupContacts(String... params) {
			// params[0] is the full output path built in onClick; an empty contact list returns
			// null, so onBackupDone starts no encryption.
			String filename = params[0];
			resolver = getBaseContext().getContentResolver();
			String[] PROJECTION = new String[] { ContactsContract.Contacts._ID };
			Cursor cur = resolver.query(ContactsContract.Contacts.CONTENT_URI,
					PROJECTION, null, null, null);
			if (!cur.moveToFirst()) {
				cur.close();
				return null;
			}
			// Set before the loop so message 5 can scale the bar against it.
			totalCount = cur.getCount();
			Contact vcard = new Contact();
			BufferedWriter writer = null;
		        try {
		            // Each contact ID loads one card through Contact and appends it to the same
		            // writer, so the file holds every contact in cursor order.
		            writer = new BufferedWriter(new FileWriter(filename));
		            do {
		                String contact_id = cur.getString(0);
		                vcard.getContactInfoFromPhone(contact_id, resolver);
		                vcard.writeVCard(writer);
		                processedCount++;
		                uiHandler.sendEmptyMessage(5);
		            } while (cur.moveToNext());
		        } catch (Exception e) {
		        	// Any failure sends -1 and returns null, so no encryption follows; the finally
		        	// block still closes the writer and cursor.
		        	uiHandler.sendEmptyMessage(-1);
		            e.printStackTrace();
		            return null;
		        } finally { // as we were finished using it, close our writer
		            if (writer != null)
		                try {
		                    writer.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            cur.close();
		        }
		        
			return filename;
		}

		@Override
		protected void onPostExecute(String result) {
			onBackupDone(result);
		}

		protected void onBackupDone(String result) {
			super.onPostExecute(result);
			// Encrypts the finished vCard into the tempencrypt folder; FileCryptTask then uploads
			// it and deletes the plain file.
			if (result != null && !"".equals(result)) {
				ArrayList<String> encryPaths = new ArrayList<String>();
				encryPaths.add(result);
				hintText.setText(getResources().getString(R.string.ysx_ui_encrypting));
					setEncryptAndDecode(false, 1, encryPaths, contactsDir
							+ encryptDir);
			
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}



	class ContactsRestoreTask extends
			AsyncTask<String, Object, String> {
		Context appContext;

		public ContactsRestoreTask(Context context) {
			appContext = context;
		}

		@Override
		protected String doInBackground(String... params) {
			return restoreContacts(params);
		}

		/**
		 * Reads cards one at a time until parseVCard returns a negative value, adding each to the
		 * phone and moving the bar 20 points per card.
		 */
		protected String restoreContacts(String... params) {
			String filename = params[0];
			BufferedReader reader = null;
	        try {
				reader = new BufferedReader(new FileReader(filename));
	            Contact vcard = new Contact();
	            while (vcard.parseVCard(reader) >= 0) {
					uiHandler.sendEmptyMessage(6);
					vcard.addContact(
						appContext.getApplicationContext(), 0L, false);
            		
	            }
        } catch (IOException e) {
			// A read failure reports -2 and returns null, so onRestoreDone does nothing else.
			uiHandler.sendEmptyMessage(-2);
            e.printStackTrace();
            return null;
        }
			return filename;
		}

		@Override
		protected void onPostExecute(String result) {
			onRestoreDone(result);
		}

		protected void onRestoreDone(String result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			}
			// After a full pass, the Contacts working folder is removed and message 2 reports
			// success.
			File file = new File(contactsDir);
			uiHandler.sendEmptyMessage(6);
			FileUtil2.deleteFile(file, false);
			uiHandler.sendEmptyMessage(2);
		}
	}

}
