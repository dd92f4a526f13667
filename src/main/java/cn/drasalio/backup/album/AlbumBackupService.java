/*
 * Runs an album upload queue as a started service. onStartCommand takes an account and a list of
 * BackupTask items from the intent extras, then binds the transfer service. startBackup hands one
 * task at a time to ITransService.addUploadTask, and the callback records the new task id.
 * mFileUploadReceiver watches transfer broadcasts for that id, submits the next task when the
 * current one succeeds or fails, and rebroadcasts progress with the remaining count.
 * mBackupTaskList, mReadyForBackup and mCurUploadTaskId are the state these paths share.
 */
package cn.drasalio.backup.album;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.drasalio.android.MidConstants;
import cn.drasalio.android.Result;
import cn.drasalio.android.basic.BasicCallback;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.ITransService;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.trans.TransServiceImpl;
import cn.drasalio.backup.BackupTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册上传服务
 */
public class AlbumBackupService extends Service {

	private static final String TAG = "AlbumBackupService";

	public static final String CODE_KEY = "code_key";
	public static final int CODE_START = 1;
	public static final int CODE_STOP = 2;
	public static final String UPDATE_NOTIFY_ACTION = "cn.drasalio.backup.album_update";

	private String mAccount;

	/**
	 * Id of the upload most recently accepted by the transfer service; the callback in startBackup
	 * sets it, and the receiver only reacts to broadcasts whose _id matches it.
	 */
	protected int mCurUploadTaskId;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so transfer broadcasts reach the queue
		// for the whole life of the service.
		registerReceiver(mFileUploadReceiver, new IntentFilter(
				TransServiceImpl.ACTION_TRANS));
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "AlbumBackupService Destroy");
		unregisterReceiver(mFileUploadReceiver);
		if (mTransServiceBound) {
			this.getApplicationContext().unbindService(mTransServiceConnection);
			mTransServiceBound = false;
			mTransService = null;
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "AlbumBackupService");
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b == null) {
				// 没有附加参数时直接停止服务
				this.stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
			mAccount = b.getString("Account");
			Log.i(TAG, "Account " + mAccount);
			if (TextUtils.isEmpty(mAccount)) {
				this.stopSelf();
			}
			int code = b.getInt(CODE_KEY);
			switch (code) {
			case CODE_START:
				Log.i(TAG, "AlbumBackupService start");
				// A START command replaces the whole queue with the parcelled list; when the list
				// is missing, the queue is left empty and the service stops.
				mBackupTaskList = b.getParcelableArrayList("files");
				if (mBackupTaskList == null) {
					mBackupTaskList = new ArrayList<BackupTask>();
					this.stopSelf();
					break;
				}
				bindService();
				break;
			case CODE_STOP:
				Log.e(TAG, "AlbumBackupService stop");
				// With the ready flag cleared, later startBackup calls submit nothing, so no new
				// task starts after a stop.
				mReadyForBackup = false;
				if (!mBackupTaskList.isEmpty()) {
					mBackupTaskList.clear();
					this.stopSelf();
				}
				break;
			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Set only once a transfer service interface is available after a start request; startBackup
	 * does nothing while it is false.
	 */
	private boolean mReadyForBackup = false;

	private void bindService() { // 绑定后端服务
		// When the interface is already held, backup starts at once; otherwise startBackup runs
		// from onServiceConnected once the binder arrives.
		if (mTransService != null) {
			mReadyForBackup = true;
			startBackup();
		} else {
			Intent intent = new Intent(MidConstants.ACTION_SERV_TRANS);
			intent.setPackage(getPackageName());
			// Binding uses the application context, so the connection is released explicitly
			// in onDestroy.
			mTransServiceBound = this.getApplicationContext().bindService(intent,
					mTransServiceConnection, Service.BIND_AUTO_CREATE);
		}
	}

	private ITransService mTransService;
	private boolean mTransServiceBound = false;
	private ServiceConnection mTransServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mTransService = ITransService.Stub.asInterface(binder);
			mReadyForBackup = true;
			startBackup();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mTransService = null;
		}

	};

	/**
	 * Looks at no more than 100 running services and compares full class names exactly, e.g.
	 * AlbumBackupService.class.getName().
	 */
	public static boolean isServiceRunning(Context cxt, String strSrvName) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am
				.getRunningServices(100);
		boolean isRun = false;
		for (int i = 0; i < serviceList.size(); ++i) {
			ActivityManager.RunningServiceInfo si = serviceList.get(i);
			if (si.service.getClassName().equals(strSrvName)) {
				isRun = true;
				break;
			}
		}
		return isRun;
	}

	/**
	 * Wifi下才能备份
	 */
	public static boolean isWiFiEnable(Context ctx) {
		boolean bRet = false;
		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return false;
		NetworkInfo[] info = connectivity.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				// Only a connected network whose type name is exactly WIFI counts, so a mobile
				// data connection alone gives false.
				if (info[i].getTypeName().equals("WIFI")
						&& info[i].isConnected()) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

	/**
	 * Synchronized so that taking the head of the queue and submitting it happen for one caller at
	 * a time. Each call submits just one task, and the next one waits for a finished or failed
	 * broadcast.
	 */
	protected synchronized void startBackup() {
		Log.i(TAG, "startBackup ");
		if (!mBackupTaskList.isEmpty() && mReadyForBackup) {
			BackupTask backupTask = mBackupTaskList.remove(0);
			if (backupTask == null) {
				return;
			}
			try {
				Log.i(TAG, "task " + backupTask.localpath);
				// Uploads a single local path into the task's parent folder; the callback keeps
				// the returned _id so later broadcasts can be matched to this task.
				mTransService.addUploadTask(mAccount, 0L, backupTask.parent,
						new String[] { backupTask.localpath }, true, true,
						true, new BasicCallback(this) {
							@Override
							protected void updateUI(Result result) {
								if (result.isSuccess()) {
									mCurUploadTaskId = result.getBundle()
											.getInt("_id");
									Log.i(TAG, "mCurUploadTaskId "
											+ mCurUploadTaskId);
								}
							}
						});
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	BroadcastReceiver mFileUploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to a failed download with id 0, which the check below ignores
			// because the type is not upload.
			int status = intent.getIntExtra("status", TransModel.STATUS_FAILED);
			int taskType = intent.getIntExtra("task_type", TransModel.TASK_DOWNLOAD);
			int taskId = intent.getIntExtra("_id", 0);
			// 只处理当前上传任务（任务类型 0）
			if (taskType == TransModel.TASK_UPLOAD
					&& taskId == mCurUploadTaskId) {
				if (isWiFiEnable(context)) {
					if (TransModel.STATUS_RUNNING == status) {
						Log.i(TAG, "transState STATUS_RUNNING");
					}

					// 当前任务结束后继续下一个
					if (TransModel.STATUS_SUCCEED == status
							|| TransModel.STATUS_FAILED == status) {
						Log.i(TAG, "transState STATUS_SUCCEED");
						startBackup();
					}
					// The same intent is sent again under UPDATE_NOTIFY_ACTION, limited to this
					// package. remainCount is the queue size after any next task was taken: with 3
					// queued, a finish makes startBackup remove one, so remainCount is 2.
					intent.setAction(UPDATE_NOTIFY_ACTION);
					intent.setPackage(getPackageName());
					intent.putExtra("remainCount", mBackupTaskList.size());
					sendBroadcast(intent);
				} else {
					// Without Wi-Fi the ready flag is cleared and the pending tasks are dropped,
					// so no further uploads start.
					mReadyForBackup = false;
					if (!mBackupTaskList.isEmpty()) {
						mBackupTaskList.clear();
						AlbumBackupService.this.stopSelf();
					}
				}
			}
		}
	};

	/**
	 * Pending tasks in order; a task is removed as it is submitted, so the task being uploaded is
	 * not in this list.
	 */
	private ArrayList<BackupTask> mBackupTaskList = new ArrayList<BackupTask>();
}
