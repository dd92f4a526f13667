package com.huawei.anyoffice.sdk.log;

/**
 * Static logging front end that forwards to a native file writer. Every method returns 0 (VOS_OK)
 * or a nonzero error code.
 */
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
     * Synchronized, so native writes are serialized across threads. Returns 1 for a null tag, a
     * null message or an empty message without calling native code.
     */
    private synchronized static int callNativeToWriteLog(int i, String s, String s1)
    {
        if (s == null || s1 == null || s1.equals(""))
        {
            return 1;
        } else
        {
            int j;
            try
            {
                j = writeLogToFile(i, s, s1);
            }
            catch (UnsatisfiedLinkError unsatisfiedlinkerror)
            {
                android.util.Log.e("ERROR", "__@@log write log catch!");
                j = 1;
            }
            return j;
        }
    }

    public static int d(String s, String s1)
    {
        return callNativeToWriteLog(4, s, s1);
    }

    public static int d(String s, String s1, Throwable throwable)
    {
        // The message and stack trace are joined with a newline. A null message becomes the text
        // "null" through String.valueOf.
        return callNativeToWriteLog(4, s, (new StringBuilder(String.valueOf(s1))).append("\n").append(android.util.Log.getStackTraceString(throwable)).toString());
    }

    public static int e(String s, String s1)
    {
        return callNativeToWriteLog(1, s, s1);
    }

    public static int e(String s, String s1, Throwable throwable)
    {
        return callNativeToWriteLog(1, s, (new StringBuilder(String.valueOf(s1))).append("\n").append(android.util.Log.getStackTraceString(throwable)).toString());
    }

    public static int i(String s, String s1)
    {
        return callNativeToWriteLog(3, s, s1);
    }

    public static int i(String s, String s1, Throwable throwable)
    {
        return callNativeToWriteLog(3, s, (new StringBuilder(String.valueOf(s1))).append("\n").append(android.util.Log.getStackTraceString(throwable)).toString());
    }

    private static native boolean nativeInit(String s, int i);

    public static boolean init(String s, int i)
    {
        return nativeInit(s, i);
    }

    /**
     * Verbose output is written at the info level (3); there is no separate verbose level.
     */
    public static int v(String s, String s1)
    {
        return callNativeToWriteLog(3, s, s1);
    }

    public static int w(String s, String s1)
    {
        return callNativeToWriteLog(2, s, s1);
    }

    public static int w(String s, String s1, Throwable throwable)
    {
        return callNativeToWriteLog(2, s, (new StringBuilder(String.valueOf(s1))).append("\n").append(android.util.Log.getStackTraceString(throwable)).toString());
    }

    public static int writeLog(int i, String s, String s1)
    {
        return callNativeToWriteLog(i, s, s1);
    }

    private static native int writeLogToFile(int i, String s, String s1);
}
