/*
 * Serves the sc_file table of a SQLite database as one sub-provider under a parent content
 * provider. It maps URI matcher codes to local table codes and dispatches query, insert, update,
 * delete, bulk insert, batch and named call() operations. Inserts, updates and deletes are
 * accepted only from the provider's own process. Bulk writes commit in chunks of BULK_SIZE and,
 * between chunks, poll a busy/idle flag that callers toggle through call(); a handler on a
 * database thread clears the busy state after a timeout. Changes are announced with notify URIs
 * built by FileModel, and parent queries may start a refresh in the service.
 */
package cn.drasalio.android.filesync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.drasalio.android.AbsSubProvider;
import cn.drasalio.android.FileReq;
import cn.drasalio.android.FileReq.ActionRule;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.task.DBThread;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.SQLUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FileProvider extends AbsSubProvider<DrasalioProvider> {
	/**
	 * Keys read from the extras Bundle passed to call(); EXTRA_CALL_FILES holds a long array of
	 * fids for the multi-delete.
	 */
	public final static String EXTRA_CALL_FILES = "files";
	public final static String EXTRA_CALL_ACCOUNT = "account";
	public final static String EXTRA_CALL_GID = "gid";
	public final static String EXTRA_CALL_FID = "fid";
	public final static String EXTRA_CALL_NAME = "name";
	public final static String EXTRA_CALL_PARENT = "parent";
	public final static String EXTRA_CALL_MTIME = "mtime";
	public final static String EXTRA_CALL_CTIME = "ctime";
	public final static String EXTRA_CALL_DES_NAME= "des_name";
	public final static String EXTRA_CALL_DES_DIR= "des_dir";

	private final static String DATABASE = "scfile.db";

	private final static String LOG_TAG = FileProvider.class.getSimpleName();
	private final static boolean LOGV = false;
	private final static boolean LOGD = false;

	public final static String CALL_REBUILD_DB = "rebuild";
	public final static String CALL_REFRESH_FID = "refresh_fid";
	public final static String CALL_STATUS_BUSY = "status_busy";
	public final static String CALL_STATUS_IDEL = "status_idle";

	public final static String CALL_COPY = "copy";
	public final static String CALL_MOVE = "move";
	public final static String CALL_RENAME = "rename";
	public final static String CALL_DELETE = "delete";
	public final static String CALL_DELETES = "deletes";
	public final static String CALL_MKDIRS = "mkdir";

	public final static int DB_VERSION = 18;

	private final static int CALL_ID_REBUILD_DB = 1;
	private final static int CALL_ID_REFRESH_FID = 2;
	private final static int CALL_ID_STATUS_BUSY = 3;
	private final static int CALL_ID_STATUS_IDEL = 4;

	private final static int CALL_ID_COPY = 6;
	private final static int CALL_ID_MOVE = 7;
	private final static int CALL_ID_RENAME = 8;
	private final static int CALL_ID_DELETE = 9;
	private final static int CALL_ID_DELETES = 11;
	private final static int CALL_ID_MKDIRS = 10;

	private final static HashMap<String, Integer> CALL_MAP;

	static{
		CALL_MAP = new HashMap<String, Integer>();
		CALL_MAP.put(CALL_REBUILD_DB, CALL_ID_REBUILD_DB);
		CALL_MAP.put(CALL_REFRESH_FID, CALL_ID_REFRESH_FID);
		CALL_MAP.put(CALL_STATUS_BUSY, CALL_ID_STATUS_BUSY);
		CALL_MAP.put(CALL_STATUS_IDEL, CALL_ID_STATUS_IDEL);
		CALL_MAP.put(CALL_COPY, CALL_ID_COPY);
		CALL_MAP.put(CALL_MOVE, CALL_ID_MOVE);
		CALL_MAP.put(CALL_DELETE, CALL_ID_DELETE);
		CALL_MAP.put(CALL_RENAME, CALL_ID_RENAME);
		CALL_MAP.put(CALL_MKDIRS, CALL_ID_MKDIRS);
		CALL_MAP.put(CALL_DELETES, CALL_ID_DELETES);
	}

	/**
	 * Snapshot of CALL_MAP's keys returned by getCallMathed(); its order follows HashMap
	 * iteration, not declaration order.
	 */
	private final static String[] CALL_ARRAY = (new ArrayList<String>(CALL_MAP.keySet())).toArray(new String[CALL_MAP.size()]);

	private final static int FILE = 1;
	private final static int FILE_ID = 2;
	private final static int FILE_PARENT = 3;
	private final static int V_FILE = 12;
	private final static int V_FOLDER = 11;
	private final static int V_FILE_ALL = 10;

	/**
	 * A busy state set through call() reverts to idle by itself after IDLE_TIMEOUT milliseconds
	 * unless it is renewed.
	 */
	private final static int MSG_IDLE_TIMEOUT = 1;
	private final static long IDLE_TIMEOUT = 5000;

	private final static int BULK_SIZE = 200;

	private final String mBaseDirType;
	private final String mBaseItemType;

	private DatabaseHelper mOpenHelper;
	/**
	 * Own process id, compared with the Binder calling pid to tell local callers from remote ones.
	 */
	private final int mPid;

	private Handler mHandler;

	/**
	 * Starts idle, so waitForIdle never blocks until a busy call arrives; read and written only
	 * under mLocker.
	 */
	private boolean mInIdle = true;
	private final Object mLocker = new Object();

	/**
	 * Keyed by matcher ids from registerMatch, valued by the local codes above; an unregistered id
	 * yields 0, which every switch sends to its default branch.
	 */
	private final SparseIntArray mMatchMap = new SparseIntArray();
	/**
	 * All three real codes share sc_file; the V_ codes have no table.
	 */
	private final SparseArray<String> mTableMap = new SparseArray<String>();
	/**
	 * Serialises call() so only one named operation runs at a time.
	 */
	private final ReentrantLock mCallLock = new ReentrantLock();
	/**
	 * Raw matcher id of the parent pattern, set in registerMatch; the delete helpers pass it so
	 * delete() resolves it to FILE_PARENT.
	 */
	private int MATCH_ID_FID = 0;

	public FileProvider(DrasalioProvider parent, String authority){
		super(parent, authority);

		mPid = android.os.Process.myPid();
		mBaseDirType = "vnd.android.cursor.dir/" + authority + ".";
		mBaseItemType = "vnd.android.cursor.item/" + authority + ".";

		mTableMap.put(FILE, "sc_file");
		mTableMap.put(FILE_ID, "sc_file");
		mTableMap.put(FILE_PARENT, "sc_file");
	}

	/**
	 * Inserts or replaces every row and returns how many replace calls gave a positive row id,
	 * adding each such row's "parent" to deleteParent; every row must carry a "parent" long. On
	 * any SQLException the count is reset to 0, while chunks already committed stay in the table.
	 */
	private int bulkInsertFile(SQLiteDatabase db, ContentValues[] _valuesArray, HashSet<Long> deleteParent) {
		int count = 0;
		waitForIdle();

		db.beginTransaction();
		try{
			DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(db, "sc_file");

			int i = 0;
			for(final ContentValues values : _valuesArray){

				i ++;
				// Since i is incremented first, the split falls before the 200th row: rows 1 to
				// 199 commit together, the writer waits for idle, then rows 200 to 399 share the
				// next transaction.
				if(i % BULK_SIZE == 0){
					db.setTransactionSuccessful();
					db.endTransaction();
					waitForIdle();
					db.beginTransaction();
				}

				if(inserter.replace(values) > 0){
					deleteParent.add(values.getAsLong("parent").longValue());
					count ++;
				};
			}
			db.setTransactionSuccessful();
		}catch(SQLException e){
			Log.e(LOG_TAG, "Insert DB failed.", e);
			count = 0;
		}finally{
			db.endTransaction();
		}

		return count;
	}

	/**
	 * A missing refresh rule counts as AUTO; any rule but NOT_DO sends ACTION_REFRESH with the
	 * request URI to the service, as a foreground start from Android O on, where background starts
	 * are restricted.
	 */
	private void checkNeedRefresh(FileReq req){

		ActionRule rule = req.refresh==null?ActionRule.AUTO:req.refresh;

		if(!ActionRule.NOT_DO.equals(rule)){

			Context ctx = mContext;

			Intent refresh = new Intent(ctx, DrasalioService.class);
			refresh.setAction(FileServiceImpl.ACTION_REFRESH);
			refresh.setData(req.uri);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				ctx.startForegroundService(refresh);
			} else {
				ctx.startService(refresh);
			}
		}
	}

	/**
	 * Builds row values from the FileInfo through FileModel and writes them over the row with the
	 * matching fid, through update() so the local-process check and notification apply.
	 */
	private Bundle copy(FileInfo dess) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		FileModel f = new FileModel(mResolver, dess);
		ContentValues cv = f.getUncommitedValues(false);
		final String selection = SQLUtility.getSelection("fid");
		final String[] selectionArgs = new String[]{dess.fid + ""};

		update(db, FILE, FileModel.getContentUri(), cv, selection, selectionArgs);

		return null;
	}

	/**
	 * Writes one row through the bulk-insert path, so it waits for idle and notifies like any bulk
	 * write.
	 */
	private Bundle createDir(FileInfo dir){
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>(1);
		FileModel f = new FileModel(mResolver, dir);
		valuesList.add(f.getUncommitedValues(false));

		ContentValues[] cvs = valuesList.toArray(new ContentValues[valuesList.size()]);

		bulkInsert(db, FILE, FileModel.getContentUri(), cvs);

		return null;
	}

	/**
	 * Deletes through delete() with the parent match id and a URI from FileReq.generateUri, so
	 * FileReq computes the selection and notify URI. Because delete() returns 0 for other
	 * processes, rows are only removed when call() runs in the provider's own process.
	 */
	private Bundle delete(long gid, long fid) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		delete(db, MATCH_ID_FID, FileReq.generateUri(gid, fid, fid, 0, 127, 1, ActionRule.NOT_DO), null, null);

		return null;
	}

	/**
	 * Runs one delete() per fid, each with its own notification; an empty array does nothing.
	 */
	private Bundle deletes(long gid, long[] fids) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		for(long fid : fids){
			delete(db, MATCH_ID_FID, FileReq.generateUri(gid, fid, fid, 0, 127, 1, ActionRule.NOT_DO), null, null);
		}

		return null;
	}

	private static IntentFilter FILE_CHNAGE_BROADCAST_FILTER;
	/**
	 * Built lazily once and then reused; it matches ACTION_SYNC intents whose type is the item or
	 * dir MIME type of file or group under the parent authority.
	 */
	public static IntentFilter getSyncBroadcastFilter(){
		if(FILE_CHNAGE_BROADCAST_FILTER==null){
			FILE_CHNAGE_BROADCAST_FILTER = new IntentFilter(DrasalioService.ACTION_SYNC);

			try {
				FILE_CHNAGE_BROADCAST_FILTER.addDataType("vnd.android.cursor.item/" + DrasalioProvider.getAuthority() + ".file");
				FILE_CHNAGE_BROADCAST_FILTER.addDataType("vnd.android.cursor.dir/" + DrasalioProvider.getAuthority() + ".file");

				FILE_CHNAGE_BROADCAST_FILTER.addDataType("vnd.android.cursor.item/" + DrasalioProvider.getAuthority() + ".group");
				FILE_CHNAGE_BROADCAST_FILTER.addDataType("vnd.android.cursor.dir/" + DrasalioProvider.getAuthority() + ".group");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				Log.e(LOG_TAG, "Unscheduled Exception", e);
			}
		}
		return FILE_CHNAGE_BROADCAST_FILTER;
	}

	/**
	 * Outside a Binder transaction getCallingPid returns the own pid, so in-process calls also
	 * count as self.
	 */
	private boolean isCallingFromSelf(){
		int pid = Binder.getCallingPid();

		return pid == mPid;
	}

	/**
	 * Drops and recreates sc_file in one transaction via the helper's onCreate, so a failure rolls
	 * back the drop. Afterwards it notifies the root file URI and starts the service with
	 * ACTION_MAIN and data_cleared=true even when the rebuild failed, since the exception is only
	 * logged.
	 */
	private Bundle rebuildDB() {

		SQLiteOpenHelper helper = mOpenHelper;
		SQLiteDatabase db = helper.getWritableDatabase();

		db.beginTransaction();
		try{
			db.execSQL("DROP TABLE IF EXISTS sc_file");

			helper.onCreate(db);

			db.setTransactionSuccessful();
		}catch(SQLException e){
			Log.e(LOG_TAG, "Rebuild DB failed.", e);
		}finally{
			db.endTransaction();
		}

		SQLiteDatabase.releaseMemory();

		mResolver.notifyChange(FileModel.generateNotifyUri(null, null), null, false);

		Intent main = new Intent(DrasalioService.ACTION_MAIN);
		main.setPackage(mContext.getPackageName());
		main.putExtra("data_cleared", true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mContext.startForegroundService(main);
		} else {
			mContext.startService(main);
		}

		return null;
	}

	/**
	 * arg must be a URI string that the parent matcher resolves to FILE_PARENT; anything else is
	 * logged and ignored. A valid URI only triggers the refresh intent, with no database work.
	 */
	private Bundle refreshFid(String arg) {
		Uri uri = null;
		if(!TextUtils.isEmpty(arg)) uri = Uri.parse(arg);

		if(uri==null || mMatchMap.get(this.mParent.mURIMatcher.match(uri)) != FILE_PARENT){
			Log.w(LOG_TAG, "Bad argument to call refreshFid(). arg=" + arg);

			return null;
		}

		FileReq req = new FileReq(uri);

		checkNeedRefresh(req);

		return null;
	}

	/**
	 * Sets name and c_mtime on rows with the given fid. The values carry no "parent" and the FILE
	 * code does not look one up, so update() notifies the root file URI.
	 */
	private Bundle rename(String fid, String name, long mtime) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("c_mtime", mtime);
		final String selection = SQLUtility.getSelection("fid");
		final String[] selectionArgs = new String[]{fid};

		update(db, FILE, FileModel.getContentUri(), cv, selection, selectionArgs);

		return null;
	}

	/**
	 * Going busy cancels any pending timeout and schedules a fresh one, so repeated busy calls
	 * extend the busy period; going idle cancels the timeout.
	 */
	private void stateIdle(boolean idle) {
		synchronized (mLocker) {
			if(idle){
				mHandler.removeMessages(MSG_IDLE_TIMEOUT);
			}else{
				mHandler.removeMessages(MSG_IDLE_TIMEOUT);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_IDLE_TIMEOUT), IDLE_TIMEOUT);
			}

			mInIdle = idle;
		}
	}

	/**
	 * Remote callers return at once; a local caller polls mInIdle every 100 ms and may block for
	 * up to IDLE_TIMEOUT after the last busy call. An interrupted sleep is logged and polling
	 * resumes.
	 */
	private void waitForIdle(){
		boolean full = isCallingFromSelf();

		// local callers wait while the provider is marked busy
		while(full){
			synchronized (mLocker) {
				if(mInIdle) full = false;
			}

			if(full){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.w(LOG_TAG, "Sleep Thread failed.", e);
				}
			}
		}
	}

	@Override
	public ContentProviderResult[] applyBatch(SQLiteDatabase db, final int match,
			ArrayList<ContentProviderOperation> operations)
					throws OperationApplicationException {
		// Applies operations against the parent provider, passing earlier results for back
		// references. A transaction is opened only for two or more operations.
		final int ALL = operations.size();
		ContentProviderResult[] results = new ContentProviderResult[ALL];
		long s = System.currentTimeMillis();
		int i = -1;

		if(ALL>1) db.beginTransaction();
		try {

			for(;i<ALL-1;){
				i++;
				try{
					// (i + 1) % 200 is 0 for i = 199, so operations 0 to 198 commit before
					// operation 199 starts a new transaction after waiting for idle.
					if((i + 1) % BULK_SIZE == 0){
						db.setTransactionSuccessful();
						db.endTransaction();
						waitForIdle();
						db.beginTransaction();
					}

					results[i] = operations.get(i).apply(this.mParent, results, i);
				}catch(SQLException e){
					Log.e(LOG_TAG, "DB applyBatch failed.", e);
					// With i at 0 the finally block ends the open transaction without marking it
					// successful, so the chunk in progress rolls back while earlier committed
					// chunks remain.
					i = 0;
					throw new OperationApplicationException("DB applyBatch failed.", e);
				}
			}
		} finally {
			if(ALL>1) {
				// i > 0 holds after normal completion of two or more operations, marking the last
				// chunk successful.
				if(i>0) db.setTransactionSuccessful();
				db.endTransaction();
			}
		}

		return results;
	}

	/**
	 * Only the FILE code writes; other codes return 0 and notify nothing. The folder URI is
	 * notified when all inserted rows share one parent, else the root file URI.
	 */
	@Override
	public int bulkInsert(SQLiteDatabase db, final int match, Uri uri, ContentValues[] _valuesArray) {

		int count = 0;
		{
			Uri notifyUri = null;

			switch (mMatchMap.get(match)) {
		/*********************************  FILE  **********************************/
			case FILE:
				HashSet<Long> deleteParent = new HashSet<Long>();

				long s = System.currentTimeMillis();

				count = bulkInsertFile(db, _valuesArray, deleteParent);

				if (count > 0) {
					if(deleteParent.size() == 1){
						long folderId = deleteParent.iterator().next();
						notifyUri = FileModel.generateNotifyUri(folderId, null);
					}else{
						notifyUri = FileModel.generateNotifyUri(null, null);
					}
				}
				break;

			default:
				break;
			}

			if (count > 0 && notifyUri != null){
				mResolver.notifyChange(notifyUri, null);
			}
		}

		return count;
	}

	/**
	 * Unknown method names go to the parent class; every helper here returns null, so named
	 * operations return null.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras){
		final Lock lock = mCallLock;
		lock.lock();
		try{
			Integer method_id = CALL_MAP.get(method);
			Bundle bundle = null;
			switch(method_id){
			case CALL_ID_REBUILD_DB:
				bundle = rebuildDB();
				break;

			case CALL_ID_REFRESH_FID:
				if(!TextUtils.isEmpty(arg)) bundle = refreshFid(arg);
				break;

			case CALL_ID_STATUS_BUSY:
				stateIdle(false);
				break;

			case CALL_ID_STATUS_IDEL:
				stateIdle(true);
				break;

			case CALL_ID_RENAME:
				if(!TextUtils.isEmpty(arg) && extras!=null){
					String name = extras.getString(EXTRA_CALL_DES_NAME);
					long mtime = extras.getLong(EXTRA_CALL_MTIME);
					bundle = rename(arg, name, mtime);
				}
				break;

			case CALL_ID_MKDIRS:
				if(!TextUtils.isEmpty(arg) && extras!=null){
					// The class loader must be set before getParcelable so FileInfo can be
					// unparcelled from the Bundle.
					extras.setClassLoader(FileInfo.class.getClassLoader());
					bundle = createDir((FileInfo)extras.getParcelable("file"));
				}
				// mkdir continues with the rename step
				if(!TextUtils.isEmpty(arg) && extras!=null){
					bundle = rename(arg, extras.getString(EXTRA_CALL_DES_NAME), extras.getLong(EXTRA_CALL_MTIME));
				}
				break;

			case CALL_ID_MOVE:
				if(!TextUtils.isEmpty(arg) && extras!=null){
					extras.setClassLoader(FileInfo.class.getClassLoader());
					bundle = copy((FileInfo)extras.getParcelable("file"));
				}
				break;

			case CALL_ID_DELETE:
				if(!TextUtils.isEmpty(arg) && extras!=null){
					bundle = delete(extras.getLong(EXTRA_CALL_GID), extras.getLong(EXTRA_CALL_FID));
				}
				break;

			// Needs only extras: a missing fid array or missing extras does nothing, and gid
			// defaults to 0.
			case CALL_ID_DELETES:
				long[] fids = null;
				long gid = 0;
				if(extras!=null){
					fids = extras.getLongArray(EXTRA_CALL_FILES);
					gid = extras.getLong(EXTRA_CALL_GID);
				}
				if(fids!=null){
					bundle = deletes(gid, fids);
				}
				break;

			default:
				return super.call(method, arg, extras);
			}
			return bundle;
		}finally{
			lock.unlock();
		}
	}

	/**
	 * Returns 0 for other processes. FILE and FILE_ID first query the matching rows and collect
	 * their fid values to choose the notify URI, then delete with the same selection; FILE_PARENT
	 * lets FileReq build both selection and notify URI.
	 */
	@Override
	public int delete(SQLiteDatabase db, final int match, Uri uri,
			String selection, String[] selectionArgs) {
		if(!isCallingFromSelf()){
			return 0;
		}

		final int MATCH = mMatchMap.get(match);

		final String table = mTableMap.get(MATCH);
		String notify_sql = null;
		Uri notifyUri = null;
		int count = 0;
		{
			switch (MATCH) {
			/********************************      FILE      **********************************/
			case FILE:
				notify_sql = selection;
				break;

			case FILE_ID:
				// The URI id is ANDed with any caller selection, so file/5 with a null selection
				// deletes only _id=5.
				notify_sql = SQLUtility.and("_id=" + ContentUris.parseId(uri), selection);
				break;

			case FILE_PARENT:{
				FileReq req = new FileReq(uri);

				req.computeQuery(mResolver, null, selection, selectionArgs, true);
				count = db.delete(table, req.getSelection(), req.getSelectionArgs());
				notifyUri = req.getNotifyUri(mResolver, null);
				break;
			}

			case V_FILE:
			case V_FOLDER:
			case V_FILE_ALL:
				throw new IllegalArgumentException("URI not support delete: " + uri);
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			if (FILE == MATCH || FILE_ID == MATCH) {
				HashSet<Long> deleteParent = new HashSet<Long>();

				if(notify_sql!=null){
					Cursor cursor = query(db, match, uri, null, notify_sql, selectionArgs, null);
					if(cursor!=null){
						try{
							cursor.moveToFirst();
							while(!cursor.isAfterLast()){
								deleteParent.add(cursor.getLong(cursor.getColumnIndex("fid")));
								cursor.moveToNext();
							}
						}finally{
							if(cursor!=null) cursor.close();
						}
					}
					if(cursor!=null) cursor.close();
				}

				// Exactly one collected fid gives a folder-specific notification; zero or several
				// fall back to the root file URI.
				if(deleteParent.size() == 1){
					long folderId = deleteParent.iterator().next();
					notifyUri = FileModel.generateNotifyUri(folderId, null);
				}else{
					notifyUri = FileModel.generateNotifyUri(null, null);
				}

				count = db.delete(table, notify_sql, selectionArgs);
			}
		}

		if (count > 0 && notifyUri != null){
			mResolver.notifyChange(notifyUri, null, false);
		}

		return count;
	}

	@Override
	protected String[] getCallMathed(){
		return CALL_ARRAY;
	}

	/**
	 * For a parent URI the type is item only when depthFrom and depthTo are both 0; e.g. 0 and 1
	 * OR to 1, giving the dir type.
	 */
	@Override
	public String getType(Uri uri, final int match) {
		switch (mMatchMap.get(match)) {
		/*********************************  FILE  **********************************/
		case FILE: {
			return mBaseDirType + "file";
		}
		case FILE_ID: {
			return mBaseItemType + "file";
		}
		/********************************   VIRTUAL  *********************************/
		case FILE_PARENT: {
			FileReq req = new FileReq(uri);

			if((req.depthFrom | req.depthTo) == 0){
				return mBaseItemType + "file";
			}else{
				return mBaseDirType + "file";
			}
		}
		case V_FILE: {
			return mBaseItemType + "file";
		}
		case V_FOLDER:
		case V_FILE_ALL: {
			return mBaseDirType + "file";
		}
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	/**
	 * Only FILE accepts inserts, only from the own process, and a conflicting row is ignored
	 * rather than replacing the existing one. values must contain "parent", which picks the folder
	 * notification; nothing is notified without a positive row id.
	 */
	@Override
	public Uri insert(SQLiteDatabase db, final int match, Uri uri,
			ContentValues values){
		final int MATCH = mMatchMap.get(match);

		if(!isCallingFromSelf()){
			return null;
		}

		final String table = mTableMap.get(MATCH);
		long rowID;
		{
			switch (MATCH) {
			/********************************      FILE      **********************************/
			case FILE:
				rowID = SQLUtility.insertWithOnConflict(db, table, null, values, SQLiteDatabase.CONFLICT_IGNORE);

				break;
			case FILE_ID:
			case V_FILE:
			case V_FOLDER:
			case V_FILE_ALL:
				throw new IllegalArgumentException("URI not support insert: " + uri);
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
		}

		Uri resultUri = rowID > 0?ContentUris.withAppendedId(uri, rowID):null;

		Uri notifyUri = FileModel.generateNotifyUri(values.getAsLong("parent").longValue(), rowID);

		if (rowID > 0 && notifyUri != null){
			mResolver.notifyChange(notifyUri, null, false);
		}

		return resultUri;
	}

	@Override
	protected boolean isSupportBulkInsert(final int match){
		return mMatchMap.get(match) == FILE;
	}

	/**
	 * The idle-timeout handler runs on the DBThread looper, so the automatic return to idle
	 * happens off the calling thread under mLocker.
	 */
	@Override
	protected void onCreate() {
		super.onCreate();

		DBThread thread = DBThread.startThread();

		mHandler = new Handler(thread.getLooper()){

			@Override
			public void handleMessage(Message msg) {

				switch(msg.what){
				case MSG_IDLE_TIMEOUT:
					stateIdle(true);
					break;

				default:
					super.handleMessage(msg);
					break;
				}
			}
		};

	}

	/**
	 * FILE queries with the caller's selection, FILE_ID adds the id condition, and FILE_PARENT
	 * replaces selection and arguments with those FileReq computes.
	 */
	@Override
	public Cursor query(SQLiteDatabase db, final int match, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder){

		Cursor cursor = null;
		Uri notifyUri = null;

		final int MATCH = mMatchMap.get(match);
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		FileReq req = null;

		final String table = mTableMap.get(MATCH);
		if(table!=null){
			builder.setTables(table);
		}

		switch (MATCH) {
		/********************************      FILE      **********************************/
		case FILE:
			break;

		case FILE_ID:
			selection = SQLUtility.and("_id=" + ContentUris.parseId(uri), selection);
			break;

		case FILE_PARENT:{
			req = new FileReq(uri);
			req.computeQuery(mResolver, projection, selection, selectionArgs, false);

			selection = req.getSelection();
			selectionArgs = req.getSelectionArgs();

			break;
		}

		case V_FILE:
		case V_FOLDER:
		case V_FILE_ALL:
			throw new IllegalArgumentException("URI not support query: " + uri);
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// The cursor watches the FileReq notify URI when a remote caller did not opt out with
		// NOT_DO, or when FORCE was asked; local callers get no watch unless forced. A refresh is
		// then requested per the request's refresh rule.
		if(req != null){
			if((!isCallingFromSelf() && req.notifyByUri != ActionRule.NOT_DO)
					|| req.notifyByUri == ActionRule.FORCE){
				notifyUri = req.getNotifyUri(mResolver, cursor);
				cursor.setNotificationUri(mResolver, notifyUri);
			}

			checkNeedRefresh(req);
		}

		return cursor;
	}

	/**
	 * Hands out six consecutive matcher ids starting at offset and returns how many were used, so
	 * the parent provider can place the next sub-provider after them.
	 */
	@Override
	protected int registerMatch(UriMatcher matcher, int offset) {

		final String authority = mAuthority;

		int MATCH = offset;

		/*********************************  FILE  **********************************/
		final int FILE_ = MATCH++;

		final int FILE_ID_ = MATCH++;

		/********************************   VIRTUAL  *********************************/
		final int PARENT_ = MATCH++;MATCH_ID_FID = PARENT_;

		final int V_FILE_ = MATCH++;
		final int V_FOLDER_ = MATCH++;
		final int V_FILE_ALL_ = MATCH++;

		mMatchMap.put(FILE_, FILE);
		mMatchMap.put(FILE_ID_, FILE_ID);
		mMatchMap.put(PARENT_, FILE_PARENT);

		mMatchMap.put(V_FILE_, V_FILE_ALL);
		mMatchMap.put(V_FOLDER_, V_FOLDER);
		mMatchMap.put(V_FILE_ALL_, V_FILE);

		/*********************************  FILE  **********************************/
		matcher.addURI(authority, "file", FILE_);

		matcher.addURI(authority, "file/#", FILE_ID_);

		/********************************   VIRTUAL  *********************************/
		matcher.addURI(authority, "parent", PARENT_);

		// Registers parent followed by 1 to 128 wildcard segments, all on the same id, so parent
		// URIs up to 128 segments deep match; deeper ones match nothing here.
		StringBuilder sb = new StringBuilder("parent");
		for(int i=0;i<=127;i++) {
			sb.append("/*");
			matcher.addURI(authority, sb.toString(), PARENT_);
		}

		matcher.addURI(authority, "v_file", V_FILE_);
		matcher.addURI(authority, "v_file/#", V_FOLDER_);
		matcher.addURI(authority, "v_file/#/#", V_FILE_ALL_);

		return MATCH - offset;
	}

	/**
	 * Creates the helper on first use and maps every registered matcher id to it; it relies on
	 * registerMatch having filled mMatchMap, or no id is mapped.
	 */
	@Override
	protected void registerSQLiteOpenHelper(SparseArray<SQLiteOpenHelper> map) {

		//提前加载DB配置信息
		if(mOpenHelper == null){
			mOpenHelper = new DatabaseHelper(mContext, DATABASE, DB_VERSION, FileModel.BUILDER);
		}

		final int size = mMatchMap.size();
		for(int i=0;i<size;i++){
			map.put(mMatchMap.keyAt(i), mOpenHelper);
		}
	}

	/**
	 * Closes the database and drops the helper; a later registerSQLiteOpenHelper call would create
	 * a new one.
	 */
	@Override
	protected void shutdown() {
		super.shutdown();

		if(mOpenHelper!=null){
			mOpenHelper.close();
			mOpenHelper = null;
		}
	}

	/**
	 * Returns 0 for other processes; only FILE and FILE_ID can be updated.
	 */
	@Override
	public int update(SQLiteDatabase db, final int match, Uri uri,
			ContentValues values, String selection, String[] selectionArgs){
		if(!isCallingFromSelf()){
			return 0;
		}

		final int MATCH = mMatchMap.get(match);

		final String table = mTableMap.get(MATCH);
		String notify_sql;
		Uri notifyUri;
		int count = 0;
		{
			switch (MATCH) {
			/********************************      FILE      **********************************/
			case FILE:
				notify_sql = selection;
				break;

			case FILE_ID:
				notify_sql = SQLUtility.and("_id=" + ContentUris.parseId(uri), selection);
				break;
			case V_FILE:
			case V_FOLDER:
			case V_FILE_ALL:
				throw new IllegalArgumentException("URI not support update: " + uri);
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			count = db.update(table, values, notify_sql, selectionArgs);

			// If values carry no parent, a FILE_ID update reads it back from the updated row so
			// the folder notification still targets its folder; a FILE update without parent
			// notifies the root file URI.
			Long parentFolderId = values.getAsLong("parent");
			if(parentFolderId==null && FILE_ID == MATCH){
				long rowId = ContentUris.parseId(uri);

				Cursor cursor = null;
				try{
					cursor = query(db, match, uri, null, "_id=" + rowId, null, null);
					if(cursor != null){
						if(cursor.moveToFirst()){
							parentFolderId = cursor.getLong(cursor.getColumnIndex("parent"));
						}
					}
				}finally{
					if(cursor!=null) cursor.close();
				}
			}
			notifyUri = FileModel.generateNotifyUri(parentFolderId, null);
		}

		// Sent whenever a URI was built, even if count is 0.
		if (notifyUri != null){
			mResolver.notifyChange(notifyUri, null, false);
		}

		return count;
	}
}
