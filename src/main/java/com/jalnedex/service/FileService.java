/*
 * Walks external storage breadth-first on a background thread, creating a FileObserver for the
 * root and for the directories it reaches, and starts the observers only once the walk ends. A
 * directory whose path contains the safebox root or a dot is not queued, so nothing beneath it is
 * visited. The observers sit in one synchronized list that the scan thread and onDestroy share.
 * Received events are only masked.
 */
package com.jalnedex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import com.jalnedex.util.UserSafeboxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FileService extends Service {
	
	/**
	 * Walks over this list with an iterator happen inside synchronized blocks on it, because the
	 * synchronized wrapper locks single calls but not a whole iteration.
	 */
	private List<DirectoryObserver> list_Observer = Collections.synchronizedList(new ArrayList<DirectoryObserver>());
	// Set by onDestroy under the list's lock, so a walk that ends later starts no observer.
	private boolean destroyed;
	//监听文件夹的数据变化
	class DirectoryObserver extends FileObserver {
		private String path;
		public DirectoryObserver(String path) {
			super(path);
			this.path = path;
		}
		/**
		 * Masking with ALL_EVENTS keeps only the event-type bits of the code the system passes in.
		 */
		@Override
		public void onEvent(int event, String paths) {
			// 只取出事件类型，暂不处理
			int action = event & FileObserver.ALL_EVENTS;
		}
	}
	/**
	 * Seeds a queue with the root's direct subdirectories, then takes from the front and appends
	 * children at the back, so directories are handled level by level while observers are added to
	 * the shared list.
	 */
	private List<File> scanDirectories(String rootPath){  
		List<File> imageFiles = new ArrayList<File>();  
		//广度优先算法实现目录遍历    
		LinkedList<File> list = new LinkedList<File>();
		// listFiles gives null when the root is not a readable directory; the queue then stays
		// empty and the walk ends at once.
		File[] files = new File(rootPath).listFiles();
		if (files != null && files.length > 0) {
			// The dot and safebox tests look at the whole path, so a match in any parent folder
			// name also excludes an entry.
			for (int i = 0; i < files.length; i++) {
				//检查路径是否包含保险箱根目录或者隐藏目录
				if(files[i].isDirectory()&&!files[i].getPath().contains(UserSafeboxUtil.rootDir)&&!files[i].getPath().contains(".")){
					list.add(files[i]);
					DirectoryObserver directoryObserver=new DirectoryObserver(files[i].getAbsolutePath());
					list_Observer.add(directoryObserver);
				}else if (files[i].isFile()&&!files[i].getPath().contains(UserSafeboxUtil.rootDir)) {
					String fileName = files[i].getName();
					//得到每一个文件的名子  
					int j = fileName.indexOf('.');  
					if(j != -1){  
						String imageName = fileName.substring(j);  
					}  
				}
			}
		}
		while (!list.isEmpty()) {
			File rootFile=list.removeFirst();
			//检查路径是否包含保险箱根目录或者隐藏目录
			if(rootFile.isDirectory()&&!rootFile.getPath().contains(UserSafeboxUtil.rootDir)&&!rootFile.getPath().contains(".")){
				DirectoryObserver directoryObserver=new DirectoryObserver(rootFile.getAbsolutePath());
				list_Observer.add(directoryObserver);
				File[] filesContent = rootFile.listFiles();
				// An unreadable directory lists as null; it is skipped so the rest of the queue is
				// still processed.
				if (filesContent==null) continue;
				for (int i = 0; i < filesContent.length; i++) {
					//检查路径是否包含保险箱根目录或者隐藏目录
					if(filesContent[i].isDirectory()&&!filesContent[i].getPath().contains(UserSafeboxUtil.rootDir)&&!filesContent[i].getPath().contains(".")){
						list.add(filesContent[i]);
						DirectoryObserver childObserver=new DirectoryObserver(filesContent[i].getAbsolutePath());
						list_Observer.add(childObserver);
					}else{
						String fileName = filesContent[i].getName();
						int j = fileName.indexOf('.');  
					}  
				}
			}
		}
		return imageFiles;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final String rootPath=Environment.getExternalStorageDirectory().getPath();
		// Observers are added before watching starts, and all of them start together only after
		// the full scan finishes. The scan runs on its own thread, off the main thread.
		if (rootPath.equals("")||rootPath!=null) {
			new Thread() {
				@Override
				public void run() {
					// The root gets its observer first, since the scan only adds observers for
					// folders below it.
					DirectoryObserver directoryObserver=new DirectoryObserver(rootPath);
					list_Observer.add(directoryObserver);
					List<File> list=scanDirectories(rootPath);
					// Holding the lock makes onDestroy wait until this loop ends, so any observer
					// started here is stopped there afterwards; onDestroy takes the same lock, so
					// stopping never interleaves with starting.
					synchronized (list_Observer) {
						Iterator<DirectoryObserver> it=list_Observer.iterator();
						while (it.hasNext() && !destroyed) {
							DirectoryObserver observer=it.next();
							observer.startWatching();
						}
					}
				}
			}.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (list_Observer) {
			destroyed = true;
			Iterator<DirectoryObserver> it=list_Observer.iterator();
			while (it.hasNext()) {
				DirectoryObserver observer=it.next();
				observer.stopWatching();
			}
		}
	}

}
