/*
 * Keeps a cached photo grid list in the private SharedPreferences file "PhotoCache" as Gson JSON,
 * together with the time of the last save and a long value stored under each user name. One
 * editor, made in the constructor, serves every write, and each write method commits straight
 * away. isSameDate lets a caller test whether two millisecond timestamps, such as getTime() and
 * the current time, fall on the same calendar day.
 */
package cn.drasalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.drasalio.android.filebrowser.activity.GridItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnedex.common.AppConstants;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CacheUtils {
	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editor;
	public Context context;
	
	public CacheUtils(Context context) {
		this.context = context;
		sharedPreferences = this.context.getSharedPreferences("PhotoCache", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	
	public List<GridItem> getData() {
		String json = sharedPreferences.getString(AppConstants.PHOTO_CACHE_KEY, "");
		return new Gson().fromJson(json, new TypeToken<List<GridItem>>() {}.getType());
	}
	
	public long getTime() {
		// Returns 0 until setData has run at least once.
		return sharedPreferences.getLong("time", 0);
	}
	
	/**
	 * The user name itself is the preference key, and 0 means nothing has been stored for that
	 * user.
	 */
	public long getmCurrentDirFid(String userName) {
		return sharedPreferences.getLong(userName, 0);
	}
	
	public boolean isSameDate(long time1, long time2) {

			// Both calendars use the default time zone, so 23:59 and 00:01 on the next local day
			// give false even though they are two minutes apart.
			Date date1 = new Date(time1);
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(date1);
			
			Date date2 = new Date(time2);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(date2);
			boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
			boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
			boolean isSameDate = isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
			
			return isSameDate;
	}
	
	public void setData(List<GridItem> list) {
		String json = new Gson().toJson(list);
		editor.putString(AppConstants.PHOTO_CACHE_KEY, json);
		// The save time goes into the same commit as the list, so getTime reports when this list
		// was saved.
		editor.putLong("time", System.currentTimeMillis());
		editor.commit();
	}
	
	public void setmCurrentDirFid(String userName,long fid) {
		editor.putLong(userName, fid).commit();
	}
}
