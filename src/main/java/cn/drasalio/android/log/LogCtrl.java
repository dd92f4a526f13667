/*
 * Writes log entries of WARN level and above to a file under the app's external cache directory,
 * on a dedicated daemon thread at lowest priority. write posts each entry to that thread's
 * handler. There doWrite checks for a context, a ready SD card and the level, then calls
 * startWriter, which creates the file if it is missing or trims it to about its last half once it
 * passes 3 MB, before the entry is appended. The singleton keeps the context, file and writer
 * between calls. A context is set only by config, and until then nothing is created or written.
 */
package cn.drasalio.android.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import cn.drasalio.android.utils.SDCardUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogCtrl {
	public static final String DEVICEID_HEAD = "lsa-sc";
	private static LogCtrl sInstance;
	public static final String TAG = "LogCtrl";
	public static final String THREAD_NAME = "log_thread";
	private WeakReference<Context> mWeakReferenceContext;
	private final static SimpleDateFormat FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd_HHmmss", Locale.getDefault());

	/**
	 * 3 MB is the size above which startWriter trims the file down to about its last 1.5 MB.
	 */
	private static final long LOG_MAX_SIZE = 1024 * 1024 * 3;
	private File mLog;
	private Writer mWriter;
	/**
	 * Entries below this level are queued but never written to the file.
	 */
	private static final int LOG_WRITE_LEVEL = Log.WARN;

	private Handler mHandler;
	public static final int MSG_WRITE = 1000;
	public static final int MSG_REPORT = MSG_WRITE + 1;
	public static final int MSG_UPLOAD = MSG_REPORT + 1;

	private static String mAccount;

	/**
	 * Runs on the log thread. Exceptions are printed rather than thrown, so one failed write does
	 * not end the thread's message loop.
	 */
	private class ActionHandler extends Handler {

		ActionHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_WRITE:
					doWrite((Log.LogModel) msg.obj);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private LogCtrl() {
		// The thread is a daemon, so it does not keep the JVM from exiting, and it runs at the
		// lowest priority.
		HandlerThread ht = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_LOWEST);
		ht.setDaemon(true);
		ht.start();
		mHandler = new ActionHandler(ht.getLooper());
	}

	/**
	 * Creates the singleton if needed and keeps only a weak reference to the application context.
	 * The account becomes the first line of each entry. The writer is opened now, and any failure
	 * is printed and left for later writes to retry through startWriter.
	 */
	public static void config(Context ctx, String account) {
		if (sInstance == null) {
			sInstance = new LogCtrl();
		}
		sInstance.mWeakReferenceContext = new WeakReference<Context>(ctx.getApplicationContext());
		mAccount = account;
		try {
			sInstance.startWriter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If a plain file already holds the directory's name, it is deleted and a directory is made in
	 * its place. With no context, or when mkdir fails, the method returns and mLog keeps its old
	 * value.
	 */
	private void doCreateLog() throws IOException {
		Context ctx = null;
		if (mWeakReferenceContext != null) {
			ctx = mWeakReferenceContext.get();
		}
		if (ctx == null) {
			return;
		}
		//日志目录位于外部缓存目录下
		File log = new File(ctx.getExternalCacheDir(), "log");
		if (log.isFile() && log.exists()) {
			boolean suc = log.delete();
			if (!suc) {
				android.util.Log.e(TAG, "delete file " + log.getAbsolutePath() + " failed");
			}
		}
		if (!log.exists()) {
			boolean suc = log.mkdir();
			if (!suc) {
				android.util.Log.e(TAG, "make dir " + log.getAbsolutePath() + " failed");
				return;
			}
		}
		File file = new File(log, ".log");
		mLog = file;
		if (!file.exists()) {
			boolean suc = file.createNewFile();
			if (!suc) {
				android.util.Log.e(TAG, "create New File dir " + file.getAbsolutePath()
						+ " failed");
			}
		}
	}

	/**
	 * Keeps roughly the last half of the maximum size. For a 3.2 MB file, start = 3.2 MB − 1.5 MB
	 * = 1.7 MB, so what follows that point is copied into a .bak file, which then replaces the
	 * original. skip counts characters rather than bytes, so the cut point is approximate for
	 * multi-byte text.
	 */
	private void doHalfClean() throws IOException {
		File file = getLogFile();
		String bakPath = file.getAbsolutePath() + ".bak";
		File bak = new File(bakPath);
		long len = file.length();
		long start = len - (LOG_MAX_SIZE / 2);// half
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(file)));
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(bak, false)));
		if (start > 0) {
			reader.skip(start);
			reader.readLine();// drop the partial line after skipping
		}
		String line = null;
		while ((line = reader.readLine()) != null) {
			writer.write(line);
			writer.write("\r\n");
		}
		writer.close();
		reader.close();
		// If the delete fails, the original stays in place and the .bak copy is left beside it.
		boolean suc = file.delete();
		if (suc) {
			bak.renameTo(file);
		}
	}

	/**
	 * The entry is dropped without a message when the context has been collected, external storage
	 * is not ready or the level is below WARN.
	 */
	private void doWrite(Log.LogModel model) throws IOException {
		Context ctx = null;
		if (mWeakReferenceContext != null) {
			ctx = mWeakReferenceContext.get();
		}
		if (ctx == null) {
			return;
		}
		if (!SDCardUtil.isSDCardReady()) {
			return;
		}
		final int level = model.mPriority;
		if (level < LOG_WRITE_LEVEL) {
			return;
		}
		// This is checked for every entry, so a file that was deleted or grew past the limit is
		// dealt with before the write.
		startWriter();
		final String msg = generateLog(model);
		if (mWriter != null) {
			mWriter.write(msg);
			mWriter.append("\r\n");
			// The writer is flushed after each entry, so the file is current even if the process
			// dies.
			mWriter.flush();
		}

	}

	/**
	 * Each entry spans two lines: the account, then the timestamp, level letter, tag and message
	 * separated by tabs, followed by the stack trace when there is one. Example: a WARN with tag T
	 * and message m gives the account, a line break, then the time, W, T and m.
	 */
	private String generateLog(Log.LogModel model) {
		StringBuilder sb = new StringBuilder();
		sb.append(mAccount);
		sb.append("\r\n");
		Date now = new Date();
		sb.append(FORMATTER.format(now));
		sb.append("\t");
		sb.append(getLevelChar(model.mPriority));
		sb.append("\t");
		sb.append(model.mTag);
		sb.append("\t");
		if (model.mMessage != null) {
			sb.append(model.mMessage);
			sb.append("\t");
		}
		if (model.mTr != null) {
			sb.append("\r\n");
			sb.append(android.util.Log.getStackTraceString(model.mTr));
		}
		return sb.toString();
	}

	/**
	 * Levels not listed here, ASSERT among them, map to 'V'.
	 */
	private char getLevelChar(int level) {
		char c = 'V';
		switch (level) {
		case Log.ERROR:
			c = 'E';
			break;
		case Log.WARN:
			c = 'W';
			break;
		case Log.INFO:
			c = 'I';
			break;
		case Log.DEBUG:
			c = 'D';
			break;
		case Log.VERBOSE:
			c = 'V';
			break;
		}

		return c;
	}

	/**
	 * An instance created here has a handler but no context, so entries are dropped until config
	 * supplies one.
	 */
	public static LogCtrl instance() {
		if (sInstance == null) {
			sInstance = new LogCtrl();
		}
		return sInstance;
	}

	private void startWriter() throws IOException {
		// This local shadows the field. getLogFile has already tried to create the file when the
		// field was unset, and a writer left null by either branch is reopened below in append
		// mode.
		File mLog = getLogFile();
		if (mLog != null && mLog.exists()) {
			final long len = mLog.length();
			if (len > LOG_MAX_SIZE) {
				stopWriter();
				doHalfClean();
			}
		} else {
			stopWriter();
			doCreateLog();
		}
		if (mWriter == null) {
			// use append mode
			mWriter = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(mLog, true)));
		}
	}

	private void stopWriter() throws IOException {
		if (mWriter != null) {
			mWriter.close();
		}
		// The writer is set to null so that the next startWriter reopens it.
		mWriter = null;
	}

	@Override
	protected void finalize() throws Throwable {
		stopWriter();
		super.finalize();
	}

	/**
	 * The file is created on first use, but this can still return null when no context is
	 * available.
	 */
	public File getLogFile() throws IOException {
		if (mLog == null) {
			doCreateLog();
		}
		return mLog;
	}

    void write(Log.LogModel model) {
        // Posting to the log thread keeps file I/O off the caller's thread.
        Message.obtain(mHandler, MSG_WRITE, model).sendToTarget();
    }

    public void upload(Log.IUploadCallback callback) {
        Message.obtain(mHandler, MSG_UPLOAD, callback).sendToTarget();
    }
}
