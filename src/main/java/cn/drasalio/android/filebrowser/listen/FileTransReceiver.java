/*
 * Listens for transfer status broadcasts and updates the file browser activity it was built with.
 * Upload completions refresh the list when the file landed in the current directory, and may show
 * a one-time toast. Download broadcasts drive the open-progress dialog, open the finished file
 * when it is the task being opened, and add downloaded images to the media store. The static
 * NotifyIdList is shared by every receiver instance.
 */
package cn.drasalio.android.filebrowser.listen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LongSparseArray;

import cn.drasalio.android.config.ComContents;
import cn.drasalio.android.filebrowser.activity.FileBrowserActivity;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.util.FileUtil;
import cn.drasalio.android.util.IntentBuilder;
import cn.drasalio.android.util.MediaFile;
import cn.drasalio.android.utils.LangUtils;

import com.jalnedex.R;

import java.io.File;

public class FileTransReceiver extends BroadcastReceiver{
	private static final String TAG = "FileTransReceiver";
	public FileBrowserBasicActivity mContext;
	
	// fids of uploads whose completion is announced with a toast
	private static LongSparseArray<Long> NotifyIdList = new LongSparseArray<Long>();
	public FileTransReceiver(FileBrowserBasicActivity context) {
		this.mContext = context;
	}
	
	/**
	 * Registers fid for a one-time upload-success toast; a duplicate fid just overwrites its
	 * entry.
	 */
	public static void addNotifyId(long fid) {
		NotifyIdList.put(fid, fid);
	}
	
	/**
	 * Opens the file only when the path is a regular file, the download type is open, and fid is
	 * the activity's current open task. It passes the path, the name and the two office open
	 * modes.
	 */
	private void downloadFileDone(int downloadType, long fid, String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return;
		}
		
		switch (downloadType) {
			case ComContents.TYPE_DOWNLOAD_OPEN: {
				if (fid == mContext.getCurrentOpenTaskFid()) {
					Bundle bundle = new Bundle();
					bundle.putString("file_path", file.getAbsolutePath());
					bundle.putString("file_name", file.getName());
					bundle.putString("wps_open_mode", mContext.getOfficeFileOpenModeById(fid));
					bundle.putString("preview_open_mode", mContext.getOfficeFilePreviewOpenModeById(fid));
					FileUtil.openFile(mContext, bundle);
				}
				break;
			}
		}
	}
	
	/**
	 * Progress is a percentage: cursize 512 of size 2048 gives 25. A size of 0 is skipped, so no
	 * division by zero reaches the progress update.
	 */
	private void downloadTransRunning(Long currentOpenTaskFid, Long fid, Intent intent) {
		if (LangUtils.equals(currentOpenTaskFid, fid)
				&& (mContext.getDownloadType() == ComContents.TYPE_DOWNLOAD_OPEN)) {
			long size = intent.getLongExtra("size", 0);
			long curSize = intent.getLongExtra("cursize", 0);
			if (size != 0) {
				float progress = (curSize / (float) size) * 100;
				mContext.updateDownloadFileProgress((int) progress);
			}
		}
	}
	
	private void downloadTransStateHandle(int status, Intent intent) {
		long fid = intent.getLongExtra("fid", 0);
		// The full path is local_path, then the separator, then file_name; a missing extra puts
		// the text "null" into the path.
		String fullpath = intent.getStringExtra("local_path")
				+ File.separator + intent.getStringExtra("file_name");
		String filename = intent.getStringExtra("file_name");
		long currentOpenTaskFid = mContext.getCurrentOpenTaskFid();
		
		Log.i(TAG, "transState=" + status);
		switch (status) {
		case TransModel.STATUS_RUNNING:
			downloadTransRunning(currentOpenTaskFid, fid, intent);
			break;

		case TransModel.STATUS_SUCCEED: 
			downloadTransSuccess(currentOpenTaskFid, fid, fullpath);

			File file = new File(fullpath);
			if (file.exists()) {
				updateSystemAlbum(file.getAbsolutePath(), filename);
			}
			break;
			
		// Any status other than running or succeeded closes the progress dialog for the current
		// open task. Only FAILED also resets the download type, shows a toast and refreshes the
		// list.
		default:
			if (LangUtils.equals(fid, currentOpenTaskFid)) {
				mContext.dissmissOpenProgressDlg();
			}

			if (status == TransModel.STATUS_FAILED) {
				mContext.setDownloadType(ComContents.TYPE_DOWNLOAD_NONE);
				mContext.showMsgToast(mContext.getString(R.string.download_open_failed));
				mContext.refreshList();
			}
		}
	}
	
	private void downloadTransSuccess(Long currentOpenTaskFid, Long fid, String fullpath) {
		// Paths containing ".temp" skip the cloud notice.
		if (mContext instanceof FileBrowserActivity && !fullpath.contains(".temp")) {
			((FileBrowserActivity)mContext).showDownCloudNotify();
		}
		
		// Negative fids skip the data-changed update and the open step.
		if (fid >=0) {
			mContext.notifyDataChanged();

			if (LangUtils.equals(currentOpenTaskFid, fid)){
				downloadFileDone(mContext.getDownloadType(), currentOpenTaskFid, fullpath);
				mContext.dissmissOpenProgressDlg();
			}
		}
	}
	
	/**
	 * Only image types are inserted into MediaStore. The returned URI string is logged, insert
	 * errors are only logged, and the media scanner broadcast is sent either way.
	 */
	private void updateSystemAlbum(String fullPath, String filename) {
		MediaFile.MediaFileType mediaType = MediaFile.getFileType(filename);
		if (mediaType != null && MediaFile.isImageFileType(mediaType.fileType)) {
			//通知相册更新 
			try {
				Log.i(TAG, MediaStore.Images.Media.insertImage(mContext.getContentResolver(), 
		                fullPath, filename, fullPath));
			} catch (Exception e) {
				Log.i(TAG, e.toString());
				e.printStackTrace();
			}
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scanIntent = IntentBuilder.buildFileIntent(scanIntent, mContext, new File(fullPath), null);
			mContext.sendBroadcast(scanIntent);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing status defaults to succeeded, and a missing task type defaults to download.
		int status = intent.getIntExtra(
        		"status", TransModel.STATUS_SUCCEED);
        switch (intent.getIntExtra("task_type", TransModel.TASK_DOWNLOAD)) {
        case TransModel.TASK_UPLOAD:
        	if (status == TransModel.STATUS_SUCCEED) {
        		long fid = intent.getLongExtra("fid", 0);
        		Log.i(TAG, "upload done! file fid = " + fid + intent.getStringExtra("local_path"));
        		long parent = intent.getLongExtra("parent", 0);
        		if (parent == mContext.mCurrentDirFid) {
        			mContext.refreshList();
        		}
        		// Removing the fid makes a registered toast fire once; the current open task's
        		// upload shows the toast without needing registration.
        		if (fid == mContext.getCurrentOpenTaskFid() || NotifyIdList.get(fid) != null) {
        			NotifyIdList.remove(fid);
        			mContext.showMsgToast(mContext.getString(R.string.file_upload_success));
        		}
        	}
        	break;
        case TransModel.TASK_DOWNLOAD:
        	downloadTransStateHandle(status, intent);
            break;
        }
	}
	
}
