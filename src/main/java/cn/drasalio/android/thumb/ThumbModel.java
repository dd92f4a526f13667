/*
 * Holds one cached thumbnail record for a file id in a local SQLite table, storing its hash, file
 * path, owning account, and access statistics. The column names are sorted into per-type sets that
 * are passed to AbsData for each instance, and BUILDER creates the table with the same names.
 * Records are looked up and deleted through the content URI under the main provider, and
 * updatePath and updateAccess change a record's fields in place. Accounts are stored as the
 * string's hashCode, so cleanByAccount and updatePath must map an account the same way.
 */
package cn.drasalio.android.thumb;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.drasalio.android.AbsData;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.SQLUtility;

import java.util.HashSet;

public class ThumbModel extends AbsData {
    public static final DatabaseHelper.DBBuilder BUILDER = new DatabaseHelper.AbsDBBuilder(ThumbModel.TABLE_NAME) {

        @Override
        public void createTable(Context context, SQLiteDatabase database) {
            // Declared column types must match the type sets below: fid and access_time as longs,
            // account and access_num as ints, sha1 and path as text.
            SQLUtility.createTable(database, TABLE_NAME, new StringBuilder().append("_id")
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(FID).append(" LONG NOT NULL, ")
                    .append(SHA1).append(" TEXT , ").append(PATH).append(" TEXT, ").append(ACCOUNT)
                    .append(" INTEGER, ").append(ACCESS_TIME).append(" LONG, ").append(ACCESS_NUM)
                    .append(" INTEGER DEFAULT 0").toString());
        }
    };
    /**
     * No boolean columns exist, so this set stays empty but is still passed to each constructor.
     */
    private static final HashSet<String> COLUMNS_BOOL = new HashSet();
    private static final HashSet<String> COLUMNS_INT = new HashSet();
    private static final HashSet<String> COLUMNS_LONG = new HashSet();
    private static final HashSet<String> COLUMNS_STR = new HashSet();
    public static final String CONTENT_NAME = "thumb";
    public static final String DATABASE = "scthumb.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "sc_thumb";
    /**
     * Built from the fid column, so each lookup matches rows by file id with one bound argument.
     */
    private static final String WHERE = SQLUtility.getSelection(ThumbModel.FID);
    /**
     * Filled on first use by getContentUri and reused afterwards.
     */
    private static Uri sContentUri = null;
    static final String SHA1 = "sha1";
    static final String PATH = "path";
    static final String FID = "fid";
    static final String ACCOUNT = "account";
    static final String ACCESS_TIME = "access_time";
    static final String ACCESS_NUM = "access_num";

    static {
        COLUMNS_INT.add("_id");
        COLUMNS_LONG.add(FID);
        COLUMNS_STR.add(SHA1);
        COLUMNS_STR.add(PATH);
        COLUMNS_LONG.add(ACCESS_TIME);
        COLUMNS_INT.add(ACCESS_NUM);
        // The account is declared an int because only its hashCode is stored, not the name.
        COLUMNS_INT.add(ACCOUNT);
    }

    public ThumbModel(Cursor cursor) {
        super(cursor, false, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
    }

    /**
     * Starts a record that has only the file id set, for a file with no row yet.
     */
    private ThumbModel(long fid) {
        super(false, COLUMNS_STR, COLUMNS_INT, COLUMNS_LONG, COLUMNS_BOOL);
        setLong(FID, fid);
    }

    /**
     * Deletes every row whose account column holds the account's hashCode, with null mapped to 0,
     * the same value updatePath writes.
     */
    static void cleanByAccount(ContentResolver resolver, String account) {
        resolver.delete(getContentUri(), SQLUtility.getSelection(ACCOUNT), new String[]{String.valueOf
                (account == null ? 0 : account.hashCode())});
    }

    /**
     * Returns null for a negative fid; otherwise the first matching row, or a new record with only
     * fid set when none matches. If the query throws or returns a null cursor, the exception is
     * printed and null is returned.
     */
    public static ThumbModel getThumb(ContentResolver resolver, long fid) {
        if (fid < 0) {
            return null;
        }
        Cursor cursor = null;
        ThumbModel thumb = null;
        try {
            cursor = resolver.query(getContentUri(), null, WHERE, new String[]{fid + ""}, null);
            thumb = cursor.moveToFirst() ? new ThumbModel(cursor) : new ThumbModel(fid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return thumb;
    }

    static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(DrasalioProvider.getContentUri(), "thumb");
        }
        return sContentUri;
    }

    protected Uri getBaseUri() {
        return getContentUri();
    }

    /**
     * Counts one more access and stamps the time in whole seconds, for example 1234567 ms becomes
     * 1234.
     */
    void updateAccess() {
        setInt(ACCESS_NUM, getInt(ACCESS_NUM) + 1);
        setLong(ACCESS_TIME, System.currentTimeMillis() / 1000);
    }

    /**
     * Stores the account as its hashCode with null as 0, so cleanByAccount can later find this row
     * by the same value.
     */
    void updatePath(String account, String path) {
        setInt(ACCOUNT, account == null ? 0 : account.hashCode());
        setString(PATH, path);
    }
}
