/*
 * Decides which media types to push to the cloud and starts one upload service per type with the
 * local paths to send. On creation it opens the per-user preferences. Each start rebinds to
 * DrasalioService and also starts FileExattrService. After two counted events, and only on a
 * connected Wi-Fi network, startSyncServices walks the five types. For each type, collectItemPaths
 * reads that type's SynAll/SynSection flags and gathers paths, and startSyncService hands them to
 * the matching service inside a nested Bundle.
 */
package com.jalnedex.AutoSynCloud.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.jalnedex.AutoSynCloud.manager.AutoSynManager;
import com.jalnedex.entity.SafeboxEntity;
import com.jalnedex.util.UserSafeboxUtil;
import com.jalnedex.util.UserSafeboxUtil.SafeType;

import java.util.ArrayList;
import java.util.List;

public class AutoSynToCloudService extends ScService {

	private String tag = "AutoSynToCloudService";
	
	/**
	 * userPrefs is the preferences file whose name is the string stored under "chivalrous_num" in
	 * "preferences"; it holds the per-type sync flags.
	 */
	private SharedPreferences prefs, userPrefs;
	private  SafeType safeType;
	
	private int type;
	private String typeName;
	
	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		initPreferences();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(isServiceRunning(AutoSynToCloudService.this, "cn.drasalio.android.DrasalioService")){
			unbindDrasalioService();
		}
		bindDrasalioService();
		
		// Started on every start command, so the device-type attribute job runs alongside each
		// sync round.
		startService(new Intent(this,FileExattrService.class));
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public int getEventMask() {
		return 3;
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
			default:
				break;
		}
		
		// Two counted events trigger a round. The counter is reset before the Wi-Fi check, so a
		// round found without Wi-Fi is dropped until two more events arrive.
		if(eventCount >= 2){
			eventCount = 0;
			
			if(isWifiConnected(getBaseContext())){

				startSyncServices();
			}
		}
	}
	
	/**
	 * 检查设备当前网络状态
	 * @param context
	 * @return true:代表wifi网络可用    # false：代表不可用
	 */
	public static boolean isWifiConnected(Context context){
		
		ConnectivityManager cm =(ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null){
			return false;
		}
		// Returns true as soon as any network reports type name "WIFI" and is connected; false
		// when the manager or list is null.
		NetworkInfo info[] = cm.getAllNetworkInfo();
		if(info !=null){
			
			for(int i=0;i<info.length;i++){
				
				if(info[i].getTypeName().equals("WIFI") && info[i].isConnected() ){					
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 启动各类型的自动存云服务.
	 */
	private void startSyncServices(){
		
		// Each number selects one type, with its id, preference suffix name, SafeType and target
		// service: 1 picture, 2 video, 3 record/audio, 4 doc, 5 file. The fields type, typeName
		// and safeType end holding the last type handled.
		for(int i = 1; i < 6; i++){
			
			switch (i) {
			case 1:
				type = 1;
				typeName = "picture";
				safeType = SafeType.PHOTO;
				Intent pictureIntent = new Intent(AutoSynToCloudService.this, PictureSynCloudService.class);
				pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startSyncService(type,typeName,safeType,pictureIntent);
				break;
			case 2:
				type =2 ;
				typeName = "video";
				safeType = SafeType.VIDEO;
				Intent  videoIntent =new Intent(AutoSynToCloudService.this, VideoSynCloudService.class);
				videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startSyncService(type,typeName,safeType,videoIntent);
				break;
			case 3:
				type = 3;
				typeName = "record";
				safeType = SafeType.RECORD;
				Intent audioIntent = new Intent(AutoSynToCloudService.this, AudioSynCloudService.class);
				audioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startSyncService(type,typeName,safeType,audioIntent);
				break;
			case 4:
				type = 4;
				typeName = "doc";
				safeType = SafeType.DOCS;
				Intent docIntent = new Intent(AutoSynToCloudService.this, DocSynCloudService.class);
				docIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startSyncService(type,typeName,safeType,docIntent);
				break;
			case 5:
				type = 5;
				typeName = "file";
				safeType = SafeType.FILES;
				Intent fileIntent = new Intent(AutoSynToCloudService.this, FileSynCloudService.class);
				fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startSyncService(type,typeName,safeType,fileIntent);
				break;
			default:
				break;
			}
		}
	}
	
	
	public void startSyncService(int type,String typeName ,SafeType safeType,Intent intent){
	
		ArrayList<String> arrayList = collectItemPaths(type, typeName, safeType);
		
		// A type with no paths starts nothing. Otherwise the list goes under "paths" inside a
		// Bundle stored as the "bundle" extra, the keys the per-type services read in
		// onStartCommand and syncPaths.
		if(arrayList.size()>0){
			
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("paths", arrayList);
			
			intent.putExtra("bundle", bundle);
			
			startService(intent);
		}
	}

	int eventCount = 0;

	
	/**
	 * 收集用户勾选设置中，需要进行自动存云的文件路径集合
	 * @param type     	 int 各个类型文件的唯一标识
	 * @param typeName 	 String 各个类型文件的名字
	 * @param safeType 	 SafeType 各个类型文件的枚举
	 * @return  ArrayList 需要自动存云的文件的路径集合
	 */
	public ArrayList<String> collectItemPaths(int type,String typeName ,SafeType safeType){
		
		ArrayList<String> arrayList = new ArrayList<String>();
		
		// The flag key is the name plus the type id, e.g. "SynAll3" for audio. When it is set,
		// every folder of that SafeType is added, marked all-checked and up, and saved back with
		// the true flag.
		if(userPrefs.getBoolean("SynAll"+type, false)){
			
			ArrayList<SafeboxEntity> beans = new ArrayList<SafeboxEntity>();
			beans = UserSafeboxUtil.listTypeFolders(safeType);
			
			for(int i = 0; i < beans.size(); i++){
				
				arrayList.add(beans.get(i).getItemPath());
				beans.get(i).setIsallcheck(true);
				beans.get(i).setIsUp(true);
			}
			
			AutoSynManager.getInstance().saveSyncEntities(this, beans, true, typeName);
		}
		
		// "SynSection"+type adds the saved entries fetched with the false flag; when both flags
		// are set, the two lists are concatenated with no de-duplication.
		if(userPrefs.getBoolean("SynSection"+type, false)){

			List<SafeboxEntity> autosyn = AutoSynManager.getInstance().getSyncEntities(this, typeName, false);
			
			for(int i = 0; i<autosyn.size(); i++){
				
				arrayList.add(autosyn.get(i).getItemPath());
			}
		}
		
		return arrayList;
	}
	
	private void initPreferences(){
		
		prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		userPrefs = getSharedPreferences(prefs.getString("chivalrous_num", ""), Context.MODE_PRIVATE);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Releases the DrasalioService binding made in onStartCommand.
		unbindDrasalioService();
	}
}
