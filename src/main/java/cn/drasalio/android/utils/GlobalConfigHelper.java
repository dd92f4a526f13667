/*
 * Stores app-wide settings in one SharedPreferences file whose name is a fixed prefix plus the
 * product name given to init. Nested classes group typed getters and setters for transfer-network
 * policy, message notification, photo backup and a security code. init must run first: it records
 * the context, the file name and the calling thread's id, and every accessor reaches storage only
 * through getPreferences. Setters write with commit, so they block until the write ends and can
 * report its success. Getters fall back to a per-key default when nothing is stored.
 */
package cn.drasalio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import cn.drasalio.android.log.Log;

import java.util.ArrayList;
import java.util.HashSet;

public class GlobalConfigHelper {
	private final static String CONFIG_NAME_PREIFX = "cn_drasalio_android_Global_";
	
	
	//这个context要使用最原始的上下文，不能使用非进程级别的Context
	private static Context mContext = null;
	
	/**
	 * Opened by init without MODE_MULTI_PROCESS and handed out only to the thread that called
	 * init.
	 */
	private static SharedPreferences mPreferences = null;
	
	private static String CONFIG_NAME = null;
	
	/**
	 * Thread id of the caller of init; stays 0 until init runs.
	 */
	private static int myTid = 0;

	/**
	 * On the init thread this returns the cached instance; any other thread gets a fresh lookup of
	 * the same file with MODE_MULTI_PROCESS added, which needs mContext and CONFIG_NAME already
	 * set by init.
	 */
	public static SharedPreferences getPreferences() {
		if(android.os.Process.myTid() == myTid) {
			return mPreferences;
		}
		else {
			return mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
		}
	}
	
	/**
	 * 初始化全局配置
	 * @param context
	 */
	public static void init(Context context, String productName)
	{
		Log.i("CONFIG", "init="+productName);
		mContext = context;
		// For example productName "demo" yields the file cn_drasalio_android_Global_demo, so a
		// different product name selects a separate set of settings.
		CONFIG_NAME = CONFIG_NAME_PREIFX + productName;
		mPreferences = mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		// Later calls from this same thread reuse mPreferences; calling init again from another
		// thread moves that role to the new thread.
		myTid = android.os.Process.myTid();
	}
	
	/**
	 * Transfer-network policy: a stored level from 1 (NETWORK_WIFI_ONLY) to 4 (NETWORK_ALL) is
	 * compared numerically against the level a transfer asks for, so a larger stored value permits
	 * more.
	 */
	public static class Trans{

		private static final String TAG = "TransNetwork";
		
		//当前网络状态
		private static final String TRANS_NETWORK_STATE = "trans_network_state";
		
		/**
		 * 默认的网络状态
		 */
		public static int getDefaultTransNetworkState()
		{
			return NETWORK_GPRS;
		}
		
		/**
		 * 不受限的网络状态
		 */
		public static int getNoLimitNetworkState()
		{
			return NETWORK_ALL;
		}
		
		/**
		 * 仅在wifi下的传输网络状态
		 */
		public static final int NETWORK_WIFI_ONLY = 0x01;

		/**
		 * 优先wifi的传输网络状态
		 */
		public static final int NETWORK_SHARE = 0x02;

		/**
		 * 无优先级的传输网络状态
		 */
		public static final int NETWORK_GPRS = 0x03;

		/**
		 * 不受限制的网络状态
		 */
		public static final int NETWORK_ALL = 0x04;
		
		/**
		 * @param linkType
		 * 所需的传输网络状态
		 * 
		 * @return
		 * 当前配置情况符合网络要求
		 * 
		 * 如果当前配置符合使用要求，反回<code>true</code>
		 */
		public static boolean isNetWorkReadyForTrans(int linkType)
		{
			Log.i(TAG, ">>>>>>>>>>>>>>>>start check net<<<<<<<<<<<<<<<<<");
			// A request for NETWORK_ALL passes without reading the settings or checking the
			// connection.
			if(linkType == NETWORK_ALL)return true;
			
			//读取当前传输网络配置
			int currentConfig = getCurrentTransNetworkState();
			Log.i(TAG, "currentConfig="+currentConfig);
			Log.i(TAG, "state="+linkType);
			// A stored level at least as high as the requested one passes; e.g. the default stored
			// 3 with a request for 2 returns true here without looking at the connection.
			if(currentConfig >= linkType)return true;
			
			// Only reached when the stored level is below the requested one, so the actual
			// connection type decides from here on.
			int netType = NetworkHelpers.getCurrentNetType(mContext);
			Log.i(TAG, "net type="+netType);
			switch(netType){
			case -1:
				Log.i(TAG, "net type=TYPE_INVALID");
				break;
			// A Wi-Fi connection passes whatever the stored level, e.g. stored 1 with a request
			// for 3.
			case ConnectivityManager.TYPE_WIFI:
				Log.i(TAG, "net type=TYPE_WIFI");
				return true;
			case ConnectivityManager.TYPE_MOBILE:
				Log.i(TAG, "net type=TYPE_MOBILE");
				//当前网络属于移动网络，配置允许移动网络传输时才可传输
				if(currentConfig >= NETWORK_GPRS)return true;
				break;
			default:
				break;
			}
			
			// Invalid, unknown and disallowed mobile connections all end here as not ready.
			return false;
		}
		
		/**
		 * @return
		 * 查看当前传输条件是否满足。
		 * 
		 * 如果当前的网络情况，能够执行数据传输，返回<code>true</code>
		 */
		public static boolean isTransNetworkReady()
		{
			// Mobile connections pass only when the stored level is at least NETWORK_GPRS: the
			// delegated check returns true at its level comparison, and otherwise sees the same
			// mobile type and fails again.
			switch(NetworkHelpers.getCurrentNetType(mContext)){
			case ConnectivityManager.TYPE_WIFI:
				return true;
			case ConnectivityManager.TYPE_MOBILE:
				return isNetWorkReadyForTrans(NETWORK_GPRS);
			default:
				break;
			}
			
			return false;
		}
		
		/**
		 * @return
		 * 获取当前传输网络状态配置
		 * 
		 * 该方法返回如下状态之一：
		 * <br><code>NETWORK_WIFI_ONLY</code>
		 * <br><code>NETWORK_SHARE</code>
		 * <br><code>NETWORK_GPRS</code>
		 * <br><code>NETWORK_ALL</code>
		 */
		public static int getCurrentTransNetworkState()
		{
			// With nothing stored the default NETWORK_GPRS is returned, so mobile transfers are
			// allowed until a lower level is saved.
			return getPreferences().getInt(TRANS_NETWORK_STATE, getDefaultTransNetworkState());
		}
		
		/**
		 * @param networkState
		 * 当前传输网络状态配置
		 * 
		 * @return
		 * 设置成功返回<code>true</code>
		 * 
		 * 该方法接受一个传入参数，为当前传输网络状态配置，该配置为如下值之一：
		 * <br><code>NETWORK_WIFI_ONLY</code>
		 * <br><code>NETWORK_SHARE</code>
		 * <br><code>NETWORK_GPRS</code>
		 * <br><code>NETWORK_ALL</code>
		 */
		public static boolean setCurrentTransNetworkState(int networkState)
		{
			// The value is stored without a range check; isNetWorkReadyForTrans compares it
			// numerically, so values outside 1 to 4 still rank by size.
			return getPreferences().edit().putInt(TRANS_NETWORK_STATE, networkState).commit();
		}
	}
	
	/**
	 * Notification settings kept as a bit mask of the SOUND, SHAKE and LIGTH flags, plus the id of
	 * the last message already notified.
	 */
	public static class MsgNotify{
		public final static int NO_NOTIFY = 0;
		public final static int SOUND_NOTIFY = 0x01;
		public final static int SHAKE_NOTIFY = 0x02;
		public final static int LIGTH_NOTIFY = 0x04;
		
		//当前消息提醒是否开启
		public static final String MSG_NOTIFY_TYPE = "msg_notify_type";
		
		//当前消息提醒的最后一条消息its id
		public static final String MSG_LAST_NOTIFY_ID = "msg_last_notify_id";

		/**
		 * 获取当前消息提醒的最后一条消息ID
		 * 
		 * @return
		 * 当前最后的消息ID
		 */
		public static long getCurrentMsgNotifyLastId()
		{
			// Returns 0 when no id has been saved.
			return getPreferences().getLong(MSG_LAST_NOTIFY_ID, 0);
		}
		
		/**
		 * @param msgId
		 * 设置最后一次消息提醒的消息ID
		 */
		public static void setMsgNotifyLastId(long msgId)
		{
			getPreferences().edit().putLong(MSG_LAST_NOTIFY_ID, msgId).commit();
		}
		
		/**
		 * @return
		 * 当前消息提醒的方式
		 * 
		 * 该方式可为：
		 * <br><code>SOUND_NOTIFY</code>
		 * <br><code>SHAKE_NOTIFY</code>
		 * <br><code>LIGTH_NOTIFY</code>
		 * 
		 * 以及以上元素的组合。无提醒时为0
		 */
		public static int getCurrentMsgNotifyType()
		{
			// With nothing stored the default is SHAKE_NOTIFY|LIGTH_NOTIFY = 0x06, that is SHAKE
			// and LIGTH set and SOUND clear; test one flag with (type & SOUND_NOTIFY) != 0.
			return getPreferences().getInt(MSG_NOTIFY_TYPE, SHAKE_NOTIFY|LIGTH_NOTIFY);
		}
		
		/**
		 * @param type
		 * 消息提醒的设置值
		 * 
		 * 该方法接收一个参数，为消息提醒的方式，该方式可为：
		 * <br><code>SOUND_NOTIFY</code>
		 * <br><code>SHAKE_NOTIFY</code>
		 * <br><code>LIGTH_NOTIFY</code>
		 * 
		 * 以及以上元素的组合。若无提醒时则应该设置为0
		 */
		public static void setMsgNotifyType(int type)
		{
			// The mask is saved as given, 0 clears every flag, and the commit result is discarded.
			getPreferences().edit().putInt(MSG_NOTIFY_TYPE, type).commit();
		}
	}
	
	/**
	 * Backup settings: boolean and string flags under caller-chosen keys, and a folder list stored
	 * as a count under KEY_PIC_DIR_SIZE plus one string per index under KEY_PIC_DIR followed by
	 * the index.
	 */
	public static class BackupConfig{

		//照片备份状态
		public static final String KEY_PIC_BACK_STATE = "key_pic_back_state";
		//主界面照片备份的双重开关
		public static  final String PREF_PIC_BACK = "pref_pic_back";
		//视频备份状态
		public static final String KEY_DIR_VADIO_STATE = "key_vadio_back_state";
		//上次备份时间
		public static final String KEY_BACKUP_LAST_TIME = "key_backup_last_time";
		
		//照片备份队列
		public static final String KEY_PIC_DIR = "key_pic_dir";
		public static final String KEY_PIC_DIR_SIZE = "key_pic_dir_size";
		
		//启动多选照片文件夹的请求码
		public static final int REQUEST_CODE_MULTI_PIC_DIR = 100;
		//返回多选照片文件夹后的返回码
		public static final int RESULT_CODE_MULTI_PIC_DIR = 10;
		
		/**
		 * 获取备份状态
		 * 当前配置项目存在，并且为<code>true</code>,则是开启状态
		 * @return
		 */
		public static boolean getBooleanState(String key){
			// Missing keys read as false.
			return getPreferences().getBoolean(key, false);
		}
		
		/**
		 * @param files
		 * 传入的存储容器
		 * 
		 * @param allowed
		 * 过滤集合，不为空时只保留其中包含的内容.
		 * 
		 * @return
		 * 返回文件夹列表,为存储的容器
		 * 
		 * 获得相册文件夹列表
		 */
		public static ArrayList<String> getPicBackDirList(ArrayList<String> files, HashSet<String> allowed)
		{
			int size = 0;
			// The caller's list is emptied and refilled, and the same object is returned.
			files.clear();
			
			//读取已保存的目录数量
			size = getPreferences().getInt(KEY_PIC_DIR_SIZE, 0);
			
			//循环取出数据
			for(int i = 0; i < size; i++){
				// A missing indexed entry comes back as null; it is added when allowed is null and
				// otherwise skipped unless the set holds null.
				String value = getPreferences().getString(KEY_PIC_DIR + i, null);
				if(allowed == null){
					files.add(value);
				}else{
					// A non-null set works as an allow-list: only folders it
					// contains are kept.
					if(allowed.contains(value)){
						files.add(value);
					}
				}
			}
			
			return files;
		}
		
		/**
		 * @return
		 * 获取当前路径下的状态信息
		 * 
		 * 通常使用标识符来确定是返回内容，
		 * 当前使用的标识符为：
		 * <br><code>KEY_PIC_BACK_STATE</code>
		 * <br><code>KEY_DIR_VADIO_STATE</code>
		 */
		public static String getStringState(String key){
			// Missing keys read as an empty string.
			return getPreferences().getString(key, "");
		}

		/**
		 * @param state
		 * 当前备份状态
		 * 
		 * @return
		 * 是否设置成功
		 * 
		 * 设置当前运行备份状态
		 * 通常使用标识符来确定设置属于，
		 * 当前使用的标识符为：
		 * <br><code>KEY_PIC_BACK_STATE</code>
		 * <br><code>KEY_DIR_VADIO_STATE</code>
		 * 
		 * 该方法仅能设置<code>boolean</code>值
		 * 
		 * @see #setStringState(String, String)
		 */
		public static boolean setBooleanState(String key ,boolean state){
			SharedPreferences.Editor edit = getPreferences().edit();
			edit.putBoolean(key, state);
			return edit.commit();
		}

		/**
		 * @param stringValue
		 * 需要设置的字符串
		 * 
		 * @return
		 * 设置成功返回<code>true</code>
		 * 
		 * 设置状态为字符串类型
		 * 通常使用标识符来确定是什么值，
		 * 当前使用的标识符为：
		 * <br><code>KEY_PIC_BACK_STATE</code>
		 * <br><code>KEY_DIR_VADIO_STATE</code>
		 * 
		 * @see #setBooleanState(String, boolean)
		 */
		public static boolean setStringState(String key, String stringValue){
			SharedPreferences.Editor edit = getPreferences().edit();
			edit.putString(key, stringValue);
			return edit.commit();
		}
		
		/**
		 * @param files
		 * 新的文件夹列表
		 * 
		 * @return
		 * 保存状态是否成功
		 * 
		 * 设置相册文件夹列表
		 */
		public static boolean setPicBackDirList(ArrayList<String> files){
			SharedPreferences.Editor edit = getPreferences().edit();
			// The count and every index from 0 to size-1 go into one editor and one commit; e.g.
			// saving [a, b] writes size 2 plus key_pic_dir0 and key_pic_dir1, and entries at
			// higher indices from an earlier longer list stay stored but are never read because
			// reads stop at the saved count.
			edit.putInt(KEY_PIC_DIR_SIZE, files.size());
			for(int i = 0; i < files.size(); i++){
				edit.remove(KEY_PIC_DIR + i);
				edit.putString(KEY_PIC_DIR + i, files.get(i));
			}
			return edit.commit();
		}
		
		
	}


	/**
	 * Security settings: one stored code and an on/off state kept as an int.
	 */
	public static class SecurityConfig {
		public static final String SECURITY_STATE = "security_state";
		public static final String SECURITY_CODE = "security_code";
		
		public final static int SECURITY_STATE_DISABLE = 0;
		public final static int SECURITY_STATE_ACTIVE = 1;
		
		public static final String DEFAULT_SECURITY_CODE = "1234";
		public static final int DEFAULT_MAX_ERROR_TRY = 5;
		
		/**
		 * @return
		 * 当前的安全码
		 * 
		 * 读取当前应用程序使用的安全码
		 */
		public static String getCurrentSecurityCode(){
			// Returns DEFAULT_SECURITY_CODE until a code has been saved.
			return getPreferences().getString(SECURITY_CODE, DEFAULT_SECURITY_CODE);
		}
		
		/**
		 * @return
		 * 是否启用了安全模式<br>
		 * <ul>
		 *  <li><b><code>SecurityConfig#SECURITY_STATE_DISABLE</code></b> <i>安全模式禁止状态</i></li>
		 *  <li><b><code>SecurityConfig#SECURITY_STATE_ACTIVE</code></b> <i>安全模式使能状态</i></li>
		 * </ul>
		 * 
		 * 安全模式是否开启
		 * 
		 * 该方法还能得到当前的安全模式状态值。<br>
		 * 在一定情况下可以通过获取此值重新启用安全模式
		 * 
		 * @see #setSecurityState(int)
		 */
		public static int getCurrentSecurityState(){
			//现在仅仅支持单个安全码，因此得到单个安全码状态
			return getPreferences().getInt(SECURITY_STATE, SECURITY_STATE_DISABLE);
		}
		
		/**
		 * @param code
		 * 新安全码
		 * 
		 * @return
		 * 是否保存成功<br>
		 * 当返回<code>true</code>时，保存成功
		 * 
		 * 设置新的安全码
		 * 
		 * @see #setSecurityState(int)
		 */
		public static boolean setSecurityCode(String code){
			// The code is stored as given, with no format check.
			return getPreferences().edit().putString(SECURITY_CODE, code).commit();
		}
		
		/**
		 * @param state
		 * 安全模式的状态<br>此值可取如下值<br>
		 * <ul>
		 *  <li><b><code>SecurityConfig#SECURITY_STATE_DISABLE</code></b> <i>安全模式禁止状态</i></li>
		 *  <li><b><code>SecurityConfig#SECURITY_STATE_ACTIVE</code></b> <i>安全模式使能状态</i></li>
		 * </ul>
		 * 
		 * @return
		 * 是否保存成功<br>
		 * 当返回<code>true</code>时，保存成功
		 * 
		 * 如果禁用安全模式,使用<code>SecurityConfig.SECURITY_STATE_DISABLE</code>
		 * 值即可
		 * 
		 * @see #getCurrentSecurityState()
		 */
		public static boolean setSecurityState(int state){
			// Any int is stored and getCurrentSecurityState hands it back unchanged; only 0 and 1
			// are named here.
			return getPreferences().edit().putInt(SECURITY_STATE, state).commit();
		}
	}
}
