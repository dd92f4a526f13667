/*
 * Base for one part of a larger content provider that handles its own set of URIs. The owning
 * provider supplies the context, resolver and authority. A subclass registers its URI codes in a
 * UriMatcher and an SQLiteOpenHelper per code, and its query, insert, update and delete methods
 * take the database and matched code as arguments rather than resolving them. Optional hooks
 * default to no support: bulkInsert and applyBatch throw UnsupportedOperationException, and call,
 * getMatchForApplyBatch and getCallMathed return null.
 */
package cn.drasalio.android;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;

public abstract class AbsSubProvider<T extends ContentProvider>
{


    protected final String DIR_BASE_TYPE;
    protected final String ITEM_BASE_TYPE;
    protected final T mParent;
    protected final Context mContext;
    protected final ContentResolver mResolver;
    protected final String mAuthority;

    public AbsSubProvider(T parent, String authority)
    {
        mParent = parent;
        // parent.getContext() must already be non-null, because the resolver is taken from it
        // immediately.
        mContext = parent.getContext();
        mResolver = mContext.getContentResolver();
        mAuthority = authority;
        // MIME type prefixes for getType; for example, authority a.b gives
        // vnd.android.cursor.dir/a.b and vnd.android.cursor.item/a.b.
        DIR_BASE_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + '/' + authority;
        ITEM_BASE_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + '/' + authority;
    }

    protected void onCreate()
    {
        // do nothing
    }

    protected void shutdown()
    {
        // do nothing
    }

    protected abstract int registerMatch(UriMatcher matcher, int code);

    protected abstract void registerSQLiteOpenHelper(SparseArray<SQLiteOpenHelper> matchers);

    public abstract int delete(SQLiteDatabase db, int match, Uri url, String where,
            String[] whereArgs);

    public abstract String getType(Uri url, int match);

    public abstract Uri insert(SQLiteDatabase db, int match, Uri url, ContentValues values);

    public abstract Cursor query(SQLiteDatabase db, int match, Uri url,
            String[] projection, String selection, String[] selectionArgs, String sortOrder);

    public abstract int update(SQLiteDatabase db, int match,
            Uri uri, ContentValues values, String selection, String[] selectionArgs);

    /** 对ContentProvider的call调用 **/
    public Bundle call(String method, String arg, Bundle extras)
    {
        // do nothing
        return null;
    }

    public int bulkInsert(SQLiteDatabase db, int match, Uri uri, ContentValues[] values)
    {
        throw new UnsupportedOperationException(this.getClass().getSimpleName()
                + " not support bulkInsert");
    }

    public ContentProviderResult[] applyBatch(SQLiteDatabase db, int match,
            ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
    {
        throw new UnsupportedOperationException(this.getClass().getSimpleName()
                + " not support applyBatch");
    }

    /** 需要调用applyBatch的match **/
    protected int[] getMatchForApplyBatch()
    {
        return null;
    }

    /**
     * Defaults to false for every match, matching bulkInsert throwing unless overridden, so a
     * subclass enabling bulk insert must override both.
     */
    protected boolean isSupportBulkInsert(int match)
    {
        return false;
    }

    protected String[] getCallMathed()
    {
        return null;
    }

}
