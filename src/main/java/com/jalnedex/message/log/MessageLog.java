package com.jalnedex.message.log;

import android.util.Log;

/**
 * Debug log of the message module.
 */
public class MessageLog {

    private static final String TAG = "MessageLog";

    private MessageLog() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void print(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
