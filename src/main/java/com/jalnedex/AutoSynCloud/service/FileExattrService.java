/*
 * Tags the user's cloud root folder with a device-type extended attribute. Each start rebinds to
 * DrasalioService. Once three events are counted, onEvent refreshes sessionId and calls
 * fetchRootFileInfo. That looks up the root folder's FileInfo by path, and its callback passes the
 * result to setDeviceExattr, which writes the attribute.
 */
package com.jalnedex.AutoSynCloud.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import cn.drasalio.android.ICallback;
import cn.drasalio.android.Result;
import cn.drasalio.android.file.FileInfo;

import com.jalnedex.R;

/**
 * 设置根目录的DeviceType扩展属性
 */

public class FileExattrService extends ScService{

	public String sessionId = "";
	
	@Override
	public int getEventMask() {
		return 7;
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
		
		// Any three counted events trigger it, and resetting first lets a later round run again.
		if(eventCount >= 3){
			eventCount = 0;

			try {
				sessionId =	 getSessionId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			fetchRootFileInfo();
		}
		
	}
	
	int eventCount = 0;
	
	
	public void setDeviceExattr(FileInfo fileInfo){
		
		StringBuilder deviceType = new StringBuilder();
		// Builds the attribute string {'DEVICE_TYPE':'ANDROID'}; the done callback ignores the
		// result.
		deviceType.append("{").append("'DEVICE_TYPE'").append(":").append("'ANDROID'").append("}");
		
		try{
			
			fileService.setFileExattr(getSessionId(), fileInfo.gid, fileInfo.fid, deviceType.toString(), new ICallback.Stub() {
				
				@Override
				public void done(Result arg0) throws RemoteException {
					
				}
			});
			
		}catch(RemoteException e){
			e.printStackTrace();
		}
		
	}
	
	public void fetchRootFileInfo(){
	
		String rootPath = getString(R.string.ysx_root_path, getUserNumber());
		
		try{
			
			// Looks the path up from parent 0L; nothing is set when the result has an error, no
			// bundle or no "files" parcelable.
			fileService.getFileInfoByPath(getSessionId(), 0L, rootPath,new ICallback.Stub(){

				@Override
				public void done(Result result) throws RemoteException {
					
					if(result.getError() ==null ){
						Bundle mBundle = result.getBundle();
						if(mBundle !=null){
							
							FileInfo fileinfo = (FileInfo) mBundle.getParcelable("files");
							if(fileinfo !=null){
								
								setDeviceExattr(fileinfo);
							}
						}
					}
					
				}
			});
			
		}catch(RemoteException e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(isServiceRunning(FileExattrService.this, "cn.drasalio.android.DrasalioService")){
			unbindDrasalioService();
		}
		
		bindDrasalioService();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
}
