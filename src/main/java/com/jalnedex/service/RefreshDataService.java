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
	private SharedPrefsHelper preferencesUtil;
	/**
	 * Sums file bytes under a path, skipping any entry whose full path contains "Tbl" or "temp",
	 * so a parent folder with such a name drops its whole subtree.
	 */
	public long directorySize(File directory) {  
        long size = 0;  
        if (directory.isDirectory()) {  
            File[] filelist = directory.listFiles();  
            if(filelist != null) {
                for (int i = 0; i < filelist.length; i++) {  
                    if (filelist[i].isDirectory()) {  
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
        	// A plain file passed directly is measured the same way, so a single matching file
        	// yields 0.
        	if (!directory.getPath().contains("Tbl")) {//数据库表空间排除。
				if (!directory.getPath().contains("temp")) {//系统缓存文件夹排除。
					size += directory.length();
				}
			}
        }  
        return size;  
    }
	/**
	 * Stores size and count for each box type under the key of its path; a box whose folder does
	 * not exist keeps its old stored values.
	 */
	public void saveBoxSizes() {
		String path=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.PHOTO);
		File fileSize=new File(path);
		if (fileSize.exists()) {
			long size=directorySize(fileSize);
			long num=fileCount(fileSize);
			preferencesUtil.putString("BoxSizeFile", path+"", size+"");
			preferencesUtil.putString("BoxSizeNum", path+"", num+"");
		}
		String path2=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.VIDEO);
		File fileSize2=new File(path2);
		if (fileSize2.exists()) {
			long size=directorySize(fileSize2);
			long num=fileCount(fileSize2);
			preferencesUtil.putString("BoxSizeFile", path2+"", size+"");
			preferencesUtil.putString("BoxSizeNum", path2+"", num+"");
		}
		String path3=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.RECORD);
		File fileSize3=new File(path3);
		if (fileSize3.exists()) {
			long size=directorySize(fileSize3);
			long num=fileCount(fileSize3);
			// This type keys by the File itself, and File.toString gives its path, so the key
			// matches the other blocks.
			preferencesUtil.putString("BoxSizeFile", fileSize3+"", size+"");
			preferencesUtil.putString("BoxSizeNum", fileSize3+"", num+"");
		}
		String path4=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.DOCS);
		File fileSize4=new File(path4);
		if (fileSize4.exists()) {
			long size=directorySize(fileSize4);
			long num=fileCount(fileSize4);
			preferencesUtil.putString("BoxSizeFile", path4+"", size+"");
			preferencesUtil.putString("BoxSizeNum", path4+"", num+"");
		}
		String path5=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.FILES);
		File fileSize5=new File(path5);
		if (fileSize5.exists()) {
			long size=directorySize(fileSize5);
			long num=fileCount(fileSize5);
			preferencesUtil.putString("BoxSizeFile", path5+"", size+"");
			preferencesUtil.putString("BoxSizeNum", path5+"", num+"");
		}
		String path6=UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.CLOUD);
		File fileSize6=new File(path6);
		if (fileSize6.exists()) {
			long size=directorySize(fileSize6);
			long num=fileCount(fileSize6);
			preferencesUtil.putString("BoxSizeFile", path6+"", size+"");
			preferencesUtil.putString("BoxSizeNum", path6+"", num+"");
		}
	}
	//获取文件夹的文件数量
	public long fileCount(File file) {
        long count=0;
        // listFiles returns null on a non-directory or unreadable folder, and the next line would
        // then throw.
        File[] filelust=file.listFiles();
        count=filelust.length;
        for (int i = 0; i < filelust.length; i++) {
            if (filelust[i].isDirectory()) {
                count--;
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
		// The same guard runs in onBind, onCreate and onStart, so sizes are computed only on the
		// first of these calls for this instance.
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
