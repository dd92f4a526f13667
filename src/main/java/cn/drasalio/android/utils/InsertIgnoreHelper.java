package cn.drasalio.android.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes rows into one table: insert ignores a row that clashes with a unique key, replace
 * overwrites it.
 */
public class InsertIgnoreHelper {
    private final SQLiteDatabase mDb;
    private final String mTable;

    public InsertIgnoreHelper(SQLiteDatabase db, String table) {
        mDb = db;
        mTable = table;
    }

    /**
     * @return the row id, or -1 when the row was not written
     */
    public long insert(ContentValues values) {
        return mDb.insertWithOnConflict(mTable, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * @return the row id, or -1 on error
     */
    public long replace(ContentValues values) {
        return mDb.replace(mTable, null, values);
    }
}
