/*
 * Reads the installed package's version name or version code through the PackageManager, using the
 * context's own package name; on NameNotFoundException both log a warning under tag "b".
 */
package com.jalnedex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

public class AppVersionUtil {
	private static final String tag = "b";
	
	public static String getVersionName(Context ctx) {
		String pkgName = ctx.getPackageName();
		PackageManager pm = ctx.getPackageManager();
		// Stays null when the lookup fails, so callers must handle a null name.
		String version = null;
		try {
			PackageInfo pinfo = pm.getPackageInfo(pkgName,0);
			version = pinfo.versionName;
		}catch(NameNotFoundException e) {
			Log.w(tag, "Exception when retrieving package:" + pkgName);
		}
		return version;
	}
	
	public static String getVersionCode(Context ctx) {
		String pkgName = ctx.getPackageName();
		PackageManager pm = ctx.getPackageManager();
		// Falls back to an empty string rather than null; on success the int code becomes text,
		// for example 37 becomes "37".
		String code = "";
		try {
			PackageInfo pinfo = pm.getPackageInfo(pkgName,0);
			code = "" + pinfo.versionCode;
		}catch(NameNotFoundException e) {
			Log.w(tag, "Exception when retrieving package:" + pkgName);
		}
		return code;
	}
}
