package cn.drasalio.android.utils;

import android.os.Environment;

/**
 * The shared external storage.
 */
public class SDCardUtil {

    public static boolean isSDCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
