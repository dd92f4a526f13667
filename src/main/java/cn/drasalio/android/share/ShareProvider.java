/*
 * Serves the share table as a sub-provider of DrasalioProvider, answering a collection URI
 * ("share") and a single-row URI ("share/#"). registerMatch claims two consecutive matcher codes
 * from the base it is given and records which local code each one maps to. Every CRUD method then
 * turns the incoming base code into SHARE or SHARE_ID through mMatchMap, and into a table name
 * through mTableMap. registerSQLiteOpenHelper hands one DatabaseHelper to each registered code, so
 * it depends on registerMatch having run first.
 */
package cn.drasalio.android.share;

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

public class ShareProvider extends AbsSubProvider<DrasalioProvider> {

    private static final String LOG_TAG = "ShareProvider";

    private static final int SHARE = 1;
    private static final int SHARE_ID = 2;

    private static final String DATABASE = "scshare.db";
    private static final int DB_VERSION = 11;
    
    /**
     * Keys are the global matcher codes handed out in registerMatch; values are the local SHARE or
     * SHARE_ID.
     */
    private final SparseIntArray mMatchMap = new SparseIntArray();
    private final SparseArray<String> mTableMap = new SparseArray<String>();
    private DatabaseHelper mOpenHelper;

	public ShareProvider(DrasalioProvider daddy, String authority) {
		super(daddy, authority);
        mTableMap.put(SHARE, ShareModel.TABLE_NAME);
        mTableMap.put(SHARE_ID, ShareModel.TABLE_NAME);
	}

	@Override
	public int bulkInsert(SQLiteDatabase db, int base, Uri uri, ContentValues[] values) {
        int result = 0;
		// All rows go in one transaction. setTransactionSuccessful is reached only when no
		// SQLException occurs, so a failure rolls back every row and the method reports 0.
		db.beginTransaction();
        try {
        	InsertIgnoreHelper ii = new InsertIgnoreHelper(db, ShareModel.TABLE_NAME);
        	final int count = values.length;
        	for (int i = 0; i < count; i++) {
        		// Counts only the rows for which replace returns 0 or more; other rows are not
        		// counted and do not stop the batch.
        		if (ii.replace(values[i]) >= 0) {
        			result += 1;
        		}
        	}
        	db.setTransactionSuccessful();
	    } catch (SQLException e) {
	        Log.e(LOG_TAG, "bulkInsert", e);
	        result = 0;
	    } finally {
	        db.endTransaction();
	    }
        
        if (result > 0) {
            mResolver.notifyChange(uri, null, false);
        }
		return result;
	}

	@Override
	public int delete(SQLiteDatabase db, int base, Uri uri, String where, String[] whereArgs) {
        int match = mMatchMap.get(base);
        String tableName = mTableMap.get(match);
        switch (match) {
            case SHARE:
                break;
            // Narrows the caller's where clause to the id in the URI's last segment. For example,
            // .../share/5 adds _id=5 alongside any existing condition.
            case SHARE_ID: {
                where = SQLUtility.and
                (BaseColumns._ID + "=" + ContentUris.parseId(uri), where);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // For SHARE, where may be null, in which case SQLiteDatabase.delete removes every row of
        // the table.
        int count = db.delete(tableName, where, whereArgs);
        if (count > 0) {
            mResolver.notifyChange(uri, null, false);
        }
        return count;
	}

	@Override
	public String getType(Uri uri, int base) {
        switch (mMatchMap.get(base)) {
            case SHARE:
                return "vnd.android.cursor.dir/" + mAuthority + "." + ShareModel.CONTENT_NAME;
            case SHARE_ID:
                return "vnd.android.cursor.item/" + mAuthority + "." + ShareModel.CONTENT_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
	}

	@Override
	public Uri insert(SQLiteDatabase db, int base, Uri uri, ContentValues values) {
        int match = mMatchMap.get(base);
        String tableName = mTableMap.get(match);

        Uri result = null;
        switch (match) {
            // Only the collection URI accepts inserts; share/# falls to default and throws. A row
            // id of 0 or less yields null and sends no notification.
            case (SHARE): {
                final long rowID = db.insert(tableName, null, values);
                if (rowID > 0) {
                    mResolver.notifyChange(uri, null,
                                false);
                    result = ContentUris.withAppendedId(uri, rowID);
                }
                break;
            }

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return result;
	}

	@Override
	public Cursor query(SQLiteDatabase db, int base, Uri uri,
		String[] projection, String selection, String[] selectionArgs,
		String sortOrder) {
		
        int match = mMatchMap.get(base);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String tableName = mTableMap.get(match);
        if (tableName != null) {
        	qb.setTables(tableName);
        }

        Cursor ret = null;
        switch (match) {
            // Falls through into SHARE on purpose after adding the id condition, so both URIs run
            // the same query call.
            case SHARE_ID: {
                selection = SQLUtility.and(
                        BaseColumns._ID
                                + "=" + ContentUris.parseId(uri), selection);
            }
            case SHARE: {
		        ret = qb.query(db, projection, selection,
		                selectionArgs, null, null, sortOrder);
            	break;
            }
            default:
                
        }
        // Lets the cursor refresh when insert, update or delete notify this same URI.
        ret.setNotificationUri(mResolver, uri);
        return ret;
	}
	
	@Override
	protected int registerMatch(UriMatcher urlMatcher, int base) {
	    // With base 10, code 10 maps to SHARE for "share" and code 11 maps to SHARE_ID for
	    // "share/#".
	    int i = base;
	    mMatchMap.put(i, SHARE);
	    urlMatcher.addURI(mAuthority, ShareModel.CONTENT_NAME, i++);
	
	    mMatchMap.put(i, SHARE_ID);
	    urlMatcher.addURI(mAuthority, ShareModel.CONTENT_NAME + "/#", i++);
	    return 2; //返回需要的matcher数量
	}
	
	@Override
	protected void registerSQLiteOpenHelper(SparseArray<SQLiteOpenHelper> result) {
	    if (mOpenHelper == null) {
	        // The helper is created once and reused; shutdown closes it and clears the field, so a
	        // later registration builds a fresh helper.
	        mOpenHelper = new DatabaseHelper(mContext, DATABASE, DB_VERSION,
	                ShareModel.BUILDER);
	    }
	
	    final int count = mMatchMap.size();
	    for (int i = 0; i < count; i++) {
	        result.put(mMatchMap.keyAt(i), mOpenHelper);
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
	public int update(SQLiteDatabase db, int base, Uri uri, ContentValues values,
		String where, String[] whereArgs) {
	
	    int match = mMatchMap.get(base);
		String tableName = mTableMap.get(match);
	    int count;
	    switch (match) {
	        case SHARE:
	            break;
	        case SHARE_ID: {
	            where = SQLUtility.and(BaseColumns._ID
	                    + "=" + ContentUris.parseId(uri), where);
	            break;
	        }
	
	        default:
	            throw new IllegalArgumentException("Unknown URI: " + uri);
	    }
	
	    count = db.update(tableName, values, where, whereArgs);
	
	    if (count > 0) {
	        mResolver.notifyChange(uri, null);
	    }
	    return count;
	}
}
