/*
 * Serves the sc_group table as one part of the shared DrasalioProvider. registerMatch() adds this
 * part's codes to the shared UriMatcher from an offset and records in mMatchMap how each shared
 * code maps back to GROUP or GROUP_ID. Every query, insert, update, delete and getType first
 * translates the incoming code through mMatchMap and then finds the table in mTableMap.
 * registerSQLiteOpenHelper() hands one DatabaseHelper to the parent under each of those codes, so
 * it has to run after registerMatch(). The named call() methods rebuild_db and deletes_group run
 * under one lock, and collection queries can start a refresh in DrasalioService.
 */
package cn.drasalio.android.group;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.BaseColumns;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.drasalio.android.AbsSubProvider;
import cn.drasalio.android.FileReq;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.DrasalioService;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.SQLUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Sub-provider for the group table under the shared DrasalioProvider. Writes are honored only from
 * this process; outside callers get 0 or null instead of an exception.
 */
public class GroupProvider extends AbsSubProvider<DrasalioProvider> {

	public static final String CALL_GROUP_DELETES = "deletes_group";
	private static final int CALL_ID_GROUP_DELETES = 2;
	public static final String EXTRA_CALL_FILES = "files";
	private static final int GROUP = 1;
	private static final int GROUP_ID = 2;
	private static final boolean LOGV = false;
	private static final String LOG_TAG = "GroupProvider";
	private static final String DATABASE = "scgroup.db";
	public static final String CALL_REBUILD_DB = "rebuild_db";
	private static final int CALL_ID_REBUILD_DB = 1;
	public static final int DB_VERSION = 4;

	private static final boolean LOGD = false;
	/**
	 * Maps each public call() method name to the private id that call() switches on; CALL_ARRAY is
	 * built from these keys, so a new call method must be added here.
	 */
	private static final HashMap<String, Integer> CALL_MAP = new HashMap<String, Integer>();

	static {
		CALL_MAP.put(CALL_REBUILD_DB, CALL_ID_REBUILD_DB);
		CALL_MAP.put(CALL_GROUP_DELETES, CALL_ID_GROUP_DELETES);
	}

	private final String mBaseDirType;
	private final String mBaseItemType;
	private final ReentrantLock mCallLock = new ReentrantLock();
	private final int mPid;
	/** map sub code to system default code */
	private final SparseIntArray mMatchMap = new SparseIntArray();
	/** map sub code to table name */
	private final SparseArray<String> mTableMap = new SparseArray<String>();
	private static final String[] CALL_ARRAY = new ArrayList<String>(CALL_MAP.keySet()).toArray(new String[CALL_MAP.size()]);

	private DatabaseHelper mOpenHelper;

	public GroupProvider(DrasalioProvider parent, String authority) {
		super(parent, authority);
		mPid = Process.myPid();
		String dirType = "vnd.android.cursor.dir/";
		// With authority "a.b" this gives "vnd.android.cursor.dir/a.b." and the item form
		// "vnd.android.cursor.item/a.b.", and getType() appends "group" to either.
		mBaseDirType = new StringBuilder(dirType).append(authority).append('.').toString();
		mBaseItemType = new StringBuilder(dirType.replace("dir/", "item/")).append(authority).append('.').toString();

		mTableMap.put(GROUP, GroupModel.TABLE_NAME);
		mTableMap.put(GROUP_ID, GroupModel.TABLE_NAME);
	}

	/**
	 * A missing refresh rule counts as AUTO, so only an explicit NOT_DO suppresses the refresh.
	 * Otherwise DrasalioService gets GROUP_REFRESH, the action GroupServiceImpl lists in
	 * getNeedHandleAction(), with the request URI as data. From Android O on, the service has to
	 * be started as a foreground service.
	 */
	private void checkForRefresh(FileReq reqFile) {
		FileReq.ActionRule refresh = reqFile.refresh;
		if (refresh == null) {
			refresh = FileReq.ActionRule.AUTO;
		}

		if (!FileReq.ActionRule.NOT_DO.equals(refresh)) {
			Context context = mContext;
			Intent intent = new Intent(context, DrasalioService.class);
			intent.setAction(GroupServiceImpl.GROUP_REFRESH);
			intent.setData(reqFile.uri);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		}
	}

	/**
	 * Deletes one row per gid by calling delete() with a gid selection, so each removal gets the
	 * same own-process check and change notification as a normal delete. It returns no result
	 * Bundle and relies on registerMatch() having stored GROUP in mMatchMap.
	 */
	private Bundle deletesGroup(long[] idsallGroup) {
		Uri contentUri = GroupModel.getContentUri();
		SQLiteDatabase write = mOpenHelper.getWritableDatabase();
		// delete() takes the code registered with the shared UriMatcher, not GROUP itself.
		int groupMatch = mMatchMap.keyAt(mMatchMap.indexOfValue(GROUP));

		for(long idGroup : idsallGroup) {
			delete(write, groupMatch, contentUri, SQLUtility.getSelection("gid"), new String[]{String.valueOf(idGroup)});
		}

		return null;
	}

	/**
	 * When no binder call is in progress, Binder.getCallingPid() returns this process's own pid,
	 * so direct in-process calls count as self.
	 */
	private boolean isCallingFromSelf() {
		return Binder.getCallingPid() == mPid;
	}

	/**
	 * Drops and recreates sc_group in one transaction; on SQLException the transaction ends
	 * without being marked successful, so the drop is rolled back. The change notification and the
	 * data_cleared intent below are sent whether or not the rebuild succeeded.
	 */
	private Bundle rebuildDB() {
		DatabaseHelper oh = mOpenHelper;
		SQLiteDatabase write = oh.getWritableDatabase();
		write.beginTransaction();

		try {
			write.execSQL(new StringBuilder("DROP TABLE IF EXISTS ").append(GroupModel.TABLE_NAME).toString());
			oh.onCreate(write);
			write.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "Rebuild DB failed.", e);
		} finally {
			write.endTransaction();
		}

		SQLiteDatabase.releaseMemory();

		ContentResolver resolver = mResolver;
		{
			Uri uri = GroupModel.getContentUri();
			resolver.notifyChange(uri, null, false);
		}

		Context context = mContext;
		// Limited to components in this app's package, so the data_cleared flag goes to this app's
		// own DrasalioService.
		Intent action = new Intent(DrasalioService.ACTION_MAIN);
		action.setPackage(context.getPackageName());
		action.putExtra("data_cleared", true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(action);
		} else {
			context.startService(action);
		}

		return null;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// The lock makes requests through call() run one at a time, so a deletes_group request
		// never overlaps a rebuild_db.
		final ReentrantLock callLock = mCallLock;
		callLock.lock();

		try {
			int callId = CALL_MAP.get(method);
			switch (callId) {
			case CALL_ID_REBUILD_DB:
				return rebuildDB();
			case CALL_ID_GROUP_DELETES: {
				long[] idsGroup = null;
				if(extras != null) {
					idsGroup = extras.getLongArray(EXTRA_CALL_FILES);
				}
				return deletesGroup(idsGroup);
			}
			default:
				return super.call(method, arg, extras);
			}

		} finally {
			callLock.unlock();
		}
	}

	@Override
	public int delete(SQLiteDatabase write, int inMatch, Uri uri, String selection, String[] selectionArgs) {
		boolean callingFromSelf = isCallingFromSelf();
		if (!callingFromSelf) {
			return 0;
		}

		// For a code it never stored, mMatchMap.get() returns 0, which matches neither case and so
		// reaches the IllegalArgumentException.
		int match = mMatchMap.get(inMatch);

		String table = mTableMap.get(match);
		switch (match) {
		case GROUP:
			break;
		// For GROUP_ID, the id in the last URI segment is combined with the caller's selection as
		// an _id match: group/7 with "name=?" deletes where _id=7 and name=?. query() matches this
		// same URI form on gid instead.
		case GROUP_ID: {
			long id = ContentUris.parseId(uri);
			selection = SQLUtility.and(new StringBuilder(BaseColumns._ID).append('=').append(id).toString(), selection);
		}
			break;
		default:
			throw new IllegalArgumentException(new StringBuilder("Unknown URI: ").append(uri).toString());
		}

		int rows = write.delete(table, selection, selectionArgs);

		// Observers are told about the exact URI used, and only when at least one row was removed.
		if (rows > 0 && uri != null) {
			ContentResolver rlv = mResolver;
			rlv.notifyChange(uri, null, false);
		}

		return rows;
	}

	@Override
	protected String[] getCallMathed() {
		return CALL_ARRAY;
	}

	@Override
	public String getType(Uri uri, int inMatch) {
		int match = mMatchMap.get(inMatch);

		String baseType = null;
		switch (match) {
		case GROUP:
			baseType = mBaseDirType;
			break;
		case GROUP_ID:
			baseType = mBaseItemType;
			break;
		default:
			throw new IllegalArgumentException(new StringBuilder("Unknown URI: ").append(uri).toString());
		}
		return new StringBuilder(baseType).append(GroupModel.CONTENT_NAME).toString();
	}

	@Override
	public Uri insert(SQLiteDatabase write, int inMatch, Uri uri, ContentValues values) {

		int match = mMatchMap.get(inMatch);
		boolean callingFromSelf = isCallingFromSelf();
		if (!callingFromSelf) {
			return null;
		}
		Uri insertUri = null;
		String table = mTableMap.get(match);
		switch (match) {
		case GROUP: {
			// SQLiteDatabase.insert() returns -1 on failure, for example a duplicate gid hitting
			// the UNIQUE constraint; then null is returned and no one is notified. On success the
			// result is the collection URI plus the new _id.
			long rowId = write.insert(table, null, values);
			insertUri = null;
			if (rowId > 0) {
				insertUri = ContentUris.withAppendedId(uri, rowId);
			}
			if (rowId > 0 && insertUri != null) {
				ContentResolver rlv = mResolver;
				rlv.notifyChange(insertUri, null, false);
			}

			return insertUri;
		}
		case GROUP_ID:
			throw new IllegalArgumentException(new StringBuilder("URI not support insert: ").append(uri).toString());
		default:
			throw new IllegalArgumentException(new StringBuilder("Unknown URI: ").append(uri).toString());
		}
	}

	@Override
	public Cursor query(SQLiteDatabase read, int inMatch, Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = mMatchMap.get(inMatch);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String table = mTableMap.get(match);
		if (table != null) {
			builder.setTables(table);
		}
		Cursor cursor = null;
		switch (match) {
		case GROUP: {
			// For the collection URI, the selection and its arguments are whatever FileReq
			// computes from the URI and the caller's selection. The caller's sortOrder is not
			// applied.
			FileReq reqFile = new FileReq(uri);
			reqFile.computeQueryGroup(mResolver, null, selection, selectionArgs, false);
			cursor = builder.query(read, projection, reqFile.getSelection(), reqFile.getSelectionArgs(), null, null, null, null);
			// Only cross-process cursors watch the group URI, and each collection query may also
			// start a background refresh through checkForRefresh().
			if (!isCallingFromSelf()) {
				cursor.setNotificationUri(mResolver, GroupModel.getContentUri());
			}
			checkForRefresh(reqFile);
			break;
		}
		case GROUP_ID: {
			long id = ContentUris.parseId(uri);
			// Here the id segment is matched against gid, not _id, and the query runs with no
			// selection arguments, so a caller selection must not contain ? placeholders.
			selection = SQLUtility.and(new StringBuilder("gid=").append(id).toString(), selection);
			cursor = builder.query(read, projection, selection, null, null, null, null, null);
			break;
		}
		default:
			throw new IllegalArgumentException(new StringBuilder("Unknown URI: ").append(uri).toString());
		}
		return cursor;
	}

	@Override
	protected int registerMatch(UriMatcher matcher, int subMatchOffset) {
		// With offset 10, "group" is registered as 10 and "group/#" as 11, and the method returns
		// 2, the number of codes used. The wildcard patterns below reuse the collection code, so
		// paths with up to 128 extra segments are handled as GROUP queries.
		int match = 0;
		final int group = subMatchOffset + match;
		mMatchMap.put(group, GROUP);
		matcher.addURI(mAuthority, GroupModel.CONTENT_NAME, group);

		match++;
		final int groupId = subMatchOffset + match;
		mMatchMap.put(groupId, GROUP_ID);
		matcher.addURI(mAuthority, new StringBuilder(GroupModel.CONTENT_NAME).append("/#").toString(), groupId);

		match++;
		StringBuilder target = new StringBuilder(GroupModel.CONTENT_NAME);
		// add 128 level match, all mapped to the collection code
		for (int level = 0; level <= 127; level++) {
			target.append("/*");
			matcher.addURI(mAuthority, target.toString(), group);
		}

		return match;
	}

	@Override
	protected void registerSQLiteOpenHelper(SparseArray<SQLiteOpenHelper> helpers) {
		// The helper is created once and kept until shutdown(); a later call only registers it
		// again under every shared code in mMatchMap.
		DatabaseHelper helper = mOpenHelper;
		if (helper == null) {
			Context context = mContext;

			helper = new DatabaseHelper(context, DATABASE, DB_VERSION, GroupModel.BUILDER);

			mOpenHelper = helper;
		}

		for (int key = 0, size = mMatchMap.size(); key < size; key++) {
			helpers.put(mMatchMap.keyAt(key), helper);
		}
	}

	@Override
	protected void shutdown() {
		super.shutdown();
		// Closing and clearing the helper lets a later registerSQLiteOpenHelper() open a new one.
		if (mOpenHelper != null) {
			mOpenHelper.close();
			mOpenHelper = null;
		}
	}

	@Override
	public int update(SQLiteDatabase write, int inMatch, Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		int match = mMatchMap.get(inMatch);
		boolean callingFromSelf = isCallingFromSelf();
		if (!callingFromSelf) {
			return 0;
		}

		String table = mTableMap.get(match);
		switch (match) {
		case GROUP:
			break;
		case GROUP_ID: {
			long id = ContentUris.parseId(uri);
			// Same id rule as delete(): the URI id is combined with the caller's selection as an
			// _id match, and observers hear of the URI only when rows changed.
			selection = SQLUtility.and(new StringBuilder(BaseColumns._ID).append('=').append(id).toString(), selection);
		}
			break;
		default:
			throw new IllegalArgumentException(new StringBuilder("Unknown URI: ").append(uri).toString());
		}

		int rows = write.update(table, values, selection, selectionArgs);
		if (rows > 0 && uri != null) {
			ContentResolver rlv = mResolver;
			rlv.notifyChange(uri, null, false);
		}

		return rows;
	}
}
