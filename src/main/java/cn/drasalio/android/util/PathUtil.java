/*
 * Builds absolute directory paths for app data. The root is external storage when it is mounted
 * and the app's cache directory otherwise, and each path is followed by the app's space_name
 * string. The instance methods differ only in the sub-folder they add (none, ".Temp" or ".Pic").
 * They create the directory if it is missing before returning its path. A single shared instance
 * is created lazily by getInstance. checkPackage and getGlideCachePath are static and need no
 * instance.
 */
package cn.drasalio.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import cn.drasalio.android.BasicApplication;

import com.jalnedex.R;

import java.io.File;

public class PathUtil {	
	private static final String THUMB_CACHE = ".thumb_cache";	
	private static PathUtil mUniqueInstance = null;
		
	/**
	 * Returns false for a null or empty package name. Otherwise it returns true when the package
	 * manager knows the package. The GET_UNINSTALLED_PACKAGES flag also counts packages that were
	 * uninstalled but still have data kept.
	 */
	public static boolean checkPackage (Context context, String pkg) {
	     if (pkg == null || "".equals(pkg)) {
             return false;
         }
         try {
             context.getPackageManager().getApplicationInfo(pkg,
                     PackageManager.GET_UNINSTALLED_PACKAGES);
             return true;
         } catch (PackageManager.NameNotFoundException e) {
             return false;
         }
	}
	
	private PathUtil(){
	}
	
	/**
	 * Prefers the external cache dir and falls back to internal cache when that is null. Unlike
	 * the instance methods, it does not create the directory.
	 */
	public static String getGlideCachePath(Context context){
		File glideCacheDir = context.getExternalCacheDir();
		if(glideCacheDir == null){
			glideCacheDir = context.getCacheDir();
		}
		
		return glideCacheDir.getAbsolutePath() + "/" + context.getString(R.string.space_name) + "/" + THUMB_CACHE;
	}
	
	/**
	 * Example: with storage mounted and dir "Download", this returns "<external
	 * storage>/<space_name>/Download" and creates that directory if needed.
	 */
	public String getRootPath(String dir){
		File root = null;
		String path = null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			root = Environment.getExternalStorageDirectory();
		}else{
			root = BasicApplication.getInstance().getCacheDir();
		}
		
		path = root.getAbsolutePath() + "/" + BasicApplication.getInstance().getString(R.string.space_name) + "/" + dir;
		File file = new File(path);
		if(!file.isDirectory()){
			file.mkdirs();
		}
		return path;
	}
	
	public String getTempRootPath(String dir){
		File root = null;
		String path = null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			root = Environment.getExternalStorageDirectory();
		}else{
			root = BasicApplication.getInstance().getCacheDir();
		}
		
		path = root.getAbsolutePath() + "/" + BasicApplication.getInstance().getString(R.string.space_name) + "/.Temp/" + dir;
		File file = new File(path);
		if(!file.isDirectory()){
			file.mkdirs();
		}
		return path;
	}
	
	public String getPicRootPath(String dir){
		File root = null;
		String path = null;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			root = Environment.getExternalStorageDirectory();
		}else{
			root = BasicApplication.getInstance().getCacheDir();
		}
		path = root.getAbsolutePath() + "/" + BasicApplication.getInstance().getString(R.string.space_name) + "/.Pic/" + dir;
		File file = new File(path);
		if(!file.isDirectory()){
			file.mkdirs();
		}
		return path;
	}
	
	public static PathUtil getInstance(){
		if(mUniqueInstance == null) mUniqueInstance = new PathUtil();
		
		return mUniqueInstance;
	}
}
