/*
 * A static logging facade with the same level numbers and method shapes as android.util.Log. Every
 * logging method funnels into println, which prints to logcat and also hands a LogModel to the
 * LogCtrl singleton. LogCtrl writes that model to a file on its own thread. upload forwards a
 * callback to the same singleton.
 */
package cn.drasalio.android.log;

public final class Log {
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    public static void d(String tag, String msg) {
        println(DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        println(DEBUG, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        println(ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(ERROR, tag, msg, tr);
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    public static void i(String tag, String msg) {
        println(INFO, tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        println(INFO, tag, msg, tr);
    }

    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    public static void println(int priority, String tag, String msg) {
        println(priority, tag, msg, null);
    }

    /**
     * A null message prints as empty text in logcat, but the LogModel keeps the null, and the file
     * writer then omits the message field.
     */
    public static void println(int priority, String tag, String msg, Throwable tr) {
        String text = msg;
        if (text == null) {
            text = "";
        }
		// The stack trace is appended for logcat only; the LogModel carries the throwable
		// separately.
		if (tr != null) {
			text += ('\n' + android.util.Log.getStackTraceString(tr));
		}
        android.util.Log.println(priority, tag, text);
        
        final LogCtrl ctrl = LogCtrl.instance();
        // Every level is queued here; the level filter is applied later on the log thread, where
        // entries below WARN are dropped.
        ctrl.write(new LogModel(priority, tag, msg, tr));
    }

    public static void upload(IUploadCallback callback) {
        LogCtrl ctrl = LogCtrl.instance();
        ctrl.upload(callback);
    }

    public static void v(String tag, String msg) {
        println(VERBOSE, tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        println(VERBOSE, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        println(WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        println(WARN, tag, msg, tr);
    }

    public static void w(String tag, Throwable tr) {
        println(WARN, tag, null, tr);
    }

    /**
     * The private constructor prevents instances, since every method is static.
     */
    private Log() {
    }

    /**
     * Carries one log call from the caller's thread to the writer thread, with each field assigned
     * once in the constructor.
     */
    static class LogModel {
        public int mPriority;
        public String mTag;
        public String mMessage;
        public Throwable mTr;
        public LogModel(int priority, String tag, String msg, Throwable tr) {
            mPriority = priority;
            mTag = tag;
            mMessage = msg;
            mTr = tr;
        }
    }

    public interface IUploadCallback {
        void done(boolean success, String path);
    }
}
