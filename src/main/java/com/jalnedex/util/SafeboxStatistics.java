/*
 * Measures the safebox category folders and saves each one's byte size and file count to shared
 * preferences. reportSafeboxStats resolves each category path, and for each folder that exists it
 * stores the size in the "BoxSizeFile" preferences file and the count in "BoxSizeNum", keyed by
 * folder path. The files category is sized with getTotalSize and the others with getDirSize; every
 * count comes from getFileCount.
 */
package com.jalnedex.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class SafeboxStatistics {
	
	public static long getDirSize(File dir) {

		// Recursive sum of file lengths: entries named .temp, file or folder, are left out, and
		// folder entries add nothing of their own. A plain file passed in counts unless
		// FileUtil2.isIgnoredFile rejects it, in which case the result is 0.
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			long dirSize = 0;
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						if(files[i].getName().equals(".temp")){
							continue;
						}
						dirSize = dirSize + getDirSize(files[i]);
					} else {
						if(files[i].getName().equals(".temp")){
							continue;
						}
						dirSize = dirSize + files[i].length();
					}
				}
			}
			return dirSize;
		} else {
			if(!FileUtil2.isIgnoredFile(dir)){
				return dir.length();
			}
		}
		return 0;
	}
	
	public static void reportSafeboxStats(Context mContext){
		// Any exception ends the report: later categories are skipped and nothing is logged.
		try{
			Log.e("start","开始统计....");
			SharedPrefsHelper spHelper = new SharedPrefsHelper(mContext);
			/*
			 * 统计保险箱相册文件大小和文件数量
			 */
			String safeboxPath = UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.PHOTO);
			File safeboxFile = new File(safeboxPath);
			if (safeboxFile.exists()){
				long size = getDirSize(safeboxFile);
				long num = getFileCount(safeboxFile);
				spHelper.putString("BoxSizeFile",""+safeboxPath,""+size);
				spHelper.putString("BoxSizeNum",""+safeboxPath,""+num);
				Log.e("photo","私密相册大小为"+size+"  文件数为"+num);
			}
			
			/*
			 * 统计保险箱视频文件大小和文件数量
			 */
			String safeVideo = UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.VIDEO);
			File Videofile = new File(safeVideo);
			if(Videofile.exists()){
				long size = getDirSize(Videofile);
				long num =getFileCount(Videofile);
				spHelper.putString("BoxSizeFile",""+safeVideo,""+size);
				spHelper.putString("BoxSizeNum",""+safeVideo,""+num);
				Log.e("photo","私密视频大小为"+size+"  文件数为"+num);
			}
			
			/*
			 * 统计保险箱录音文件大小和文件数量
			 */
			String safeRecord = UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.RECORD);
			File Recordfile = new File(safeRecord);
			if(Recordfile.exists()){
				long size = getDirSize(Recordfile);
				long num =getFileCount(Recordfile);
				// The key here is the File's string form, its path as File normalizes it, rather
				// than the raw path string the other categories use.
				spHelper.putString("BoxSizeFile",""+Recordfile,""+size);
				spHelper.putString("BoxSizeNum",""+Recordfile,""+num);
				Log.e("photo","私密录音大小为"+size+"  文件数为"+num);
			}
			
			/*
			 * 统计保险箱文档文件大小和文件数量
			 */
			String safeDocs = UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.DOCS);
			File Docsfile = new File(safeDocs);
			if(Docsfile.exists()){
				long size = getDirSize(Docsfile);
				long num =getFileCount(Docsfile);
				spHelper.putString("BoxSizeFile",""+safeDocs,""+size);
				spHelper.putString("BoxSizeNum",""+safeDocs,""+num);
				Log.e("photo","私密文档大小为"+size+"  文件数为"+num);
			}
			
			/*
			 * 统计保险箱文件大小和数量
			 */
			String safeFiles = UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.FILES);
			File Filesfile = new File(safeFiles);
			if(Filesfile.exists()){
				long size = getTotalSize(Filesfile);
				long num =getFileCount(Filesfile);
				spHelper.putString("BoxSizeFile",""+safeFiles,""+size);
				spHelper.putString("BoxSizeNum",""+safeFiles,""+num);
				Log.e("photo","私密文件大小为"+size+"  文件数为"+num);
			}
			
			/*
			 * 统计保险箱云盘文件大小和文件数量
			 */
			String safeCloud = UserSafeboxUtil.getTypePath(UserSafeboxUtil.SafeType.CLOUD);
			File Cloudfile = new File(safeCloud);
			if(Cloudfile.exists()){
				long size = getDirSize(Cloudfile);
				long num =getFileCount(Cloudfile);
				spHelper.putString("BoxSizeFile",""+safeCloud,""+size);
				spHelper.putString("BoxSizeNum",""+safeCloud,""+num);
				Log.e("photo","私密云盘大小为"+size+"  文件数为"+num);
			}
			Log.e("end","结束统计....");
		}catch(Exception e){
		}
	}
	
	/**
	 * 迭代统计文件夹中的文件大小
	 */
	public static long getTotalSize(File file) {
		long totalSize = 0;
		if (file == null || !file.exists()) {
			return totalSize;
		}
		if (!file.isDirectory()) {
			totalSize += file.length();
			return totalSize;
		}
		// Breadth-first walk using a queue taken from the front. Unlike getDirSize, it adds every
		// entry's length(), folders included, and does not skip .temp, so the two can differ for
		// the same tree.
		List<File> fileQueue = new LinkedList<File>();
		fileQueue.add(file);
		while (!fileQueue.isEmpty()) {
			File listFile = fileQueue.remove(0);
			if (!listFile.exists()) {
				continue;
			}
			File[] files = listFile.listFiles();
			if (files == null || files.length == 0) {
				continue;
			}
			for (File f : files) {
				totalSize += f.length();
				if (f.isDirectory()) {
					fileQueue.add(f);
				}
			}
		}
		return totalSize;
	}

	/**
	 * 迭代统计文件夹中的文件数目
	 */
	public static long getFileCount(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return 1;
		}
		File[] listFiles = file.listFiles();
		// Starts from the number of entries and swaps each folder's 1 for that folder's own count,
		// with .temp folders dropped. Example: 3 files plus a folder holding 2 files gives 4 - 1 +
		// 2 = 5. Files named .temp still count.
		long totalCount = listFiles.length;
		for (int i = 0; i < listFiles.length; i++) {
			if (listFiles[i].isDirectory()) {
				totalCount--;
				if(listFiles[i].getName().equals(".temp")){
					continue;
				}
				totalCount += getFileCount(listFiles[i]);
			}
		}
		return totalCount;
	}

}
