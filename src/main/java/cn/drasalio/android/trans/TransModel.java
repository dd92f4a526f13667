/*
 * Describes one upload or download task as a row of the sc_trans table, keeping each column in one
 * of four typed sets that every AbsData constructor call here receives. Static factories build new
 * tasks: a download from a TransInfo, and uploads from a local path with either a remote path or a
 * parent fid. Each factory sets a task type, a starting status, a conflict hash and a
 * network-state value. Getters and setters lock on the instance so a transfer thread and callers
 * can share one model, and commitChange writes the values back through the URI from getContentUri.
 * BUILDER supplies the table schema to the database helper.
 */
package cn.drasalio.android.trans;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import cn.drasalio.android.AbsData;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.SQLUtility;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class TransModel extends AbsData {

	// file's fid
	public static final String FID = "fid";

	public static final String GID = "gid";

	// when upload parent file's fid
	public static final String PARENT = "parent";

	public static final String S_MTIME = "s_mtime";

	public static final String MTIME = "mtime";
	public static final String FILE_NAME = "file_name";

	public static final String LOCAL_PATH = "local_path";

	public static final String TEMP_PATH = "temp_path";

	public static final String REMOTE_PATH = "remote_path";
	public static final String ACCOUNT = "account";

	/**
	 * Set from isDirect by the download constructor; a direct download also gets NETWORK_ALL and
	 * is hidden, since IS_SHOW is set to the opposite of this flag.
	 */
	public static final String DIRECT_TASK = "direct_task";
	public static final String IS_RUNNING = "is_running";

	// file size in bytes
	public static final String SIZE = "size";
	public static final String CURSIZE = "cursize";

	public static final String SPEED = "speed";

	public static final String FINISHED_TIME = "finished_time";

	// one of the TASK_* values
	public static final String TASK_TYPE = "task_type";

	public static final String OVER_WRITE = "over_write";

	// error code
	public static final String FAIL_REASON = "fail_reason";

	/**
	 * Registered as an int column and created in the schema, but none of the constructors here
	 * sets it.
	 */
	public static final String IDENTIFY_ID = "identify_id";

	public static final String STATUS = "status";

	public static final String IS_SHOW = "is_show";

	public static final String IS_BACK = "is_back";

	/**
	 * Holds the int hashCode of a string built from the task type, a fid or parent id, and the
	 * path. Two tasks built from equal inputs therefore get equal values. The schema declares it
	 * NOT NULL.
	 */
	public static final String CONFLICT_PATH = "conflict_path";

	/**
	 * Holds a TransUtil.NetworkStatus value; becomeNetworkNoLimitTask switches it to NETWORK_ALL.
	 */
	public static final String NETWORK_STATE = "network_state";

	public static final int TASK_UPLOAD = 0;

	public static final int TASK_DOWNLOAD = 1;

	/**
	 * The upload constructor chooses this type instead of TASK_UPLOAD when the local path is not a
	 * regular file, and in that case it records no SIZE.
	 */
	public static final int TASK_UPLOAD_ANALYSE = 2;

	public static final int TASK_DOWNLOAD_ANALYSE = 3;

	/**
	 * Values written to FAIL_REASON; the upload constructor sets FAIL_TOO_LARGE when the file
	 * exceeds maxSize.
	 */
	public static final int FAIL_ERROR = 1600;

	public static final int FAIL_TOO_LARGE = 1601;

	public static final int FAIL_TOO_SMALL = 1602;

	public static final int FAIL_NET_TIME_OUT = 1604;

	public static final int FAIL_SPACE_OVER = 1605;

	public static final int FAIL_DATA_CORRUPTED = 1606;

	public static final int FAIL_NEED_REQUEST = 1607;

	public static final int FAIL_WRITE_NOT_PERMITED = 1608;

	public static final int FAIL_FILE_LOCKED = 1609;

	public static final int FAIL_FILE_ALREADY_EXSIT = 1610;

	public static final int FAIL_FILE_NOT_FOUND = 1611;

	/**
	 * Values of the STATUS column. New tasks start as WAITING, or as CAN_NOT_RESUME for an
	 * oversize upload, and isReadyToStart accepts only WAITING.
	 */
	public static final int STATUS_RUNNING = 1400;

	public static final int STATUS_PAUSED = 1401;

	public static final int STATUS_WAITING = 1402;

	public static final int STATUS_FAILED = 1403;

	public static final int STATUS_SUCCEED = 1404;

	public static final int STATUS_CAN_NOT_RESUME = 1405;

	public static final int STATUS_DELETED = 1406;

	/**
	 * Each schema column appears in exactly one of these four sets, so a new column must be added
	 * both to the schema in BUILDER and to one set in the static block.
	 */
	private static final Set<String> COLUMNS_INT = new HashSet<String>();

	private static final Set<String> COLUMNS_STR = new HashSet<String>();

	private static final Set<String> COLUMNS_LONG = new HashSet<String>();

	private static final Set<String> COLUMNS_BOOL = new HashSet<String>();

	/**
	 * Values for the isShow argument; auto uploads always pass SHOW.
	 */
	public static final boolean SHOW = true;

	public static final boolean HIDE = false;

	public static final String TABLE_NAME = "sc_trans";

	/**
	 * URI path segment after the provider URI; TransProvider also uses it for URI matching and for
	 * MIME types.
	 */
	protected static String CONTENT_NAME = "trans";

	/**
	 * Built on the first getContentUri call and reused afterwards.
	 */
	private static Uri sContentUri;

	static {
		COLUMNS_BOOL.add(DIRECT_TASK);
		COLUMNS_BOOL.add(IS_RUNNING);
		COLUMNS_BOOL.add(IS_SHOW);
		COLUMNS_BOOL.add(IS_BACK);

		// _id is read as an int even though the schema declares it INTEGER PRIMARY KEY
		// AUTOINCREMENT.
		COLUMNS_INT.add(BaseColumns._ID);

		COLUMNS_STR.add(ACCOUNT);

		COLUMNS_LONG.add(FID);
		COLUMNS_LONG.add(GID);
		COLUMNS_LONG.add(PARENT);
		COLUMNS_LONG.add(S_MTIME);
		COLUMNS_LONG.add(MTIME);

		COLUMNS_STR.add(FILE_NAME);
		COLUMNS_STR.add(LOCAL_PATH);
		COLUMNS_STR.add(TEMP_PATH);
		COLUMNS_STR.add(REMOTE_PATH);

		COLUMNS_BOOL.add(OVER_WRITE);

		COLUMNS_LONG.add(SIZE);
		COLUMNS_LONG.add(CURSIZE);
		COLUMNS_LONG.add(FINISHED_TIME);

		COLUMNS_INT.add(TASK_TYPE);
		COLUMNS_INT.add(STATUS);
		COLUMNS_INT.add(FAIL_REASON);
		COLUMNS_INT.add(SPEED);
		COLUMNS_INT.add(CONFLICT_PATH);
		COLUMNS_INT.add(IDENTIFY_ID);
		COLUMNS_INT.add(NETWORK_STATE);
	}

	/**
	 * Loads every column listed in the four sets from the cursor's current row.
	 */
	public TransModel(Cursor cursor) {
		super(cursor, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}

	/**
	 * Package-private handle to a TransThread; nothing in this class assigns it.
	 */
	TransThread mTransThread;

	// download
	private TransModel(boolean isDirect, TransInfo transInfo, String localPath, String account) {
		super(true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
		long gid = transInfo.mFileGid;
		long fid = transInfo.mFileId;
		long sMtime = transInfo.mFileSMtime;
		// REMOTE_PATH is the parent path and name joined with no separator in between, e.g.
		// "/docs/" + "a.txt" gives "/docs/a.txt". It stays unset when the parent path is null or
		// empty.
		if (!TextUtils.isEmpty(transInfo.mFileParentPath)) {
			setString(REMOTE_PATH, transInfo.mFileParentPath + transInfo.mFileName);
		}
		setLong(MTIME, transInfo.mFileMtime);
		setInt(TASK_TYPE, TASK_DOWNLOAD);
		setLong(GID, gid);
		setLong(FID, fid);
		setLong(S_MTIME, sMtime);
		setLong(PARENT, transInfo.mFileParent);
		setString(FILE_NAME, transInfo.mFileName);
		setInt(STATUS, STATUS_WAITING);
		// The stored LOCAL_PATH is the value as passed. The separator is appended only afterwards,
		// for TEMP_PATH and CONFLICT_PATH.
		setString(LOCAL_PATH, localPath);
		if (!localPath.endsWith(File.separator)) {
			localPath += File.separator;
		}
		// The temp file sits in the target folder and is named after whatever TransInfo.hashCode
		// returns. For example, "/sdcard/dl" becomes "/sdcard/dl/" + hash + ".temp".
		setString(TEMP_PATH, localPath + transInfo.hashCode() + ".temp");
		setString(ACCOUNT, account);
		setBoolean(DIRECT_TASK, isDirect);
		// For example, fid 42 into "/sdcard/dl/" hashes the string "download|42|/sdcard/dl/", so
		// the same file sent to the same folder always yields the same value.
		setInt(CONFLICT_PATH, ("download|" + fid + "|" + localPath).hashCode());
		// Direct downloads may use any network; other downloads get NETWORK_GPRS.
		setInt(NETWORK_STATE, isDirect ? TransUtil.NetworkStatus.NETWORK_ALL.value()
				: TransUtil.NetworkStatus.NETWORK_GPRS.value());
		setBoolean(IS_SHOW, !isDirect);
	}

	// upload
	private TransModel(String account, long fid, long gid, long pid, String remotePath, String localPath,
			String fileName, long maxSize, boolean overWrite, boolean isShow, boolean isBack) {
		super(true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
		// A regular file becomes TASK_UPLOAD with its byte length as SIZE. Anything else, such as
		// a directory or a missing path, becomes TASK_UPLOAD_ANALYSE in WAITING.
		File localFile = new File(localPath);
		if (localFile.isFile()) {
			setInt(TransModel.TASK_TYPE, TransModel.TASK_UPLOAD);
			setLong(TransModel.SIZE, localFile.length());
			// For example, a 10,000,000-byte file with maxSize 5,000,000 starts as CAN_NOT_RESUME
			// with FAIL_TOO_LARGE, so isReadyToStart never accepts it. A file exactly at maxSize
			// is still WAITING.
			if (localFile.length() > maxSize) {
				setInt(TransModel.STATUS, TransModel.STATUS_CAN_NOT_RESUME);
				setInt(TransModel.FAIL_REASON, TransModel.FAIL_TOO_LARGE);
			} else {
				setInt(TransModel.STATUS, TransModel.STATUS_WAITING);
			}
		} else {
			setInt(TransModel.TASK_TYPE, TransModel.TASK_UPLOAD_ANALYSE);
			setInt(TransModel.STATUS, TransModel.STATUS_WAITING);
		}
		// The factories pass -1 to mean "not given": FID is stored only when positive, and PARENT
		// only when it is zero or more.
		if (fid > 0) {
			setLong(FID, fid);
		}

		if (pid >= 0) {
			setLong(TransModel.PARENT, pid);
		}
		if (!TextUtils.isEmpty(remotePath)) {
			Log.i("TransModel", remotePath + fileName);
			setString(TransModel.REMOTE_PATH, remotePath + fileName);
		}
		setString(TransModel.ACCOUNT, account);
		setLong(GID, gid);
		setString(FILE_NAME, fileName);
		setString(TransModel.LOCAL_PATH, localFile.getAbsolutePath());
		setBoolean(TransModel.OVER_WRITE, overWrite);
		setBoolean(TransModel.IS_SHOW, isShow);
		setBoolean(IS_BACK, isBack);
		// Uses the raw localPath argument rather than the absolute path stored in LOCAL_PATH, and
		// pid may be -1. For example, "upload|-1|a.jpg|/sdcard/a.jpg".
		setInt(TransModel.CONFLICT_PATH, ("upload|" + pid + "|" + localFile.getName() + "|" + localPath).hashCode());
		// The mapping runs opposite to downloads: visible uploads get NETWORK_GPRS, while hidden
		// ones may use any network.
		setInt(TransModel.NETWORK_STATE, isShow ? TransUtil.NetworkStatus.NETWORK_GPRS.value()
				: TransUtil.NetworkStatus.NETWORK_ALL.value());
	}

	public static TransModel generateDownloadTransItem(boolean isDirect, TransInfo transInfo, String localPath,
			String account) {
		return new TransModel(isDirect, transInfo, localPath, account);
	}

	// autoupload
	public static TransModel generateAutoUploadTransItem(String account, long fid, long gid, long pid, String localPath,
			String fileName, long maxSize, boolean overWrite) {
		// Passes fid and pid through, has no remote path, is always shown and has IS_BACK false.
		return new TransModel(account, fid, gid, pid, null, localPath, fileName, maxSize, overWrite, SHOW, false);
	}

	// upload
	public static TransModel generateUploadByPathTransItem(String account, long gid, String remotePath,
			String localPath, String fileName, long maxSize, boolean overWrite, boolean isShow, boolean isBack) {
		// With fid and pid both -1, neither FID nor PARENT is stored; the target is only
		// remotePath + fileName.
		return new TransModel(account, -1, gid, -1, remotePath, localPath, fileName, maxSize, overWrite, isShow, isBack);
	}

	// upload
	public static TransModel generateUploadByParentFidTransItem(String account, long gid, long parentFid,
			String localPath, String fileName, long maxSize, boolean overWrite, boolean isShow, boolean isBack) {
		// Identifies the target folder by parentFid and stores no REMOTE_PATH.
		return new TransModel(account, -1, gid, parentFid, null, localPath, fileName, maxSize, overWrite, isShow, isBack);
	}

	public static Uri getContentUri() {
		if (null == sContentUri) {
			sContentUri = Uri.withAppendedPath(DrasalioProvider.getContentUri(), CONTENT_NAME);
		}
		return sContentUri;
	}

	/**
	 * Persists the change immediately, so this task is no longer limited to NETWORK_GPRS.
	 */
	public void becomeNetworkNoLimitTask(ContentResolver resolver) {
		setInt(NETWORK_STATE, TransUtil.NetworkStatus.NETWORK_ALL.value());
		commitChange(resolver);
	}

	/**
	 * The synchronized overrides lock on this model, so a commit cannot interleave with a setter
	 * or getter called on another thread.
	 */
	@Override
	public synchronized void commitChange(ContentResolver resolver) {
		super.commitChange(resolver);
	}

	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}

	@Override
	public synchronized int getInt(String column) {
		return super.getInt(column);
	}

	@Override
	public long getLong(String column) {
		return super.getLong(column);
	}

	@Override
	public synchronized String getString(String column) {
		return super.getString(column);
	}

	/**
	 * Returns true only for STATUS_WAITING; every other status, including PAUSED and FAILED, gives
	 * false.
	 */
	public boolean isReadyToStart() {
		boolean isReady = false;
		switch (this.getInt(TransModel.STATUS)) {
		case TransModel.STATUS_WAITING:
			isReady = true;
			break;
		}
		return isReady;
	}

	@Override
	public synchronized void setBoolean(String column, Boolean value) {
		super.setBoolean(column, value);
	}

	@Override
	protected synchronized void setInt(String column, int value) {
		super.setInt(column, value);
	}

	@Override
	protected synchronized void setLong(String column, long value) {
		super.setLong(column, value);
	}

	@Override
	protected synchronized void setString(String column, String value) {
		super.setString(column, value);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DIRECT_TASK:").append(getBoolean(DIRECT_TASK)).append("\n");
		sb.append("IS_RUNNING:").append(getBoolean(IS_RUNNING)).append("\n");
		sb.append("IS_SHOW:").append(getBoolean(IS_SHOW)).append("\n");
		sb.append("IS_BACK:").append(getBoolean(IS_BACK)).append("\n");
		sb.append("_ID:").append(getInt(BaseColumns._ID)).append("\n");
		sb.append("ACCOUNT:").append(getString(ACCOUNT)).append("\n");
		sb.append("FID:").append(getLong(FID)).append("\n");
		sb.append("GID:").append(getLong(GID)).append("\n");
		sb.append("PARENT:").append(getLong(PARENT)).append("\n");
		sb.append("S_MTIME:").append(getLong(S_MTIME)).append("\n");
		sb.append("MTIME:").append(getLong(MTIME)).append("\n");
		sb.append("FILE_NAME:").append(getString(FILE_NAME)).append("\n");
		sb.append("LOCAL_PATH:").append(getString(LOCAL_PATH)).append("\n");
		sb.append("TEMP_PATH:").append(getString(TEMP_PATH)).append("\n");
		sb.append("REMOTE_PATH:").append(getString(REMOTE_PATH)).append("\n");
		sb.append("OVER_WRITE:").append(getBoolean(OVER_WRITE)).append("\n");
		sb.append("SIZE:").append(getLong(SIZE)).append("\n");
		sb.append("CURSIZE:").append(getLong(CURSIZE)).append("\n");
		sb.append("FINISHED_TIME:").append(getLong(FINISHED_TIME)).append("\n");
		sb.append("TASK_TYPE:").append(getInt(TASK_TYPE)).append("\n");
		sb.append("STATUS:").append(getInt(STATUS)).append("\n");
		sb.append("FAIL_REASON:").append(getInt(FAIL_REASON)).append("\n");
		sb.append("SPEED:").append(getInt(SPEED)).append("\n");
		sb.append("CONFLICT_PATH:").append(getInt(CONFLICT_PATH)).append("\n");
		sb.append("NETWORK_STATE:").append(getInt(NETWORK_STATE)).append("\n");
		return sb.toString();
	}

	/**
	 * TransProvider passes this builder, together with NoteModel.BUILDER, to the DatabaseHelper
	 * for sctrans.db.
	 */
	static final DatabaseHelper.DBBuilder BUILDER = new DatabaseHelper.AbsDBBuilder(TABLE_NAME) {

		@Override
		public void createTable(Context context, SQLiteDatabase db) {
			// LOCAL_PATH, FILE_NAME, ACCOUNT, CONFLICT_PATH and STATUS are NOT NULL, so an insert
			// missing any of them fails. TASK_TYPE defaults to 0 (upload), IS_SHOW and IS_BACK
			// default to 1, and IS_RUNNING defaults to 0.
			SQLUtility.createTable(db, TABLE_NAME, BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + LOCAL_PATH
					+ " TEXT NOT NULL, " + FILE_NAME + " TEXT NOT NULL, " + FID + " LONG, " + GID + " LONG, " + PARENT
					+ " LONG, " + S_MTIME + " LONG, " + MTIME + " LONG, " + TASK_TYPE
					+ " INTEGER NOT NULL DEFAULT 0 , " + FAIL_REASON + " INTEGER, " + IDENTIFY_ID + " INTEGER, "
					+ NETWORK_STATE + " INTEGER, " + SIZE + " LONG, " + CURSIZE + " LONG, " + FINISHED_TIME + " LONG, "
					+ SPEED + " INTEGER, " + TEMP_PATH + " TEXT, " + REMOTE_PATH + " TEXT, " + ACCOUNT
					+ " TEXT NOT NULL, " + DIRECT_TASK + " BOOLEAN, " + OVER_WRITE + " BOOLEAN, " + IS_SHOW
					+ " BOOLEAN DEFAULT 1, " + IS_BACK + " BOOLEAN DEFAULT 1, " + IS_RUNNING
					+ " BOOLEAN DEFAULT 0 , " + CONFLICT_PATH + "  INTEGER NOT NULL , " + STATUS + " INTEGER NOT NULL");
		}

		@Override
		public boolean updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
			boolean ret = false;
			if (newVersion > oldVersion) {
				ret = true;
			}
			return ret;
		}

	};
}
