package com.jalnedex.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds a removable SD card besides the built-in storage.
 */
public class StorageUtil {

	private static Context appContext;

	public StorageUtil(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static boolean isSdCardAvailable() {
		return getSdcardPath() != null;
	}

	/** Root of the removable card, or null when there is none. */
	public static String getSdcardPath() {
		if (appContext == null) {
			return null;
		}
		File[] dirs = appContext.getExternalFilesDirs(null);
		if (dirs == null) {
			return null;
		}
		for (File dir : dirs) {
			if (dir != null && Environment.isExternalStorageRemovable(dir)
					&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
				String path = dir.getPath();
				int android = path.indexOf("/Android/");
				return android > 0 ? path.substring(0, android) : path;
			}
		}
		return null;
	}
}
