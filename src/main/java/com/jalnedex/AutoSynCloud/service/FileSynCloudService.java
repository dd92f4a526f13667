/*
 * Uploads the general files and folders named in a start intent to the user's cloud file
 * directory, and broadcasts progress tagged "file". onStartCommand keeps the intent's bundle and
 * rebinds to DrasalioService. onEvent waits for three counted events, then zeroes the counters,
 * runs syncPaths and starts the progress thread. syncPaths builds pathMap through collectFiles and
 * queues one transfer task for each target directory that has files. The shared progress field
 * counts queued tasks still awaiting their done callback, and the broadcaster stops once it is
 * negative.
 */
package com.jalnedex.AutoSynCloud.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.file.FileInfo;

import com.jalnedex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FileSynCloudService extends ScService {
	
	private String tag = "FileSynCloudService";
	
	public FileInfo rootInfo = new FileInfo();
	public String sessionId = "";
	
	private Bundle bundle;//Bundle -> ArrayList<String> -> HashMap
	
	/**
	 * Filled by collectFiles and reused across syncs, so syncPaths clears it before rebuilding.
	 */
	private HashMap<String, List<String>> pathMap = new HashMap<String, List<String>>();//文件夹与其中文件列表（Map<String,List<String)）  
	
	private int progress = 0;
	private int elapsed = 0;
	
	@Override
	public int getEventMask() {
		
		return 7;
	}
	
	
	/**
	 * 收集需要上传的文件夹
	 * @param selectFileList  ：文件列表
	 * @param targetPath      ：目标文件夹地址
	 * @return 目标文件夹与其中文件列表
	 */
	public HashMap<String, List<String>> collectFiles(ArrayList<String> selectFileList,String targetPath){
		
		// A directory's entry is stored only after its subfolders' entries, because the recursive
		// calls run inside the loop. Example: target T with "/s/x.txt" and folder "/s/d" holding
		// y.txt yields T+"d/" -> [/s/d/y.txt], then T -> [/s/x.txt]. A matching local directory is
		// created for each folder's target.
		if(selectFileList!=null && targetPath !=null){
			
			List<String> filepaths = new ArrayList<String>();
			for(String path : selectFileList){
				
				File file = new File(path);
				if(file.isFile() && file.exists()){
					
					filepaths.add(file.getPath());
					
				}else if(file.isDirectory() && file.exists()){
					
					ArrayList<String> dirList = new ArrayList<String>();
					String newTarget = targetPath + file.getName() +"/";
					File newDir = new File(newTarget);
					if(!newDir.exists()){
						newDir.mkdirs();
					}
					File[] files = file.listFiles();
					if(files == null){
						continue;
					}
					
					for(File f : files){
						dirList.add(f.getPath());
					}
					
					collectFiles(dirList, newTarget);
				}
			}
			
			// Empty lists are stored as well; uploadFiles then skips them.
			pathMap.put(targetPath, filepaths);
		}
		
		return pathMap;
	}
	
	
	@Override
	protected void onEvent(int event) {
		
		super.onEvent(event);
		
		switch (event) {
			case ACCOUNT_SERVICE:
				eventCount++;
				break;
			case ACTION_SERVICE:
				eventCount++;
				break;
			case TRANSPORT_SERVICE:
				eventCount++;
				break;
			default:
				break;
		}
		
		// Counter and timeout are zeroed before syncPaths, so the new round's pending count starts
		// from its own tasks.
		if(eventCount >= 3){
			eventCount = 0;

			try {
				sessionId =	 getSessionId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			progress = 0;
			elapsed = 0;
			syncPaths();
			
			launchProgressUpdates();
		}
		
	}
	
	int eventCount = 0;
	public void startProgressUpdates(Intent intent){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Loop ends only when progress turns negative, which happens after elapsed,
				// increased by 5 on each idle one-second tick, passes 50: tick eleven gives 55,
				// broadcasts -1 once and exits.
				while(progress >= 0){
					if(progress == 0){
						elapsed += 5;
						if(elapsed > 50){
							progress = -1;
						}
					}
					
					intent.putExtra("progress", progress);
					intent.putExtra("fileType", "file");
					sendBroadcast(intent);
					
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	public void uploadFiles(FileInfo rootInfo,String key,String[] filePaths) throws RemoteException{
		if(filePaths.length >0 && !key.equals("") && key != null){
			
			// The task is counted before it is queued, so its done callback lowers a total that
			// already includes it.
			progress ++;
			transferService.addUploadByPathTask(sessionId, rootInfo.gid,key,filePaths,false,true,true,new ICallback.Stub() {
			
				@Override
				public void done(Result arg0) throws RemoteException {
					
					progress --;
				}
			});
		}
	}
	
	public void launchProgressUpdates(){
		Intent intent = new Intent();  
        intent.setAction("com.jalnedex.action.receiver");
		startProgressUpdates(intent);
	}
	
	/**
	 * 将传入的文件路径上传到云端文件目录。
	 */
	public void syncPaths(){
		
		rootInfo.fid =0L;
		rootInfo.gid =0L;
		rootInfo.name = getString(R.string.str_top_1_title);
		rootInfo.parent = 0L;
		rootInfo.attr = 16;
		
		if(bundle !=null){
		
			ArrayList<String> path = bundle.getStringArrayList("paths");
			
			String targetPath = getString(R.string.ysx_root_path_file, getUserNumber());
	
			// collectFiles returns this same field, so clearing first is what keeps earlier
			// rounds' entries out.
			pathMap.clear();
			pathMap = collectFiles(path,targetPath);
			
			Iterator<Entry<String, List<String>>> it = pathMap.entrySet().iterator();  
			while(it.hasNext()){
				Map.Entry<String, List<String>> entry = it.next();
				String key = entry.getKey();
				List<String> value = entry.getValue();
				String[] filePaths = value.toArray(new String[value.size()]);

				try {
					uploadFiles(rootInfo,key,filePaths);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(intent!=null && intent.getExtras() != null && intent.getExtras().containsKey("bundle")){

			Bundle extras = intent.getExtras();
			if(extras != null){
				bundle = extras.getBundle("bundle");
			}
			
		}
		
		// Rebinds on every start; syncPaths runs only after onEvent sees its events.
		if(isServiceRunning(FileSynCloudService.this, "cn.drasalio.android.DrasalioService")){
			unbindDrasalioService();
		}
		
		bindDrasalioService();

		return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

}
