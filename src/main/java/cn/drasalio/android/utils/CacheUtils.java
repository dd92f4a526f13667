package cn.drasalio.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cache and data folders of the app, on the external storage where it is mounted.
 */
public class CacheUtils {

    /**
     * The external cache folder, or the internal one when there is no external storage.
     */
    public static File getCachePath(Context context) {
        File dir = null;
        if (SDCardUtil.isSDCardReady()) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /**
     * <ext>/Android/data/<pkg>/cache
     *
     * @param create make the folder when it is missing
     */
    public static File getExternalCacheDir(Context context, boolean create) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = getExternalStorageAppCacheDirectory(context.getPackageName());
        }
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * <ext>/Android/data/<pkg>/files
     *
     * @param create make the folder when it is missing
     */
    public static File getExternalDataDir(Context context, boolean create) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = new File(getExternalStorageAppDirectory(context.getPackageName()), "files");
        }
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getExternalStorageAppCacheDirectory(String packageName) {
        return new File(getExternalStorageAppDirectory(packageName), "cache");
    }

    private static File getExternalStorageAppDirectory(String packageName) {
        return new File(new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data"),
                packageName);
    }
}
