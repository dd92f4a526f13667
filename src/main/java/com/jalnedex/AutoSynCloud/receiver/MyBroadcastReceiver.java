/*
 * Handles the broadcast sent when a transfer ends, and ignores any broadcast whose status is not
 * success. For a download, it renames the temporary file (the fid under local_path) to file_name
 * when the target stays inside local_path, then has the media scanner scan local_path. For an
 * upload of an image outside the thumbnail folder, it calls onFileDownloaded, which is empty here.
 */
package com.jalnedex.AutoSynCloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.drasalio.android.trans.TransModel;

import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.FileUtil2;

import java.io.File;
import java.io.IOException;

/**
 * 后台文件传输完成广播
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

	private String TAG = "MyBroadcastReceiver";
	
	private String thumbnailDir = UserSafeboxUtil.rootDir +"/.thumbnails/bitmap";
	
	/**
	 * 通知系统某个文件夹扫描(刷新媒体库)
	 * 
	 * @param filePath
	 * @param context
	 */
	public static void scanFile(String filePath, Context context) {
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		scanIntent.setData(uri);
		context.sendBroadcast(scanIntent);
	}
	
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The added separator
	 * keeps a sibling such as /a/bc from matching base /a/b. A path that cannot be resolved counts
	 * as outside.
	 */
	private boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	private boolean isImageFile(String filename) {
		String subPath = FileUtil2.getExtension(filename);
		if (subPath.equals("") && subPath == null) {
			return false;
		}
		// Compares exact strings, so only these four dotted forms count as images.
		switch (subPath) {
			case ".jpg":
			case ".png":
			case ".jpeg":
			case ".gif":
				return true;
		}
		return false;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// A broadcast with no status extra counts as succeeded, and one with no task_type counts
		// as an upload.
		if (intent.getIntExtra("status", TransModel.STATUS_SUCCEED) != TransModel.STATUS_SUCCEED) {
			return;
		}
		
		
		if(intent.getIntExtra("task_type", TransModel.TASK_UPLOAD) != TransModel.TASK_UPLOAD){
			String tempfile = intent.getStringExtra("local_path") + "/" + intent.getLongExtra("fid", 0);
			File file = new File(tempfile);
			if(file.exists()){
				File downloadFile = new File(intent.getStringExtra("local_path") + "/" + intent.getStringExtra("file_name"));
				if (isInsideDir(new File(intent.getStringExtra("local_path")), downloadFile)) {
					// A file_name such as "../x" resolves outside local_path, and the temporary
					// file then stays where it is. The result of renameTo is not checked.
					file.renameTo(downloadFile);
				}
			}
			scanFile(intent.getStringExtra("local_path"), context);
		} else {
			if (!isImageFile(intent.getStringExtra("file_name"))) {
				return;
			}
			final String filePath = intent.getStringExtra("local_path");
			final Long fids = intent.getLongExtra("fid", 0);
			// This is a substring test, so any local_path containing the thumbnail directory is
			// skipped.
			if (filePath.contains(thumbnailDir)) {
				return;
			}
			
			onFileDownloaded(context, filePath, fids);
			
		}
		
		
		
	}
	

	
	/**
	 * 图片下载完成后的回调，供子类覆盖
	 */
	public void onFileDownloaded(Context context, String filePath, Long fid){
		return;
	}


}
