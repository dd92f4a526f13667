/*
 * Describes the note table for the AbsData base: its column names, which columns hold ints and
 * which hold strings, the content URI its rows live under, and the builder that creates the table.
 * The same column constants are used in the type sets and in the CREATE TABLE text, so renaming
 * one changes both. Subclasses or classes in this package build instances through the protected
 * constructors and supply the type sets themselves.
 */
package cn.drasalio.android.trans;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.drasalio.android.AbsData;
import cn.drasalio.android.DrasalioProvider;
import cn.drasalio.android.utils.DatabaseHelper;
import cn.drasalio.android.utils.SQLUtility;

import java.util.HashSet;
import java.util.Set;

public class NoteModel extends AbsData {
    protected static final String TABLE_NAME = "sc_note";
    protected static final String CONTENT_NAME = "note";

    public static final String LPATH = "lpath";
    public static final String RPATH = "rpath";
    public static final String TRANSTATE = "transtate";
    public static final String ACCOUNT = "account";
    public static final String NOTETYPE = "notetype";

    public static final String NOTE_PHOTO = "photo";
    public static final String NOTE_VOICE = "voice";
    public static final String NOTE_TEXT = "text";

    /**
     * Values for the transtate column; createTable gives the column DEFAULT 0, so a row inserted
     * without it reads as TRANSTATE_UNUPLOAD.
     */
    public static final int TRANSTATE_UNUPLOAD = 0;
    public static final int TRANSTATE_UPLOADED = 1;
    public static final int TRANSTATE_UPLOADING = 2;

    /**
     * Columns grouped by value type: transtate is the only integer column, and _id is in neither
     * set.
     */
    private static final Set<String> COLUMNS_INT = new HashSet<String>();
    private static final Set<String> COLUMNS_STR = new HashSet<String>();
    static {
        COLUMNS_STR.add(LPATH);
        COLUMNS_STR.add(RPATH);
        COLUMNS_INT.add(TRANSTATE);
        COLUMNS_STR.add(ACCOUNT);
        COLUMNS_STR.add(NOTETYPE);
    }

    private static Uri sContentUri = null;
    /**
     * Built on the first call by appending "note" to the provider's base URI, then the cached
     * value is returned on every later call.
     */
    public static Uri getContentUri() {
        if (sContentUri == null) {
            sContentUri = Uri.withAppendedPath(DrasalioProvider.getContentUri(), CONTENT_NAME);
        }
        return sContentUri;
    }

    /**
     * Each constructor forwards its arguments unchanged to AbsData, which decides what isNew and
     * the cursor mean.
     */
    protected NoteModel(Cursor data, boolean isNew, Set<String> intList, Set<String> strList,
            Set<String> longList, Set<String> boolList) {
        super(data, isNew, intList, strList, longList, boolList);
    }

    protected NoteModel(Set<String> intList, Set<String> strList, Set<String> longList,
            Set<String> boolList) {
        super(intList, strList, longList, boolList);
    }

    protected NoteModel(boolean isNew, Set<String> intList, Set<String> strList, Set<String> longList,
            Set<String> boolList) {
        super(isNew, intList, strList, longList, boolList);
    }

    @Override
    protected Uri getBaseUri() {
        return getContentUri();
    }

    public static final DatabaseHelper.DBBuilder BUILDER = new DatabaseHelper.AbsDBBuilder(
            TABLE_NAME) {

        @Override
        public void createTable(Context context, SQLiteDatabase db) {
            StringBuilder sbCreate = new StringBuilder();
            // lpath, notetype and account are NOT NULL, rpath may be null, and transtate falls
            // back to 0; only the column list goes to SQLUtility, which is also given the table
            // name.
            sbCreate.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(LPATH).append(" TEXT  NOT NULL, ")
                    .append(RPATH).append(" TEXT ,")
                    .append(TRANSTATE).append(" INTEGER DEFAULT 0, ")
                    .append(NOTETYPE).append(" TEXT NOT NULL, ")
                    .append(ACCOUNT).append(" TEXT NOT NULL");
            SQLUtility.createTable(db, TABLE_NAME, sbCreate.toString());
        }

        @Override
        public boolean updateTable(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // Only the exact pair 1 to 2 creates the table, with a null context that createTable
            // never reads; any other pair, such as 1 to 3, returns false and leaves the table
            // untouched.
            if ((oldVersion == 1) && (newVersion == 2)) {
                createTable(null, db);
                return true;
            }

            return false;
        }
    };
}
