/*
 * Decides, for a remote file, whether to open a local copy at once or to start a download, using
 * the host activity's transfer service and offline-file records. downloadOpenFile is the entry
 * point. A file with a running or waiting upload opens its local copy. Otherwise a missing local
 * copy is downloaded, and an existing copy is reopened unless its stored s_mtime is older than the
 * remote one. Open modes registered with addOfficeOpenMode are kept per file id and passed along
 * when opening, with "Normal" as the fallback.
 */
package cn.drasalio.android.filebrowser.util;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filebrowser.activity.FileBrowserBasicActivity;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.offline.OfflineFileUtil;
import cn.drasalio.android.trans.TransModel;
import cn.drasalio.android.util.FileUtil;

import java.io.File;

/**
 * 下载并打开文件帮助类
 */
public class FileDownLoadOpenHelper {
	
	private static final String TAG = "FileDownLoadOpenHelper";
	private FileBrowserBasicActivity mContext;
	/**
	 * 文件打开方式（按文件id保存）
	 */
	private LongSparseArray<String> mOfficeOpenMode = new LongSparseArray<String>();
	
	public FileDownLoadOpenHelper(FileBrowserBasicActivity context){
		mContext = context;
	}
	
	/**
	 * 检查文件是否需要下载：
	 * 对比远端文件的s_mtime和本地离线文件的s_mtime大小，本地较旧时需要下载
	 * @param info 文件信息
	 * @return 是否需要下载
	 */
	private boolean checkIsNeedDownload(FileInfo info){
		//本地文件的s_mtime
		long  local_s_mtime = OfflineFileUtil.getOfflineFileSMtime(mContext, info.fid);
		long remote_s_mtime = info.s_mtime;
		boolean idNeeded = false;
		// Only a strictly older local stamp triggers a download; equal stamps count as current.
		// For example, local 100 and remote 120 give true, while 120 and 120 give false.
		if(local_s_mtime < remote_s_mtime){
			idNeeded = true;
		}else{
			idNeeded = false;
		}
		
		Log.i(TAG,"local_s_mtime=" + local_s_mtime);
		Log.i(TAG,"remote_s_mtime=" + remote_s_mtime);
		Log.i(TAG,"checkIsNeedDownload idNeeded=" + idNeeded);
		
		return idNeeded;
	}
	/**
	 * 检查文件是否正在下载
	 * @param file
	 *            需要下载的文件
	 * @return 是否正在下载
	 */
	private boolean isFileDownloading(FileInfo file){
		Log.i(TAG,"checkIsDownloading");
		int task_id = 0;
		// The transfer service is asked for a download task on this fid in running or waiting
		// state, and a positive task id means one exists. A RemoteException is printed and treated
		// as "not downloading".
		try {
			// 类型1为下载任务，状态1400和1402
			task_id = mContext.mTransService.checkTaskIsExist(file.fid,
					  TransModel.TASK_DOWNLOAD,new int[]{TransModel.STATUS_RUNNING,TransModel.STATUS_WAITING});
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		Log.i(TAG,"checkIsDownloading task_id=" + task_id);
		if(task_id > 0)
			return true;
		else
			return false;
	}
	/**
	 * 检查文件是否正在上传
	 * @param file
	 *            需要检查的文件
	 * @return 是否正在上传
	 */
	private boolean isFileUploading(FileInfo file){
		Log.i(TAG,"checkIsUploading");
		int task_id = 0;
		// A RemoteException here counts as "not uploading", so downloadOpenFile then follows the
		// download path instead of opening the local copy.
		try {
			// 类型0为上传任务，状态1400和1402
			task_id = mContext.mTransService.checkTaskIsExist(file.fid,
					TransModel.TASK_UPLOAD,new int[]{TransModel.STATUS_RUNNING,TransModel.STATUS_WAITING});
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		Log.i(TAG,"checkIsUploading task_id = " + task_id);
		if(task_id > 0)
			return true;
		else
			return false;
	}
	
	
	/**
	 * 添加文件打开方式
	 * 
	 * @param id
	 *            文件id
	 * @param openMode
	 *            打开方式
	 */
	public void addOfficeOpenMode(long id, String openMode) {
		// A later call for the same id replaces the earlier mode.
		mOfficeOpenMode.put(id, openMode);
	}
	
	/**
	 * 下载并打开单个文件
	 * 
	 * @param file
	 *            需要下载的文件
	 */
	public void downloadOpenFile(final FileInfo file) {
		
		 // The local path is resolved from fid and name before any check, and every branch below
		 // uses it.
		 final File localFile = mContext.getLocalFile(file.fid, file.name);
		 //如果本地文件正在上传，则直接使用本地文件打开流程
		 if(isFileUploading(file)){
			 // Opening is posted to the UI thread, so this method may run off it. This branch
			 // opens the local file without checking whether it exists or comparing mtimes, and it
			 // passes mContext itself to openFile.
			 mContext.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                	 Bundle bundle = new Bundle();
           			 bundle.putString("file_path", localFile.getAbsolutePath());
           			 bundle.putString("file_name", localFile.getName());
           			 bundle.putString("wps_open_mode", getFileOpenModeById(file.fid));
           			 bundle.putString("preview_open_mode", mContext.getOfficeFilePreviewOpenModeById(file.fid));
           			 FileUtil.openFile(mContext, bundle);
                 }
             });
		 }else{
			 // A non-empty preview open mode registered for this fid makes the download a preview
			 // download.
			 boolean isPreview = !TextUtils.isEmpty(mContext.getOfficeFilePreviewOpenModeById(file.fid));
			 
				if(!localFile.exists()){
					// Even when a download is already running, downloadFile is still called, on
					// the UI thread and with preview set to false.
					if(isFileDownloading(file)){
						mContext.runOnUiThread(new Runnable() {
		                     @Override
		                     public void run() {
		                   	 	 mContext.downloadFile(file,false);
		                     }
						});
					}else{
						// Here downloadFile is called on the calling thread, not posted to the UI
						// thread.
						mContext.downloadFile(file,isPreview);
					}
				}
				else{
					// An existing local copy is downloaded again only when its recorded s_mtime is
					// older; otherwise it is opened through getRequestAtActivity().
					if(checkIsNeedDownload(file)){
						mContext.downloadFile(file,isPreview);
					}
					else{
						mContext.runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                   	 	 Bundle bundle = new Bundle();
		           			     bundle.putString("file_path", localFile.getAbsolutePath());
		           				 bundle.putString("file_name", localFile.getName());
		           				 bundle.putString("wps_open_mode", getFileOpenModeById(file.fid));
		           				 bundle.putString("preview_open_mode", mContext.getOfficeFilePreviewOpenModeById(file.fid));
		           				 FileUtil.openFile(mContext.getRequestAtActivity(), bundle);	
		                    }
		                });
					}
				}
		 }
	}
	
	/**
	 * 获取文件打开方式
	 * 
	 * @param id
	 *            文件id
	 * @return 打开方式
	 */
	public String getFileOpenModeById(long id) {
		// Returns "Normal" when no mode has been registered for the id.
		return mOfficeOpenMode.get(id, "Normal");
	}
}
