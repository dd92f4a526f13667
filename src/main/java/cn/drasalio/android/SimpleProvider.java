/*
 * Generic sub-provider serving one SQLite table, described by public static fields of a model
 * class that the constructor reads by reflection. registerMatch claims two consecutive codes: the
 * table path as a directory and the table path with a numeric id as a single row.
 * registerSQLiteOpenHelper must run after registerMatch, since it stores the helper under those
 * codes. Single-row URIs add an id condition to query, update and delete; insert accepts only the
 * directory code.
 */
package cn.drasalio.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseArray;

import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.SQLUtility;

public class SimpleProvider<T extends ContentProvider> extends AbsSubProvider<T> {
    private final String TABLE_NAME;
    private final String DATABASE;
    private final String CONTENT_NAME;
    private final DatabaseHelper.DBBuilder BUILDER;
    private final String _ID;
    private final int DATABASE_VERSION;
    /**
     * Both stay 0 until registerMatch assigns them.
     */
    protected int MATCH_DIR;
    protected int MATCH_ITEM;
    protected DatabaseHelper mOpenHelper;

    public SimpleProvider(T provider, String authority, Class<? extends BaseColumns> userModel) {
        super(provider, authority);
        try {
            // getField finds only public fields, including inherited ones, so _ID may come from
            // BaseColumns; get(null) needs static fields. Any missing, non-public, non-static or
            // wrongly typed field becomes the IllegalArgumentException below.
            DATABASE = (String) userModel.getField("DATABASE").get(null);
            DATABASE_VERSION = userModel.getField("DATABASE_VERSION").getInt(null);
            TABLE_NAME = (String) userModel.getField("TABLE_NAME").get(null);
            BUILDER = (DatabaseHelper.DBBuilder) userModel.getField("BUILDER").get(null);
            CONTENT_NAME = (String) userModel.getField("CONTENT_NAME").get(null);
            _ID = (String) userModel.getField("_ID").get(null);
        } catch (Exception e) {
            throw new IllegalArgumentException("Target class should define DATABASE, DATABASE_VERSION, TABLE_NAME, BUILDER, CONTENT_NAME & _ID");
        }
    }

    @Override
    public int delete(SQLiteDatabase db, int matchCode, Uri uri, String where, String[] whereArgs) {
        String actualWhere = where;
        // For an item URI such as .../users/5, the row id 5 from the last segment is joined to the
        // caller's where through SQLUtility.and. The "#" pattern guarantees that segment is
        // numeric.
        if (matchCode == MATCH_ITEM) {
            final long rowId = ContentUris.parseId(uri);
            actualWhere = SQLUtility.and(_ID + "=" + rowId, where);
        }
        return db.delete(TABLE_NAME, actualWhere, whereArgs);
    }

    @Override
    public String getType(Uri uri, int matchCode) {
        // Example: with CONTENT_NAME "user", a directory code gives DIR_BASE_TYPE + ".user"; any
        // other code gives the item type.
        return (matchCode == MATCH_DIR ? DIR_BASE_TYPE : ITEM_BASE_TYPE) + "." + CONTENT_NAME;
    }

    @Override
    public Uri insert(SQLiteDatabase db, int matchCode, Uri uri, ContentValues values) {
        if (matchCode == MATCH_ITEM) {
            throw new IllegalArgumentException("Not support insert for URI: " + uri);
        }
        // replace inserts the row or replaces a row that conflicts with it; a result of -1 (error)
        // or 0 returns null instead of a row URI.
        final long newId = db.replace(TABLE_NAME, null, values);
        if (newId > 0) {
            return ContentUris.withAppendedId(uri, newId);
        }
        return null;
    }

    @Override
    public Cursor query(SQLiteDatabase db, int matchCode, Uri uri, String[] projection, String where, String[] whereArgs, String orderBy) {
        String actualWhere = where;
        if (matchCode == MATCH_ITEM) {
            final long rowId = ContentUris.parseId(uri);
            actualWhere = SQLUtility.and(_ID + "=" + rowId, where);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        // No grouping or having clauses are applied, only the projection, filter and order.
        return qb.query(db, projection, actualWhere, whereArgs, null, null, orderBy);
    }

    @Override
    protected int registerMatch(UriMatcher matcher, int startCode) {
        // Example: startCode 3 gives directory 3 and item 4, and returning 2 tells the host to
        // begin the next provider at 5.
        MATCH_DIR = startCode + 0;
        MATCH_ITEM = startCode + 1;
        matcher.addURI(mAuthority, CONTENT_NAME, MATCH_DIR);
        matcher.addURI(mAuthority, CONTENT_NAME + "/#", MATCH_ITEM);
        return 2;
    }

    @Override
    protected void registerSQLiteOpenHelper(SparseArray<SQLiteOpenHelper> openHelpers) {
        // Built once and reused across later registrations until shutdown clears it.
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(mContext, DATABASE, DATABASE_VERSION, BUILDER);
        }

        // Both codes share one helper, so directory and item requests use the same database.
        openHelpers.put(MATCH_DIR, mOpenHelper);
        openHelpers.put(MATCH_ITEM, mOpenHelper);
    }

    @Override
    protected void shutdown() {
        if (mOpenHelper != null) {
            mOpenHelper.close();
            // Clearing the field makes the next registerSQLiteOpenHelper build a new helper.
            mOpenHelper = null;
        }
    }

    @Override
    public int update(SQLiteDatabase db, int matchCode, Uri uri, ContentValues values, String where, String[] whereArgs) {
        String actualWhere = where;
        // Same id condition as delete, so an item update touches only the row named by the URI,
        // further narrowed by the caller's where.
        if (matchCode == MATCH_ITEM) {
            final long rowId = ContentUris.parseId(uri);
            actualWhere = SQLUtility.and(_ID + "=" + rowId, where);
        }
        return db.update(TABLE_NAME, values, actualWhere, whereArgs);
    }
}
