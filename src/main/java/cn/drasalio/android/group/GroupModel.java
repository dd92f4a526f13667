/*
 * Represents one row of the sc_group table and fills it from an account summary. BUILDER creates
 * the table, and the static block sorts each column name into a per-type set that both
 * constructors hand to AbsData. A model is built either from a Cursor or from an AccountSummary.
 * The account's fields are stored as uid to gid, name to name, email to fsid, quotaLimit to right,
 * nickName to type and quotaUsed to ctime, and update() applies the same mapping to an existing
 * model.
 */
package cn.drasalio.android.group;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import cn.drasalio.android.AbsData;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.SQLUtility;

import com.drasalio.client.model.AccountSummary;

import java.util.HashSet;

public class GroupModel extends AbsData {

	public static final String CONTENT_NAME = "group";
	public static final String DEFAULT_GROUP_TYPE = "0";
	private static final HashSet<String> COLUMNS_INT = new HashSet<String>();
	private static final HashSet<String> COLUMNS_LONG = new HashSet<String>();
	private static final HashSet<String> COLUMNS_STR = new HashSet<String>();
	private static final HashSet<String> COLUMNS_BOOL = new HashSet<String>();
	public static final String CTIME = "ctime";
	public static final String FSID = "fsid";
	public static final String GID = "gid";
	public static final String NAME = "name";
	public static final String RIGHT = "right";
	public static final String TABLE_NAME = "sc_group";
	public static final String TYPE = "type";
	private static Uri sContentUri = null;
	/**
	 * Schema: _id is the autoincrement key, while gid is NOT NULL and UNIQUE, so SQLite rejects a
	 * second row with the same gid instead of storing it twice.
	 */
	public static final DatabaseHelper.DBBuilder BUILDER = new DatabaseHelper.AbsDBBuilder("sc_group") {

		@Override
		public void createTable(Context context, SQLiteDatabase db) {
			SQLUtility.createTable(db, "sc_group", new StringBuilder(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
					.append(GID).append(" LONG NOT NULL DEFAULT 0 UNIQUE, ")
					.append(FSID).append(" TEXT, ")
					.append(NAME).append(" TEXT, ")
					.append(RIGHT).append(" LONG, ")
					.append(CTIME).append(" LONG, ")
					.append(TYPE).append(" TEXT ")
					.toString());
		}
	};

	static {
		// Every schema column falls into exactly one of the INT, LONG and STR sets; COLUMNS_BOOL
		// stays empty because the table has no boolean column.
		COLUMNS_INT.add(BaseColumns._ID);
		COLUMNS_LONG.add(GID);
		COLUMNS_STR.add(FSID);
		COLUMNS_STR.add(NAME);
		COLUMNS_LONG.add(RIGHT);
		COLUMNS_STR.add(TYPE);
		COLUMNS_LONG.add(CTIME);
	}

	public GroupModel(Cursor cursor) {
		super(cursor, true, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
	}

	/**
	 * The resolver argument is not used; the values come only from the account, using the same
	 * column mapping as update().
	 */
	public GroupModel(ContentResolver resolver, AccountSummary account) {
		super(COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
		setLong(GID, account.uid);
		setString(NAME, account.name);
		setString(FSID, account.email);
		setLong(RIGHT, account.quotaLimit);
		setString(TYPE, account.nickName);
		setLong(CTIME, account.quotaUsed);
	}

	/**
	 * Built lazily once and cached; DrasalioProvider must be able to supply its base URI by the first
	 * call.
	 */
	public static Uri getContentUri() {
		if (sContentUri == null) {
			sContentUri = Uri.withAppendedPath(DrasalioProvider.getContentUri(), CONTENT_NAME);
		}
		return sContentUri;
	}

	@Override
	protected Uri getBaseUri() {
		return getContentUri();
	}

	public long getCTime() {
		return getLong(CTIME);
	}

	public long getGid() {
		return getLong(GID);
	}

	public String getName() {
		return getString(NAME);
	}

	public long getRight() {
		return getLong(RIGHT);
	}

	public String getType() {
		return getString(TYPE);
	}

	public void update(AccountSummary account) {
		setString(FSID, account.email);
		setLong(GID, account.uid);
		setString(NAME, account.name);
		setLong(RIGHT, account.quotaLimit);
		setString(TYPE, account.nickName);
		setLong(CTIME, account.quotaUsed);
	}
}
