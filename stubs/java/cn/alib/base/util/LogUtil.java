/*
 * Stand-in for the cn.alib.base library (an in-house base library that no registry serves): not the
 * vendor's code; written from the app's callers, with only the members they use.
 */
package cn.alib.base.util;

import android.util.Log;

/**
 * Debug log under one tag.
 */
public class LogUtil {

    public static final String TAG = "alib";

    private LogUtil() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message, Throwable e) {
        Log.e(TAG, String.valueOf(message), e);
    }
}
