/*
 * Measures each safebox category folder, total bytes and file count, and writes both as strings
 * through SharedPrefsHelper with the folder path as key. The work runs on the calling thread, once
 * per service instance, in whichever lifecycle callback first finds the helper unset. Directories
 * whose path contains "Tbl" or "temp" are left out of both totals; files with such paths are left
 * out only of the byte total.
 */
package com.jalnedex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.jalnedex.util.SharedPrefsHelper;
import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;

/**
 * 刷新数据的
 */
public class RefreshDataService extends Service {
	/**
	 * Null until the first lifecycle callback; once set, later callbacks skip the measuring.
	 */
	private SharedPrefsHelper preferencesUtil;
	/**
	 * Sums file lengths recursively. Example: a folder with a.jpg of 100 bytes and a subfolder
	 * temp holding 50 bytes gives 100, since the temp subtree is skipped.
	 */
	public long directorySize(File directory) {  
        long size = 0;  
        if (directory.isDirectory()) {  
            File[] filelist = directory.listFiles();  
            if(filelist != null) {
                for (int i = 0; i < filelist.length; i++) {  
                    if (filelist[i].isDirectory()) {  
                    	// The tests match anywhere in the full path, so a parent folder name
                    	// containing Tbl or temp also excludes an entry.
                    	if (!filelist[i].getPath().contains("Tbl")) {//数据库表空间排除。
							if (!filelist[i].getPath().contains("temp")) {//系统缓存文件夹排除。
								size += directorySize(filelist[i]);
							}
						}
                    } else {  
                    	if (!filelist[i].getPath().contains("Tbl")) {//数据库表空间排除。
							if (!filelist[i].getPath().contains("temp")) {//系统缓存文件夹排除。
								size += filelist[i].length();
							}
						}
                    }  
                }
            }
        } else {
        	// Here the argument is not a directory; File.length gives its size, or 0 if it does
        	// not exist.
        	if (!directory.getPath().contains("Tbl")) {//数据库表空间排除。
				if (!directory.getPath().contains("temp")) {//系统缓存文件夹排除。
					size += directory.length();
				}
			}
        }  
        return size;  
    }
	/**
	 * Handles six categories the same way; a category whose folder does not exist has nothing
	 * written.
	 */
	public void saveBoxSizes() {
		String photoPath=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.PHOTO);
		File photoDir=new File(photoPath);
		if (photoDir.exists()) {
			long size=directorySize(photoDir);
			long num=fileCount(photoDir);
			preferencesUtil.putString("BoxSizeFile", photoPath+"", size+"");
			preferencesUtil.putString("BoxSizeNum", photoPath+"", num+"");
		}
		String videoPath=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.VIDEO);
		File videoDir=new File(videoPath);
		if (videoDir.exists()) {
			long size=directorySize(videoDir);
			long num=fileCount(videoDir);
			preferencesUtil.putString("BoxSizeFile", videoPath+"", size+"");
			preferencesUtil.putString("BoxSizeNum", videoPath+"", num+"");
		}
		String recordPath=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.RECORD);
		File recordDir=new File(recordPath);
		if (recordDir.exists()) {
			long size=directorySize(recordDir);
			long num=fileCount(recordDir);
			// This key comes from the File's string form, its pathname as File holds it, rather
			// than from recordPath.
			preferencesUtil.putString("BoxSizeFile", recordDir+"", size+"");
			preferencesUtil.putString("BoxSizeNum", recordDir+"", num+"");
		}
		String docsPath=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.DOCS);
		File docsDir=new File(docsPath);
		if (docsDir.exists()) {
			long size=directorySize(docsDir);
			long num=fileCount(docsDir);
			preferencesUtil.putString("BoxSizeFile", docsPath+"", size+"");
			preferencesUtil.putString("BoxSizeNum", docsPath+"", num+"");
		}
		String filesPath=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.FILES);
		File filesDir=new File(filesPath);
		if (filesDir.exists()) {
			long size=directorySize(filesDir);
			long num=fileCount(filesDir);
			preferencesUtil.putString("BoxSizeFile", filesPath+"", size+"");
			preferencesUtil.putString("BoxSizeNum", filesPath+"", num+"");
		}
		String cloudPath=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.CLOUD);
		File cloudDir=new File(cloudPath);
		if (cloudDir.exists()) {
			long size=directorySize(cloudDir);
			long num=fileCount(cloudDir);
			preferencesUtil.putString("BoxSizeFile", cloudPath+"", size+"");
			preferencesUtil.putString("BoxSizeNum", cloudPath+"", num+"");
		}
	}
	//获取文件夹的文件数量
	public long fileCount(File file) {
        // Needs a listable directory: for a plain file or an unreadable folder listFiles gives
        // null and reading its length throws NullPointerException.
        long count=0;
        File[] filelust=file.listFiles();
        // Starts from all direct entries, then swaps each subdirectory for its own count. Example:
        // 3 files plus a subfolder of 2 files gives 4 - 1 + 2 = 5.
        count=filelust.length;
        for (int i = 0; i < filelust.length; i++) {
            if (filelust[i].isDirectory()) {
                count--;
                // An excluded subdirectory stays subtracted and adds nothing; files are counted
                // whatever their name.
                if (!filelust[i].getPath().contains("Tbl")) {//数据库表空间排除。
					if (!filelust[i].getPath().contains("temp")) {//系统缓存文件夹排除。
						count+=fileCount(filelust[i]);
					}
				}
            }
        }
        return count;
    }
	@Override
	public IBinder onBind(Intent intent) {
		if (preferencesUtil==null) {
			preferencesUtil=new SharedPrefsHelper(RefreshDataService.this);
			if (preferencesUtil!=null) {
				saveBoxSizes();
			}else {
				Log.e("error", "sharedPreferencesUtil null....");
			}
		}
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before onStart and onBind, so this block normally does the work and their
		// checks then find the helper set.
		if (preferencesUtil==null) {
			preferencesUtil=new SharedPrefsHelper(RefreshDataService.this);
			if (preferencesUtil!=null) {
				saveBoxSizes();
			}else {
				Log.e("error", "sharedPreferencesUtil null....");
			}
		}
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (preferencesUtil==null) {
			preferencesUtil=new SharedPrefsHelper(RefreshDataService.this);
			if (preferencesUtil!=null) {
				saveBoxSizes();
			}else {
				Log.e("error", "sharedPreferencesUtil null....");
			}
		}
	}
}
