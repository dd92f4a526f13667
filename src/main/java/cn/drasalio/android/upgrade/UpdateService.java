/*
 * Downloads the APK named by an UpGradeInfo, checks its MD5 and opens the system installer,
 * reporting through a status bar notification and "cn.drasalio.android.version_upgrade"
 * broadcasts. onHandleIntent either records a cancel request or picks the local path, installing a
 * cached file whose MD5 already matches and otherwise starting a thread that runs downloadApk and
 * then handleDownloadApk. The static mIsDownloading flag, shared between that thread and later
 * intents, is how a cancel reaches a running download. A finished attempt that gets past the MD5
 * read or connection ends with one broadcast carrying "upgrade_progress" 100 and "upgrade_result"
 * OK, FAIL or CANCELED.
 */
package cn.drasalio.android.upgrade;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import cn.drasalio.android.codec.digest.DigestUtils;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.util.IntentBuilder;
import cn.drasalio.android.utils.CacheUtils;

import com.drasalio.client.model.UpGradeInfo;
import com.jalnedex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends IntentService {
	public static final String TAG = "UpdateService";
	/**
	 * Boolean extra key of the cancel intent; CANCELED, FAIL and OK are the values of
	 * "upgrade_result" and of DownApkRet.stat.
	 */
	public static final String CANCELED_KEY="CANCELED";
	public static final String CANCELED="canceled";
	public static final String FAIL="fail";
	public static final String OK="ok";

	public UpdateService() {
		super("UpdateService");
	}

	/**
	 * Static, so a cancel intent can stop a download thread started by an earlier intent; the loop
	 * in downloadApk reads it after each buffer.
	 */
	private static boolean mIsDownloading = true;
	UpGradeInfo mUpGradeInfo;

	private void installApk(File file) {
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed to start an activity from a service context, which has no task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent = IntentBuilder.buildFileIntent(intent, this, file, "application/vnd.android.package-archive");
		startActivity(intent);
		// Without a notification the installer is still launched and only the "click to install"
		// update is skipped.
		if(notification==null)
		{
			return;
		}
		notification.contentView.setTextViewText(R.id.ui_bar_txt, getString(R.string.click_to_install));
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		manager.notify(NOTIFICATION_ID, notification);

	}

	/**
	 * The download runs on its own thread, so onHandleIntent returns at once and the IntentService
	 * can take the next intent, such as a cancel.
	 */
	private void startDownloadApk(final String mRemoteApkUrl, final File mLocalFile) {
		new Thread() {
			@Override
			public void run() {
				DownApkRet ret = downloadApk(mRemoteApkUrl, mLocalFile);
				handleDownloadApk(ret);
			}
		}.start();
	}

	public DownApkRet downloadApk(String remoteUri, File destFile) {
		Log.i(TAG, "downloadApk start");
		Log.i(TAG, "downloadApk uri " + remoteUri);
		DownApkRet ret = new DownApkRet();
		ret.filePath = destFile.getAbsolutePath();
		try {
			int bytesRead = 0, totalRead = 0;
			byte[] buf = new byte[1024];
			int progress = 0;
			URL url = new URL(remoteUri);
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			int nLength = urlc.getContentLength();
			InputStream stream = urlc.getInputStream();
			FileOutputStream fos;
			// Both branches open the same stream, which replaces any existing content of the file.
			if (destFile.exists() && destFile.isFile()) {
				fos = new FileOutputStream(destFile);
			} else {
				fos = new FileOutputStream(destFile);
			}

			// The notification exists only once the connection is open, so an earlier failure
			// leaves it null, which handleDownloadApk checks.
			showNotification();
			int curProgress = 0;
			while ((bytesRead = stream.read(buf)) > 0) {
				totalRead += bytesRead;
				// Progress is the share of Content-Length read so far, reported only at 100 or
				// when it exceeds the last report by more than 3: with a 1,000,000 byte file,
				// 40,960 bytes give 4 and are reported, and the next report waits for 8.
				progress = (int) (((float) totalRead / nLength) * 100);
				if (progress == 100 || (progress - curProgress > 3)) {
					curProgress = progress;
					setProgress(curProgress);
					Log.i(TAG, "downloading = " + progress);
					Log.i(TAG, "mIsDownloading=" + mIsDownloading);
				}
				fos.write(buf, 0, bytesRead);
				// Checked after the write, so a cancel keeps the buffer already read and stops
				// before the next one.
				if (!mIsDownloading) {
					break;
				}
			}
			fos.flush();
			fos.close();
			stream.close();

			// Only a complete download is hashed; its hex MD5 is compared with the server's
			// without regard to case.
			if (mIsDownloading) {
				String mLocalApkMd5 = DigestUtils.md5Hex(new FileInputStream(destFile));
				Log.i(TAG, "mLocalApkMd5 =" + mLocalApkMd5);
				Log.i(TAG, "mUpGradeInfo.md5 =" + mUpGradeInfo.md5);
				ret.stat = mLocalApkMd5.equalsIgnoreCase(mUpGradeInfo.md5) ? OK : FAIL;
				Log.i(TAG, "downloadApk end");
				
				Log.i(TAG, "stat = " + ret.stat);
			} else {
				ret.stat = CANCELED;
				Log.i(TAG, "stat = canceled\t");
			}
			// Cleared after every attempt; the next onHandleIntent sets it to true again.
			mIsDownloading = false;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "stat = Exception" + e);
			ret.stat = FAIL;
			mIsDownloading = false;

		}
		return ret;
	}

	/**
	 * Passed from downloadApk to handleDownloadApk: where the file was written, and one of OK,
	 * FAIL or CANCELED.
	 */
	private class DownApkRet {
		String filePath;
		String stat;
	}

	public void handleDownloadApk(DownApkRet ret) {
		// A null notification means the connection failed before showNotification, so only the
		// broadcast goes out.
		if(notification==null)
		{
			Intent failIntent = new Intent("cn.drasalio.android.version_upgrade");
			failIntent.putExtra("upgrade_result", ret.stat);
			failIntent.putExtra("upgrade_progress", 100);
			this.sendBroadcast(failIntent);
			return;
		}
		// Replaces the ongoing flag from showNotification so the user can dismiss the entry now
		// that the download is over.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(NOTIFICATION_ID, notification);
		Intent broadcastInten = new Intent("cn.drasalio.android.version_upgrade");
		if (OK.equals(ret.stat)) {
			broadcastInten.putExtra("upgrade_result", OK);
			File file = new File(ret.filePath);
			if (file.exists()) {
				installApk(file);
			}
		} else {
			String result=FAIL;
			// Any stat other than FAIL here is CANCELED, since OK was handled above.
			if (FAIL.equalsIgnoreCase(ret.stat)) {
				notification.contentView.setTextViewText(R.id.ui_bar_txt, getString(R.string.apk_md5_not_match));
				manager.notify(NOTIFICATION_ID, notification);
				result=FAIL;
			} else {
				notification.contentView.setTextViewText(R.id.ui_bar_txt, getString(R.string.download_canceled));
				manager.notify(NOTIFICATION_ID, notification);
				result=CANCELED;
			}
			broadcastInten.putExtra("upgrade_result", result);
		}
		broadcastInten.putExtra("upgrade_progress", 100);
		this.sendBroadcast(broadcastInten);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// 获取自动更新信息
		Bundle bundle = intent.getExtras();
		UpGradeInfo mNewestVersion = bundle.getParcelable("files");
		// Set before the cancel check so a new download intent re-enables a flag left false by the
		// last attempt; a cancel intent carries no "files" and sets it back to false.
		mIsDownloading = true;
		if(bundle.containsKey(CANCELED_KEY))
		{
			//用户取消下载,在此完成取消逻辑
			boolean canceled=bundle.getBoolean(CANCELED_KEY);
			Log.i(TAG,"canceled="+canceled);
			if(canceled)
			{
				mIsDownloading = false;
				return;
			}
		}
		if (mNewestVersion == null) {
			return;
		}
		// The first info is kept and a later one with the same MD5 is ignored as a repeat; the
		// paths below are built from the stored mUpGradeInfo.
		if (mUpGradeInfo == null) {
			mUpGradeInfo = mNewestVersion;
		} else if (mNewestVersion.md5.equalsIgnoreCase(mUpGradeInfo.md5)) {
			// 相同的更新信息, 无需处理
			Log.i(TAG, "same info");
			return;
		}
		// 检查是否有上次未下载完成的更新文件
		File apkCachePath = CacheUtils.getCachePath(this);
		final String mLocalApkPath = apkCachePath.getAbsolutePath() + mUpGradeInfo.name;
		File localFilePath = new File(mLocalApkPath).getParentFile();
		if (!localFilePath.exists()) {
			localFilePath.mkdirs();
		}
		File localFile = new File(mLocalApkPath);
		final String mRemoteApkUrl = mUpGradeInfo.baseUrl + mUpGradeInfo.name;
		final String mRemoteApkMd5 = mUpGradeInfo.md5;
		// A cached file with a matching MD5 is installed at once after an OK broadcast with
		// progress 100; a mismatched one is deleted and downloaded again.
		if (!localFile.isFile() || !localFile.exists()) {
			startDownloadApk(mRemoteApkUrl, localFile);
		} else {
			try {
				String mLocalApkMd5 = DigestUtils.md5Hex(new FileInputStream(localFile));
				if (mRemoteApkMd5.equalsIgnoreCase(mLocalApkMd5)) {
					Intent broadcastInten = new Intent("cn.drasalio.android.version_upgrade");
					broadcastInten.putExtra("upgrade_progress", 100);
					broadcastInten.putExtra("upgrade_result", OK);
					this.sendBroadcast(broadcastInten);
					installApk(localFile);
				} else {
					localFile.delete();
					startDownloadApk(mRemoteApkUrl, localFile);
				}
			} catch (IOException e) {
				// On a read error nothing is broadcast and no download starts.
				Log.e(TAG, "meet Exception when check the downloaded apk file md5");
				e.printStackTrace();
			}
		}

	}
	public void setProgress(int filesize) {
		notification.contentView.setProgressBar(R.id.ui_bar_progress, 100, filesize, false);
		notification.contentView.setTextViewText(R.id.ui_bar_txt, getString(R.string.upgrade_progress_tip, filesize));
		manager.notify(NOTIFICATION_ID, notification);
		Intent broadcastInten = new Intent("cn.drasalio.android.version_upgrade");
		// 100 is sent as 99 because listeners treat 100 as the final message, which comes only
		// with a result.
		broadcastInten.putExtra("upgrade_progress", filesize==100?99:filesize);
		this.sendBroadcast(broadcastInten);
	}

	/**
	 * Every notify call reuses this id, so each update replaces the same status bar entry.
	 */
	public static final int NOTIFICATION_ID = 20002;
	Notification notification;
	NotificationManager manager;

	public void showNotification() {
		notification = new Notification();
		// Ongoing while downloading so it can't be swiped away; handleDownloadApk changes the flag
		// at the end.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.yun_app_logo_s;
		notification.tickerText = getString(R.string.drasalio_upgrade);
		notification.when = System.currentTimeMillis();
		notification.contentView = new RemoteViews(this.getPackageName(), R.layout.yun_ui_notify_status_bar);
		notification.contentView.setProgressBar(R.id.ui_bar_progress, 100, 0, false);
		notification.contentView.setImageViewResource(R.id.ui_bar_icon, R.drawable.yun_app_logo_s);
		notification.contentView.setTextViewText(R.id.ui_bar_txt, getString(R.string.upgrade_progress_tip, 0));
		notification.contentView.setTextColor(R.id.ui_bar_txt,getResources().getColor(androidx.core.R.color.secondary_text_default_material_light));
		manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
