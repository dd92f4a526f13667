/*
 * Serves the transfer table and the sc_note table of sctrans.db through content URIs under the
 * given authority. registerMatch claims five consecutive UriMatcher codes starting at a base code
 * and records in mMatchMap which local constant each code stands for. mTableMap then gives the
 * table name, or the join clause, for that constant. Each insert, query, update and delete call
 * translates its code through both maps, adds an _id filter for item URIs, runs the SQL and
 * notifies observers when rows change. registerSQLiteOpenHelper registers one DatabaseHelper only
 * for codes already in mMatchMap, so registerMatch must run first; shutdown closes that helper.
 */
package cn.drasalio.android.trans;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.drasalio.android.AbsSubProvider;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.InsertIgnoreHelper;
import cn.drasalio.android.utils.SQLUtility;

public class TransProvider extends AbsSubProvider<DrasalioProvider> {

	public TransProvider(DrasalioProvider provider, String authority) {
		super(provider, authority);
		mTableMap.put(TRANS, TransModel.TABLE_NAME);
		mTableMap.put(TRANS_ID, TransModel.TABLE_NAME);
		mTableMap.put(NOTE, "sc_note");
		mTableMap.put(NOTE_ID, "sc_note");
		// Used as the FROM clause for join queries: " sc_note left join sc_trans on sc_note
		// .lpath=sc_trans .local_path ". Every note row is kept, with transfer columns attached
		// where local_path equals lpath.
		mTableMap.put(NOTE_LEFTJOIN_TRANS, String.format(" %s left join %s on %s .%s=%s .%s ",
				"sc_note",
				TransModel.TABLE_NAME,
				"sc_note",
				"lpath",
				TransModel.TABLE_NAME,
				TransModel.LOCAL_PATH));
		String.format(" %s left join %s on %s .%s=%s .%s ",
				"sc_note",
				TransModel.TABLE_NAME,
				"sc_note",
				"lpath",
				TransModel.TABLE_NAME,
				TransModel.LOCAL_PATH);
	}

	private static final String DATABASE = "sctrans.db";

	private static final String TABLE_NOTE_LEFTJOIN_TRANS = "note_leftjoin_trans";

	private static final int DB_VERSION = 16;

	private static final String LOG_TAG = TransProvider.class.getSimpleName();

	private static final int TRANS = 1;

	private static final int TRANS_ID = 2;

	private static final int NOTE = 3;

	private static final int NOTE_ID = 4;

	private static final int NOTE_LEFTJOIN_TRANS = 5;

	private DatabaseHelper mOpenHelper;

	/**
	 * Maps a UriMatcher code to a local constant. SparseIntArray.get returns 0 for an unregistered
	 * code, and 0 matches no constant.
	 */
	private final SparseIntArray mMatchMap = new SparseIntArray();

	private final SparseArray<String> mTableMap = new SparseArray<String>();

	@Override
	public int bulkInsert(SQLiteDatabase db, int code, Uri uri, ContentValues[] values) {
		db.beginTransaction();
		int insertCounts = 0;
		try {
			// Uses replace row by row inside one transaction. Any SQLException ends the loop
			// before setTransactionSuccessful, so the transaction is rolled back and 0 is
			// returned.
			InsertIgnoreHelper iih = new InsertIgnoreHelper(db, mTableMap.get(mMatchMap.get(code)));
			Log.i("remote", TransModel.TABLE_NAME);
			for (int i = 0; i < values.length; i++) {
				long ret = iih.replace(values[i]);
				// Only rows whose replace result is zero or more are counted. For example, three
				// values with one returning -1 give 2.
				if (ret >= 0) {
					insertCounts += 1;
				} else {
					continue;
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "bulkInsert", e);
			insertCounts = 0;
		} finally {
			db.endTransaction();
		}
		// Observers are notified only when at least one row was counted.
		if (insertCounts > 0) {
			mResolver.notifyChange(uri, null, false);
		}
		return insertCounts;
	}

	@Override
	public int delete(SQLiteDatabase db, int code, Uri uri, String where, String[] whereArgs) {
		int ret = 0;

		int match = mMatchMap.get(code);
		String tableName = mTableMap.get(match);
		// Collection URIs pass where through unchanged. Item URIs combine "_id=<id>" from the URI
		// with where through SQLUtility.and. The join URI and unknown codes throw.
		switch (match) {
		case TRANS:
		case NOTE:
			break;

		case TRANS_ID:
		case NOTE_ID:
			where = SQLUtility.and(BaseColumns._ID + "=" + ContentUris.parseId(uri), where);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		ret = db.delete(tableName, where, whereArgs);

		if (ret > 0) {
			mResolver.notifyChange(uri, null, false);
		}
		return ret;
	}

	@Override
	public String getType(Uri uri, int code) {
		StringBuilder sb = new StringBuilder();
		// Collection URIs get "vnd.android.cursor.dir/<authority>.<name>", while item URIs and the
		// join URI get the "vnd.android.cursor.item/" prefix.
		switch (mMatchMap.get(code)) {
		case TRANS:
			sb.append("vnd.android.cursor.dir/");
			sb.append(mAuthority).append(".");
			sb.append(TransModel.CONTENT_NAME);
			break;

		case NOTE:
			sb.append("vnd.android.cursor.dir/");
			sb.append(mAuthority).append(".");
			sb.append("note");
			break;

		case NOTE_ID:
			sb.append("vnd.android.cursor.item/");
			sb.append(mAuthority).append(".");
			sb.append("note");
			break;

		case TRANS_ID:
			sb.append("vnd.android.cursor.item/");
			sb.append(mAuthority).append(".");
			sb.append(TransModel.CONTENT_NAME);
			break;

		case NOTE_LEFTJOIN_TRANS:
			sb.append("vnd.android.cursor.item/");
			sb.append(mAuthority).append(".");
			sb.append(TABLE_NOTE_LEFTJOIN_TRANS);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return sb.toString();
	}

	@Override
	public Uri insert(SQLiteDatabase db, int code, Uri uri, ContentValues values) {

		int match = mMatchMap.get(code);
		String tableName = mTableMap.get(match);
		Uri ret = null;
		// Only the two collection URIs accept inserts. Item and join URIs throw.
		switch (match) {
		case TRANS:
		case NOTE:
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		long id = db.insert(tableName, null, values);
		// db.insert returns -1 on failure, so the method then returns null and sends no
		// notification. On success it returns the URI with the new row id appended.
		if (id > 0) {
			mResolver.notifyChange(uri, null, false);
			ret = ContentUris.withAppendedId(uri, id);
		}
		return ret;
	}

	@Override
	protected boolean isSupportBulkInsert(int code) {
		return true;
	}

	@Override
	public Cursor query(SQLiteDatabase db, int code, Uri uri, String[] projection, String where, String[] whereArgs,
			String sortOrder) {
		Cursor c = null;
		int match = mMatchMap.get(code);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String table = mTableMap.get(match);
		if (table != null) {
			qb.setTables(table);
		}
		// Unlike the other operations, an unknown code throws nothing here: c stays null and the
		// method returns null.
		switch (match) {
		case TRANS_ID:
		case NOTE_ID:
			where = SQLUtility.and(BaseColumns._ID + "=" + ContentUris.parseId(uri), where);
			// fall through to run the query

		case TRANS:
		case NOTE:
		case NOTE_LEFTJOIN_TRANS:
			c = qb.query(db, projection, where, whereArgs, null, null, sortOrder);
			break;
		}
		if (c != null) {
			// Ties the cursor to the request URI, so the notifyChange calls made by writes reach
			// its observers.
			c.setNotificationUri(mResolver, uri);
		}
		return c;
	}

	@Override
	protected int registerMatch(UriMatcher uriMatcher, int code) {
		// For a base code of 10, this registers 10 through 14 in the order trans, trans/#, note,
		// note/#, note_leftjoin_trans. It returns 5, the number of codes used.
		int idx = 0;
		int trans = code + idx++;
		int trans_id = code + idx++;
		int note = code + idx++;
		int note_id = code + idx++;
		int note_leftjoin_trans = code + idx++;
		mMatchMap.put(trans, TRANS);
		mMatchMap.put(trans_id, TRANS_ID);
		mMatchMap.put(note, NOTE);
		mMatchMap.put(note_id, NOTE_ID);
		mMatchMap.put(note_leftjoin_trans, NOTE_LEFTJOIN_TRANS);

		uriMatcher.addURI(mAuthority, TransModel.CONTENT_NAME, trans);
		uriMatcher.addURI(mAuthority, TransModel.CONTENT_NAME + "/#", trans_id);
		uriMatcher.addURI(mAuthority, "note", note);
		uriMatcher.addURI(mAuthority, "note/#", note_id);
		uriMatcher.addURI(mAuthority, TABLE_NOTE_LEFTJOIN_TRANS, note_leftjoin_trans);
		return idx;
	}

	@Override
	protected void registerSQLiteOpenHelper(SparseArray<SQLiteOpenHelper> array) {
		// One helper is shared by every registered code. It is created again only after shutdown
		// has cleared it.
		if (mOpenHelper == null) {
			mOpenHelper = new DatabaseHelper(mContext, DATABASE, DB_VERSION, TransModel.BUILDER, NoteModel.BUILDER);
		}
		int size = mMatchMap.size();
		for (int i = 0; i < size; i++) {
			array.put(mMatchMap.keyAt(i), mOpenHelper);
		}
	}

	@Override
	protected void shutdown() {
		if (mOpenHelper != null) {
			mOpenHelper.close();
			mOpenHelper = null;
		}
	}

	@Override
	public int update(SQLiteDatabase db, int code, Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		int match = mMatchMap.get(code);
		String tableName = mTableMap.get(match);
		switch (match) {
		case NOTE:
		case TRANS:
			break;

		case TRANS_ID:
		case NOTE_ID:
			where = SQLUtility.and(BaseColumns._ID + "=" + ContentUris.parseId(uri), where);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		count = db.update(tableName, values, where, whereArgs);

		if (count > 0) {
			// Uses the two-argument notifyChange, which also requests a sync to the network, while
			// the other writes pass false.
			mResolver.notifyChange(uri, null);
		}
		return count;
	}
}
