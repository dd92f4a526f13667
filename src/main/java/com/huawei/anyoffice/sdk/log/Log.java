/*
 * Static logging front end that forwards messages, tagged with a numeric level from 1 (error) to 4
 * (debug), to a native file writer. Every write method ends in one synchronized helper, so writes
 * from all threads are serialized on the class lock. init passes its parameter and level straight
 * to nativeInit.
 */
package com.huawei.anyoffice.sdk.log;

public class Log
{

    public static final int LOG_TYPE_DEBUG = 4;
    public static final int LOG_TYPE_ERR = 1;
    public static final int LOG_TYPE_INFO = 3;
    public static final int LOG_TYPE_WARNING = 2;
    public static final int VOS_ERR = 1;
    public static final int VOS_OK = 0;

    public Log()
    {
    }

    /**
     * Returns VOS_ERR without calling native code for a null tag, a null message or an empty
     * message; otherwise the native result is returned unchanged.
     */
    private synchronized static int callNativeToWriteLog(int level, String tag, String msg)
    {
        if (tag == null || msg == null || msg.equals(""))
        {
            return VOS_ERR;
        } else
        {
            int result;
            try
            {
                result = writeLogToFile(level, tag, msg);
            }
            catch (UnsatisfiedLinkError unsatisfiedlinkerror)
            {
                // When the native method is not linked, the failure is reported through the
                // platform logger and VOS_ERR is returned instead of the error propagating to the
                // caller.
                android.util.Log.e("ERROR", "__@@log write log catch!");
                result = VOS_ERR;
            }
            return result;
        }
    }

    public static int d(String tag, String msg)
    {
        return callNativeToWriteLog(LOG_TYPE_DEBUG, tag, msg);
    }

    public static int d(String tag, String msg, Throwable throwable)
    {
        // String.valueOf turns a null msg into "null", so the Throwable overloads never fail the
        // null check; the stack trace follows after a newline.
        return callNativeToWriteLog(LOG_TYPE_DEBUG, tag, (new StringBuilder(String.valueOf(msg))).append("\n").append(android.util.Log.getStackTraceString(throwable)).toString());
    }

    public static int e(String tag, String msg)
    {
        return callNativeToWriteLog(LOG_TYPE_ERR, tag, msg);
    }

    public static int e(String tag, String msg, Throwable throwable)
    {
        return callNativeToWriteLog(LOG_TYPE_ERR, tag, (new StringBuilder(String.valueOf(msg))).append("\n").append(android.util.Log.getStackTraceString(throwable)).toString());
    }

    public static int i(String tag, String msg)
    {
        return callNativeToWriteLog(LOG_TYPE_INFO, tag, msg);
    }

    public static int i(String tag, String msg, Throwable throwable)
    {
        return callNativeToWriteLog(LOG_TYPE_INFO, tag, (new StringBuilder(String.valueOf(msg))).append("\n").append(android.util.Log.getStackTraceString(throwable)).toString());
    }

    private static native boolean nativeInit(String s, int i);

    public static boolean init(String param, int level)
    {
        return nativeInit(param, level);
    }

    public static int v(String tag, String msg)
    {
        // v has no level of its own and is written at LOG_TYPE_INFO.
        return callNativeToWriteLog(LOG_TYPE_INFO, tag, msg);
    }

    public static int w(String tag, String msg)
    {
        return callNativeToWriteLog(LOG_TYPE_WARNING, tag, msg);
    }

    public static int w(String tag, String msg, Throwable throwable)
    {
        return callNativeToWriteLog(LOG_TYPE_WARNING, tag, (new StringBuilder(String.valueOf(msg))).append("\n").append(android.util.Log.getStackTraceString(throwable)).toString());
    }

    public static int writeLog(int level, String tag, String msg)
    {
        // Passes any level through unchecked, unlike the fixed-level helpers above.
        return callNativeToWriteLog(level, tag, msg);
    }

    private static native int writeLogToFile(int i, String s, String s1);
}
