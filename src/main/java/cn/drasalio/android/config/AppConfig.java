/*
 * Keeps per-user settings in SharedPreferences: notification mode, backup choices, a security code
 * and state, sort orders, a file signature and a favourites list. Every nested class reads and
 * writes through getPreferences, which picks the preference file by the user set in init, so init
 * must run first for the right user's values to be used. init also runs Settings.init, which
 * rewrites the saved file sort each time. Writers that return a boolean use commit and report its
 * result; the void ones use apply.
 */
package cn.drasalio.android.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.drasalio.android.BasicApplication;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.util.FileUtil;
import cn.drasalio.android.utils.Preferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashSet;

public class AppConfig {
    /**
     * User id passed to Preferences.getById, so each user gets a separate preference file.
     */
    private static String mUser;

    public static SharedPreferences getPreferences(){
        return Preferences.getById(BasicApplication.getInstance().getApplicationContext(),mUser);
    }

    public static void init(String user) {

	Log.i("AppConfig","init="+user);
	mUser = user;
	Settings.init();
    }

    public static class MsgNotify {

	public static final String MSG_NOTIFY_TYPE = "msg_notify_type";
	public static final String MSG_LAST_NOTIFY_ID = "msg_last_notify_id";

	// 0-不通知
	public static final int NO_NOTIFY = 0;
	// 1-播放声音
	public static final int SOUND_NOTIFY = 1;
	// 2-手机震动
	public static final int SHAKE_NOTIFY = 2;
	// 4-LED灯闪烁
	public static final int LIGHT_NOTIFY = 4;

	public static int getCurrentMsgNotifyType() {
	    // Modes are bit flags added together: the default 2 + 4 = 6 means vibrate and LED, with no
	    // sound.
	    int defaultValue = SHAKE_NOTIFY + LIGHT_NOTIFY;
	    return getPreferences().getInt(MSG_NOTIFY_TYPE, defaultValue);
	}

	public static long getCurrentMsgNotifyLastId(){
	    return getPreferences().getLong(MSG_LAST_NOTIFY_ID,0);
	}

	public static void setMsgNotifyType(int type) {
	    getPreferences().edit().putInt(MSG_NOTIFY_TYPE, type).apply();
	}
	public static void setMsgNotifyLastId(long type) {
	    getPreferences().edit().putLong(MSG_LAST_NOTIFY_ID, type).apply();
	}
    }
    public static class BackupConfig{

		public static final String KEY_BACKUP_LAST_TIME ="key_backup_last_time";
		public static final String KEY_BOX_BACK_STATE = "key_box_back_state";
		public static final String KEY_PIC_BACK_STATE = "key_pic_back_state";
		public static final String KEY_DIR_VIDEO_STATE = "key_video_back_state";
		public static final String KEY_NET_AUTO_BACK_STATE = "key_net_autoback";
		public static final String KEY_PIC_DIR = "key_pic_dir";
		public static final String KEY_PIC_DIR_SIZE = "key_pic_dir_size";

		public static final int REQUEST_CODE_MULTI_PIC_DIR = 100;
		public static final int RESULT_CODE_MULTI_PIC_DIR = 10;//文件夹多选
		public static String getStringState(String key) {
			return getPreferences().getString(key, "");
		}
		public static boolean setStringState(String key, String result) {
			SharedPreferences.Editor edit = getPreferences().edit();
			edit.putString(key,result);
			return edit.commit();
		}
		public static boolean getBooleanState(String key) {
			return getPreferences().getBoolean(key, false);
		}
		/**
		 * True when the key is stored at all, whatever its value, so callers can tell unset from
		 * false.
		 */
		public static boolean getBooleanContains(String key) {
			if(getPreferences().contains(key)){
				return true;
			}else{
				return false;
			}
		}
		public static boolean setBooleanState(String key, boolean result) {
			SharedPreferences.Editor edit = getPreferences().edit();
			edit.putBoolean(key,result);
			return edit.commit();
		}
		//读取备份目录多选
		public static ArrayList<String> getPicBackDirList(ArrayList<String> currentPicDirList, HashSet<String> set){
			// Clears and refills the caller's list from entries key_pic_dir0 up to the saved size.
			// With size 3 and a null set, all three values are added; with a set, only values it
			// contains are kept.
			currentPicDirList.clear();
			int size = getPreferences().getInt(KEY_PIC_DIR_SIZE, 0);
			for(int i=0; i<size; i++){
				String value = getPreferences().getString(KEY_PIC_DIR + i, null);
				if(set!=null){
					if(set.contains(value)){
						currentPicDirList.add(value);
					}
				}else{
					currentPicDirList.add(value);
				}
			}
			return currentPicDirList;
		}
		//保存备份目录多选
		public static boolean setPicBackDirList(ArrayList<String> currentPicBackDirList){
			SharedPreferences.Editor edit = getPreferences().edit();
			// The size is written first and bounds later reads, so after saving 2 entries where 3
			// existed, key_pic_dir2 stays stored but getPicBackDirList reads only indices 0 and 1.
			edit.putInt(KEY_PIC_DIR_SIZE, currentPicBackDirList.size());
			for(int k=0; k<currentPicBackDirList.size(); k++){
				edit.remove(KEY_PIC_DIR+k);
				edit.putString(KEY_PIC_DIR+k, currentPicBackDirList.get(k));
			}
			return edit.commit();
		}

    }


    public static class SecurityConfig {


	public static final String SECURITY_STATE = "security_state";
	public static final String SECURITY_CODE = "security_code";
	public static final String DEFAULT_SECURITY_CODE = "1234";
	public static final int DEFAULT_MAX_ERROR_TRY = 5;

	public static final int SECURITY_STATE_DISABLE = 0;
	public static final int SECURITY_STATE_ACTIVE = 1;

	/**
	 * Returns DEFAULT_SECURITY_CODE while no code has been saved.
	 */
	public static String getCurrentSecurityCode() {
	    return getPreferences().getString(SECURITY_CODE,
		    DEFAULT_SECURITY_CODE);
	}

	public static int getCurrentSecurityState() {
	    // Security counts as disabled until a state is saved.
	    return getPreferences().getInt(SECURITY_STATE,
		    SECURITY_STATE_DISABLE);
	}

	public static boolean setSecurityCode(String code) {
	    return getPreferences().edit().putString(SECURITY_CODE, code)
		    .commit();
	}

	public static boolean setSecurityState(int state) {
	    return getPreferences().edit().putInt(SECURITY_STATE, state)
		    .commit();
	}
    }

    public static class Settings {
	//当前文件，笔记排序key保存
	private static String FILE_SORT_KEY = "file_sort";
	private static String NOTE_SORT_KEY = "note_sort";
	private static String SAVE_FILE_SORT_KEY = "save_file_sort";
	private static String KEY_FILE_SIGNATURE = "file_signature";



	public static void setFileSignature(String val) {
		getPreferences().edit().putString(KEY_FILE_SIGNATURE,val).apply();
	}
	public static String getFileSignature(String defaultSignatureValue) {
		return getPreferences().getString(KEY_FILE_SIGNATURE,defaultSignatureValue);
	}

	public static boolean isSaveSortEnable() {
	    return getPreferences().getBoolean(SAVE_FILE_SORT_KEY, true);
	}
	public static void setSaveSortEnable(boolean enable) {
	    getPreferences().edit().putBoolean(SAVE_FILE_SORT_KEY, enable)
		    .apply();
	}

	public static void init() {
	    // With saving enabled (the default is true) the stored sort resets to descending by mtime;
	    // otherwise an empty string is stored.
	    String sort = isSaveSortEnable() ? FileUtil
		    .getFileDescSortStringByKey("mtime") : "";
	    saveFileSort(sort);
	}

	public static String getFileSort() {
	    // Any path without a stored key yields ascending by mtime.
	    if (getPreferences() == null) {
                return FileUtil
                        .getFileAscSortStringByKey("mtime");
            }
            if (getPreferences().contains(FILE_SORT_KEY)) {
                return getPreferences().getString(FILE_SORT_KEY,FileUtil.getFileAscSortStringByKey("mtime"));
            } else {
                return FileUtil
                        .getFileAscSortStringByKey("mtime");
            }
	}

	public static void saveFileSort(String fileSort) {
	    getPreferences().edit().putString(FILE_SORT_KEY, fileSort).apply();
	}

	public static String getNoteSort() {
	    return getPreferences().getString(NOTE_SORT_KEY,
		    "mtime");
	}

	public static void saveNoteSort(String fileSort) {
	    getPreferences().edit().putString(NOTE_SORT_KEY, fileSort).apply();
	}

    }




    public static class Favorites {
	private static String FAVORITES_KEY = "favorites";

	public static boolean contains(long fid) {
	    String favorites = getFavorites();
	    // Favourites are stored as a JSON array of long ids; for "[12,34]", contains(34) parses
	    // the list and finds 34, while an empty string means no favourites.
	    return (TextUtils.isEmpty(favorites)) ? false : JSON.parseArray(
		    favorites, Long.class).contains(fid);

	}

	public static void setFavorites(String favorites) {
	    getPreferences().edit().putString(FAVORITES_KEY, favorites).apply();
	}

	public static String getFavorites() {
	    return getPreferences().getString(FAVORITES_KEY, "");
	}

    }
}
